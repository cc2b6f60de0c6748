/*
 * Applies antivirus setting changes: each setter first stores the value through AntivirusPrefs,
 * then notifies ApplicationManager and, for before-download scanning, the analytics tracker. The
 * before-download toggle runs fully on the caller's thread. The background-scan toggle does its
 * work on a new thread, so it returns before the preference, the SDK and the UI are updated.
 * isBackgroundScanAllowed combines the permission list below with the stored before-download
 * preference.
 */
package com.bratavio.platform.scan.antivirus.settings;

import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.ScanUtil;
import com.bratavio.platform.antitheft.util.SecurityAdviserMenu;
import com.bratavio.platform.scan.PrivacyTypes;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.antivirus.AntivirusSdk;

public class AntivirusSettingsController {

	/**
	 * Passed as one array to PermissionUtil.hasPermissions in isBackgroundScanAllowed.
	 */
	public static final String[] protectedFeatures = {"ACCESSIBILITY_SERVICE",
			"android.permission.SYSTEM_ALERT_WINDOW"};
	
	public static void setBeforeDownloadScanEnabled(boolean status) {
        AntivirusPrefs.setBeforeDownloadScanEnabled(status);
        if (LogHelper.enabled) {
        	LogHelper.logMessage("BEFORE DOWNLOAD SCAN", Log.DEBUG, "AntivirusSettingsController: setBeforeDownloadScanEnabled " + status);
        }
        
        // Enabling calls setVolume(46) and disabling calls setLevel(46); both run after the
        // preference has already been stored.
        if (status) {
        	if (LogHelper.enabled) {
        		LogHelper.logMessage("BEFORE DOWNLOAD SCAN", Log.DEBUG, "enableService = BEFORE_DOWNLOAD_SCAN");
        	}
        	ApplicationManager.getInstance().setVolume(46);
        } else {
        	ApplicationManager.getInstance().setLevel(46);
        	if (LogHelper.enabled) {
        		LogHelper.logMessage("BEFORE DOWNLOAD SCAN", Log.DEBUG, "disableService = BEFORE_DOWNLOAD_SCAN");
        	}
        }
        
        // The same format string is filled with either the enabled or the disabled word, so both
        // labels differ only in that word.
        String label = (status) ? String.format(ResourceHelper.getStringResource(PrivacyTypes.Strings.analytics_scan_before_download_scan), ResourceHelper.getStringResource(PrivacyTypes.Strings.analytics_scan_enabled)) :
		  		  			  String.format(ResourceHelper.getStringResource(PrivacyTypes.Strings.analytics_scan_before_download_scan), ResourceHelper.getStringResource(PrivacyTypes.Strings.analytics_scan_disabled));

		// Sent on every call, even when the new value equals the stored one.
		AnalyticsTracker.getInstance().sendEvent("Anti Virus", "Setting Changed", label, null);
    }
	
	public static void setBackgroundScanEnabled(final boolean enabled) {
        if (LogHelper.enabled) {
        	LogHelper.logMessage("SCANNER", 1, "AntivirusSettingsController : setEnabledBackgroundScan() : status: "+ enabled);
        }

        // Nothing waits for this thread, so an isVirusProtectionEnabled call made right after this
        // method returns may still see the old value.
        new Thread(new Runnable() {
            public void run() {
            	// The preference is written before the SDK is switched, so the stored value
            	// changes even if setRealTime later throws.
            	AntivirusPrefs.setVirusProtection(enabled);
                AntivirusSdk.setRealTime(enabled);
                
                ApplicationManager.getInstance().postEvent(10, null, 103);
				ApplicationManager.getInstance().postEvent(39, ScanUtil.getDashboardMenuItem(), 98);
                ApplicationManager.getInstance().postEvent(39, SecurityAdviserMenu.getDashboardMenuItem(), 98);
				// The card is added when protection is turned off and removed when it is turned
				// on.
				ScanUiHelper.addOrRemoveBackgroundScanCard(!enabled);
            }
        }).start();
    }
	
	public static boolean isVirusProtectionEnabled() {
		// Reads only the stored preference, not the SDK's current real-time state.
		return AntivirusPrefs.isVirusProtection();
	}

	public static boolean isBackgroundScanAllowed() {
		return (PermissionUtil.hasPermissions(protectedFeatures) && AntivirusPrefs.isBeforeDownloadScanEnabled());
	}
}
