package com.bratavio.platform.holders;

import android.view.View;
import android.widget.ImageView;

/**
 * Basic holder for list item containing label and an image.
 */
public class BaseImageHolder extends BaseTextHolder {

    /**
     * Adds an image to the inherited caption and label; starts null.
     */
    public ImageView avatar;

    public BaseImageHolder(View itemView) {
        super(itemView);
    }
}
