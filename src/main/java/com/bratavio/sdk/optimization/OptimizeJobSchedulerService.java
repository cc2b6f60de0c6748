/*
 * Runs optimization jobs on Lollipop and later. onStartJob hands the job id to
 * OptimizeController.processEvent on a background thread and marks the job finished when that call
 * returns.
 */
package com.bratavio.sdk.optimization;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Process;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;

@TargetApi(value = 21)
public final class OptimizeJobSchedulerService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters params) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OptimizationSdk", Log.DEBUG, "OptimizeJobSchedulerService:onStartJob");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                OptimizeController.processEvent(getApplicationContext(), params.getJobId());
                // Passing false asks for no reschedule; the periodic auto job schedules its next
                // run inside processEvent.
                jobFinished(params, false);
            }
        }, "OptimizeJobSchedulerServiceThread").start();
        // Returning true keeps the job running until the thread calls jobFinished; no reschedule
        // is requested.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // If the system stops the job early, it is not retried.
        return false;
    }
}
