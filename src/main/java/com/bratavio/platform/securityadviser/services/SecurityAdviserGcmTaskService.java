/*
 * Runs scheduled security-adviser tasks. onRunTask reads the task tag as a number and adds the off
 * card for 601 or the insecure-settings card for 602, asking for a reschedule when parsing or
 * adding throws. onInitializeTasks re-arms the end-time alarm on a separate background-priority
 * thread.
 */
package com.bratavio.platform.securityadviser.services;

import com.bratavio.lib.logging.LogHelper;
import android.os.Process;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.platform.securityadviser.core.SecurityAdviserSettings;

public class SecurityAdviserGcmTaskService extends GcmTaskService {


	@Override
	public int onRunTask(final TaskParams taskParams) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("SECURITY ADVISER", 1,
					"SecurityAdviserGcmTaskService : onRunTask()");
		}

		// The card is added on the calling thread; onRunTask returns after it, asking for a
		// reschedule when the work failed.
		final int[] result = { GcmNetworkManager.RESULT_SUCCESS };
		// The one-element array lets the anonymous class change the value that onRunTask returns.
		new Thread() {

			@Override
			public void run() {
				// The task tag holds the numeric id of the card to add
				if(taskParams != null){
					try{
						// A null or non-numeric tag throws here and leads to a reschedule; numbers
						// other than 601 and 602 add nothing and return success.
						int taskID = Integer.parseInt(taskParams.getTag());
						if(taskID == 601){
							SecurityAdviserSettings.addOffCard();
						}
						else if(taskID == 602)
							SecurityAdviserSettings.addInsecureSettingsCard();
					}
					catch(Exception ex){
						if (LogHelper.enabled) {
							LogHelper.logMessage("SECURITY ADVISER", 1,
									"SecurityAdviserGcmTaskService : onRunTask() ex "+ex);
						}
						result[0] = GcmNetworkManager.RESULT_RESCHEDULE;
					}
				}
			}
		}.run();

		return result[0];
	}

	@Override
	public void onInitializeTasks() {
		super.onInitializeTasks();
		Thread thread=new Thread(new Runnable() {

			@Override
			public void run() {

				// Background priority keeps the alarm scheduling from competing with foreground
				// work.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				if (LogHelper.enabled) {
					LogHelper.logMessage("SECURITY ADVISER", 3,"SecurityAdviserGcmTaskService  :Processing GCM onInitializeTasks()");
				}
				SecurityAdviserSettings.scheduleEndTimeAlarm();
			}
		});
		// onInitializeTasks returns without waiting for the alarm to be scheduled.
		thread.start();
	}

}
