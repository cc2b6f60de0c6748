package com.bratavio.sdk.broadcastmessage;

import com.bratavio.lib.logging.LogHelper;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

/**
 * Runs a scheduled broadcast job before Lollipop. The task tag is the job id that
 * JobSchedulerCompat set.
 */
public final class GcmJobService extends GcmTaskService {
    @Override
    public int onRunTask(final TaskParams taskParams) {
        try {
            int jobId = Integer.parseInt(taskParams.getTag());
            if (LogHelper.enabled) {
                LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "GcmJobService:: onRunTask jobId: " + jobId);
            }
            new JobHandlerThread(getApplicationContext(), jobId, null).run();
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5, "GcmJobService:: onRunTask", e);
            }
        }
        return RESULT_SUCCESS;
    }

    @Override
    public void onInitializeTasks() {
    }
}
