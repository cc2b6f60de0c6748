package com.bratavio.sdk.location;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Static entry points of the location sdk behind LocationSdk: the registered callbacks, the
 * continuous trace and the single location requests.
 */
class LocationSdkHelper {

    private static final List<LocationCallback> callbacks = new ArrayList<LocationCallback>();
    private static LocationCallback externalListener;
    private static final ContinuousLocationObserver observer = new ContinuousLocationObserver();
    private static LocationController singleTracker;
    private static boolean receiversRegistered;

    static synchronized boolean addCallback(LocationCallback callback) {
        registerReceivers();
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        return true;
    }

    static synchronized void setExternalListener(LocationCallback listener) {
        externalListener = listener;
    }

    /**
     * Starts a single fix whose result goes to the registered callbacks and returns the last
     * known location, or null when there is none.
     */
    static synchronized LocationEntry getLocation(String requestToken) {
        registerReceivers();
        if (singleTracker == null) {
            singleTracker = new LocationController();
        }
        singleTracker.setRequestToken(requestToken);
        return singleTracker.requestSingleLocation();
    }

    static synchronized boolean startContinuousTrace(String requestToken) {
        registerReceivers();
        if (observer.getTracker() != null) {
            return false;
        }
        observer.startContinuousTrace(requestToken);
        return observer.getTracker() != null;
    }

    static synchronized boolean stopContinuousTrace() {
        return observer.stopContinuousTrace();
    }

    /** The running continuous tracker, or the single-request tracker when none runs. */
    static synchronized LocationController getLocationTracker() {
        if (observer.getTracker() != null) {
            return observer.getTracker();
        }
        if (singleTracker == null) {
            singleTracker = new LocationController();
        }
        return singleTracker;
    }

    /** Hands a single-request result to every registered callback. */
    static void sendSingleResult(int status, LocationEntry entry) {
        List<LocationCallback> targets;
        synchronized (LocationSdkHelper.class) {
            targets = new ArrayList<LocationCallback>(callbacks);
        }
        for (LocationCallback callback : targets) {
            callback.onLocationResult(status, entry);
        }
    }

    /** Hands a low-battery location to the continuous-trace listener. */
    static void sendLowBatteryLocation(int status, LocationEntry entry, String requestToken) {
        LocationCallback listener = externalListener;
        if (listener != null) {
            listener.onLocationError(status, entry, requestToken);
        }
    }

    static void sendLocationCallback(int status, LocationEntry entry, boolean continuous,
            String requestToken) {
        if (LogHelper.enabled)
            LogHelper.logMessage("CAT_LOCATION", 3, "LocationSdkHelper.sendLocationCallback(): " + status);
        LocationCallback listener = externalListener;
        if (continuous && listener != null) {
            listener.onLocationResultWithToken(status, entry, requestToken);
        } else if (!continuous) {
            sendSingleResult(status, entry);
        }
    }

    private static void registerReceivers() {
        Context context = LocationSdk.getContext();
        if (receiversRegistered || context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        IntentFilter locationFilter = new IntentFilter(LocationController.ACTION_LOCATION);
        IntentFilter batteryFilter = new IntentFilter("android.intent.action.BATTERY_LOW");
        // Location broadcasts stay inside the app; from Android 13 the battery receiver is
        // registered as not exported, so only the system's battery broadcast reaches it.
        LocalBroadcastManager.getInstance(app).registerReceiver(new LocationEventReceiver(), locationFilter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(new LowBatteryReceiver(), batteryFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(new LowBatteryReceiver(), batteryFilter);
        }
        receiversRegistered = true;
    }
}
