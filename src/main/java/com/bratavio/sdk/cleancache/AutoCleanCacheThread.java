/*
 * Background work for a scheduled auto clean task. For task 177 on versions before Marshmallow, it
 * reschedules the next auto clean when that is enabled. It then registers itself as size listener
 * under id 103 and starts a cache size calculation. When the reported total exceeds 100 MB, it
 * registers as clean listener under the same id and asks the controller to clean. The clean
 * callback then removes that clean listener.
 */
package com.bratavio.sdk.cleancache;

import android.content.Context;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;

class AutoCleanCacheThread extends Thread implements CacheSizeListener, CacheCleanListener {

    private final Context context;
    private int		 taskId;

    /**
     * Creates the thread for the given task id.
     */
    public AutoCleanCacheThread(final Context context, final int id) {
        this.context 	= context;
        this.taskId 	= id;
    }

    /**
     * Task to Run in Thread
     */
    @Override
    public void run() {
        super.run();

        if (LogHelper.enabled) {
            LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "AutoCleanCacheThread:Clean cache thread started "+taskId);
        }

        // Only task 177 before Marshmallow does any work; every other id only logs.
        if(-1 != taskId && taskId == 177 && !DeviceInfo.isMarshmallowOrLater()){

            if (CleanCacheController.isAutoCleanEnabled(context)) {
                // Removing the stored base sends setAlarmForAutoClean down its first-run path,
                // which measures from now and stores now as the new base.
                EncryptedPrefs.remove(context, "Mobsec", "sys_time_for_auto_clean_cache_weekly");
                new AutoCleanCacheAlarmManager().setAlarmForAutoClean(context);
            }

            // The listener is added before the calculation starts, so the result reported for id
            // 103 has a receiver.
            CleanCacheController.getInstance().addCacheSizeListener(this, 103);
            CleanCacheController.getInstance().startSizeCalculation(context, 30000L);
        }
    }

    /**
     * Retrieved calculated cache size
     * @param total total cache size
     * @param id task id of the request 
     */
    @Override
    public void onCacheSizeCalculated(final long total, final int id) {

        if (LogHelper.enabled) {
            LogHelper.logMessage("CLEAN_CACHE_JAR", 1,
                    "AutoCleanCacheThread : onCacheSizeCalculated :"+id+" total cache :"+total);
        }

        switch (id) {
            case 103:

                // 104857600 bytes is 100 × 1024 × 1024; a total at or below it ends the run
                // without cleaning.
                if(total > 104857600L){

                    if (LogHelper.enabled) {
                        LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "AutoCleanCacheThread:cache size is more than 100 MB");
                    }

                    // Registering under 103 routes the finish callback to onCacheCleanFinished
                    // below.
                    CleanCacheController.getInstance().addCacheCleanListener(this, 103);
                    CleanCacheController.getInstance().cleanCache(context);
                }
                break;
        }
    }


    /**
     * Cache cleaning successfully finished
     * @param id task id of the request
     */
    @Override
    public void onCacheCleanFinished(final int id) {

        if (LogHelper.enabled) {
            LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "AutoCleanCacheThread:Clean cache thread : OnCacheCleanFinishedEvent :"+id);
        }

        switch (id) {
            case 103:
                CleanCacheController.getInstance().removeCacheCleanListener(103);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "AutoCleanCacheThread:cache is cleaned successfully");
                }
                break;
        }
    }

}
