/*
 * Adds a public CompoundButton field to the caption holder; nothing here assigns it.
 */
package com.bratavio.platform.holders;

import android.view.View;
import android.widget.CompoundButton;

public class CheckBoxHolder extends BaseTextViewHolder {

    public CompoundButton checkBox;

    public CheckBoxHolder(View itemView) {
        super(itemView);
    }
}
