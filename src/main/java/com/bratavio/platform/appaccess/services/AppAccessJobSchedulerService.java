/*
 * Forwards each JobScheduler job to AppAccessController by its job id on a worker thread, then
 * marks the job finished without asking for a reschedule.
 */
package com.bratavio.platform.appaccess.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.bratavio.platform.appaccess.AppAccessController;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AppAccessJobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        Thread appAccessThread = new Thread(new Runnable() {
            @Override
            public void run() {
                AppAccessController.onJobTriggered(params.getJobId());
                jobFinished(params, false);
            }
        });
        appAccessThread.start();
        // Returning true tells JobScheduler the work continues on the worker thread until
        // jobFinished is called there.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters parameters) {
        // true asks JobScheduler to reschedule the job if it is stopped before jobFinished runs.
        return true;
    }
}
