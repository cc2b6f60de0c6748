/*
 * Lollipop-or-later job entry point that hands the job to CleanCacheController; returning false
 * from onStartJob marks the work finished, and from onStopJob declines a reschedule.
 */
package com.bratavio.sdk.cleancache;

import android.annotation.TargetApi;
import android.os.Build;
import android.app.job.JobParameters;
import android.app.job.JobService;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AutoCleanCacheJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        CleanCacheController.onJobStarted(getApplicationContext(), this, params);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
