/*
 * Adds JSON reading and writing of the six start and end date fields inherited from the SDK bill
 * cycle type. Both public methods hand the work to a private inner helper. The helper reads or
 * writes the outer instance's fields directly, so a fresh helper is made for each call and holds
 * no state of its own.
 */
package com.bratavio.platform.networkmonitor.dataplan.model;

import android.util.Log;

import com.bratavio.lib.logging.LogHelper;

import org.json.JSONObject;

public class BillCycleInfo extends com.bratavio.sdk.networkmonitor.BillCycleInfo {

	/**
	 * A null object leaves every field unchanged. The helper's success flag is dropped, so a
	 * failed read shows only in the log.
	 */
	public void fromJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			BillCycleInfoJson json = new BillCycleInfoJson();
			json.readFromJson(jsonObject);
		}
	}

	public JSONObject toJson() {
		BillCycleInfoJson json = new BillCycleInfoJson();
		return json.writeToJson();
	}

	private class BillCycleInfoJson {
		public boolean readFromJson(JSONObject jsonObject) {
			boolean ret = true;
			try {
				// Missing keys fall back to day 1, month 0 and year 1970. These keys must stay
				// identical to the ones written in writeToJson.
				startDay = jsonObject.optInt("startDay",1);
				startMonth = jsonObject.optInt("startMonth",0);
				startYear = jsonObject.optInt("startYear",1970);
				endDay = jsonObject.optInt("endDay",1);
				endMonth = jsonObject.optInt("endMonth",0);
				endYear = jsonObject.optInt("endYear",1970);
			} catch (Exception e) {
				if (LogHelper.enabled) {
					LogHelper.logWithStackTrace("NETWORK_MONITOR", Log.WARN, "BillCycleInfo json read() failed.", e, true);
				}
				ret = false;
			}
			return ret;
		}

		/**
		 * Returns null rather than a partly filled object if any put throws.
		 */
		public JSONObject writeToJson() {
			JSONObject jsObj = null;
			try {
				jsObj = new JSONObject();

				jsObj.put("startDay",startDay);
				jsObj.put("startMonth",startMonth);
				jsObj.put("startYear",startYear);
				jsObj.put("endDay",endDay);
				jsObj.put("endMonth",endMonth);
				jsObj.put("endYear",endYear);

			} catch (Exception e) {
				if (LogHelper.enabled) {
					LogHelper.logWithStackTrace("NETWORK_MONITOR", Log.WARN, "BillCycleInfo json write() failed.", e, true);
				}
				jsObj = null;
			}
			return jsObj;
		}
	}
}
