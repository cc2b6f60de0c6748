/*
 * Single shared object that gives access to the tracker-enabled flag. The flag is stored in
 * EncryptedPrefs under F1PrefNetworkMonitor and defaults to the app's boolean resource.
 */
package com.bratavio.platform.networkmonitor.dataplan.model;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.networkmonitor.DataPlanUtils;
import com.bratavio.platform.utils.ResourceHelper;

public class TrackerPreference {
	private static TrackerPreference sharedInstance;
	private boolean trackerEnabled;

	/**
	 * Creates the shared instance lazily on the first call.
	 */
	public static TrackerPreference getInstance() {
		if (sharedInstance == null) {
			sharedInstance = new TrackerPreference();
		}
		return sharedInstance;
	}

	public boolean isTrackerEnabled() {
		// Reads storage on every call and does not consult the trackerEnabled field.
		return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),"F1PrefNetworkMonitor", "isTrackerEnabled",ResourceHelper.getBooleanResource(DataPlanUtils.IntegerResources.is_tracker_enabled));
	}
	public void setTrackerEnabled(boolean tracker) {
		trackerEnabled = tracker;
		EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(),"F1PrefNetworkMonitor", "isTrackerEnabled",trackerEnabled);
	}

	/**
	 * Writes the resource default into storage as an explicit stored value.
	 */
	public void restoreTrackerEnabled() {
		setTrackerEnabled(ResourceHelper.getBooleanResource(DataPlanUtils.IntegerResources.is_tracker_enabled));
	}

}
