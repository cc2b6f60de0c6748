/*
 * Runs the scheduled auto-update work when Google Play services' GcmTaskService fires a task, and
 * also when tasks are initialized. Both paths call AntivirusController.hasRecord with
 * UpdateManager's autoUpdateTimestamp. onRunTask does this synchronously and only once the SDK is
 * initialized. onInitializeTasks does it on a background thread without that check.
 */
package com.bratavio.sdk.antivirus;

import android.os.Process;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.logging.LogHelper;

/**
 * Handles the scheduled auto-update task. The work runs on the calling thread, so the service
 * callback returns after it.
 */
public class UpdateGcmTaskService extends GcmTaskService {

    @Override
    public int onRunTask(final TaskParams taskParams) {

        if(LogHelper.enabled){
            LogHelper.logMessage("AntivirusSDK", 1, "UpdateGcmTaskService:onRunTask");
        }

        // The Thread object only wraps the work. run() is called directly below, so the priority
        // change and the update calls happen on the thread that invoked onRunTask.
        Thread gcmTask = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(10);
                // The tag must be a decimal integer; a null or non-numeric tag throws
                // NumberFormatException out of onRunTask.
                int task = Integer.parseInt(taskParams.getTag());
                switch (task){
                    // Only tag 527 does any work. Any other tag, or an uninitialized SDK, still
                    // returns 0.
                    case 527 :
                        if(LogHelper.enabled){
                            LogHelper.logMessage("AntivirusSDK", 1, "UpdateGcmTaskService:onRunTask:Update event");
                        }
                        if(AntivirusSdk.initialized) {
                            AntivirusController.isUpdateRunning();
                            AntivirusController.hasRecord(UpdateManager.getInstance().autoUpdateTimestamp);
                        }
                        break;
                }
            }
        },"UpdateGcmTaskServiceRunTaskThread");
        gcmTask.run();

        // Success is reported after the work above has run.
        return 0; //success
    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();

        Thread onInit = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(10);
                if(LogHelper.enabled){
                    LogHelper.logMessage("AntivirusSDK", 1, "UpdateGcmTaskService:onInitializeTasks");
                }
                try {
                    AntivirusController.hasRecord(UpdateManager.getInstance().autoUpdateTimestamp);
                }catch (Exception e){
                    if(LogHelper.enabled){
                        LogHelper.logWithThrowable("AntivirusSDK", 5,"UpdateGcmTaskService:onInitializeTasks:Exception:",e);
                    }
                }
            }
        },"UpdateGcmTaskServiceInitializeTasksThread");
        // This thread is started rather than run, so onInitializeTasks returns at once. Any
        // exception from hasRecord is logged on the new thread instead of reaching the service.
        onInit.start();
    }
}
