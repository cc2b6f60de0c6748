package com.bratavio.platform.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for list item containing label and image views.
 */
public class ImageTextHolder extends BaseImageHolder {

    /**
     * Both fields start null; the constructor passes only the view upward.
     */
    public ImageView thumbnail;
    public TextView title;

    public ImageTextHolder(View itemView) {
        super(itemView);
    }
}
