package com.bratavio.platform.holders;

import android.view.View;
import android.widget.CompoundButton;

/**
 * View holder for list item containing a Toggle button.
 */
public class ToggleHolder extends SwitchHolder {

    /**
     * Separate from the inherited switchControl; starts null until assigned.
     */
    public CompoundButton toggle;

    public ToggleHolder(View itemView) {
        super(itemView);
    }
}
