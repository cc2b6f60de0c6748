/*
 * Receives GCM Network Manager callbacks and runs antitheft work from them. onInitializeTasks
 * resumes a pending alarm on a low-priority background thread. onRunTask parses the task tag into
 * a numeric id and runs the controller or call log work that matches it. It reports success, or
 * asks for a reschedule if anything throws.
 */
package com.bratavio.platform.antitheft.services;

import android.os.Process;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.CallLogManager;
import com.bratavio.platform.antitheft.backend.PermissionNames;

/**
 * Service to keep track of various Antitheft jobs using GCM.
 */
public class AntitheftGcmTaskService extends GcmTaskService {
    
    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
        // Work is done on a background thread
        (new Thread(new Runnable() {
            public void run() {
            	// Background priority keeps the resume work from competing with foreground
            	// threads.
            	Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                if (LogHelper.enabled) LogHelper.logMessage("AT", 3, "AntitheftGcmTaskService  :Processing GCM onInitializeTasks()");
                PermissionNames.resumePendingAlarm();
            }
        })).start();
    }
    
    @Override
    public int onRunTask(final TaskParams params) {
        // A one-element array lets the anonymous thread write the outcome back, since it can only
        // capture final locals. It starts as success, so null params or an unmatched id report
        // success.
        final int[] result = { GcmNetworkManager.RESULT_SUCCESS };
        (new Thread() {
            public void run() {
                if (params != null) {
                    try {
                        // The tag must be a decimal integer. A null or non-numeric tag throws
                        // NumberFormatException, which the catch below turns into a reschedule.
                        int taskId = Integer.parseInt(params.getTag());
                        if (LogHelper.enabled) LogHelper.logMessage("AT", 1, "AntitheftGcmTaskService : onRunTask() : JobId " + taskId);
                        
                        if (taskId == 26) {
                            AntitheftController.executeAntitheftCard(7);
                        }
                        else if (taskId == 27) {
                            AntitheftController.processPhoneTrackerCard();
                        }
                        
                        if(taskId == 28) {
                            AntitheftController.processPhoneTrackerCard();
                            // The processed flag is set only after processPhoneTrackerCard returns
                            // normally; an exception skips it.
                            AntitheftController.setPtCardProcessed(true);
                        }
                        
                        if(taskId == 29) {
                            // Any id other than 26 to 29 runs nothing.
                            CallLogManager.onStartJob();
                        }
                        
                    }
                    catch (Exception e) {
                        if (LogHelper.enabled) LogHelper.logMessage("AT", 1, "AntitheftGcmTaskService : onRunTask() ex " + e);
                        result[0] = GcmNetworkManager.RESULT_RESCHEDULE;
                    }
                }
            }
        }).run();
        // The work runs on the calling thread; the result is returned after it finishes,
        // and a failure asks for the task to be rescheduled.
        return result[0];
    }
}
