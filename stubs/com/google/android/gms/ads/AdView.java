// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (not served by any reachable
// registry): a banner view that shows nothing (see BaseAdView).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}
