/*
 * JobScheduler counterpart of the GCM task service: onStartJob hands the work to a new thread,
 * which shows the uninstall-protection card for job id 626 and then reports the job finished.
 */
package com.bratavio.platform.settings.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.settings.backend.SettingsHelper;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GlobalSettingsJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {

        if (LogHelper.enabled) {
            LogHelper.logMessage("SETTINGS", 3,
                    "GlobalSettingsJobService::onStartJob(). Job Id: " + params.getJobId());
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (626 == params.getJobId()) {
                    SettingsHelper.showUninstallProtectionCard();
                }
                // Called for every job id once its work is done, with false so the scheduler does
                // not reschedule it; the job stays held until this call.
                jobFinished(params, false);
            }
        }).start();

        //true -- service still performing an off-sync computation (or delivering work to said computation)
        return true;

    }

    @Override
    public boolean onStopJob(JobParameters params) {
        //false -- do not reschedule the job
        return false;
    }

}
