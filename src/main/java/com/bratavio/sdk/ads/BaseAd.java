/*
 * Base type for the package's ad kinds, with the factory that builds them. Each subclass gives the
 * shared adListener to its Google ad object and sets dbHelper. As a result, every SDK event first
 * raises a counter for getAdUnitId() and is then passed to the optional AdEventListener set
 * through setListener. AdBuilder checks that the fields the chosen type needs are present and
 * returns null otherwise.
 */
package com.bratavio.sdk.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;

public abstract class BaseAd {

    public enum AdType {
        BANNER,
        INTERSTITIAL,
        NATIVE_EXPRESS
    }

    /**
     * Set by each subclass constructor; while null, events are forwarded but not counted.
     */
    AdsDbHelper dbHelper;
    /**
     * Optional; while null, events are only counted.
     */
    AdEventListener listener;

    /**
     * Each callback stores its count before forwarding, so a listener sees an event only after it
     * is recorded; the unit id is read from the subclass's ad object at event time.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (dbHelper != null) {
                dbHelper.recordClosed(getAdUnitId());
            }
            if (listener != null) {
                listener.onAdClosed();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            if (dbHelper != null) {
                dbHelper.recordFailedLoad(getAdUnitId());
            }
            if (listener != null) {
                listener.onAdFailedToLoad(errorCode);
            }
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            if (dbHelper != null) {
                dbHelper.recordLeftApp(getAdUnitId());
            }
            if (listener != null) {
                listener.onAdLeftApplication();
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (dbHelper != null) {
                dbHelper.recordLoaded(getAdUnitId());
            }
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (dbHelper != null) {
                dbHelper.recordOpened(getAdUnitId());
            }
            if (listener != null) {
                listener.onAdOpened();
            }
        }
    };

    /**
     * Used by adListener to choose which row's counters to raise.
     */
    abstract String getAdUnitId();

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    public abstract void show();

    public abstract void pause();

    public abstract void resume();

    public abstract void destroy();

    /**
     * For interstitials this fetches the ad; banner and native express leave it empty and fetch in
     * show.
     */
    public abstract void load();

    public interface AdEventListener {

        void onAdLeftApplication();

        void onAdLoaded();

        void onAdFailedToLoad(int errorCode);

        void onAdClosed();

        void onAdOpened();
    }

    public static class AdBuilder {

        /**
         * Read only for INTERSTITIAL; the other types take their context from container.
         */
        public Context context;
        /**
         * Has no setter; it is passed to the ad as it stands, and null adds no test devices.
         */
        public String[] testDevices;

        public String adUnitId;
        public AdType adType;
        public AdSizeHolder adSize;
        public ViewGroup container;

        public AdBuilder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public AdBuilder setAdType(AdType adType) {
            this.adType = adType;
            return this;
        }

        public AdBuilder setAdSize(AdSizeHolder adSize) {
            this.adSize = adSize;
            return this;
        }

        public AdBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public AdBuilder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        /**
         * Returns null when a required field is missing, e.g. a BANNER with unit "x" but no
         * container, an INTERSTITIAL without a context, or any type with an empty unit id.
         */
        public BaseAd build() {
            BaseAd ad = null;

            // interstitials need a context, the other types a size and a container
            if (adUnitId == null || adUnitId.isEmpty() ||
                    adType == null ||
                    (adType != AdType.INTERSTITIAL && (adSize == null || container == null)) ||
                    (adType == AdType.INTERSTITIAL && context == null)) {
                return ad;
            }

            // Every AdType value has a case, so once validation passes, ad is set whenever its
            // constructor returns.
            switch (adType) {
                case BANNER:
                    ad = new BannerAd(container, adUnitId, adSize, testDevices);
                    break;
                case INTERSTITIAL:
                    ad = new InterstitialAd(context, adUnitId, testDevices);
                    break;
                case NATIVE_EXPRESS:
                    ad = new NativeExpressAd(container, adUnitId, adSize, testDevices);
                    break;
            }

            return ad;
        }
    }
}
