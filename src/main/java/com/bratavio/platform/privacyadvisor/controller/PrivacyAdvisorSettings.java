/*
 * Keeps the enabled flag under KEY_PA_IS_ENABLED in encrypted preferences, defaulting to a boolean
 * config resource when nothing is stored. It also reads the same setting from an older JSON
 * property file for migration.
 */
package com.bratavio.platform.privacyadvisor.controller;

import android.util.Log;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.privacyadvisor.PrivacyTypes;
import com.bratavio.platform.settings.SettingsFileStore;
import com.bratavio.platform.utils.ResourceHelper;

import org.json.JSONObject;

class PrivacyAdvisorSettings {
	
	static boolean isEnabled() {
		boolean isEnabled = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
				"PREF_PRIVACY_ADVISOR", "KEY_PA_IS_ENABLED", getDefaultEnabled());
		return isEnabled;
	}

	static void setEnabled(boolean enabled) {
		EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(),
				"PREF_PRIVACY_ADVISOR", "KEY_PA_IS_ENABLED", enabled);
	}
	
	/**
	 * Reads the enabled flag from the older property file.
	 */
	static boolean read(){
		boolean isEnabled = getDefaultEnabled();
		
		try {
			JSONObject jsonSettings = SettingsFileStore.read("PrivacyAdviser.properties");
			
			if(jsonSettings != null){
				// JSONObject.getBoolean throws when the key is missing or not a boolean. The catch
				// below then keeps the resource default, as it does for a null result from a
				// missing file.
				isEnabled = jsonSettings.getBoolean("isEnabled");
			}			
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("PRIVACY ADVISOR",
						Log.WARN, "PASettings -> read()", e);
			}
		}
		
		return isEnabled;
	}

	/**
	 * The resource is read again on each call, so it is never cached.
	 */
	private static boolean getDefaultEnabled() {
		return ResourceHelper
				.getBooleanResource(PrivacyTypes.ConfigIds.pa_is_enabled);
	}
	
}
