package com.bratavio.sdk.networkmonitor;

import android.content.Context;

import com.bratavio.lib.database.DatabaseWrapper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Static facade over NetworkMonitorController. Most calls go through its getInstance() singleton;
 * the data and date lookups use its static methods.
 */
public class NetworkMonitor {
    /**
     * Clears stored usage data through a static call, so no controller instance is needed.
     */
    public static void initialize(Context context) {
        NetworkMonitorController.clearUsageData(context);
    }

    public static void startMonitoring(Context context, ByteCounters usage) {
        NetworkMonitorController.getInstance().init(context, usage);
    }

    public static void stopMonitoring() {
        // Stop the current instance before resetting it, so stop runs on the instance that was
        // monitoring.
        NetworkMonitorController.getInstance().stop();
        NetworkMonitorController.resetInstance();
    }

    public static void addTrackerListener(DataPlanSettings listener) {
        NetworkMonitorController.getInstance().addUsageListener(listener);
    }

    public static void removeTrackerListener(DataPlanSettings listener) {
        NetworkMonitorController.getInstance().removeUsageListener(listener);
    }

    /**
     * This is the flag NetworkEventService checks; while it is false every forwarded event is
     * dropped.
     */
    public static boolean isMonitoring() {
        return NetworkMonitorController.getInstance().isInitialized();
    }

    public static void flushData() {
        // Maps to the controller's onServiceStart; refreshData below maps to onServiceStop.
        NetworkMonitorController.getInstance().onServiceStart();
    }

    public static void refreshData() {
        NetworkMonitorController.getInstance().onServiceStop();
    }

    public static void startTracking(Context context, LegacyTrackerSettings legacyTracker,
            LegacySharedPrefSettings legacySharedPrefSettings, DatabaseWrapper legacyDatabase,
            String legacyBuildPlatform) {
        NetworkMonitorController.getInstance().configureDataTracking(context, legacyTracker,
                legacySharedPrefSettings, legacyDatabase, legacyBuildPlatform);
    }

    public static DataUsage getLastSession(UsageConfig config) {
        return NetworkMonitorController.getNetworkUsage(config);
    }

    public static DataUsage getSession(UsageConfig config) {
        return NetworkMonitorController.getUsageSinceDate(config);
    }

    public static HashMap<AppInfo, AppDataUsage> getUsageMap(UsageConfig config) {
        return NetworkMonitorController.getAppDataUsage(config);
    }

    public static TreeMap<Long, DataUsage> getTimeline(UsageConfig config) {
        return NetworkMonitorController.getDailyUsage(config);
    }

    public static Calendar parseDate(String date) {
        return NetworkMonitorController.getCalendarFor(date);
    }

    public static long getCurrentTimeMillis() {
        return NetworkMonitorController.getStoredTimestamp();
    }

    public static Calendar createCalendar(int filter, int day, int month) {
        return NetworkMonitorController.getDate(filter, day, month);
    }

    public static Calendar createUtcCalendar(int filter, int day, int month) {
        return NetworkMonitorController.getEndOfDay(filter, day, month);
    }
}
