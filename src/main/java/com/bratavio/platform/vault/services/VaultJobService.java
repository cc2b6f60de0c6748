/*
 * Handles JobScheduler jobs for the vault. onStartJob hands the work to a new thread, which
 * cancels the vault alarm for the recurring check job and then reports the job finished for any
 * job id.
 */
package com.bratavio.platform.vault.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.vault.helper.VaultHelper;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class VaultJobService extends JobService
{
    @Override
    public boolean onStartJob(final JobParameters jobParameters)
    {
        if (LogHelper.enabled) {
            LogHelper.logMessage("VAULT", 3, "VaultJobService::onStartJob().");
        }

        Thread vaultThread = new Thread(new Runnable() {

            @Override
            public void run() {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("VAULT", 3, "VaultJobService::onStartJob:run(). Job Id: " + jobParameters.getJobId());
                }
                // 726 is the recurring vault check job
                if (726 == jobParameters.getJobId()) {
                    VaultHelper.cancelVaultAlarm();
                }

                // The job is marked finished once the work above is done; false asks for no
                // reschedule.
                jobFinished(jobParameters, false);
            }
        });
        vaultThread.start();

        // True tells the system the work goes on in the worker thread and the job stays active
        // until jobFinished is called.
        return true;

    }

    @Override
    public boolean onStopJob(final JobParameters jobParameters)
    {
        // False means a job the system stops before it finishes is not rescheduled.
        return false;
    }
}
