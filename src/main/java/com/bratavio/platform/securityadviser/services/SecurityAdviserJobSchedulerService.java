package com.bratavio.platform.securityadviser.services;

import com.bratavio.lib.logging.LogHelper;
import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.bratavio.platform.securityadviser.core.SecurityAdviserSettings;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SecurityAdviserJobSchedulerService extends JobService {

	 @Override
	    public boolean onStartJob(final JobParameters params) {
	 		if (LogHelper.enabled) {
				LogHelper.logMessage("SCANNER", 1,
						"SecurityAdviserJobSchedulerService : onStartJob()");
			}
	 		
	 		// The card is added on its own thread, and the thread finishes the job once it is done.
	 		Thread thread=new Thread() {

				@Override
				public void run() {
					// The job id tells which card to add
			 		if(params != null){
			 			int taskID = params.getJobId();
			 			if(taskID == 601){
							SecurityAdviserSettings.addOffCard();
						}
						else if(taskID == 602)
							SecurityAdviserSettings.addInsecureSettingsCard();
			 		}
					try{
						jobFinished(params, false); // here if  set to true rescheduling will be done.
					}
					catch (Exception e) {
					}
				}
			};
			thread.start();
			
	        // True tells the system work is still ongoing; the thread calls jobFinished when done.
	        return true;
	    }

	@Override
	public boolean onStopJob(JobParameters arg0) {
		// Returning false means a stopped job is not rescheduled.
		return false;
	}	

}
