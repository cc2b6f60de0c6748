/*
 * Handles clean-cache tasks from the GCM network manager. onRunTask parses the task tag as an
 * integer and passes it to CleanCacheScheduler.onGcmTaskRun. onInitializeTasks first runs the base
 * class setup, then calls CleanCacheScheduler.checkDueTasks on a new background-priority thread.
 */
package com.bratavio.platform.cleancache.services;

import android.os.Process;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.cleancache.autoclean.CleanCacheScheduler;

public class CleanCacheGCMTaskService extends GcmTaskService {

	@Override
	public int onRunTask(final TaskParams params) {
		
		// getTag() must be a decimal integer, or parseInt throws.
		new Thread(new Runnable() {
            @Override
            public void run() {              
            	CleanCacheScheduler.onGcmTaskRun(Integer.parseInt(params.getTag()));
            }
        }).run();

		// Success is returned after the task has run on the calling thread.
		return GcmTaskService.RESULT_SUCCESS;
	}

	@Override
	public void onInitializeTasks() {
		super.onInitializeTasks();
		
		new Thread(new Runnable() {
            @Override
            public void run() {
            	// Background priority is set from inside the new thread, so it applies only to the
            	// due-task check and not to the thread that called onInitializeTasks.
            	Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            	if (LogHelper.enabled)
        			LogHelper.logMessage(LOG_TAG, 1,"Processing GCM onInitializeTasks()");

            	CleanCacheScheduler.checkDueTasks(); 
            }
        }).start();
		
		
	}


	
	private final static String LOG_TAG = "SCAN_CACHE";
}
