package com.bratavio.platform.holders;

import android.view.View;
import android.widget.ImageView;

/**
 * Holder for list item with an indicator image.
 */
public class IndicatorHolder extends SummaryHolder {

    /**
     * Starts null; inherits label, caption and summary from the parent holders.
     */
    public ImageView indicator;

    public IndicatorHolder(View itemView) {
        super(itemView);
    }
}
