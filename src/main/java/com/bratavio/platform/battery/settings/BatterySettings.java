/*
 * Stores and reads battery-feature state as typed key/value pairs through EncryptedPrefs, using
 * the application context from ApplicationManager for every call. Each getter and setter pair
 * shares one key string. Nearly all keys sit in the "PREF_BATTERY_SETTINGS" store; only the charge
 * type uses "PREF_BATTERY_TIME". Getters fall back to a fixed default when a key has never been
 * written. The class keeps no cached copy, so each call goes straight to storage.
 */
package com.bratavio.platform.battery.settings;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

/**
 * Package-private and static-only, so code in this package calls it without an instance. Store
 * names and key strings are written out literally in both the getter and the setter, so renaming a
 * key means editing both methods.
 */
class BatterySettings {

	/**
	 * Defaults to false, so auto saving stays off until setAutoSavingEnabled(true) is called.
	 */
	static boolean isAutoSavingEnabled() {
		return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_SETTINGS_AUTO_SAVING", false);
	}

	static void setAutoSavingEnabled(boolean enabled) {
		EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_SETTINGS_AUTO_SAVING", enabled);
	}

	/**
	 * Uses a key separate from the enabled flag, so being enabled and being done are tracked
	 * independently; both start false.
	 */
	static boolean isAutoSavingDone() {
		return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_IS_AUTO_SAVING_DONE", false);
	}

	static void setAutoSavingDone(boolean enabled) {
		EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_IS_AUTO_SAVING_DONE", enabled);
	}
	
