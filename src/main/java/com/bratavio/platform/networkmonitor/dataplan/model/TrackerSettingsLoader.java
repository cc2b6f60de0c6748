/*
 * Migrates legacy tracker settings once: it reads a stored JSON settings file, copies its values
 * into a new LegacyTrackerSettings, then restores the default and removes the file so later calls
 * find nothing and return null. Any exception is logged and null is returned, which callers cannot
 * tell apart from the file being absent.
 */
package com.bratavio.platform.networkmonitor.dataplan.model;

import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.networkmonitor.DataPlanUtils;
import com.bratavio.platform.settings.SettingsFileStore;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.networkmonitor.LegacyTrackerSettings;

import org.json.JSONObject;

/**
 * Loads legacy tracker settings
 */
public class TrackerSettingsLoader {
	
	/**
	 * Loads PROPERTIES files if it exists
	 */
	public static LegacyTrackerSettings loadTrackerSettings() {
		
		JSONObject jsonObj =  null;
        LegacyTrackerSettings trackerSettings = null;
		try {
            // A null result means there is no legacy file; nothing is migrated and null is
            // returned.
            jsonObj = SettingsFileStore.read("TrackerSettings.properties");
            if (jsonObj != null) {
            	LegacyTrackerSettings settings = new LegacyTrackerSettings();
                // Migrating Tracker Settings.
                settings.isTrackerEnabled = jsonObj.optBoolean("isTrackerEnabled", ResourceHelper.getBooleanResource(DataPlanUtils.IntegerResources.is_tracker_enabled));
                // Usage counters and offsets default to 0 when a key is missing, so absent values
                // restart from zero.
                settings.earlierAppRxUsage = jsonObj.optLong("earlierAppRxUsage",0);
                settings.earlierAppTxUsage = jsonObj.optLong("earlierAppTxUsage", 0);
                settings.rxBytesBeforeReset = jsonObj.optLong("rxBytesBeforeReset", 0);
                settings.txBytesBeforeReset = jsonObj.optLong("txBytesBeforeReset", 0);
                // The stored key is spelled "isWifiAPEnabled", with different case from the field;
                // lookups must match the key as written.
                settings.isWifiApEnabled = jsonObj.optBoolean("isWifiAPEnabled", false);
                settings.wifiRxStartOffset = jsonObj.optLong("wifiRxStartOffset", 0);
                settings.wifiTxStartOffset = jsonObj.optLong("wifiTxStartOffset", 0);
                settings.wifiRxLatestOffset = jsonObj.optLong("wifiRxLatestOffset", 0);
                settings.wifiTxLatestOffset = jsonObj.optLong("wifiTxLatestOffset", 0);
                settings.lastConnectedNetwork = jsonObj.optString("lastConnectedNetwork", "NETWORK_UNKNOWN");
                // The file is cleared only after every value has been read, and trackerSettings is
                // assigned last. If restoreDefault or remove throws, the method returns null even
                // though the values were read.
                SettingsFileStore.restoreDefault("TrackerSettings.properties");
                SettingsFileStore.remove("TrackerSettings.properties");
                trackerSettings = settings;
            }
		} catch (Exception e) {
			if (LogHelper.enabled) { LogHelper.logWithStackTrace("NETWORK_MONITOR", Log.WARN, " ", e, true); }
		}
		return trackerSettings;
	}

}
