package com.bratavio.platform.holders;

import android.view.View;
import android.widget.TextView;

/**
 * Basic holder for list item containing a TextView summary.
 */
public class SummaryHolder extends BaseTextHolder {

    /**
     * Starts null; sits alongside the inherited caption and label views.
     */
    public TextView summary;

    public SummaryHolder(View itemView) {
        super(itemView);
    }
}
