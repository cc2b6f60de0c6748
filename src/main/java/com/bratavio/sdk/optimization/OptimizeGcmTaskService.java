/*
 * Runs optimization tasks through the GCM network manager, which OptimizeController picks before
 * Lollipop. The task tag is parsed as the job id and handed to OptimizeController.processEvent.
 */
package com.bratavio.sdk.optimization;

import android.os.Process;
import android.util.Log;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.logging.LogHelper;

public final class OptimizeGcmTaskService extends GcmTaskService {

    @Override
    public int onRunTask(final TaskParams taskParams) {
        // Work runs on the calling thread and the result is returned after it ends; a failure asks
        // for the task to be rescheduled.
        final int[] result = { RESULT_SUCCESS };
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    // The tag holds the job id as decimal text (380 auto, 381 screen); a
                    // non-numeric tag throws NumberFormatException, which the catch below turns
                    // into a reschedule.
                    int jobId = Integer.parseInt(taskParams.getTag());
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("OptimizationSdk", Log.DEBUG,
                                "OptimizeGcmTaskService:onRunTask:" + jobId);
                    }
                    OptimizeController.processEvent(getApplicationContext(), jobId);
                } catch (Exception e) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable("OptimizationSdk", Log.WARN, "OptimizeGcmTaskService:Exception onRunTask:", e);
                    }
                    // Writing through a one-element array lets the Runnable set the value that
                    // onRunTask returns.
                    result[0] = RESULT_RESCHEDULE;
                }
            }
        }, "OptimizeGcmTaskServiceThread").run();
        return result[0];
    }

    @Override
    public void onInitializeTasks() {
    }
}
