package com.bratavio.platform.holders;

import android.view.View;
import android.widget.ImageView;

/**
 * View holder for list item containing an ImageView.
 */
public class ImageHolder extends BaseImageHolder {

    /**
     * Left null by the constructor; must be assigned before use.
     */
    public ImageView icon;

    public ImageHolder(View itemView) {
        super(itemView);
    }
}
