/*
 * Runs the news job through NewsController when the Lollipop job scheduler starts it.
 */
package com.bratavio.platform.news.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.bratavio.platform.news.items.NewsController;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NewsJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        NewsController.runNewsJob(this, params);
        // False tells the scheduler the work is finished once runNewsJob returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks for no reschedule.
        return false;
    }
}
