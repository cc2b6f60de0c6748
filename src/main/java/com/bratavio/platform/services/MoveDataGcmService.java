/*
 * A GCM task service that passes each scheduled task to MoveDataManager, using the task tag as the
 * numeric event id, and restores the promo timer when tasks are initialized. onRunTask finishes
 * the event work before it returns success. onInitializeTasks starts its work on a new thread and
 * returns at once.
 */
package com.bratavio.platform.services;

import com.bratavio.lib.logging.LogHelper;
import android.os.Process;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.platform.movetosdcard.backend.MoveDataManager;

public class MoveDataGcmService extends GcmTaskService {
    @Override
    public int onRunTask(TaskParams taskParams) {

        final TaskParams params = taskParams;

        // The work runs on the calling thread, so the task reports success after
        // handleEvent finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Because the Runnable is run directly, this lowers the priority of the thread
                // that called onRunTask, not of a new thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                // The task tag carries the numeric event id
                MoveDataManager.handleEvent(Integer.parseInt(params
                                .getTag()));
            }
        }).run();

        // If the tag is not a number, parseInt throws NumberFormatException, which leaves
        // onRunTask before this return is reached.
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                if (LogHelper.enabled) {
                    LogHelper.logMessage("CAT_MOVE_DATA", 1, "Processing GCM onInitializeTasks()");
                }

                // This runs on the started thread, so onInitializeTasks returns without waiting
                // for the timer to be restored.
                MoveDataManager.restorePromoTimer();
            }
        }).start();
    }
}
