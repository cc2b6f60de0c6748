/*
 * Shows a reminder notification asking the user to verify their phone number, driven by the shared
 * daily event notifier. scheduleDailyCheck registers the single instance as a listener. On event
 * id 10, onEvent posts the notification if three things hold: the device settings report
 * protection, registration says mobile verification is not done, and the stored status is not 3.
 * It then unregisters itself, so later daily events do nothing until scheduling runs again.
 */
package com.bratavio.platform.license.backend;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.java.notifier.DailyEventNotifier;
import com.bratavio.java.notifier.EventListener;

public class VerifyNumberReminder implements EventListener{

	private VerifyNumberReminder(){}
	
	static VerifyNumberReminder instance ;
	
	/**
	 * Lazily creates the instance on the first call and returns that same object on later calls.
	 */
	public static VerifyNumberReminder getInstance(){
		
		if(instance==null){
			
			instance = new VerifyNumberReminder();
		}
		return instance;
	}
	
	// 86400000 ms is one day
	public void scheduleDailyCheck(){
		
		DailyEventNotifier.getInstance().addListener(this,0, 86400000L);
	}
	
	public void cancelDailyCheck(){
		
		// Uses the same id and interval as scheduleDailyCheck so the removal matches that
		// registration.
		DailyEventNotifier.getInstance().removeListener(this, 0, 86400000L);
	}
	
	@Override
	public int onEvent(int eventId, Object data) {
		// Defaults to -1 when nothing is stored, so only a stored value of exactly 3 counts as
		// verified.
		int mobverificationStatusVal = EncryptedPrefs.getInt(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", -1);
		boolean mobverificationStatus  = false;
		if(mobverificationStatusVal == 3)
		{
		    mobverificationStatus  = true;
		}
		if(eventId == 10){
			if(ApplicationManager.getInstance().getDeviceSettings().isProtected() && !UserRegistrationInfo.getInstance().isMobVerifyDone()){
				if(!mobverificationStatus)
				{
					showVerifyNumberNotification();
					// Unregisters right after showing, so one scheduling yields at most one
					// notification.
					cancelDailyCheck();
				}
			}	
		}
		
		// Returns 0 whichever branch ran.
		return 0;
	}


	public void showVerifyNumberNotification(){
		
		RegistrationHelper.showNotification(14011, 
		        LicenseResources.StringResources.phone_msg_reg_notify_verify_number_title, 
		        LicenseResources.StringResources.phone_msg_reg_notify_verify_number_subtitle, 
		        null,
		        RegistrationHelper.getRegistrationPendingIntent());
	}
}
