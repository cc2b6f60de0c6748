/*
 * Starts and stops continuous location tracing as a Section, and also listens for events. onEnter
 * does work only when SettingsUtil.isLockEnabled() is true. It then starts a worker thread that
 * fetches a settings string, sets the GPS-toggle and low-battery flags on LocationSdk, requests
 * location and registers this object for event 4 with 1000. onExit starts a thread that stops
 * tracing and removes that same registration. Event 38 sets continuous mode and then runs onExit.
 */
package com.bratavio.platform.services;

import android.util.Log;

import com.bratavio.java.StateUpdater;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.push.PushSettings;
import com.bratavio.java.status.Section;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.antitheft.backend.LocationInterfaceHelper;
import com.bratavio.platform.antitheft.util.NoOpApi;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.sdk.location.LocationSdk;

public class ContinuousTraceService implements Section,EventListener {

	/* (non-Javadoc)
	 * @see com.bratavio.java.status.Section#onEnter()
	 */
	@Override
	public void onEnter() {
		if(SettingsUtil.isLockEnabled()){
			if(LogHelper.enabled)
				LogHelper.logMessage("PUSH NOTIFICATION", Log.DEBUG, "ContinuousTraceService.start");
			new Thread(){
				@Override
				public void run() {
                    // The section stored at index 17 in the flag store is cast to this class; its
                    // onExit runs when the location request fails while section 17 is enabled.
                    ContinuousTraceService cts = (ContinuousTraceService) ApplicationManager.getInstance().getFlagStore().getSection(17);
					String settings = null;
					try {
						// A null result means there is no entry, which leads to the else branch
						// that clears the GPS-toggle flag.
						settings = NoOpApi.getStubValue("1", "IN_PROGRESS");
						if(settings != null){
							if (PushSettings.isGpsToggled()) {
								LocationSdk.setGpsToggled(ApplicationManager.getAppContext(), true);
							}
							LocationInterfaceHelper locationHelper = new LocationInterfaceHelper();
                             // Low-battery location is turned off only for advance editions where
                             // code 3 is unsupported or auto scan is off; an advance edition with
                             // code 3 supported and auto scan on takes the else branch and sets it
                             // true.
                             if(EditionFlags.isAdvanceFdn() && (!EditionFlags.isFdnSupportedCode(3) || !ApplicationManager.getInstance().getDeviceSettings().isAutoScanOn())){
                             	LocationSdk.setLowBatteryLocFlag(ApplicationManager.getAppContext(),false);
                             }else{
                            	 LocationSdk.setLowBatteryLocFlag(ApplicationManager.getAppContext(),true);
                             }
							// A false return, combined with section 17 being enabled, is logged as
							// tracing already on, so continuous mode is set and the section is
							// exited.
							if (!LocationSdk.requestLocation(ApplicationManager.getAppContext(), locationHelper, settings)) {
								if (ApplicationManager.getInstance().isEnabledAt(17)) {
									if (LogHelper.enabled)
										LogHelper.logMessage("PUSH NOTIFICATION", Log.DEBUG, "ContinuousTraceService.start(): Continuous Trace already on");
									LocationSdk.setContinuous(true);
									cts.onExit();
								}
							}
							// Registration happens whenever settings was non-null, whether or not
							// requestLocation succeeded.
							ApplicationManager.getInstance().addListener(4, ContinuousTraceService.this, 1000);
						}else{
							if (LogHelper.enabled) LogHelper.logMessage("PUSH NOTIFICATION", Log.DEBUG, "ContinuousTraceService.start: pushEntry null");

							PushSettings.setGpsToggled(false);
						}
					} catch (Exception e) {
						// Any exception from the fetch or the SDK calls is only logged; if it came
						// before addListener, the thread ends with no listener added.
						if (LogHelper.enabled) LogHelper.logWithThrowable("PUSH NOTIFICATION", Log.DEBUG, "ContinuousTraceService.start() Exception", e);
					}
				};
			}.start();
		}
		
	}
	@Override
	public void onExit() {
	    
		// When state flag 128 is set, continuous mode is set on the caller's thread before tracing
		// is stopped on the worker thread.
		if(StateUpdater.isFlagSet(128L)){
			LocationSdk.setContinuous(true);
		}
		
		    // onExit returns before stopTracing and removeListener have run.
		    new Thread(){
		    @Override
		    public void run() {
		            try{     		
		                if (LogHelper.enabled) LogHelper.logMessage("PUSH NOTIFICATION", Log.DEBUG, "ContinuousTraceService.stop");
		                                                                
		                LocationSdk.stopTracing();
		                
		                // The arguments match the addListener call in onEnter, so the same
		                // registration is removed.
		                ApplicationManager.getInstance().removeListener(4, ContinuousTraceService.this, 1000);
		            }catch(Exception e){
		                if (LogHelper.enabled) LogHelper.logWithThrowable("PUSH NOTIFICATION", Log.DEBUG, "ContinuousTraceService.stop(): Exception", e);
		            }
		    };
		  }.start();
	
	}
	/* (non-Javadoc)
	 * @see com.bratavio.java.notifier.EventListener#onEvent(int, java.lang.Object)
	 */
	@Override
	public int onEvent(int qhEvent, Object inParams) {
		// 3 is returned for other events, and also for event 38 if setContinuous or onExit throws;
		// 2 only after event 38 completes without exception.
		int result = 3;
		switch (qhEvent) {
			case 38:
				try {
					LocationSdk.setContinuous(true);
					onExit();
					result = 2;
				} catch (Exception e) {
					if (LogHelper.enabled) LogHelper.logWithThrowable("PUSH NOTIFICATION", Log.WARN, "ContinuousTraceService.stop(): Exception", e);
				}
				break;
		
			default:
				break;
		}
		return result;
	}
}
