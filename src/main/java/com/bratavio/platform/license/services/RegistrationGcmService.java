/*
 * Runs registration job actions for GCM network manager tasks, reading each task's tag as the
 * numeric action id. When tasks are re-initialized, it asks RegistrationHelper to reschedule
 * pending work on a background thread.
 */
package com.bratavio.platform.license.services;

import android.os.Process;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;

public class RegistrationGcmService extends GcmTaskService {

    @Override
    public int onRunTask(final TaskParams taskParams) {
        // Calling run() rather than start() executes the body on the task thread itself, so
        // setThreadPriority lowers that thread's priority.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // The tag is the action id. A non-numeric tag makes parseInt throw.
                RegistrationHelper.handleJobAction(Integer.parseInt(taskParams.getTag()));
            }
        }).run();
        // Returns 0 (success) after the action has run on the calling thread.
        return 0;
    }

    @Override
    public void onInitializeTasks() {
        // The base class initializes first, and rescheduling follows.
        super.onInitializeTasks();
        // Uses start() here, so rescheduling runs on its own thread and the callback returns at
        // once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CAT_MOVE_DATA", 1, "Processing GCM onInitializeTasks()");
                }
                RegistrationHelper.rescheduleIfPending();
            }
        }).start();
    }
}
