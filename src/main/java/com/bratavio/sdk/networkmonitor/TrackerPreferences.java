package com.bratavio.sdk.networkmonitor;

import android.content.Context;

import com.bratavio.lib.exception.util.EncryptedPrefs;

import java.util.Calendar;

/**
 * The tracker's stored state: whether tracking runs, the last network, and the traffic offsets that
 * the tracker database adds to the device counters. Kept in the "PrefNetworkTracker" file, so
 * clearAll leaves the controller's own prefs alone.
 */
class TrackerPreferences {
    private static final String PREF_FILE = "PrefNetworkTracker";
    private static TrackerPreferences instance = null;

    private TrackerPreferences() {
    }

    public static TrackerPreferences getInstance() {
        if (instance == null) {
            instance = new TrackerPreferences();
        }
        return instance;
    }

    public static boolean isTrackingEnabled(Context context) {
        return EncryptedPrefs.getBoolean(context, PREF_FILE, "KEY_TRACKING_ACTIVE", false);
    }

    private Context context() {
        return NetworkMonitorController.getInstance().getContext();
    }

    public void setTrackingActive(boolean active) {
        EncryptedPrefs.putBoolean(context(), PREF_FILE, "KEY_TRACKING_ACTIVE", active);
    }

    public void setTrackingMode(boolean wifiApMode) {
        EncryptedPrefs.putBoolean(context(), PREF_FILE, "KEY_TRACKING_MODE", wifiApMode);
    }

    public void setTrackerEnabled(boolean enabled) {
        EncryptedPrefs.putBoolean(context(), PREF_FILE, "KEY_TRACKER_ENABLED", enabled);
    }

    public void setWifiApEnabled(boolean enabled) {
        EncryptedPrefs.putBoolean(context(), PREF_FILE, "KEY_WIFI_AP_ENABLED", enabled);
    }

    public String getLastNetwork() {
        return EncryptedPrefs.getString(context(), PREF_FILE, "KEY_LAST_NETWORK", null);
    }

    public void setLastNetwork(String networkType) {
        EncryptedPrefs.putString(context(), PREF_FILE, "KEY_LAST_NETWORK", networkType);
    }

    public void setLastConnectedNetwork(String networkType) {
        EncryptedPrefs.putString(context(), PREF_FILE, "KEY_LAST_CONNECTED_NETWORK", networkType);
    }

    /**
     * True on the first call of a calendar day; the day is stored, so later calls that day give false.
     */
    public boolean isNewDay() {
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
        int stored = EncryptedPrefs.getInt(context(), PREF_FILE, "KEY_TRACKER_DAY", today);
        EncryptedPrefs.putInt(context(), PREF_FILE, "KEY_TRACKER_DAY", today);
        return stored != today;
    }

    public DataUsage getStoredTotal() {
        return getUsage("KEY_BASE_USAGE");
    }

    public void setBaseUsage(DataUsage usage) {
        putUsage("KEY_BASE_USAGE", usage);
    }

    public void setWifiUsage(DataUsage usage) {
        putUsage("KEY_WIFI_USAGE", usage);
    }

    public DataUsage getMobileTraffic() {
        return getUsage("KEY_MOBILE_TRAFFIC");
    }

    public void setMobileTraffic(DataUsage usage) {
        putUsage("KEY_MOBILE_TRAFFIC", usage);
    }

    public DataUsage getCumulativeTraffic() {
        return getUsage("KEY_CUMULATIVE_TRAFFIC");
    }

    public void setCumulativeTraffic(DataUsage usage) {
        putUsage("KEY_CUMULATIVE_TRAFFIC", usage);
    }

    public DataUsage getAccumulatedTraffic() {
        return getUsage("KEY_ACCUMULATED_TRAFFIC");
    }

    public void setAccumulatedTraffic(DataUsage usage) {
        putUsage("KEY_ACCUMULATED_TRAFFIC", usage);
    }

    public void setEarlierAppUsage(DataUsage usage) {
        putUsage("KEY_EARLIER_APP_USAGE", usage);
    }

    public void setUsageBeforeReset(DataUsage usage) {
        putUsage("KEY_USAGE_BEFORE_RESET", usage);
    }

    public void setWifiLatestOffset(DataUsage usage) {
        putUsage("KEY_WIFI_LATEST_OFFSET", usage);
    }

    public void setWifiStartOffset(DataUsage usage) {
        putUsage("KEY_WIFI_START_OFFSET", usage);
    }

    public void clearAll() {
        EncryptedPrefs.clear(context(), PREF_FILE);
    }

    private DataUsage getUsage(String key) {
        return new DataUsage(EncryptedPrefs.getLong(context(), PREF_FILE, key + "_RX", 0L),
                EncryptedPrefs.getLong(context(), PREF_FILE, key + "_TX", 0L));
    }

    private void putUsage(String key, DataUsage usage) {
        EncryptedPrefs.putLong(context(), PREF_FILE, key + "_RX", usage.rxBytes);
        EncryptedPrefs.putLong(context(), PREF_FILE, key + "_TX", usage.txBytes);
    }
}
