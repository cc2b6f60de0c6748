/*
 * Runs RegistrationHelper's action for each scheduled job's id on a background thread, using the
 * JobScheduler API from Lollipop on.
 */
package com.bratavio.platform.license.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.Process;

import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RegistrationJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                RegistrationHelper.handleJobAction(params.getJobId());
                jobFinished(params, false);
            }
        }).start();
        // Returning true tells the scheduler the work goes on asynchronously; jobFinished with
        // false then ends it without a reschedule.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to reschedule a job stopped before it finished.
        return true;
    }
}
