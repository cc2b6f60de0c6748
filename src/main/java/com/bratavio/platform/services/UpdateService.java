/*
 * Keeps antivirus definition updates and the app's outdated-definitions state in step with the
 * section's lifecycle. onResume passes the update URLs to AntivirusSdk. onExit marks the service
 * running, compares the stored definitions time with the engine's database date, registers a local
 * receiver for engine-updated broadcasts and, on a protected device, sets a timeout and registers
 * under id 23, then requests an update check. onEnter clears the running flag, cancels any scan,
 * unregisters the receiver and recomputes the state. A broadcast with status 1 makes a background
 * thread post an event, send analytics and stop the license backend before the state is
 * recomputed.
 */
package com.bratavio.platform.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.StateUpdater;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.java.status.Section;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.utils.LicenseUrls;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.EngineInfo;

public class UpdateService implements AppStateListener, Section, EventListener {

	 /**
	  * Static, so it is shared by every instance; onExit sets it and onEnter clears it, and
	  * updateApplicationState raises the stale-definition flags only while it is true.
	  */
	 private static boolean running;

	 /**
	  * Non-null only between onExit and onEnter; onEnter nulls it after unregistering, so a second
	  * onEnter skips the unregister call.
	  */
	 private UpdateStatusReceiver updateStatusReceiver;

	 public UpdateService()
	 {
	 }

	 public void onPause()
	 {
		 if(LogHelper.enabled)
	            LogHelper.logMessage("UPDATE", 3, "UpdateService: onFirstRun()");
	 }

	 public void onResume()
	 {
		 if(LogHelper.enabled)
	            LogHelper.logMessage("UPDATE", 3, "UpdateService: onInitialize()");
	        try {
				// A failure to set the URLs is caught and logged rather than propagated out of
				// onResume.
				AntivirusSdk.setUpdateUrls(LicenseUrls.getUpdateUrls());
			} catch (Exception e) {
				if(LogHelper.enabled)
		            LogHelper.logWithThrowable("UPDATE", 5, "UpdateService: onInitialize()", e);
			}
		
	 }

	 public void onExit()
	 {
		 if(LogHelper.enabled)
	           LogHelper.logMessage("UPDATE", 3, "UpdateService: start()");
	        // Set before the receiver is registered, so status broadcasts handled after this point
	        // see the service as running.
	        running = true;
	        verifyLastUpdate();
	        updateStatusReceiver = new UpdateStatusReceiver();
	        LocalBroadcastManager.getInstance(ApplicationManager.getAppContext()).registerReceiver(updateStatusReceiver, new IntentFilter("com.bratavio.sdk.antivirus.ACTION_ENGINE_UPDATED"));
	        DeviceSettings deviceSetting = ApplicationManager.getInstance().getDeviceSettings();
	        // A null DeviceSettings is treated as unprotected, which skips the timeout setup and
	        // the id 23 registration.
	        if(deviceSetting != null && deviceSetting.isProtected())
	        {
	            try {
					// 12 hours
					AntivirusSdk.isTimeoutValid(43200000L);
				} catch (Exception e) {
					if(LogHelper.enabled)
			            LogHelper.logWithThrowable("UPDATE", 5, "UpdateService: Exception while setting auto update", e);
				}
	            ApplicationManager.getInstance().addListener(23, this, 0);
	        }
	        checkForUpdate();
	 }

