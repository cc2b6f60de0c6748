package com.bratavio.sdk.networkmonitor;

import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.datetime.DateUtils;

import java.util.Calendar;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Aggregates device-wide and per-app usage using built-in system APIs.
 */
class NetworkUsageHelper {
    /**
     * Returns a map of app info to data usage for that app for the given {@link UsageConfig}.
     *
     * @param usageConfig the usage configuration
     * @return Map of apps to their usage data
     */
    public static HashMap<AppInfo, AppDataUsage> getAppwiseDataUsage(final UsageConfig usageConfig) {

        // Stays empty when the listing or setup fails; if a query throws partway, the apps already
        // added are still returned.
        HashMap<AppInfo, AppDataUsage> appUsageMap = new HashMap<>();
        try {
            // Sums of the usage of all listed apps in the range
            DataUsage totalAppsWifiUsage = new DataUsage();
            DataUsage totalAppsMobileUsage = new DataUsage();

            Context context = NetworkMonitorController.getInstance().getContext();
            final long startTimestamp = usageConfig.fromDate.getTimeInMillis();
            final long endTimestamp = usageConfig.toDate.getTimeInMillis();

            // Wi-Fi is queried with a null subscriber id and mobile with the configured one, so
            // mobile figures depend on usageConfig.subscriberId.
            List<AppInfo> appInfoList = Arrays.asList(AppInfo.getInstalledApps(context, true));
            for (AppInfo app : appInfoList) {
                AppDataUsage appDataUsage = new AppDataUsage();
                appDataUsage.wifiUsage = getTotalDataUsageForUid(context, ConnectivityManager.TYPE_WIFI, null,
                        startTimestamp, endTimestamp, (int) app.uid);
                appDataUsage.mobileUsage = getTotalDataUsageForUid(context, ConnectivityManager.TYPE_MOBILE, usageConfig.subscriberId,
                        startTimestamp, endTimestamp, (int) app.uid);

                // Apps with no traffic on either network are left out of the map and out of the
                // running totals.
                if (appDataUsage.wifiUsage.getTotalBytes() > 0 || appDataUsage.mobileUsage.getTotalBytes() > 0) {
                    totalAppsMobileUsage.rxBytes += appDataUsage.mobileUsage.rxBytes;
                    totalAppsMobileUsage.txBytes += appDataUsage.mobileUsage.txBytes;
                    totalAppsWifiUsage.rxBytes += appDataUsage.wifiUsage.rxBytes;
                    totalAppsWifiUsage.txBytes += appDataUsage.wifiUsage.txBytes;
                    appUsageMap.put(app, appDataUsage);
                }
            }

            // Note: These counters may not be precise because by the time we aggregated total app usage
            // completely, device-wise total usage may get changed.
            DataUsage totalWifiUsage = getTotalDataUsage(context, ConnectivityManager.TYPE_WIFI, null,
                    startTimestamp, endTimestamp);
            // Device totals are read after the per-app loop, so traffic that lands in between goes
            // to the framework entry below.
            DataUsage totalMobileUsage = getTotalDataUsage(context, ConnectivityManager.TYPE_MOBILE, usageConfig.subscriberId,
                    startTimestamp, endTimestamp);

            // This extra entry holds device traffic not attributed to any listed app. Example:
            // device Wi-Fi rx 1000 bytes, listed apps sum to 800, so this entry gets rx 200. It
            // uses the fixed uid -999999 instead of an installed app's uid.
            AppInfo app = new AppInfo(context, "Android OS Framework");
            app.packageName = "Android OS Framework";
            app.appName = app.packageName;
            app.uid = -999999L;
            AppDataUsage appDataUsage = new AppDataUsage();
            // A difference that would come out negative, when the app sums exceed the device counts
            // read later, is stored as zero. The check below adds the entry only when a total is positive.
            appDataUsage.wifiUsage.rxBytes = Math.max(0, totalWifiUsage.rxBytes - totalAppsWifiUsage.rxBytes);
            appDataUsage.wifiUsage.txBytes = Math.max(0, totalWifiUsage.txBytes - totalAppsWifiUsage.txBytes);
            appDataUsage.mobileUsage.rxBytes = Math.max(0, totalMobileUsage.rxBytes - totalAppsMobileUsage.rxBytes);
            appDataUsage.mobileUsage.txBytes = Math.max(0, totalMobileUsage.txBytes - totalAppsMobileUsage.txBytes);
            if (appDataUsage.wifiUsage.getTotalBytes() > 0 || appDataUsage.mobileUsage.getTotalBytes() > 0) {
                appUsageMap.put(app, appDataUsage);
            }

        } catch (Exception e) {
            // Any exception is logged and swallowed, so callers never see a failure, only a
            // possibly partial map.
            if (LogHelper.enabled)
                LogHelper.logWithStackTrace("NETWORK_MONITOR_SDK", Log.WARN, "NetworkMonitorTrackerDbM:getAppwiseDataUsage:Exception: " + e.getMessage(), e, true);
        }
        return appUsageMap;
    }

