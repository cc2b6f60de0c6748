/*
 * Holds three notification flags for the network monitor and converts them to and from JSON
 * through the private inner NotificationSettingsJson, which reads and writes the outer instance's
 * fields directly. loadFromJson overwrites all three flags from a JSONObject, and toJson builds a
 * new JSONObject from the current values, using the same three keys in both directions.
 */
package com.bratavio.platform.networkmonitor.dataplan.model;

import android.util.Log;

import com.bratavio.lib.logging.LogHelper;

import org.json.JSONObject;

/**
 * This class deals with the notification parameters related to Network Monitor.
 * Currently this class has 3 member variables
 */
public class NotificationSettings {

	/**
	 * New instances start with notifyOnUsageOver true, but parse uses false when that key is
	 * missing, so loading an empty JSON object turns it off.
	 */
	public NotificationSettings() {
		this.alertNotified = false;
		this.disconnectedForUsageOver = false;
		this.notifyOnUsageOver = true;
	}

	private boolean alertNotified;

	private boolean disconnectedForUsageOver;

	private boolean notifyOnUsageOver;

	public boolean getAlertNotified() {
		return alertNotified;
	}

	public void setAlertNotified(boolean alertNotified) {
		this.alertNotified = alertNotified;
	}

	public boolean getDisconnectedForUsageOver() {
		return disconnectedForUsageOver;
	}

	public void setDisconnectedForUsageOver(boolean disconnectedForUsageOver) {
		this.disconnectedForUsageOver = disconnectedForUsageOver;
	}

	public boolean getNotifyOnUsageOver() {
		return notifyOnUsageOver;
	}

	public void setNotifyOnUsageOver(boolean notifyOnUsageOver) {
		this.notifyOnUsageOver = notifyOnUsageOver;
	}

	public void loadFromJson(JSONObject jsonObject) {
		// A null object leaves the current values untouched; the success flag returned by parse is
		// discarded.
		if (null == jsonObject) {
			return;
		} else {
			new NotificationSettingsJson().parse(jsonObject);
		}
	}

	public JSONObject toJson() {
		return new NotificationSettingsJson().serialize();
	}

	@Override
	public String toString() {
		return "isAlertNotified: " + alertNotified + ", isDisconnectedForUsageOver: " + disconnectedForUsageOver + ", notifyOnUsageOver: " + notifyOnUsageOver;
	}

	private class NotificationSettingsJson {

		public boolean parse(JSONObject jsonObj) {
			boolean isSuccess = false;
			try {
				// optBoolean returns the given default when a key is absent or not a boolean, so
				// every flag is reset on each load even if its key is missing.
				alertNotified = jsonObj.optBoolean("isAlertNotified", false);
				disconnectedForUsageOver = jsonObj.optBoolean("isDisconnectedForUsageOver", false);
				notifyOnUsageOver = jsonObj.optBoolean("notifyOnUsageOver", false);
				isSuccess = true;
			} catch (Exception e) {
				if (LogHelper.enabled) { LogHelper.logWithStackTrace("NETWORK_MONITOR", Log.WARN, "Notificationsettings json read() failed.", e, true); }
			}

			return isSuccess;
		}

		public JSONObject serialize() {
			JSONObject jObj = null;
			try {
				jObj = new JSONObject();
				jObj.put("isAlertNotified", alertNotified);
				jObj.put("isDisconnectedForUsageOver", disconnectedForUsageOver);
				jObj.put("notifyOnUsageOver", notifyOnUsageOver);
			} catch (Exception e) {
				if (LogHelper.enabled) { LogHelper.logWithStackTrace("NETWORK_MONITOR", Log.WARN, "Notificationsettings json write() failed.", e, true); }
				// On failure toJson returns null, so callers must handle a null result.
				jObj = null;
			}
			return jObj;
		}
	}
}
