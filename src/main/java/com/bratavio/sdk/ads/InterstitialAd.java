/*
 * Wraps a Google full-screen interstitial. load fetches it with the request built once in the
 * constructor. show displays it only once it has finished loading, so load has to come first, and
 * show before then does nothing. Events reach AdsDbHelper and the listener through BaseAd's
 * adListener.
 */
package com.bratavio.sdk.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

class InterstitialAd extends BaseAd {

    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private AdRequest adRequest;

    InterstitialAd(Context context, String adUnitId, String[] testDevices) {
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        AdRequest.Builder builder = new AdRequest.Builder();

        if (testDevices != null) {
            for (String device : testDevices) {
                builder.addTestDevice(device);
            }
        }
        adRequest = builder.build();

        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(adListener);

        dbHelper = new AdsDbHelper(context);
    }

    @Override
    String getAdUnitId() {
        return interstitialAd.getAdUnitId();
    }

    @Override
    public void show() {
        // When the ad has not loaded yet, the call is dropped rather than queued.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void load() {
        // Any Error or Exception thrown by loadAd is swallowed; failures reported later by the SDK
        // still arrive through onAdFailedToLoad.
        try {
            interstitialAd.loadAd(adRequest);
        } catch (Error | Exception e) {
            // load failures are ignored
        }
    }
}
