/*
 * Holds whether a card has been displayed and when. A private inner helper converts this pair to
 * and from JSON by reading and writing the outer fields directly.
 */
package com.bratavio.platform.networkmonitor.dataplan.model;

import android.util.Log;

import com.bratavio.lib.logging.LogHelper;

import org.json.JSONObject;

public class CardSettings {
	private boolean cardDisplayed = false;
	private long cardDisplayTimestamp = 0;
	public long getCardDisplayTimestamp() {
		return cardDisplayTimestamp;
	}
	public void setCardDisplayTimestamp(long cardDisplayTimestamp) {
		this.cardDisplayTimestamp = cardDisplayTimestamp;
	}
	public boolean isCardDisplayed() {
		return cardDisplayed;
	}
	public void setCardDisplayed(boolean cardDisplayed) {
		this.cardDisplayed = cardDisplayed;
	}

	/**
	 * Null input keeps the current values. The read result is ignored, so failures are visible
	 * only in the log.
	 */
	public void fromJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			CardSettingsJson json = new CardSettingsJson();
			json.readFromJson(jsonObject);
		}
	}

	public JSONObject toJson() {
		CardSettingsJson json = new CardSettingsJson();
		return json.writeToJson();
	}

	private class CardSettingsJson {
		public boolean readFromJson(JSONObject jsonObject) {
			boolean ret = true;
			try {
				// The JSON key is isCardDisplayed, not the field name, and reading and writing
				// must use the same keys. Absent keys give false and 0.
				cardDisplayed = jsonObject.optBoolean("isCardDisplayed", false);
				cardDisplayTimestamp = jsonObject.optLong("cardDisplayTimestamp", 0);
			} catch (Exception e) {
				if (LogHelper.enabled) {
					LogHelper.logWithStackTrace("NETWORK_MONITOR", Log.WARN, "CardSettings json read() failed.", e, true);
				}
				ret = false;
			}
			return ret;
		}

		/**
		 * Returns null instead of a partial object if a put throws.
		 */
		public JSONObject writeToJson() {
			JSONObject jsObj = null;
			try {
				jsObj = new JSONObject();

				jsObj.put("isCardDisplayed",cardDisplayed);
				jsObj.put("cardDisplayTimestamp",cardDisplayTimestamp);
			} catch (Exception e) {
				if (LogHelper.enabled) {
					LogHelper.logWithStackTrace("NETWORK_MONITOR", Log.WARN, "CardSettings json write() failed.", e, true);
				}
				jsObj = null;
			}
			return jsObj;
		}
	}

	@Override
	public String toString() {
		return "isCardDisplayed: " + cardDisplayed + ", cardDisplayTimestamp: " +cardDisplayTimestamp;

	}
}
