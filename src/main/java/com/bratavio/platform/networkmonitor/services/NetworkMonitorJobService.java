/*
 * Runs the same three job ids as NetworkMonitorGcmTaskService under the platform JobScheduler. The
 * work runs on a new thread, and jobFinished reports when it completes.
 */
package com.bratavio.platform.networkmonitor.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.networkmonitor.dataplan.DataPlanHelper;
import com.bratavio.platform.networkmonitor.dataplan.TrackerHelper;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NetworkMonitorJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        if(LogHelper.enabled){ LogHelper.logMessage("NETWORK_MONITOR", Log.DEBUG, "NetworkMonitorJobService::onStartJob()."); }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(LogHelper.enabled){ LogHelper.logMessage("NETWORK_MONITOR", Log.DEBUG, "NetworkMonitorJobService::onStartJob:run(). Job Id: " + params.getJobId()); }

                // Unmatched ids skip all work but still reach jobFinished, so the job is still
                // released.
                if(326 == params.getJobId()) {
                    TrackerHelper.getInstance().recordLaunch();
                } else if (328 == params.getJobId()) {
                    DataPlanHelper.getInstance().resetDataPlanCardFor("NETWORK_MOBILE");
                } else if (327 == params.getJobId()) {
                    DataPlanHelper.getInstance().handleAppStart("NETWORK_MOBILE");
                }

                // The job is reported done once the thread's work completes; false requests no
                // reschedule.
                jobFinished(params, false);
            }
        }).start();

        // Returning true tells the system the job keeps running on the worker thread until
        // jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the system not to reschedule if it stops the job early. Nothing
        // here interrupts the worker thread, so it keeps running.
        return false;
    }
}
