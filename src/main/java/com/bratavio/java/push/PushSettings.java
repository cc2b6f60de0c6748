package com.bratavio.java.push;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.R;
import com.bratavio.platform.constants.SettingsFiles;
import com.bratavio.platform.utils.ResourceHelper;

public class PushSettings {

	private static final String prefsGroupName = ResourceHelper.getStringResource( SettingsFiles.pushSettingsFile );
	public static synchronized void setGcmIdAvailableAtActivation( boolean bValue ){
		EncryptedPrefs.putBoolean( ApplicationManager.getAppContext(), "PushSettings", "wasGcmIdAvailableAtActivation", bValue );
	}

	public static void setRegistered(boolean registered){
		EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "PushSettings", "registered", registered);
	}

	public static void setGpsToggled(boolean value){
		EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "PushSettings", "gpsToggled", value);
	}

	public static boolean isGpsToggled(){
		return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "PushSettings", "gpsToggled", ResourceHelper.getBooleanResource(R.bool.gpsToggledByMobsec) );
	}

}