	 public int onEvent(int eventId, Object metaData)
	 {
	     if(LogHelper.enabled)
	          LogHelper.logMessage("UPDATE", 3, "UpdateService: eventNotify()");
	     // Returns 2 only for event 22 whose metadata is an Integer equal to 1 or 2, after
	     // requesting an update check; any other event, or event 22 with missing or other
	     // metadata, returns 3.
	     switch(eventId)
	     {
	     case 22: 
	         if(LogHelper.enabled)
	             LogHelper.logMessage("UPDATE", 1, "UpdateService: onEvent() : REGISTRATION_CHANGED");
	         if(metaData != null && (metaData instanceof Integer))
	         {
	             // The int is widened to long before being compared with 1L and 2L; for example,
	             // Integer 2 becomes 2L and leads to the check.
	             long registrationType = ((Integer)metaData).intValue();
	             if(registrationType == 2L || registrationType == 1L)
	             {
	                 if(LogHelper.enabled)
	                     LogHelper.logMessage("UPDATE", 3, "UpdateService: onEvent() : REGISTRATION_TYPE_RENEWAL");
	                 checkForUpdate();
	                 // This break leaves the switch and reaches the final return 2; without it,
	                 // control would reach return 3.
	                 break;
	             }
	         }
	         
	         return 3;

	     default:
	         return 3;
	     }
	     return 2;
	 }

	 public void onEnter()
	 {
		 if(LogHelper.enabled)
	            LogHelper.logMessage("UPDATE", 3, "UpdateService: stop()");
	        running = false;
	        AntivirusSdk.cancelScan();
	        ApplicationManager.getInstance().addListener(23, this, 0);
	        if(updateStatusReceiver != null)
	        {
	            LocalBroadcastManager.getInstance(ApplicationManager.getAppContext()).unregisterReceiver(updateStatusReceiver);
	            updateStatusReceiver = null;
	        }
	        updateApplicationState();
	 }

	 public void onDestroy()
	 {
		 if(LogHelper.enabled)
	            LogHelper.logMessage("UPDATE", 3, "UpdateService: onDeinitialize()");
	 }

   

    /**
     * When the engine's virus database date is newer than the stored definitions time, that date
     * is passed to setTimeout; for example, a stored time of 1000 and a database date of 2000 give
     * setTimeout(2000), while an equal or older date changes nothing. A null EngineInfo, or any
     * exception (which is only logged), also leaves things unchanged.
     */
    private static void verifyLastUpdate()
    {
    	 if(LogHelper.enabled)
             LogHelper.logMessage("UPDATE", 3, "UpdateService: doVerifyLastUpdate()");
         try
         {
             long lastUpdateTime = AntivirusSdk.getDefinitionsTime();
             EngineInfo virusDBInfo = AntivirusSdk.getVersion();
             if(virusDBInfo != null)
             {
                 long virusDBTime = virusDBInfo.virusDatabaseDate;
                 if(LogHelper.enabled)
                     LogHelper.logMessage("UPDATE", 1, (new StringBuilder()).append("UpdateService: doVerifyLastUpdate() : last update: ").append(lastUpdateTime).append(" Current VDB date: ").append(virusDBTime).toString());
                 if(virusDBTime > lastUpdateTime)
                     AntivirusSdk.setTimeout(virusDBTime);
             }
         }
         catch(Exception exp)
         {
             if(LogHelper.enabled)
                 LogHelper.logWithThrowable("UPDATE", 5, "UpdateService: doVerifyLastUpdate()", exp);
         }
     }

    /**
     * Static and public so it can be called without an instance; the SDK call is skipped while
     * state flag 1024 is set, and exceptions from it are logged and swallowed.
     */
    public static void checkForUpdate()
    {
    	 if(LogHelper.enabled)
             LogHelper.logMessage("UPDATE", 1, "UpdateService: doUpdateCheck()");
         if(!StateUpdater.isFlagSet(1024L))
         {
			try {
				AntivirusSdk.isEnabled();
			} catch (Exception e) {
				if(LogHelper.enabled)
		             LogHelper.logWithThrowable("UPDATE", 5, "UpdateService: doUpdateCheck()", e);
			}
         }
    }

