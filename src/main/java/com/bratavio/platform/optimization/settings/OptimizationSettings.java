/*
 * Stores the optimization feature's settings as separate keys in one private SharedPreferences
 * file, read and written through static methods that each open that file. Every write uses
 * apply(), so the new value can be read back at once while the disk write finishes later. Turning
 * auto-optimize on or off also schedules or cancels the optimization service's repeating sync.
 * Timestamps are wall-clock milliseconds, and isRecentlyOptimized compares the last optimization
 * time with now using a one-minute window. migrateLegacyPreferences looks for an older preferences
 * file that holds optimization keys and renames it to this file's name.
 */
package com.bratavio.platform.optimization.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.services.OptimizationService;

import java.io.File;
import java.util.Date;

public class OptimizationSettings {

    /**
     * Every accessor depends on this file name, and migrateLegacyPreferences renames legacy data
     * to this name plus ".xml", so the two must change together.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("OptimizationSharedPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Auto-optimize is cleared through its setter, so the repeating sync is also cancelled; the
     * last optimization time, tips index, one-tap, sort type, invite fields and start time are
     * left as they are.
     */
    public static void resetSettings(Context context) {
        setAutoOptimizeEnabled(context, false);
        setTimesOptimized(context, 0);
        setUninstallAppsCardTime(context, 0);
        setRespawningAppsCardTime(context, 0);
    }

