package com.bratavio.sdk.broadcastmessage;

import android.annotation.TargetApi;
import android.os.Build;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.bratavio.lib.logging.LogHelper;

/**
 * Runs a scheduled broadcast job (the daily job or one message's job) on Lollipop and later;
 * getJobService picks GcmJobService on older devices.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class JobSchedulerService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters params) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "JobSchedulerService:: onStartJob jobId: " + params.getJobId());
        }
        new JobHandlerThread(getApplicationContext(), params.getJobId(), new BroadcastMessageCallback() {
            @Override
            public void onFinished() {
                jobFinished(params, false);
            }
        }).start();
        // The job is done on the thread, which then reports it finished; no reschedule is asked for.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
