/*
 * Starts and restores the periodic cache-clean schedules and turns fired job or task ids into runs
 * of CleanCacheThread. startScheduling shows the first card at once as task 7 and asks
 * CacheCleanScheduler for the daily, two-day, weekly and monthly schedules. checkDueTasks later
 * re-arms only the schedules whose timestamp is still stored in the encrypted "Mobsec"
 * preferences; CleanCacheThread shares these keys and removes some of them after handling a task.
 * onJobStarted and onGcmTaskRun pass a task id on only when device settings exist, protection is
 * on and debug is off.
 */
package com.bratavio.platform.cleancache.autoclean;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.os.Build;

import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.CleanCacheUtil;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.cleancache.schedule.CacheCleanScheduler;
import com.bratavio.platform.cleancache.services.CleanCacheJobService;
import com.bratavio.sdk.cleancache.CleanCacheManager;

/**
 * Clean cache scheduler: starts the clean cache schedules and runs the scheduled clean cache tasks.
 */
public class CleanCacheScheduler {

    public static void startScheduling(){

        /*task 7: first clean cache card*/
        new CleanCacheThread(7).start();

        // Every schedule is requested here with no checks; checkDueTasks is the path that applies
        // the per-schedule version and isCacheCleanNeeded conditions.
        CacheCleanScheduler cacheCleanScheduler = new CacheCleanScheduler();
        cacheCleanScheduler.scheduleDailyClean();
        cacheCleanScheduler.scheduleTwoDayClean();
        cacheCleanScheduler.scheduleWeeklyClean();
        cacheCleanScheduler.scheduleMonthlyClean();
    }

    public static void resetSettings(){
        // Auto clean is refreshed and switched off only on Marshmallow or later; on older versions
        // this method does nothing.
        if(DeviceInfo.isMarshmallowOrLater()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("SCAN_CACHE", 1, "resetting auto clean cache settings...");
            }
            CleanCacheUtil.refreshAutoClean(false);
            CleanCacheUtil.setAutoClean(false);
        }
    }

    public static void checkDueTasks(){
        // Each timestamp defaults to 0 when its key is absent, so 0 means "not scheduled" in every
        // check below.
        long dailyCardTime = EncryptedPrefs.getLong(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_clean_cache_card_daily", 0L);

        long currentCardTime = EncryptedPrefs.getLong(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_auto_clean_cache_card", 0L);

        long weeklyCardTime = EncryptedPrefs.getLong(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_clean_cache_card_weekly", 0L);

        long monthlyTime = EncryptedPrefs.getLong(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_clean_cache_monthly", 0L);

        long autoCleanCurrenttime = EncryptedPrefs.getLong(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_auto_clean_cache_weekly", 0L);

        CacheCleanScheduler cacheCleanScheduler = new CacheCleanScheduler();

        if(dailyCardTime !=0)
            cacheCleanScheduler.scheduleDailyClean();

        // The two-day card is re-armed only before Marshmallow and only when isCacheCleanNeeded is
        // false; the monthly check below follows the same rule.
        if(currentCardTime !=0){
            if(!DeviceInfo.isMarshmallowOrLater()){
                if(!CleanCacheUtil.isCacheCleanNeeded())
                    cacheCleanScheduler.scheduleTwoDayClean();
            }
        }

        // The weekly card has no version check, only the isCacheCleanNeeded check.
        if(weeklyCardTime !=0){
            if(!CleanCacheUtil.isCacheCleanNeeded())
                cacheCleanScheduler.scheduleWeeklyClean();
        }

        if(monthlyTime !=0){
            if(!DeviceInfo.isMarshmallowOrLater()){
                if(!CleanCacheUtil.isCacheCleanNeeded())
                    cacheCleanScheduler.scheduleMonthlyClean();
            }
        }

        // 604800000 ms is 7 × 24 × 60 × 60 × 1000, which is seven days. This branch acts when
        // isCacheCleanNeeded is true, the opposite of the checks above.
        if(autoCleanCurrenttime !=0){
            /*next clean after 7 days*/
            if(CleanCacheUtil.isCacheCleanNeeded())
                CleanCacheManager.setNextCleanTime(ApplicationManager.getAppContext(), 604800000L);
        }

    }

    /*cancels the clean cache notifications*/
    public static void scheduleAlarms(){
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 13001);
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 13002);
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 13000);
    }

    /**
     * The job id is used directly as the CleanCacheThread task id.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void onJobStarted(CleanCacheJobService cleanCacheJobService, JobParameters jobParameters) {

        DeviceSettings deviceSettings = ApplicationManager.getInstance().getDeviceSettings();
        if(LogHelper.enabled)
            LogHelper.logMessage("SCAN_CACHE", 1, "OnjobStarted... "+jobParameters.getJobId());

        if ((null == jobParameters) || (null == deviceSettings)) {
            return;
        }

        // Jobs are ignored unless protection is on and debug is off.
        if ((!deviceSettings.isProtected()) || deviceSettings.isDebugEnabled()) {
            return;
        }

        int taskId = jobParameters.getJobId();
        if(-1 != taskId){
            // The task continues on the new thread, so jobFinished is reported at once, without
            // waiting for the thread and without asking for a reschedule.
            new CleanCacheThread(taskId).start();
            cleanCacheJobService.jobFinished(jobParameters,false);
        }

    }

    /**
     * The task id is handed to CleanCacheThread as it stands, under the same settings checks as
     * onJobStarted.
     */
    public static void onGcmTaskRun(int taskId){

        DeviceSettings deviceSettings = ApplicationManager.getInstance().getDeviceSettings();
        if(LogHelper.enabled)
            LogHelper.logMessage("SCAN_CACHE", 1, "onGCMTaskRun... "+taskId);

        if (null == deviceSettings) {
            return;
        }

        if ((deviceSettings.isProtected()) && !deviceSettings.isDebugEnabled()) {
            if(-1 != taskId){
                // run() is called directly instead of start(), so the task executes on the
                // caller's thread and this method returns only after it ends.
                new CleanCacheThread(taskId).run();
            }
        }

    }
}