    private static void updateApplicationState()
    {
    	 if(LogHelper.enabled)
             LogHelper.logMessage("UPDATE", 3, "UpdateService: doUpdateApplicationState()");
         // Like onExit, this null-checks the device settings.
         DeviceSettings deviceSettings = ApplicationManager.getInstance().getDeviceSettings();
         if(deviceSettings != null && deviceSettings.isProtected())
         {
             long diffVirusUpdateMillis = System.currentTimeMillis() - AntivirusSdk.getDefinitionsTime();
             // 0x5265c00 is 86,400,000, the number of milliseconds in a day, so integer division
             // gives whole days; for example, 8.5 days elapsed gives 8.
             int diffVirusUpdateDay = (int)(diffVirusUpdateMillis / 0x5265c00L);
             // If the service is running, flag 4 is clear and the definitions are at least 7 days
             // old, then 7 to 14 days sets flag 32 and removes notification 0x7151, and 15 or more
             // days sets flag 64 and shows it; for example, 10 days sets 32 and 20 days sets 64.
             // Every other case clears both flags, so this method leaves at most one of them set.
             if(running && (!StateUpdater.isFlagSet(4L) && diffVirusUpdateDay >= 7))
             {
                 if(diffVirusUpdateDay < 15)
                 {
                     StateUpdater.setFlag(32L);
                     StateUpdater.clearFlag(64L);
                     ScanUiHelper.removeNotification(0x7151);
                 } else
                 {
                     StateUpdater.clearFlag(32L);
                     StateUpdater.setFlag(64L);
                     ScanUiHelper.showThreatsDetectedNotification(0x7151);
                 }
             } else
             {
                 StateUpdater.clearFlag(32L);
                 StateUpdater.clearFlag(64L);
                 ScanUiHelper.removeNotification(0x7151);
             }
             // Runs after every branch, but only for a protected device; unprotected or null
             // settings leave the flags and the notification as they were.
             StateUpdater.triggerUpdate();
         }
     }

   
   

    /**
     * Called only from the receiver's background thread; any exception is caught and logged, so
     * that thread ends normally.
     */
    private void uploadStats()
    {
        try
        {
           
            if(LogHelper.enabled)
                LogHelper.logMessage("UPDATE", 3, "UpdateService: uploadStats()");
            if(ApplicationManager.getInstance().getDeviceSettings().isProtected())
            {
                LicenseUrls.getUploadContactsUrl();
                ApplicationManager.getInstance().getDeviceSettings().getCarrierName();
            }
        }
        catch(Exception exp)
        {
            if(LogHelper.enabled)
                LogHelper.logWithThrowable("UPDATE", 5, "UpdateService: uploadStats()", exp);
        }
    }

    /**
     * An inner, non-static class, so its Runnable can call the enclosing instance's uploadStats.
     */
    class UpdateStatusReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
		// The action is checked again, case-insensitively, although the filter registered in
		// onExit already admits only this action.
		if(intent.getAction().equalsIgnoreCase("com.bratavio.sdk.antivirus.ACTION_ENGINE_UPDATED"))
		{
				  if(LogHelper.enabled)
		                LogHelper.logMessage("UPDATE", 3, "UpdateService: UpdateStatusReceiver");
		             // A missing extra gives -1, which skips the success branch below; the value
		             // is final so the Runnable can capture it.
		             final int updateStatus = intent.getIntExtra("updateStatus", -1);
					new Thread(new Runnable() 
					 {
			            	public void run()
			            	{
			                     // Only status 1 posts event 15, stops the license backend and
			                     // sends an analytics event whose label ends with the current
			                     // network type name, for example "Virus DB Update Taken on "
			                     // followed by that name. Every status then recomputes the state
			                     // and uploads stats on this thread.
			                     if(updateStatus == 1)
			                     {
			                         ApplicationManager.getInstance().postEvent(15, null, 36);
			                         AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
			                         String result = NetworkUtil.getNetworkTypeName(ApplicationManager.getAppContext());
			                         String category = "Anti Virus";
			                         String action = "Functionality";
			                         String label = (new StringBuilder("Virus DB Update Taken on ")).append(result).toString();
			                         Long value = null;
			                         analyticsTracker.sendEvent(category, action, label, value);
			                 		 LicenseHelper.stopBackend();
			                     }
			                     updateApplicationState();
			                     uploadStats();
			            	}

							 
					  }).start();

		          }
	 		 }
	}
}
