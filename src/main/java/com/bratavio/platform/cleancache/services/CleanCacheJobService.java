/*
 * Runs clean-cache jobs from JobScheduler on Lollipop and later by passing the service and its
 * parameters to CleanCacheScheduler.onJobStarted.
 */
package com.bratavio.platform.cleancache.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.bratavio.platform.cleancache.autoclean.CleanCacheScheduler;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CleanCacheJobService extends JobService {

	@Override
	public boolean onStopJob(JobParameters jobParams) {

		return false;
	}

	@Override
	public boolean onStartJob(JobParameters jobParams) {

		CleanCacheScheduler.onJobStarted(this,jobParams);

		// Returning false tells the system the job's work has already ended.
		return false;
	}

}