	/**
	 * Defaults to 0. The setter overwrites the value rather than adding to it, so a caller that
	 * counts must read, add and write back.
	 */
	static int getPowerSavingActionCount() {
		return EncryptedPrefs.getInt(ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_POWER_SAVING_ACTION_COUNT", 0);
	}

	static void setPowerSavingActionCount(int count) {
		EncryptedPrefs.putInt(ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_POWER_SAVING_ACTION_COUNT", count);
	}
	
	/**
	 * Records the current wall-clock time in milliseconds, which isRecentPowerSave later compares
	 * against. The log message is built only when LogHelper.enabled is set, and is logged under
	 * "BATTERY" at level 1.
	 */
	static void saveRecentPowerSaveTime(){
		long recentPowerSaveTime = System.currentTimeMillis();
		if (LogHelper.enabled) {
			String logMessage = "BatterySettings:  Setting last optimization performed time to: "
					+ recentPowerSaveTime;
			LogHelper.logMessage("BATTERY",
					1, logMessage);
		}
		EncryptedPrefs.putLong(ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_RECENT_POWER_SAVE_TIME",
				recentPowerSaveTime);
	}
	
	/**
	 * Returns true while fewer than two minutes have passed since saveRecentPowerSaveTime ran.
	 * Example: a save at time T and a check at T+90000 gives 90000 < 120000, so true; at T+120000
	 * it is false. If no save was ever stored, the 0 default makes the difference the full current
	 * epoch time, so the result is false. If the clock is set back past the saved time, the
	 * difference is negative and the result is true.
	 */
	static boolean isRecentPowerSave() {
		long recentPowerSaveTime = EncryptedPrefs.getLong(ApplicationManager
				.getAppContext(), "PREF_BATTERY_SETTINGS",
				"KEY_RECENT_POWER_SAVE_TIME", 0L);
		long currentTime = System.currentTimeMillis();
		// 1000 * 60 * 2 = 120000, computed as an int and widened to long for the comparison.
		long limit = (1000 * 60 * 2);// Check until 2 minutes
		return ((currentTime - recentPowerSaveTime) < limit);
	}

	/**
	 * Stored as a long with a default of 0, while the last charging percentage further down is
	 * stored as an int.
	 */
	static long getBatteryPercentage() {
		return EncryptedPrefs.getLong(ApplicationManager
				.getAppContext(), "PREF_BATTERY_SETTINGS",
				"KEY_BATTERY_PERCENTAGE", 0L);
	}

	static void setBatteryPercentage(long percentage) {
		EncryptedPrefs.putLong(ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_BATTERY_PERCENTAGE", percentage);
	}

	/**
	 * Each of the following "shown" pairs uses its own key, so setting one flag leaves the others
	 * unchanged. All of them default to false.
	 */
	static boolean isBatteryChargingShown() {
		return EncryptedPrefs.getBoolean(ApplicationManager
				.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_IS_BATTERY_CHARGING_SHOWN", false);
	}

	static void setBatteryChargingShown(boolean enabled) {
		EncryptedPrefs.putBoolean(
				ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_IS_BATTERY_CHARGING_SHOWN", enabled);
	}

	static boolean isBatteryFullShown() {
		return EncryptedPrefs.getBoolean(
				ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_IS_BATTERY_FULL_SHOWN", false);
	}

	static void setBatteryFullShown(boolean enabled) {
		EncryptedPrefs.putBoolean(
				ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_IS_BATTERY_FULL_SHOWN", enabled);
	}

	static boolean isBatteryLowShown() {
		return EncryptedPrefs.getBoolean(
				ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_IS_BATTERY_LOW_SHOWN", false);
	}

	static void setBatteryLowShown(boolean enabled) {
		EncryptedPrefs.putBoolean(
				ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_IS_BATTERY_LOW_SHOWN", enabled);
	}

	static boolean isBatteryGoodShown() {
		return EncryptedPrefs.getBoolean(
				ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_IS_BATTERY_GOOD_SHOWN", false);
	}

	static void setBatteryGoodShown(boolean enabled) {
		EncryptedPrefs.putBoolean(
				ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_IS_BATTERY_GOOD_SHOWN", enabled);
	}

	static boolean isBatteryOkShown() {
		return EncryptedPrefs.getBoolean(
				ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_IS_BATTERY_OK_SHOWN", false);
	}

	static void setBatteryOkShown(boolean enabled) {
		EncryptedPrefs.putBoolean(
				ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_IS_BATTERY_OK_SHOWN", enabled);
	}

	static boolean isBatteryCriticalShown() {
		return EncryptedPrefs.getBoolean(
				ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_IS_BATTERY_CRITICAL_SHOWN", false);
	}

	static void setBatteryCriticalShown(boolean enabled) {
		EncryptedPrefs.putBoolean(
				ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_IS_BATTERY_CRITICAL_SHOWN",
				enabled);
	}

	/**
	 * Returns "Charging" when no status has been stored yet.
	 */
	static String getBatteryStatus() {
		return EncryptedPrefs.getString(ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_BATTERY_STATUS", "Charging");
	}

	static void setBatteryStatus(String batteryStatus) {
		EncryptedPrefs.putString(ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_BATTERY_STATUS", batteryStatus);
	}


	/**
	 * Defaults to 30 when unset. The setter stores any int without checking its range.
	 */
	static int getBatterySaverModePercentage() {
		return EncryptedPrefs.getInt(ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_SETTINGS_BATTERY_SAVER_MODE_PERCENTAGE", 30);
	}

	static void setBatterySaverModePercentage(int percentage) {
		EncryptedPrefs.putInt(ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_SETTINGS_BATTERY_SAVER_MODE_PERCENTAGE",
				percentage);
	}


	static boolean isBatteryAutoWarningShown() {
		return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_IS_BATTERY_AUTO_WARNING_SHOWN", false);
	}

	static void setBatteryAutoWarningShown(boolean status) {
		EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_IS_BATTERY_AUTO_WARNING_SHOWN",
				status);
	}

	static boolean isChargingScreenEnabled() {
		return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_SETTINGS_CHARGING_SCREEN", false);
	}

	static void setChargingScreenEnabled(boolean enabled) {
		EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_SETTINGS_CHARGING_SCREEN", enabled);
	}

	/**
	 * This is the only boolean here that defaults to true, so power boost counts as enabled until
	 * it is explicitly set to false.
	 */
	static boolean isPowerBoostEnabled() {
		return EncryptedPrefs.getBoolean(ApplicationManager
				.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_SETTINGS_POWER_BOOST", true);
	}

	static void setPowerBoostEnabled(boolean enabled) {
		EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_SETTINGS_POWER_BOOST", enabled);
	}
	
	/**
	 * Stored as an int and defaults to 0 until the setter writes a value.
	 */
	static int getLastChargingBatteryPercentage() {
		return EncryptedPrefs.getInt(ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_LAST_CHARGING_BATTERY_PERCENTAGE", 0);
	}
	
	static void setLastChargingBatteryPercentage(int percentage) {
		EncryptedPrefs.putInt(ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_LAST_CHARGING_BATTERY_PERCENTAGE", percentage);
	}

	/**
	 * Lives in the "PREF_BATTERY_TIME" store rather than the settings store, so any code that
	 * reads or writes this key must use that store name. Defaults to 3.
	 */
	static int getChargeType() {
		return EncryptedPrefs.getInt(ApplicationManager.getAppContext(),
				"PREF_BATTERY_TIME",
				"KEY_CHARGE_TYPE",
				3);
	}

	static void setChargeType(int chargeType) {
		EncryptedPrefs.putInt(ApplicationManager.getAppContext(),
				"PREF_BATTERY_TIME",
				"KEY_CHARGE_TYPE", chargeType);
	}

	static boolean isInviteReceived() {
		return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_IS_INVITE_RECEIVED", false);
	}

	static void setInviteReceived(boolean value) {
		EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_IS_INVITE_RECEIVED", value);
	}

	/**
	 * Returns an empty string when no sender has been saved.
	 */
	static String getInviteSender() {
		return EncryptedPrefs.getString(ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_INVITE_SENDER", "");
	}

	static void setInviteSender(String senderName) {
		EncryptedPrefs.putString(ApplicationManager.getAppContext(),
				"PREF_BATTERY_SETTINGS",
				"KEY_INVITE_SENDER", senderName);
	}
}
