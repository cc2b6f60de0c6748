/*
 * Routes GCM Network Manager tasks into AppAccessController. onRunTask parses the task tag as an
 * integer job id and passes it to onJobTriggered, the same entry point the JobScheduler service
 * uses. onInitializeTasks first runs the superclass callback. It then uses a background-priority
 * thread to reset the promo timer, but only when ApplicationManager returns device settings that
 * report the device as protected. The class keeps no state of its own; both callbacks act only
 * through AppAccessController and ApplicationManager.
 */
package com.bratavio.platform.appaccess.services;

import android.os.Process;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.appaccess.AppAccessController;

public class AppAccessGcmTaskService extends GcmTaskService {

    @Override
    public int onRunTask(final TaskParams taskParams) {
        Thread appAccessThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The task tag must be a decimal integer string, the same id JobScheduler passes
                // in AppAccessJobSchedulerService. A non-numeric tag throws NumberFormatException.
                AppAccessController.onJobTriggered(Integer.parseInt(taskParams.getTag()));
            }
        });
        // run() executes the runnable on the calling thread rather than a new one, so
        // onJobTriggered finishes before onRunTask returns.
        appAccessThread.run();
        // 0 is GcmNetworkManager's success result, returned whenever onJobTriggered completes
        // without throwing.
        return 0;
    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
        Thread oneOffThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("APP ACCESS", 1, "Processing GCM onInitializeTasks()");
                }
                final DeviceSettings deviceSettings = ApplicationManager.getInstance().getDeviceSettings();
                // Null settings count as not protected, so the promo timer is left alone when no
                // settings are available yet.
                final boolean isProtected = (deviceSettings != null) && deviceSettings.isProtected();
                if (isProtected) {
                    AppAccessController.resetPromoTimer();
                }
            }
        });
        // start(), unlike run() above, hands the work to a new thread, so onInitializeTasks
        // returns without waiting for it.
        oneOffThread.start();
    }
}
