package com.bratavio.platform.holders;

import android.view.View;
import android.widget.ImageView;

/**
 * View holder for list item containing a badge image.
 */
public class BadgeHolder extends BaseTextViewHolder {

    /**
     * Starts null; assign before binding, the constructor does not.
     */
    public ImageView badge;

    public BadgeHolder(View itemView) {
        super(itemView);
    }
}
