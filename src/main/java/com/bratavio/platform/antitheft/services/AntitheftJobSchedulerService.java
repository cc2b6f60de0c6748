package com.bratavio.platform.antitheft.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.CallLogManager;

/**
 * Service that handles the scheduled antitheft jobs.
 */

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AntitheftJobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {

        // Log
        if (LogHelper.enabled) LogHelper.logMessage("SCANNER", 1, "AntitheftJobSchedulerService : onStartJob()");

        // Start Processing
        (new Thread() {
            public void run() {
                if (jobParameters != null) {
                    int jobId = jobParameters.getJobId();
                    // Job ids here mirror the GCM task tags handled by AntitheftGcmTaskService.
                    if(jobId == 26) {
                        AntitheftController.executeAntitheftCard(7);
                    } else if(jobId == 27) {
                        AntitheftController.processPhoneTrackerCard();
                    }
                    if(jobId == 28) {
                        AntitheftController.processPhoneTrackerCard();
                        AntitheftController.setPtCardProcessed(true);
                    }
                    if(jobId == 29) {
                        CallLogManager.onStartJob();
                    }
                }

                // Send confirmation for job completion
                try {
                    // The job is reported finished once the work above is done. Passing false
                    // means no reschedule.
                    jobFinished(jobParameters, false);
                } catch (Exception e) {}
            }
        }).start();

        // True tells the system work is still in progress; the thread calls jobFinished when done.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False means a stopped job is not rescheduled.
        return false;
    }
}
