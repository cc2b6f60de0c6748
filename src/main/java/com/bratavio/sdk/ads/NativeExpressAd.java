/*
 * Shows a native express ad through a NativeExpressAdView placed in a caller-supplied container.
 * The constructor builds one request, attaches the view and saves the container's visibility. It
 * then hides the view as GONE so it takes no space, and hooks up BaseAd's listener and
 * AdsDbHelper. show fetches the ad and reveals the view, so the view stays hidden until show is
 * called. destroy releases the view, detaches it and restores the saved visibility.
 */
package com.bratavio.sdk.ads;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

class NativeExpressAd extends BaseAd {

    private NativeExpressAdView adView;
    private AdRequest adRequest;
    private ViewGroup container;
    private int originalVisibility;

    NativeExpressAd(ViewGroup container, String adUnitId, AdSizeHolder adSize, String[] testDevices) {
        adView = new NativeExpressAdView(container.getContext());
        AdRequest.Builder builder = new AdRequest.Builder();

        if (testDevices != null) {
            for (String device : testDevices) {
                builder.addTestDevice(device);
            }
        }
        adRequest = builder.build();

        adView.setAdUnitId(adUnitId);
        // A holder whose AdSize is null leaves the view's size unset.
        AdSize adSizeValue = adSize.getAdSize();
        if (adSizeValue != null) {
            adView.setAdSize(adSizeValue);
        }

        // add the new view and store state of original container
        this.container = container;
        this.container.removeView(adView);
        this.container.addView(adView);
        // Saved after attaching and before hiding the view, so it records the container itself,
        // not the ad.
        originalVisibility = this.container.getVisibility();

        //set ad visibility as gone
        adView.setVisibility(View.GONE);

        adView.setAdListener(adListener);

        dbHelper = new AdsDbHelper(container.getContext());
    }

    @Override
    String getAdUnitId() {
        return adView.getAdUnitId();
    }

    @Override
    public void show() {
        // A repeated call sends another load with the same request; load() is empty for this type.
        adView.loadAd(adRequest);
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void pause() {
        if (adView != null) {
            // Lifecycle calls are passed straight to the view.
            adView.pause();
        }
    }

    @Override
    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
            container.removeView(adView);
            // Restores the value saved in the constructor.
            container.setVisibility(originalVisibility);
        }
    }

    @Override
    public void load() {

    }
}
