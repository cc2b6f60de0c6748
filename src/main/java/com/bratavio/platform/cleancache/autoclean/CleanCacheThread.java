/*
 * Runs one cache-clean task, chosen by the id given to the constructor. The task runs on its own
 * thread when started, or on the caller's thread when run() is called directly. Tasks 7 and 176
 * add dashboard cards at once. Tasks 180 and 179 ask CleanCacheManager for the cache size, and
 * task 178 asks for a cache clean; each passes this object as the listener with a request code
 * (100, 101 or 102) that the two callbacks switch on. Several branches remove their timestamp from
 * the "Mobsec" preferences, so CleanCacheScheduler.checkDueTasks then reads 0 and skips that
 * schedule.
 */
package com.bratavio.platform.cleancache.autoclean;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.CleanCacheUtil;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.antitheft.util.StorageCards;
import com.bratavio.platform.cleancache.CleanCacheRes;
import com.bratavio.platform.cleancache.schedule.CacheCleanScheduler;
import com.bratavio.platform.cleancache.ui.autoclean.AutoCleanCacheCard;
import com.bratavio.platform.cleancache.ui.autoclean.CleanCacheCard;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.cleancache.CacheCleanListener;
import com.bratavio.sdk.cleancache.CacheSizeListener;
import com.bratavio.sdk.cleancache.CleanCacheManager;

public  class CleanCacheThread extends Thread  implements CacheSizeListener,CacheCleanListener{

    /**
     * run() acts on 7, 176, 178, 179 and 180; -1 and any other value end the run without work.
     */
    private int taskId ;

    public CleanCacheThread(int taskId){
        this.taskId = taskId;
    }

    @Override
    public void run() {
        // Thread.run without a Runnable does nothing, so this call has no effect on the task.
        super.run();

        if(LogHelper.enabled)
            LogHelper.logMessage("SCAN_CACHE", 1, "Clean cache thread started "+this.taskId);

        if(!CleanCacheUtil.isStoragePermissionMissing()) {
            if (LogHelper.enabled)
                LogHelper.logMessage("SCAN_CACHE", 1, "clean cache persmission denied");
            return;
        }

        if(-1 == this.taskId)
            return;

        if(this.taskId == 7) {

            if(LogHelper.enabled)
                LogHelper.logMessage("SCAN_CACHE", 1, " first card");

            // Card id 20 is shared by the first, weekly and daily cards. The notification is shown
            // only when SettingsUtil.isEnabledFor(2).
            DashboardCardManager.getInstance().addCard(CleanCacheCard.class, 20);
            if(SettingsUtil.isEnabledFor(2))
                   CleanCacheUtil.onCardNotificationShown(20);
        }
        else if(this.taskId == 176) {
            // On Marshmallow or later task 176 does nothing, which matches checkDueTasks re-arming
            // the two-day schedule only before Marshmallow.
            if(!DeviceInfo.isMarshmallowOrLater()) {
            if(LogHelper.enabled)
                LogHelper.logMessage("SCAN_CACHE", 1, "received alarm for displaying auto card after 2 days");
            DashboardCardManager.getInstance().addCard(AutoCleanCacheCard.class, 21);
            if(SettingsUtil.isEnabledFor(2))
                   CleanCacheUtil.onCardNotificationShown(21);
                // With the key removed, checkDueTasks reads 0 and does not re-arm the two-day card
                // after it has been shown.
                EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_auto_clean_cache_card");
            }
        }
        else if(this.taskId == 180) {

            if(LogHelper.enabled)
                LogHelper.logMessage("SCAN_CACHE", 1, "alarm received for adding weekly clean card");

            // When no clean is needed, the weekly timestamp is cleared and the weekly schedule is
            // requested again.
            if(!CleanCacheUtil.isCacheCleanNeeded()){
                EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_clean_cache_card_weekly");
                new CacheCleanScheduler().scheduleWeeklyClean();
            }
            // Whether a card appears is decided later in onCacheSizeCalculated under request code
            // 100.
            CleanCacheManager.requestCacheSize(this, 100);
            // The 30 * 1000 = 30000 value is passed on every weekly run, whatever the size result.
            CleanCacheManager.setAlarm(ApplicationManager.getAppContext(), 30 * 1000);
        }
        else if(this.taskId == 179){

            if(LogHelper.enabled)
                LogHelper.logMessage("SCAN_CACHE", 1, "received alarm for C Card day");

            // Request code 101 makes onCacheSizeCalculated add card 20 for any size above zero.
            CleanCacheManager.requestCacheSize(this, 101);
            CleanCacheManager.setAlarm(ApplicationManager.getAppContext(), 30 * 1000);

            // Unlike the weekly branch, the daily timestamp is removed without requesting the
            // daily schedule again, so checkDueTasks skips it until the key is stored again.
            EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_clean_cache_card_daily");
        }
        else if(this.taskId == 178){

            if(!DeviceInfo.isMarshmallowOrLater()) {
                /*monthly cleans*/
                if (LogHelper.enabled)
                    LogHelper.logMessage("SCAN_CACHE", 1, "Alarm received for clean monthly");

                // When this condition holds, the monthly timestamp is replaced by a fresh monthly
                // schedule, the clean is requested with code 102 and auto clean is scheduled;
                // otherwise the task ends without work.
                if (!StorageCards.isStorageReady()) {
                    EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_clean_cache_monthly");
                    new CacheCleanScheduler().scheduleMonthlyClean();
                    /*clean the cache*/
                    CleanCacheManager.requestCacheClean(this, 102);
                    CleanCacheManager.scheduleAutoClean(ApplicationManager.getAppContext());
                }
            }
        }
    }

