/*
 * Runs network monitor background work under the GCM task scheduler. onRunTask turns the task tag
 * into a job id and dispatches it synchronously to TrackerHelper or DataPlanHelper, using the same
 * three ids as NetworkMonitorJobService. onInitializeTasks starts a background thread. When a data
 * plan exists, that thread resends plan events and re-registers the plan receivers; otherwise it
 * asks the tracker to retry.
 */
package com.bratavio.platform.networkmonitor.services;

import android.os.Process;
import android.util.Log;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.networkmonitor.handler.NetworkMonitorHelper;
import com.bratavio.platform.networkmonitor.dataplan.DataPlanHelper;
import com.bratavio.platform.networkmonitor.dataplan.TrackerHelper;
import com.bratavio.platform.networkmonitor.dataplan.model.DataPlanSettingsManager;

public class NetworkMonitorGcmTaskService extends GcmTaskService {

    @Override
    public int onRunTask(TaskParams params) {
        // The tag must be a decimal integer; anything else throws NumberFormatException before any
        // work runs.
        int jobId = Integer.parseInt(params.getTag());
        if(LogHelper.enabled){ LogHelper.logMessage("NETWORK_MONITOR", Log.DEBUG, "NetworkMonitorGcmTaskService::onRunTask(). Job Id: " + jobId); }

        final int jobIdFinal = jobId;
        // Work runs on the calling thread via run(), so this method returns after it finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Ids other than 326, 327 and 328 do nothing but still report success.
                if(326 == jobIdFinal) {
                    TrackerHelper.getInstance().recordLaunch();
                } else if (328 == jobIdFinal) {
                    DataPlanHelper.getInstance().resetDataPlanCardFor("NETWORK_MOBILE");
                } else if (327 == jobIdFinal) {
                    DataPlanHelper.getInstance().handleAppStart("NETWORK_MOBILE");
                }
            }
        }).run();

        // 0 is GcmNetworkManager.RESULT_SUCCESS, reported after the work completes.
        return 0;
    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
        if(LogHelper.enabled){ LogHelper.logMessage("NETWORK_MONITOR", Log.DEBUG, "NetworkMonitorGcmTaskService::onInitializeTasks()."); }

        // start() puts this work on a new thread, so onInitializeTasks returns before any
        // receivers are registered.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                if(LogHelper.enabled){ LogHelper.logMessage("NETWORK_MONITOR", Log.DEBUG, "NetworkMonitorGcmTaskService::onInitializeTasks:run()."); }

                TrackerHelper trackerHelper = TrackerHelper.getInstance();
                DataPlanHelper dataHelper = DataPlanHelper.getInstance();

                if (dataHelper.hasDataPlan()) {
                    // Type 2 with a recorded start time gets only the custom plan receiver. Type 2
                    // without a start time, and type 1, both send the same two events and register
                    // the usage and daily-limit receivers. Any other type registers nothing.
                    int type = DataPlanSettingsManager.getInstance().getPlanType("NETWORK_MOBILE");
                    if (2 == type) {
                        if (NetworkMonitorHelper.hasDataPlanStartTime("NETWORK_MOBILE")) {
                            NetworkMonitorHelper.registerCustomDataPlanReceiver("NETWORK_MOBILE");
                        } else {
                            DataPlanHelper.getInstance().sendDataPlanEvent("NETWORK_MOBILE");
                            DataPlanHelper.getInstance().sendDailyUsageEvent("NETWORK_MOBILE");

                            NetworkMonitorHelper.registerDataUsageReceiver("NETWORK_MOBILE");
                            NetworkMonitorHelper.registerDailyUsageLimitReceiver("NETWORK_MOBILE");
                        }
                    } else if (1 == type) {
                        DataPlanHelper.getInstance().sendDataPlanEvent("NETWORK_MOBILE");
                        DataPlanHelper.getInstance().sendDailyUsageEvent("NETWORK_MOBILE");

                        NetworkMonitorHelper.registerDataUsageReceiver("NETWORK_MOBILE");
                        NetworkMonitorHelper.registerDailyUsageLimitReceiver("NETWORK_MOBILE");
                    }

                } else {
                    // With no data plan, only the tracker retry runs and no data plan receivers
                    // are registered.
                    trackerHelper.retryIfNeeded();
                }
            }
        }).start();
    }
}
