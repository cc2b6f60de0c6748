package com.bratavio.platform.holders;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Viewholder for list item containing a switch button.
 */
public class SwitchHolder extends BaseImageHolder {

    /**
     * Not set by the constructor; stays null until assigned.
     */
    public CompoundButton switchControl;

    public SwitchHolder(View itemView) {
        super(itemView);
    }
}