    @Override
    public void onCacheCleanFinished(int requestCode) {
        if(LogHelper.enabled)
            LogHelper.logMessage("SCAN_CACHE", 1, "Clean cache thread : OnCacheCleanFinishedEvent :"+requestCode);

        // Only request code 102, from the monthly branch, is handled; any other code is only
        // logged.
        switch (requestCode){
            case 102:
                CleanCacheManager.isCleanTaskPending(102);
                if(LogHelper.enabled)
                    LogHelper.logMessage("SCAN_CACHE", 1, "cache is cleaned");
                // After the monthly clean, the stored notification timestamp is removed.
                EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_clean_cache_notification");

                if(SettingsUtil.isEnabledFor(2))
                    onStatusText(ResourceHelper.getStringResource(CleanCacheRes.StringRes.notification_text));

                break;
        }
    }

    public void onStatusText(String msg) {
        /*no-op*/
    }

    @Override
    public void onCacheSizeCalculated(long cacheSize, int requestCode) {
        if(LogHelper.enabled)
            LogHelper.logMessage("SCAN_CACHE", 1,  "Clean cache thread : onCacheSizeCalculated :" + requestCode +" total cache :"+cacheSize);

        switch (requestCode){
            case 100:
                // 100 * 1024 * 1024 = 104,857,600, so the weekly card is added only when the
                // reported size is above that. A size exactly equal to it gets no card.
                if(cacheSize > (100 * 1024 * 1024)) {
                    /*add a card for cache weekly*/
                    if(LogHelper.enabled)
                        LogHelper.logMessage("SCAN_CACHE", 1, "adding weekly clean cache card");
                    DashboardCardManager.getInstance().addCard(CleanCacheCard.class, 20);
                    if(SettingsUtil.isEnabledFor(2))
                           CleanCacheUtil.onCardNotificationShown(20);
                }
                break;
            case 101:
                // The daily path adds the same card 20 as the weekly one, so an empty cache (size
                // 0) adds no card.
                if(cacheSize > 0) {
                    DashboardCardManager.getInstance().addCard(CleanCacheCard.class, 20);
                    if(SettingsUtil.isEnabledFor(2))
                           CleanCacheUtil.onCardNotificationShown(20);
                }
                break;
        }
    }
}
