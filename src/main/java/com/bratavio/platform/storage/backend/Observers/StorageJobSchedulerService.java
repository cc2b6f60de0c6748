/*
 * Runs scheduled jobs by passing each job id to StorageJobHandler.dispatchJob, which handles only
 * id 826.
 */
package com.bratavio.platform.storage.backend.Observers;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

/**
 * Service class for JobScheduler APIs
 *
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class StorageJobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        StorageJobHandler.dispatchJob(jobParameters.getJobId());
        // Returning false tells JobScheduler the work finished inside this call, so jobFinished is
        // never needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // false asks JobScheduler not to reschedule a stopped job.
        return false;
    }
}
