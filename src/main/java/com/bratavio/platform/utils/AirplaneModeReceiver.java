package com.bratavio.platform.utils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.PermissionUtil;

public class AirplaneModeReceiver extends BroadcastReceiver {

	public static boolean airplaneModeActive = false;
	/**
	 * Only the accessors use this flag; onReceive does not consult it.
	 */
	private static boolean enabled = true;
	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
			boolean isAirplaneModeOn = intent
					.getBooleanExtra("state", false);
			if(LogHelper.enabled) LogHelper.logMessage("SIM MONITOR", 1, "Airplane mode status changed : " + isAirplaneModeOn);
			if (isAirplaneModeOn) {
				// Repeated ON broadcasts are ignored until an OFF broadcast clears the flag.
				if (!airplaneModeActive) {
					airplaneModeActive = true;
					if(LogHelper.enabled) LogHelper.logMessage("SIM MONITOR", 1, "Blocked due to Airplane mode");
					ApplicationManager.getInstance().dispatchEvent(1, null, 21);
					if(LogHelper.enabled) LogHelper.logMessage("SIM MONITOR", 1, "AirplaneModeDetector: AirplaneMode ON so calculating telephonyInfo again");
					Thread infoThread = new Thread() {
						@Override
						public void run() {
							super.run();
							// Above KITKAT the reload waits 15 s. An interrupt ends the wait
							// early.
							if(isPostKitKat()){
								try {
									sleep(15 * 1000);
								} catch (InterruptedException e) {
								}
							}
							// Without READ_PHONE_STATE the thread does nothing further.
							boolean isPermissionAvailable = PermissionUtil.hasPermissions(new String[]{Manifest.permission.READ_PHONE_STATE});
                            if(isPermissionAvailable){
                                TelephonyInfo.loadVitalInfo(context);
                            }
			
						}
					};
					infoThread.start();
				} 
				}
				else{
					airplaneModeActive = false;
				}
			}
		}
	

	public static boolean isAirplaneModeOn() {
		boolean on = false;
		// A missing setting reads as 0 (off), and any exception returns false.
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if(LogHelper.enabled) LogHelper.logMessage("SIM MONITOR", 1, "Settings.System airplane mode");
				on = Settings.System.getInt(ApplicationManager.getAppContext()
						.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
			} 
			else {
				if(LogHelper.enabled) LogHelper.logMessage("SIM MONITOR", 1, "Settings.Global airplane mode");
				on = Settings.System.getInt(ApplicationManager.getAppContext()
						.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
			}
		} catch (Exception e) {

		}
		
		return on;
		
	}
	/**
	 * @return the enabled
	 */
	public static boolean isEnabled() {
		return enabled;
	}
	/**
	 * @param enabled the enabled to set
	 */
	public static void setEnabled(boolean enabled) {
		AirplaneModeReceiver.enabled = enabled;
	}
	
	public boolean isPostKitKat(){
		// Strictly above KITKAT, so KitKat itself returns false.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
			return true;
		}
		return false;
	}
}