    /**
     * Returns the {@link DataUsage} for the uid specified in the usage config.
     *
     * @param usageConfig the usage configuration
     * @return the usage data total
     */
    public static DataUsage getAppDataUsage(final UsageConfig usageConfig) {
        // Zero counts are returned if the lookup throws.
        DataUsage totalUsageData = new DataUsage();

        try {
            Context context = NetworkMonitorController.getInstance().getContext();

            final long startTimestamp = usageConfig.fromDate.getTimeInMillis();
            final long endTimestamp = usageConfig.toDate.getTimeInMillis();
            // The string network type is converted to the int type used by NetworkStatsManager.
            totalUsageData = getTotalDataUsageForUid(context, NetworkMonitorController.networkTypeOf(usageConfig.networkType), usageConfig.subscriberId,
                    startTimestamp, endTimestamp, usageConfig.uid);
        } catch (Exception e) {
            if (LogHelper.enabled)
                LogHelper.logWithStackTrace("NETWORK_MONITOR_SDK", Log.WARN, "NetworkMonitorTrackerDbM:getAppDataUsage:Exception:" + e.getMessage(), e, true);
        }

        return totalUsageData;
    }

    /**
     * Returns the data usage of the given uid.
     *
     * @param context        the context
     * @param networkType    the network type
     * @param subscriberId   the subscriber id
     * @param startTimestamp the starting millisecond for the usage range
     * @param endTimestamp   the ending millisecond for the usage range
     * @param uid            the uid of the app
     * @return a container for the bytes received and transmitted
     */
    @TargetApi(23)
    public static DataUsage getTotalDataUsageForUid(Context context, int networkType, String subscriberId,
                                                    long startTimestamp, long endTimestamp, int uid) {
        // Zero counts are returned when the service is missing, the query returns null, or a
        // SecurityException is thrown. Callers cannot tell these cases from
        // real zero usage.
        DataUsage totalUsageData = new DataUsage();

        NetworkStatsManager networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
        if (networkStatsManager == null) {
            if (LogHelper.enabled)
                LogHelper.logMessage("NETWORK_MONITOR_SDK", Log.WARN, "NetworkMonitorTrackerDbM:getTotalDataUsageForUid:Network stat service not found");
        } else {
            try {
                // The per-uid query returns a series of buckets, and rx and tx are summed over all
                // of them.
                NetworkStats networkStats = networkStatsManager.queryDetailsForUid(networkType,
                        subscriberId, startTimestamp, endTimestamp, uid);

                if (networkStats == null) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("NETWORK_MONITOR_SDK", Log.WARN, "NetworkMonitorTrackerDbM:getTotalDataUsageForUid:queryDetailsForUid for network type " + networkType + " failed");
                } else {
                    while (networkStats.hasNextBucket()) {
                        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                        // A bucket is added only when getNextBucket reports that it was filled.
                        if (networkStats.getNextBucket(bucket)) {
                            totalUsageData.rxBytes += bucket.getRxBytes();
                            totalUsageData.txBytes += bucket.getTxBytes();
                        }
                    }
                    // Release the statistics
                    networkStats.close();
                }
            } catch (SecurityException e) {
                if (LogHelper.enabled)
                    LogHelper.logWithStackTrace("NETWORK_MONITOR_SDK", Log.WARN, "NetworkMonitorTrackerDbM:getTotalDataUsageForUid:SecurityException while fetching data usage, " + e.getMessage(), e, true);
            }
        }
        return totalUsageData;
    }

    /**
     * Returns the data usage, in bytes, received and transmitted on the given network type
     * between the given days.
     *
     * @param networkType  the network type
     * @param subscriberId the subscriber id
     * @param startYear    the starting year for the usage
     * @param startMonth   the starting month for the usage
     * @param startDate    the starting day of the month for the usage
     * @param endYear      the ending year for the usage range
     * @param endMonth     the ending month for the usage range
     * @param endDate      the ending day of the month for the usage range
     * @return data usage between the days specified
     */
    public static DataUsage getDataUsageForDateRange(String networkType, String subscriberId,
                                                     int startYear, int startMonth, int startDate, int endYear, int endMonth, int endDate) {
        Calendar startCalendar = Calendar.getInstance();
        // Calendar months are 0-based, so startMonth 0 means January. The instance starts at the
        // current time, and the time of day is cleared on the next line.
        startCalendar.set(startYear, startMonth, startDate);

        Calendar startTimless = DateUtils.truncateToDay(startCalendar);
        // The range runs from midnight of the start day to the end of the end day, so both days
        // are counted in full.
        Calendar endTimeless = NetworkMonitorController.getEndOfDay(endYear, endMonth, endDate);
        Context context = NetworkMonitorController.getInstance().getContext();
        DataUsage mobileDataUsage = getTotalDataUsage(context, NetworkMonitorController.networkTypeOf(networkType), subscriberId,
                startTimless.getTimeInMillis(), endTimeless.getTimeInMillis());

        return mobileDataUsage;
    }

    /**
     * Returns a map of daily data usage for the given {@link UsageConfig}.
     * The usage is computed based on the start date set in {@link UsageConfig}.
     *
     * @param config the usage configuration
     * @return a map of timestamp to the usage for that day
     */
    @TargetApi(23)
    public static TreeMap<Long, DataUsage> getDailyDataUsage(UsageConfig config) {
        Context context = NetworkMonitorController.getInstance().getContext();
        return getDailyUsageMap(
                context,
                NetworkMonitorController.networkTypeOf(config.networkType),
                config.subscriberId,
                config.fromDate.getTimeInMillis(),
                config.toDate.getTimeInMillis()
        );
    }

    /**
     * Returns a {@link TreeMap} which maps the start timestamp of each day
     * with the corresponding day's bytes received and transmitted.
     *
     * @param context        the context
     * @param networkType    the network type
     * @param subscriberId   the subscriber id
     * @param startTimestamp the starting millisecond for which data usage is needed (included in result)
     * @param endTimestamp   the ending millisecond for which data usage is needed (included in result)
     * @return the data usage for each day between the start and end timestamp
     */
    @TargetApi(23)
    public static TreeMap<Long, DataUsage> getDailyUsageMap(Context context, int networkType,
                                                     String subscriberId, long startTimestamp, long endTimestamp) {
        TreeMap<Long, DataUsage> usageMap = new TreeMap<>();

        // The runner steps by Calendar.DATE in local time. Every window starts at startTimestamp's
        // time of day, not at midnight.
        Calendar runner = Calendar.getInstance();
        runner.setTimeInMillis(startTimestamp);

        // Start is when the runner's at, end is the next day.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(startTimestamp);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(startTimestamp);
        end.add(Calendar.DATE, 1);
        Calendar usageTimeStampCal = Calendar.getInstance();
        usageTimeStampCal.setTimeInMillis(start.getTimeInMillis());

        // The loop always runs at least once, so even a start after the end gives one entry.
        // Example: start Mon 00:00 and end Wed 23:59:59.999 give keys for Mon, Tue and Wed. The
        // runner reaches Thu 00:00, which is past the end, and the loop stops.
        while (true) {
            DataUsage dataUsage = getTotalDataUsage(context, networkType, subscriberId, start.getTimeInMillis(), end.getTimeInMillis());

            // getTotalDataUsage as shown never returns null. This keeps every day mapped to a
            // non-null value regardless.
            if (dataUsage == null) {
                dataUsage = new DataUsage();
            }
            // The key is the start of the day's window.
            usageMap.put(usageTimeStampCal.getTimeInMillis(), dataUsage);
            // advance runners by one day and get datastats.
            runner.add(Calendar.DATE, 1);
            if (runner.getTimeInMillis() > endTimestamp) {
                break;
            }
            start.setTimeInMillis(runner.getTimeInMillis());
            usageTimeStampCal.setTimeInMillis(runner.getTimeInMillis());
            // The end is moved separately, so it stays exactly one day after the start.
            end.add(Calendar.DATE, 1);
        }
        return usageMap;
    }

    /**
     * Returns the total device data usage for the given network type.
     *
     * @param context        the context
     * @param networkType    the network type
     * @param subscriberId   the subscriber id
     * @param startTimestamp the starting millisecond for the usage range
     * @param endTimestamp   the ending millisecond for the usage range
     * @return a container for the bytes received and transmitted
     */
    @TargetApi(23)
    public static DataUsage getTotalDataUsage(Context context, int networkType, String subscriberId,
                                              long startTimestamp, long endTimestamp) {
        // Zero counts are returned on any failure below, the same as in getTotalDataUsageForUid.
        DataUsage totalUsageData = new DataUsage();

        NetworkStatsManager networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
        if (networkStatsManager == null) {
            if (LogHelper.enabled)
                LogHelper.logMessage("NETWORK_MONITOR_SDK", Log.WARN, "NetworkMonitorTrackerDbM:getTotalDataUsage:Network stat service not found");
        } else {
            try {
                // The device summary comes back as one aggregated bucket, so no iteration is
                // needed.
                NetworkStats.Bucket bucket = networkStatsManager.querySummaryForDevice (networkType, subscriberId, startTimestamp, endTimestamp);
                if (bucket == null) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("NETWORK_MONITOR_SDK", Log.WARN, "NetworkMonitorTrackerDbM:getTotalDataUsage:querySummaryForDevice for network type " + networkType + " failed");
                } else {
                    totalUsageData.rxBytes = bucket.getRxBytes();
                    totalUsageData.txBytes = bucket.getTxBytes();
                }
            } catch (android.os.RemoteException e) {
                if (LogHelper.enabled)
                    LogHelper.logWithStackTrace("NETWORK_MONITOR_SDK", Log.WARN, "NetworkMonitorTrackerDbM:getTotalDataUsage:RemoteException while fetching data usage, " + e.getMessage(), e, true);
            } catch (SecurityException e) {
                if (LogHelper.enabled)
                    LogHelper.logWithStackTrace("NETWORK_MONITOR_SDK", Log.WARN, "NetworkMonitorTrackerDbM:getTotalDataUsage:SecurityException while fetching data usage, " + e.getMessage(), e, true);
            }
        }
        return totalUsageData;
    }
}
