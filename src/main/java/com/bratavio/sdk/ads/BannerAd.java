/*
 * Shows a banner ad inside a caller-supplied container through a Google AdView. The constructor
 * builds a single AdRequest, adding any test device ids. It then attaches the view, records the
 * container's visibility and hooks up BaseAd's shared listener, so every event is counted in
 * AdsDbHelper. show both requests the ad and makes the view visible. destroy releases the view,
 * detaches it and puts the saved container visibility back.
 */
package com.bratavio.sdk.ads;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

class BannerAd extends BaseAd {

    private AdView adView;
    private AdRequest adRequest;
    private ViewGroup container;
    private int originalVisibility;

    BannerAd(ViewGroup container, String adUnitId, AdSizeHolder adSize, String[] testDevices) {
        adView = new AdView(container.getContext());
        AdRequest.Builder builder = new AdRequest.Builder();

        if (testDevices != null) {
            for (String device : testDevices) {
                builder.addTestDevice(device);
            }
        }
        adRequest = builder.build();

        adView.setAdUnitId(adUnitId);
        AdSize adSizeValue = adSize.getAdSize();
        // A holder whose AdSize is null leaves the view's size unset.
        if (adSizeValue != null) {
            adView.setAdSize(adSizeValue);
        }

        // add the new view and store state of original container
        this.container = container;
        this.container.removeView(adView);
        this.container.addView(adView);
        // Captured after attaching the view and restored in destroy.
        originalVisibility = this.container.getVisibility();

        adView.setAdListener(adListener);

        dbHelper = new AdsDbHelper(container.getContext());
    }

    @Override
    String getAdUnitId() {
        return adView.getAdUnitId();
    }

    @Override
    public void show() {
        // Each call sends another load with the same prebuilt request; load() is empty for
        // banners, so show is what fetches the ad.
        adView.loadAd(adRequest);
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void pause() {
        if (adView != null) {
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
            // Undoes any change made to the container's visibility since construction.
            container.setVisibility(originalVisibility);
        }
    }

    @Override
    public void load() {

    }
}
