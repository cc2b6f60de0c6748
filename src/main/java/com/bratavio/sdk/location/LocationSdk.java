package com.bratavio.sdk.location;

import android.content.Context;
import com.bratavio.lib.exception.util.EncryptedPrefs;

public class LocationSdk {

    private static boolean initialized = false;

    private static Context context;

    /**
     * Initialize the location sdk.
     * 
     * @param context
     *            - Context (e.g. Application/Activity) object
     * @param callback
     *            - Object to receive location updates.
     * 
     * @return true if the location sdk is initialized.
     */
    public static boolean initialize(Context context, LocationCallback callback) {
	// With no context nothing is stored and initialized stays false.
	if (context == null)
	    return false;

	LocationSdk.setContext(context);

	// Set before the callback is registered, so the SDK counts as initialized even when
	// addCallback returns false.
	initialized = true;
	return LocationSdkHelper.addCallback(callback);
    }

    /**
     * Get the LocationEntry object from a location request.
     * 
     * @param requestToken
     *            - Token sent to the LocationManager when requesting a single
     *            location.
     * @return A LocationEntry object if available. If no location is
     *         available, will return null.
     */
    public static LocationEntry getLocationEntry(String requestToken) {
	// Only initialize sets this flag; requestLocation alone stores a context but still leaves this
	// method throwing.
	if (!initialized)
	    throw new IllegalStateException(
		    "Location manager not initialized");

	// only fetch locationentry for a valid token
	if (requestToken == null || "".equals(requestToken))
	    return null;
	else
	    return LocationSdkHelper.getLocation(requestToken);
    }

    // setter method for getting context
    static void setContext(Context context2) {
	context = context2;
    }

    /**
     * Retrieves the stored context to be used by any of the running
     * threads
     * 
     * @return context
     */
    static Context getContext() {
	return context;
    }

    /**
     * This method accepts context and a listener as input and starts tracing
     * the last location. The result is asynchronous.
     * 
     * @param context
     *            whichever caller has called this sdk
     * @param callbackObject
     *            which implements the LocationCallback Interface
     * @return true if successful, else false
     */
    public static boolean requestLocation(Context context_,
	    LocationCallback callbackObject, String requestToken) {
	// Replaces any context stored earlier by initialize.
	LocationSdkHelper.setExternalListener(callbackObject);
	LocationSdk.setContext(context_);
	// Start continuous tracing
	return LocationSdkHelper.startContinuousTrace(requestToken);
    }

    /**
     * Stops the trace when requested
     * 
     * @return true if tracing is stopped
     */
    public static boolean stopTracing() {
	// stop continuous tracing
	return LocationSdkHelper.stopContinuousTrace();
    }

    // sets whether the tracker keeps sending the last location
    public static void setContinuous(boolean continuous) {
	LocationSdkHelper.getLocationTracker().setSendLastLocation(continuous);
    }

    /**
     * Stores whether the GPS has been toggled
     * 
     * @param context
     * @param gpsToggled
     * @return boolean
     */
    public static boolean setGpsToggled(Context context2, boolean gpsToggled) {
	if (context2 == null) {
	    return false;
	}
	// Stored in "PushSettings", not in "LocationPref" like the other values here.
	EncryptedPrefs.putBoolean(context2, "PushSettings", "gpsToggled",
		gpsToggled);
	return true;
    }

    static long getInitialTimeout(Context context2) {
	// All these defaults are milliseconds: 60000 ms is 1 minute.
	return EncryptedPrefs.getLong(context2, "LocationPref",
		"PREF_INITIAL_TIMEOUT", 60000L);
    }

    public static long getGpsTimeout(Context context2) {
	// 1740000 ms is 29 minutes.
	return EncryptedPrefs.getLong(context2, "LocationPref", "PREF_GPS_TIMEOUT",
		1740000L);
    }

    public static long getPushTimeout(Context context2) {
	// 45000 ms is 45 seconds.
	return EncryptedPrefs.getLong(context2, "LocationPref", "PREF_PUSH_TIMEOUT",
		45000L);

    }

    public static long getTimeDelta(Context context2) {
	// 900000 ms is 15 minutes.
	return EncryptedPrefs.getLong(context2, "LocationPref", "PREF_TIME_DELTA",
		900000L);
    }

    public static long getAlarmInterval(Context context2) {
	// 1800000 ms is 30 minutes, one minute longer than the default GPS timeout.
	return EncryptedPrefs.getLong(context2, "LocationPref", "PREF_ALARM_INTERVAL",
		1800000L);
    }

    public static boolean setLowBatteryLocFlag(Context context2, boolean flag) {
	if (context2 == null) {
	    return false;
	}
	EncryptedPrefs.putBoolean(context2, "LocationPref", "PREF_LOW_BATTERY_LOC_FLAG",
		flag);
	return true;
    }

    /**
     * Checks if low battery location is enabled or not.
     * 
     * @param context2
     * @return
     */
    public static boolean isLowBatteryLocFlag(Context context2) {

	// Defaults to true when the flag was never stored.
	return EncryptedPrefs.getBoolean(context2, "LocationPref",
		"PREF_LOW_BATTERY_LOC_FLAG",
		true);
    }

}
