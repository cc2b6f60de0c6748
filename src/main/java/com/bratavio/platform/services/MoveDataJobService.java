/*
 * A job scheduler service that hands each job's id to MoveDataManager as the event id on a new
 * thread. Once that event is handled, it reports the job finished without asking for a reschedule.
 */
package com.bratavio.platform.services;

import android.annotation.TargetApi;
import android.os.Build;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.bratavio.platform.movetosdcard.backend.MoveDataManager;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MoveDataJobService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters jobParameters) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                MoveDataManager.handleEvent(jobParameters.getJobId());
                jobFinished(jobParameters, false);
            }
        }).start();

        // Returning true tells the scheduler that the work goes on after this method returns,
        // until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters param) {
        // Returning true asks the scheduler to reschedule the job if it is stopped before
        // jobFinished is called.
        return true;
    }
}
