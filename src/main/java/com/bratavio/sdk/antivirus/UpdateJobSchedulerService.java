/*
 * JobScheduler counterpart of the GCM task service. For job id 527 it runs the same auto-update
 * calls on a background thread and then reports the job finished.
 */
package com.bratavio.sdk.antivirus;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.Process;
import com.bratavio.lib.logging.LogHelper;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class UpdateJobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {

        if(LogHelper.enabled){
            LogHelper.logMessage("AntivirusSDK", 1, "UpdateJobSchedulerService:onStartJob");
        }

        // Unlike in the GCM service, this thread is started. onStartJob therefore returns true
        // while the work is still running, and the system keeps the job alive until jobFinished is
        // called.
        Thread gcmTask = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(10);
                switch (jobParameters.getJobId()){
                    case 527 :
                        if(LogHelper.enabled){
                            LogHelper.logMessage("AntivirusSDK", 1, "UpdateJobSchedulerService:onStartJob:Update event");
                        }
                        if(AntivirusSdk.initialized) {
                            AntivirusController.isUpdateRunning();
                            AntivirusController.hasRecord(UpdateManager.getInstance().autoUpdateTimestamp);
                        }

                        try {
                            // Passing false tells JobScheduler not to reschedule this run. Any
                            // exception from the call is logged rather than propagated.
                            jobFinished(jobParameters, false);
                        }
                        catch (Exception e){
                            if(LogHelper.enabled) {
                                LogHelper.logWithThrowable("AntivirusSDK", 1, "UpdateJobSchedulerService:onStartJob:Exception:",e);
                            }
                        }
                        break;
                }
            }
        }, "UpdateJobSchedulerServiceThread");
        gcmTask.start();

        return true; //background thread
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the system not to retry when it stops the job early. The worker
        // thread is not interrupted here.
        return false;
    }
}
