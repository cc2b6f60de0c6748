package com.bratavio.sdk.optimization;

import android.os.Process;
import android.util.Log;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.logging.LogHelper;

public final class OptimizeGcmTaskService extends GcmTaskService {

    @Override
    public int onRunTask(final TaskParams taskParams) {
        // Work runs on a separate thread and RESULT_SUCCESS is returned at once. The task counts
        // as done before processing ends, so a failure is never retried.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    // The tag must parse as an int job id (380 or 381 in processEvent). Otherwise
                    // the exception is logged and the event skipped.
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
                }
            }
        }, "OptimizeGcmTaskServiceThread").start();
        return RESULT_SUCCESS;
    }

    @Override
    public void onInitializeTasks() {
    }
}
