/*
 * Runs scheduled settings work through Google Play services' GcmNetworkManager. When tasks are
 * initialized, it registers the uninstall-protection alarm on a separate background-priority
 * thread, so onInitializeTasks returns without waiting for it. Each task's tag is read as an
 * integer job id, and a task tagged 626 makes SettingsHelper show the uninstall-protection card;
 * every task reports success.
 */
package com.bratavio.platform.settings.services;

import android.os.Process;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.settings.backend.SettingsHelper;

public class GlobalSettingsGcmTaskService extends GcmTaskService {

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();

        if (LogHelper.enabled) {
            LogHelper.logMessage("SETTINGS", 3,
                    "GlobalSettingsGcmTaskService::onInitializeTasks().");
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Lowers only this worker thread's priority; the thread that called
                // onInitializeTasks keeps its own priority.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                if (LogHelper.enabled) {
                    LogHelper.logMessage("SETTINGS", 3,
                            "GlobalSettingsGcmTaskService::onInitializeTasks:run().");
                }

                SettingsHelper.registerUninstallProtectionAlarm();
            }
        }).start();

    }

    @Override
    public int onRunTask(TaskParams taskParams) {

        // The tag must be a decimal integer string such as "626"; any other tag makes parseInt
        // throw NumberFormatException before anything is logged or run.
        final int jobId = Integer.parseInt(taskParams.getTag());

        if (LogHelper.enabled) {
            LogHelper.logMessage("SETTINGS", 3,
                    "GlobalSettingsGcmTaskService::onRunTask(). Job Id: " + jobId);
        }

        // Only job id 626 does anything. The work runs on the calling thread, and RESULT_SUCCESS
        // is returned after it finishes.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (626 == jobId) {
                    SettingsHelper.showUninstallProtectionCard();
                }
            }
        });

        thread.run();

        return GcmNetworkManager.RESULT_SUCCESS;
    }
}
