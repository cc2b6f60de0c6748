/*
 * Wraps CleanCacheManager and CacheCleanScheduler calls for the clean-cache feature, each one
 * against the ApplicationManager app context, and opens ScrCleanCache or the system storage
 * settings from that context. updateAutoClean chooses one of two branches on
 * CleanCacheManager.isCleanDue. One branch cancels two scheduler alarms, clears the stored card
 * and auto-clean times and sets the next clean a week ahead. The other resets the clean state,
 * clears the weekly times and schedules a weekly clean. refreshAutoClean runs that switch only
 * when the requested state differs from isCleanDue. The permission helpers both ask PermissionUtil
 * for the denied subset of the same single permission name.
 */
package com.bratavio.platform.antitheft.util;

import com.bratavio.lib.logging.LogHelper;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.cleancache.CleanCacheRes;
import com.bratavio.platform.cleancache.schedule.CacheCleanScheduler;
import com.bratavio.platform.cleancache.ui.activities.ScrCleanCache;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.cleancache.CleanCacheManager;

import java.util.ArrayList;

public class CleanCacheUtil {

    /**
     * Returns the size that CleanCacheManager.getCacheSize reports and logs it under SCAN_CACHE
     * when LogHelper.enabled is set.
     */
    public static long cleanCache() {
        long result = CleanCacheManager.getCacheSize(ApplicationManager.getAppContext());
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCAN_CACHE", 1, "clean cache util ::: result of clean cache ::: " + result);
        }
        return result;
    }
    /**
     * Writes only a log line when logging is on and changes no state.
     */
    public static void onCardNotificationShown(int notificationId) {


        if (LogHelper.enabled) {
            LogHelper.logMessage("SCAN_CACHE", 1, "notification is about to display for cc card");
        }

    }

    /**
     * Returns true when PermissionUtil reports no denied permission, and a null list counts the
     * same as an empty one.
     */
    public static boolean isStoragePermissionMissing() {
        String[] permissions = {"L_WRITE_SD_CARD"};
        ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(ApplicationManager.getAppContext(), permissions);
        return deniedPermissions == null || deniedPermissions.isEmpty();
    }

    /**
     * When nothing is denied, returns true without showing any UI. Otherwise opens ScrCleanCache
     * and returns false, so the caller learns only that the screen was launched, not whether the
     * permission was granted later.
     */
    public static boolean requestStoragePermission() {
        boolean allGranted = false;
        String[] permissions = new String[]{"L_WRITE_SD_CARD"};
        ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(ApplicationManager.getAppContext(), permissions);
        if (deniedPermissions == null || deniedPermissions.isEmpty()) {
            allGranted = true;
        } else {
            // Activities started from the application context need FLAG_ACTIVITY_NEW_TASK, which
            // is added below.
            Intent intent = new Intent(ApplicationManager.getAppContext(), ScrCleanCache.class);
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ACTIVITY_SINGLE_TOP: a ScrCleanCache already on top is reused
            // rather than stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("permission_granted", false);
            ApplicationManager.getAppContext().startActivity(intent);
        }
        return allGranted;
    }

    /**
     * The toast is raised right after startActivity returns, so it appears while the settings
     * screen opens, not when the user comes back.
     */
    public static void openInternalStorageSettings() {
        Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplicationManager.getAppContext().startActivity(intent);
        ToastUtils.makeToast(ResourceHelper.getStringResource(CleanCacheRes.StringRes.msg_cc_for_storage_setting), Toast.LENGTH_SHORT);
    }

    public static void showCleanCacheCard(boolean showCard) {


        if (LogHelper.enabled) {
            LogHelper.logMessage("SCAN_CACHE", 1, "clean cache activity is to be shown : " + showCard);
        }
        // NEW_TASK together with CLEAR_TASK empties any existing task for ScrCleanCache first, so
        // the screen starts as that task's only activity.
        Intent intent = new Intent(ApplicationManager.getAppContext(), ScrCleanCache.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_SHOW_LIKE_DASHBOARD", true);
        ApplicationManager.getAppContext().startActivity(intent);




    }
    /**
     * Takes the first branch when isCleanDue is false and the second when it is true. Both
     * branches clear stored "Mobsec" time keys, so a scheduled card or clean left over from the
     * previous state is not picked up again.
     */
    public static void updateAutoClean() {
        if (!CleanCacheManager.isCleanDue(ApplicationManager.getAppContext())) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("SCAN_CACHE", 3, "auto clean enabled");
            }
            // Each alarm is cancelled by its numeric pair before its matching stored time is
            // removed.
            CacheCleanScheduler.cancelAlarm(200, 180);
            EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_clean_cache_card_weekly");
            if (LogHelper.enabled) {
                LogHelper.logMessage("SCAN_CACHE", 1, "cancelling the alarm for the auto clean card after two days");
            }
            CacheCleanScheduler.cancelAlarm(500, 176);
            EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_auto_clean_cache_card");
            EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_auto_clean_cache_weekly");
            // one week in milliseconds
            CleanCacheManager.setNextCleanTime(ApplicationManager.getAppContext(), 604800000L);
            return;
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCAN_CACHE", 3, "auto clean disabled");
        }
        // Resets the manager's clean state before scheduling, so the new weekly schedule starts
        // from a cleared state.
        CleanCacheManager.resetCleanState(ApplicationManager.getAppContext());
        EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_auto_clean_cache_weekly");
        EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_clean_cache_card_weekly");
        new CacheCleanScheduler().scheduleWeeklyClean();

    }


    /**
     * Writes the enabled flag through CleanCacheManager. isAutoCleanOn reads isCacheCleanRunning,
     * which is a separate query.
     */
    public static void setAutoClean(boolean enabled) {
        CleanCacheManager.setAutoCleanEnabled(ApplicationManager.getAppContext(), enabled);
    }

    public static boolean isAutoCleanOn() {
        return CleanCacheManager.isCacheCleanRunning(ApplicationManager.getAppContext());
    }

    public static boolean canCleanCache() {
        return CleanCacheManager.isCleanScheduled(ApplicationManager.getAppContext());
    }

    public static boolean isCacheCleanNeeded() {
        return CleanCacheManager.isCleanDue(ApplicationManager.getAppContext());
    }

    /**
     * Delegates to updateAutoClean only when isCleanDue differs from enabled, so auto clean ends
     * up in the state asked for.
     */
    public static void refreshAutoClean(boolean enabled) {
        // Example: with enabled true and isCleanDue false, the values differ, so updateAutoClean
        // runs its not-due branch. With enabled true and isCleanDue true, nothing is called.
        if (enabled != isCacheCleanNeeded()) {
            updateAutoClean();
        }
    }

}
