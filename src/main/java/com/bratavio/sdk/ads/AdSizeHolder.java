/*
 * Wraps a Google Mobile Ads AdSize built from a width and height, readable only inside this
 * package.
 */
package com.bratavio.sdk.ads;

import com.google.android.gms.ads.AdSize;

public class AdSizeHolder {

    private AdSize adSize;

    public AdSizeHolder(int width, int height) {
        adSize = new AdSize(width, height);
    }

    AdSize getAdSize() {
        return adSize;
    }
}
