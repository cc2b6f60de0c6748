/*
 * Runs vault work for tasks scheduled through the GCM network manager. When tasks are initialized,
 * the vault alarm is registered on a separate thread, so initialization returns before
 * registration ends. When a task runs, its tag is read as a job id, and the recurring check job
 * cancels the vault alarm before success is reported.
 */
package com.bratavio.platform.vault.services;

import android.os.Process;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.vault.helper.VaultHelper;

public class VaultGcmTaskService extends GcmTaskService
{

    @Override
    public int onRunTask(final TaskParams taskParams) {

        // The tag must be a decimal integer; any other tag makes parseInt throw
        // NumberFormatException before any work runs.
        final int jobId = Integer.parseInt(taskParams.getTag());


        if (LogHelper.enabled) {
            LogHelper.logMessage("VAULT", 3, "VaultGcmTaskService::onRunTask(). Job Id: " + jobId);
        }

        // The check runs on the calling thread, so onRunTask returns after the alarm is
        // cancelled.
        Thread vaultThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // 726 is the recurring vault check job
                if (726 == jobId) {
                    VaultHelper.cancelVaultAlarm();
                }
            }
        });

        vaultThread.run();

        // Returns 0 (RESULT_SUCCESS) after the work, whether or not cancelAlarm succeeded.
        return 0;

    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
        if (LogHelper.enabled) {
            LogHelper.logMessage("VAULT", 3, "VaultGcmTaskService::onInitializeTasks().");
        }

        Thread vaultThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The one-argument setThreadPriority changes the calling thread, so only this
                // worker is lowered.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("VAULT", 3, "VaultGcmTaskService::onRunTask:run().");
                }
                VaultHelper.registerVaultAlarm();
            }
        });

        vaultThread.start();

    }
}