    public static void setAutoOptimizeEnabled(Context context, boolean isEnabled){

        // The flag is saved before the service lookup, so it is stored even when the scheduling
        // below fails.
        getPreferences(context).edit()
                .putBoolean("KEY_AUTO_OPTIMIZE_ENABLED", isEnabled)
                .apply();

        try {
            // 14 is the service id of the optimization service
            OptimizationService optService = (OptimizationService) ApplicationManager.getInstance().getFlagStore().getSection(14);

            if(isEnabled)
                optService.scheduleRepeatingSync();
            else
                optService.cancelRepeatingSync();

        }catch (Exception e){
            // Any exception from the lookup, cast or scheduling call is logged at level 5 and not
            // rethrown, and the stored flag stays as written.
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("OPTIMIZATION", 5,
                        "OptimizationSettings: Error getting optimization service", e);
            }
        }
    }

    public static boolean isAutoOptimizeEnabled(Context context){
        // Returns false when the key has never been written.
        return getPreferences(context)
                .getBoolean("KEY_AUTO_OPTIMIZE_ENABLED", false);
    }

    /**
     * The count is stored as given; an increment has to read getTimesOptimized and write the sum
     * back.
     */
    public static void setTimesOptimized(Context context, int count){

        getPreferences(context).edit()
                .putInt("KEY_NO_OF_TIMES_OPTIMIZED", count)
                .apply();
    }

    public static int getTimesOptimized(Context context){
        return getPreferences(context)
                .getInt("KEY_NO_OF_TIMES_OPTIMIZED", 0);
    }

    /**
     * Records the current wall-clock time that isRecentlyOptimized later measures against.
     */
    public static void setLastOptimizationTime(Context context) {
        long currTime = System.currentTimeMillis();

        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1,
                    "OptimizationSettings: Setting last optimization performed time to: " + (new Date(currTime)).toString());
        }

        getPreferences(context).edit()
                .putLong("KEY_RECENT_OPTIMIZATION_TIME", currTime)
                .apply();
    }

    public static boolean isRecentlyOptimized(Context context) {
        // A missing key reads as 0, so the difference becomes the full current epoch time and the
        // result is false.
        long startTime = OptimizationSettings.getPreferences(context).getLong("KEY_RECENT_OPTIMIZATION_TIME", 0);
        // With startTime 1,000,000 and currentTime 1,030,000 the difference of 30,000 is under
        // 60,000, so the result is true; at 1,060,000 it equals 60,000 and is false; a negative
        // difference from a clock set backwards also counts as recent.
        long currentTime = System.currentTimeMillis();

        // optimized within the last minute
        boolean isRecentlyOptimized = (currentTime - startTime < 60000L);

        if (isRecentlyOptimized) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 1,
                        "OptimizationSettings: Already optimized at " + (new Date(startTime)).toString());
            }
        }

        return isRecentlyOptimized;
    }

    /**
     * Card times are stored exactly as supplied, and resetSettings sets them back to 0.
     */
    public static void setUninstallAppsCardTime(Context context, long time) {
        getPreferences(context).edit()
                .putLong("KEY_UNINSTALL_APPS_CARD_TIME", time)
                .apply();
    }

    public static long getUninstallAppsCardTime(Context context) {
        return getPreferences(context)
                .getLong("KEY_UNINSTALL_APPS_CARD_TIME", 0L);
    }

    /**
     * The index is stored without any range check; the reader must keep it within bounds.
     */
    public static void setTipsIndex(Context context, int index) {
        getPreferences(context).edit()
                .putInt("KEY_TIPS_INDEX", index)
                .apply();
    }

    public static int getTipsIndex(Context context) {
        return getPreferences(context)
                .getInt("KEY_TIPS_INDEX", 0);
    }

    /**
     * Uses the application context from ApplicationManager, so it can be called without a Context,
     * but it writes to the same preferences file.
     */
    public static void setOptimizationStartTime() {
        long currTime = System.currentTimeMillis();

        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1,
                    "OptimizationSettings: Setting optimization service start time to: " + (new Date(currTime)).toString());
        }

        getPreferences(ApplicationManager.getAppContext()).edit()
                .putLong("KEY_OPTIMIZATION_START_TIME", currTime)
                .apply();
    }

    /**
     * Returns 0 when no start time has been recorded.
     */
    public static long getOptimizationStartTime() {

        long settingTime = getPreferences(ApplicationManager.getAppContext())
                .getLong("KEY_OPTIMIZATION_START_TIME", 0);

        return settingTime;
    }

    public static void setRespawningAppsCardTime(Context context, long time) {
        getPreferences(context).edit()
                .putLong("KEY_RESPAWNING_APPS_CARD_TIME", time)
                .apply();
    }

    public static long getRespawningAppsCardTime(Context context) {
        return getPreferences(context)
                .getLong("KEY_RESPAWNING_APPS_CARD_TIME", 0L);
    }

    public static void setOneTapEnabled(Context context, boolean isOneTapEnabled) {

        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1,
                    "OptimizationSettings: Setting one tap enabled = " + isOneTapEnabled);
        }

        getPreferences(context).edit()
                .putBoolean("KEY_ONE_TAP_ENABLED", isOneTapEnabled)
                .apply();
    }

    public static boolean isOneTapEnabled(Context context) {
        return getPreferences(context)
                .getBoolean("KEY_ONE_TAP_ENABLED", false);
    }

    /**
     * The sort type is an opaque int that defaults to 0 when unset.
     */
    public static void setAppsSortType(Context context, int sortType) {

        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 3,
                    "OptimizationSettings: setAppsSortType() : Sort Type: " + sortType);
        }

        getPreferences(context).edit()
                .putInt("KEY_APPS_SORT_TYPE", sortType)
                .apply();
    }

    public static int getAppsSortType(Context context) {
        return getPreferences(context)
                .getInt("KEY_APPS_SORT_TYPE", 0);
    }

    public static void setAppInviteReceived(Context context, boolean status) {

        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 3,
                    "OptimizationSettings: setAppInviteReceived() : " + status);
        }

        getPreferences(context).edit()
                .putBoolean("KEY_APP_INVITE_RECEIVED", status)
                .apply();
    }

    public static boolean isAppInviteReceived(Context context) {
        return getPreferences(context)
                .getBoolean("KEY_APP_INVITE_RECEIVED", false);
    }

    public static void setAppInviteSenderName(Context context, String name) {

        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 3,
                    "OptimizationSettings: setAppInviteSenderName() : " + name);
        }

        getPreferences(context).edit()
                .putString("KEY_APP_INVITE_SENDER_NAME", name)
                .apply();
    }

    /**
     * Returns null when no sender name has been stored.
     */
    public static String getAppInviteSenderName(Context context) {
        return getPreferences(context)
                .getString("KEY_APP_INVITE_SENDER_NAME", null);
    }

    public static void migrateLegacyPreferences(Context context, int sinceVersion) {
        try {
            // Migration runs only when upgrading from version 3 or earlier; later versions skip
            // it.
            if(sinceVersion <= 3)
            {
                // Android keeps each SharedPreferences file as an XML file in this directory under
                // the app's data directory.
                File appDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
                if(appDir.exists()) {
                    // File.listFiles returns null on failure, which makes the loop throw; the
                    // catch below logs that.
                    File[] files = appDir.listFiles();

                    for (File file : files) {
                        // The extension check ignores case, and the substring drops the four
                        // characters of ".xml", so "foo.xml" becomes "foo", the name
                        // getSharedPreferences expects.
                        if(file.getName().toUpperCase().endsWith(".XML")) {
                            String filename = file.getName().substring(0, file.getName().length() - 4);
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("OPTIMIZATION", 1,
                                        "OptimizationSettings: preference file = " + filename);
                            }
                            SharedPreferences sharedPreferences = context.getSharedPreferences(
                                    filename,
                                    Context.MODE_PRIVATE);
                            // Either key marks the file as the old optimization store.
                            if (sharedPreferences.contains("KEY_RECENT_OPTIMIZATION_TIME")
                                    || sharedPreferences.contains("KEY_AUTO_OPTIMIZE_ENABLED")) {
                                if (LogHelper.enabled) {
                                    LogHelper.logMessage("OPTIMIZATION", 1,
                                            "OptimizationSettings: optimization preference found = " + filename);
                                }

                                // The matched file is renamed through SecureFileDeleter to the
                                // file name that getPreferences reads.
                                SecureFileDeleter secureFileDeleter = new SecureFileDeleter(file.getAbsolutePath());
                                secureFileDeleter.renameTo(context, "OptimizationSharedPrefs.xml");

                                if (LogHelper.enabled) {
                                    LogHelper.logMessage("OPTIMIZATION", 1,
                                            "OptimizationSettings: successfully renamed preference to = " + secureFileDeleter.getPath());
                                }

                                // Only the first matching file is migrated; any others stay under
                                // their own names.
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception ends the migration early and is logged at level 5, so an upgrade never
            // fails because of it.
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("OPTIMIZATION", 5,
                        "OptimizationSettings: Error on upgrade", e);
            }
        }
    }
}
