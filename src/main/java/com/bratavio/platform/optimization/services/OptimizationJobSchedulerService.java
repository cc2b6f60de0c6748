/*
 * Delivers JobScheduler jobs on API 21 and later to the same OptimizationService.onAlarmEvent used
 * by the GCM path. It applies the same index-14 enabled check and uses the job id itself as the
 * algorithm id.
 */
package com.bratavio.platform.optimization.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.services.OptimizationService;

@TargetApi(21)
public class OptimizationJobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "OptimizationJobSchedulerService: Received job event with id : " + jobParameters.getJobId());
        }

        if (!ApplicationManager.getInstance().isEnabledAt(14)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 5, "OptimizationJobSchedulerService: Optimization service is not running");
            }
            return false;
        }

        try {
            OptimizationService optimizationService = (OptimizationService) ApplicationManager.getInstance().getFlagStore().getSection(14);
            optimizationService.onAlarmEvent(jobParameters.getJobId());
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("OPTIMIZATION", 5, "OptimizationJobSchedulerService: Error getting optimization service", e);
            }
        }
        // Returning false tells JobScheduler the work finished synchronously inside onStartJob, so
        // jobFinished is never needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks JobScheduler not to reschedule a job stopped before it finished.
        return false;
    }
}
