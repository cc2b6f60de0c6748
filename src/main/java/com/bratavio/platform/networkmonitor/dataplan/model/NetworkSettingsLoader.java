/*
 * Reads the network monitor settings JSON from SettingsFileStore and builds in-memory settings
 * from it. loadDataUsage copies tracker counters and offsets into a LegacyTrackerSettings, with a
 * default for each key. loadDataPlans rebuilds one DataPlan: it converts stored unit codes and
 * values, derives the bill cycle from the bill date, and computes an ideal daily usage when none
 * is stored. Both methods read the same file independently and return null when the store gives no
 * object or any step throws, so callers must handle null.
 */
package com.bratavio.platform.networkmonitor.dataplan.model;

import android.util.Log;

import com.bratavio.lib.format.size.ByteSizes;
import com.bratavio.lib.format.size.NumberRounder;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.networkmonitor.DataPlanUtils;
import com.bratavio.platform.settings.SettingsFileStore;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.networkmonitor.LegacyTrackerSettings;
import com.bratavio.sdk.networkmonitor.NetworkMonitor;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkSettingsLoader {

	/**
	 * Restores the default for the settings file and then removes it, in that order, through
	 * SettingsFileStore.
	 */
	public static void initSettings() {
		SettingsFileStore.restoreDefault("NetworkMonitorSettings.properties");
		SettingsFileStore.remove("NetworkMonitorSettings.properties");
	}

	public static LegacyTrackerSettings loadDataUsage() {
		JSONObject dataUsageJsonObj = null;
		LegacyTrackerSettings settings = null;

		try {
			dataUsageJsonObj = SettingsFileStore.read("NetworkMonitorSettings.properties");
			// If the store returns no object, the result is null rather than an object filled with
			// defaults.
			if(dataUsageJsonObj != null) {
				LegacyTrackerSettings loaded = new LegacyTrackerSettings();
				// The tracker flag defaults to the app's boolean resource. Every other key falls
				// back to 0, false or NETWORK_UNKNOWN.
				loaded.isTrackerEnabled = dataUsageJsonObj.optBoolean("dataUsageTrackerEnabled",ResourceHelper.getBooleanResource(DataPlanUtils.IntegerResources.is_tracker_enabled));
				loaded.earlierAppRxUsage = dataUsageJsonObj.optLong("earlierAppRxUsage",0);
				loaded.earlierAppTxUsage = dataUsageJsonObj.optLong("earlierAppTxUsage",0);
				loaded.rxBytesBeforeReset = dataUsageJsonObj.optLong("rxBytesBeforeReset",0);
				loaded.txBytesBeforeReset = dataUsageJsonObj.optLong("txBytesBeforeReset",0);
				loaded.isWifiApEnabled = dataUsageJsonObj.optBoolean("isWifiAPEnabled",false);
				loaded.wifiRxStartOffset = dataUsageJsonObj.optLong("wifiRxStartOffset",0);
				loaded.wifiTxStartOffset = dataUsageJsonObj.optLong("wifiTxStartOffset",0);
				loaded.wifiRxLatestOffset = dataUsageJsonObj.optLong("wifiRxLatestOffset",0);
				loaded.wifiTxLatestOffset = dataUsageJsonObj.optLong("wifiTxLatestOffset",0);
				loaded.lastConnectedNetwork = dataUsageJsonObj.optString("lastConnectedNetwork","NETWORK_UNKNOWN");
				settings = loaded;
			}
		} catch (Exception ex) {
			if (LogHelper.enabled) {
				LogHelper.logWithStackTrace("NETWORK_MONITOR", Log.WARN, " ", ex, true);
			}
		}

		return settings;
	}

	/**
	 * When not null, the map holds exactly one entry, keyed NETWORK_MOBILE. A missing dataPlanSet
	 * or networkMonitorSettings key throws and makes the result null.
	 */
	public static HashMap<String, DataPlan> loadDataPlans() {
		JSONObject dataUsageJsonObj = null;
		JSONArray  networkMonitorArray = null;
		JSONObject dataUsageJsonArrayObj = null;

		HashMap<String, DataPlan> dataPlans = null;

		try {

			dataUsageJsonObj = SettingsFileStore.read("NetworkMonitorSettings.properties");
			if(dataUsageJsonObj != null) {
				dataPlans = new HashMap<String, DataPlan>();
				//Network Monitor tracker settings holder
				DataPlan dataPlan = new DataPlan();
				//Read if DataPlan is set or not
				dataPlan.setDataPlanSet(dataUsageJsonObj.getBoolean("dataPlanSet"));
				//Read index of the selected plan
				dataPlan.setSelectedDataPlan(dataUsageJsonObj.optInt("selectedDataPlan",0));

				//Get data of the preference object from JSON array
				networkMonitorArray = dataUsageJsonObj.getJSONArray("networkMonitorSettings");

				// Only the first array element is read. With an empty array the plan keeps its
				// defaults, apart from the two values read above, and is still added to the map.
				if(null != networkMonitorArray && networkMonitorArray.length() > 0){
					//Read preference object from JSON array
					dataUsageJsonArrayObj = networkMonitorArray.getJSONObject(0);

					// A stored 1 maps to 2 and a stored 2 maps to 3. Anything else, including the
					// default 1, becomes 2. For example, a stored 2 passes unit 3 to
					// ByteSizes.convert.
					int maxAlertUnit = dataUsageJsonArrayObj.optInt("dataUsageMaxAlertValueUnit",1);
					if(1 == maxAlertUnit) {
						maxAlertUnit = 2;
					} else if(2 == maxAlertUnit) {
						maxAlertUnit = 3;
					} else{
						maxAlertUnit = 2;
					}
					dataPlan.setMaxAlertUnit(maxAlertUnit);

					double maxAlertMb = 0.0f;
					// getString throws if the key is missing, and Double.parseDouble throws on
					// non-numeric text. Neither is caught here, so either one makes the whole load
					// return null.
					String maxAlertVal = dataUsageJsonArrayObj.getString("dataUsageMaxAlertValue");
					if(!StringUtils.isBlank(maxAlertVal)) {
						maxAlertMb = Double.parseDouble(maxAlertVal);
						maxAlertMb = ByteSizes.convert(maxAlertMb, maxAlertUnit, 0);
					}
					dataPlan.setMaxAlertValue(maxAlertMb);

					int unit = dataUsageJsonArrayObj.optInt("startOffsetDataValueUnit",
							1);
					if(1 == unit) {
						unit = 2;
					} else if(2 == unit) {
						unit = 3;
					} else{
						unit = 2;
					}
					dataPlan.setStartOffsetUnit(unit);
					// Unlike the alert value, a missing offset defaults to the string 0.
					String startOffsetVal = dataUsageJsonArrayObj.optString("startOffsetDataValue", "0");
					double startOffsetMb = 0.0f;
					if(!StringUtils.isBlank(startOffsetVal)){
						startOffsetMb = Double.parseDouble(startOffsetVal);
						startOffsetMb = ByteSizes.convert(startOffsetMb, unit, 0);
					}
					dataPlan.setStartOffsetValue(startOffsetMb);

					// These flags come from the top-level object, not the array element, and all
					// of them go into wifiAlerts. The two getBoolean reads below throw when their
					// keys are absent.
					boolean isNotifyOnPlanOver = dataUsageJsonObj.optBoolean("isNotifyOnPlanOver", true);
					dataPlan.getWifiAlerts().setNotifyOnUsageOver(isNotifyOnPlanOver);
					boolean isDisconnectedDailyUsage = dataUsageJsonObj.getBoolean("isDisconnectedDailyUsage");
					dataPlan.getWifiAlerts().setDisconnectedForUsageOver(isDisconnectedDailyUsage);

					boolean isAlertNotifiedMobile = dataUsageJsonObj.getBoolean("isAlertNotifiedMobile");
					dataPlan.getWifiAlerts().setAlertNotified(isAlertNotifiedMobile);

					int billDate = dataUsageJsonArrayObj.getInt("billDate");
					dataPlan.setBillDate(billDate);
					// The SDK computes the cycle from the bill date. Its six fields are copied
					// into the plan's own BillCycleInfo instance, which the daily usage fallback
					// below reads.
					com.bratavio.sdk.networkmonitor.BillCycleInfo billCycle = com.bratavio.sdk.networkmonitor.BillCycleInfo.getBillCycle(billDate);
					BillCycleInfo billCycleInfo = dataPlan.getBillCycle();
					billCycleInfo.startDay = billCycle.startDay;
					billCycleInfo.startMonth = billCycle.startMonth;
					billCycleInfo.startYear = billCycle.startYear;
					billCycleInfo.endDay = billCycle.endDay;
					billCycleInfo.endMonth = billCycle.endMonth;
					billCycleInfo.endYear = billCycle.endYear;

					double dailyRatio = 0.0f;

					// A zero or negative offset leaves the ratio at 0.
					if(startOffsetMb > 0.0)
						dailyRatio = startOffsetMb;

					dataPlan.setDailyRatio(dailyRatio);
					// The reset timestamp and both card states start cleared on every load.
					dataPlan.setResetTimestamp(0);

					CardSettings wifiCardSettings = dataPlan.getWifiCardSettings();
					wifiCardSettings.setCardDisplayed(false);
					wifiCardSettings.setCardDisplayTimestamp(0);

					CardSettings mobileCardSettings = dataPlan.getMobileCardSettings();
					mobileCardSettings.setCardDisplayed(false);
					mobileCardSettings.setCardDisplayTimestamp(0);

					//fetch daily usage values
					String idealDailyUsage = dataUsageJsonObj.getString("idealDailyUsage");
					// A blank or unparsable value stays 0, which triggers the fallback below.
					double idealDailyUsageMb = 0;
					if(!StringUtils.isBlank(idealDailyUsage)) {
						try {
							idealDailyUsageMb = Double.parseDouble(idealDailyUsage);
						} catch(NumberFormatException nfe)  {
							idealDailyUsageMb = 0.0f;
						}
					}
					// The fallback spreads the converted alert value over the bill cycle's days.
					// For example, 3000 over a 30-day cycle gives 100.
					if (idealDailyUsageMb <= 0.0f) {
						double daysInBillingPeriod = DateUtils.daysBetween(NetworkMonitor.createCalendar(billCycleInfo.startYear, billCycleInfo.startMonth, billCycleInfo.startDay),
								NetworkMonitor.createUtcCalendar(billCycleInfo.endYear, billCycleInfo.endMonth, billCycleInfo.endDay), true, true);
						idealDailyUsageMb = NumberRounder.safeDivide(maxAlertMb, daysInBillingPeriod);
					}

					// Clamps a negative stored value or a negative computed result to 0.
					if (idealDailyUsageMb < 0) {
						idealDailyUsageMb = 0;
					}
					dataPlan.setIdealDailyUsage(idealDailyUsageMb);

					String dailyLimitUsage = dataUsageJsonObj.getString("dailyLimitUsage");
					double dailyLimitUsageMb = 0;
					if(!StringUtils.isBlank(dailyLimitUsage)) {
						try {
							dailyLimitUsageMb = Double.parseDouble(dailyLimitUsage);
						} catch(NumberFormatException nfe)  {
							dailyLimitUsageMb = 0.0f;
						}
					}
					// Same clamp as above. There is no fallback for the daily limit.
					if (dailyLimitUsageMb < 0) {
						dailyLimitUsageMb = 0;
					}
					dataPlan.setDailyLimitUsage(dailyLimitUsageMb);
				}
				dataPlans.put("NETWORK_MOBILE", dataPlan);
			}
		} catch (Exception ex) {
			if (LogHelper.enabled) {
				LogHelper.logWithStackTrace("NETWORK_MONITOR", Log.WARN, " ", ex, true);
			}
			// Any failure discards the partly built map, so callers never receive half-loaded
			// plans.
			dataPlans = null;
		}
		return dataPlans;
	}
}
