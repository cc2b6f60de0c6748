package com.bratavio.platform.appaccess;

import android.content.Context;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.settings.SettingsFileStore;

import org.json.JSONObject;

public class AppAccessSettings
{

	/**
	 * Setter for whether to capture intruder for incorrect password attempts
	 * 
	 * @param context
	 * @param value
	 */
	public static void setCaptureIntruderEnabled(Context context, boolean value){
		EncryptedPrefs.putBoolean(context,
		        "PREFERENCE_APP_ACCESS", "AA_CAPTURE_INTRUDER_ENABLE", value);
	}

	/**
	 * Get whether intruder can be captured for incorrect password attempts or not
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isCaptureIntruderEnabled(Context context){
		return EncryptedPrefs.getBoolean(context,
		        "PREFERENCE_APP_ACCESS",
		        "AA_CAPTURE_INTRUDER_ENABLE",
		        context.getResources().getBoolean(R.bool.aa_capture_intruder_enable));
	}

	/**
	 * Setter for whether to show add to lock list dialog
	 * 
	 * @param context
	 * @param value
	 */
	public static void setShowAddToLockListDialog(Context context, boolean value){
		EncryptedPrefs.putBoolean(context,
		        "PREFERENCE_APP_ACCESS",
		        "AA_SHOW_ADD_TO_LOCK_LIST_DIALOG", value);
	}

	/**
	 * Get whether add to lock list dialog should be shown or not
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isShowAddToLockListDialog(Context context){
		return EncryptedPrefs.getBoolean(context,
		        "PREFERENCE_APP_ACCESS",
		        "AA_SHOW_ADD_TO_LOCK_LIST_DIALOG",
		        context.getResources().getBoolean(R.bool.aa_show_add_to_lock_list_dialog));
	}

	/**
	 * Get count of intruder
	 * 
	 * @param context
	 * @return
	 */
	public static int getIntruderCount(Context context){
		return EncryptedPrefs.getInt(context, "PREFERENCE_APP_ACCESS",
		        "AA_INTRUDER_COUNT", 0);
	}

	/**
	 * Set intruder count
	 * 
	 * @param context
	 * @param count
	 */
	public static void setIntruderCount(Context context, int count){
		EncryptedPrefs.putInt(context, "PREFERENCE_APP_ACCESS",
		        "AA_INTRUDER_COUNT", count);
	}

	/**
	 * Get whether scramble keyboard needs to be shown in lock/unlock app screen
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isShowScrambleKeyboard(Context context){
		return EncryptedPrefs.getBoolean(context,
		        "PREFERENCE_APP_ACCESS",
		        "AA_SHOW_SCRAMBLE_KEYBOARD",
		        context.getResources().getBoolean(R.bool.aa_show_scramble_keyboard));
	}

	/**
	 * Set whether to show scramble keyboard or not
	 * 
	 * @param context
	 * @param value
	 */
	public static void setShowScrambleKeyboard(Context context, boolean value){
		EncryptedPrefs.putBoolean(context,
		        "PREFERENCE_APP_ACCESS",
		        "AA_SHOW_SCRAMBLE_KEYBOARD", value);
	}

	/**
	 * Migrate old setting values
	 * 
	 * @param context
	 */
	public static void migrateLegacySettings(Context context){
		try {
			JSONObject jsonObject = SettingsFileStore
			        .read("AppLockSetting.properties");
			if (jsonObject != null) {
				setCaptureIntruderEnabled(context, jsonObject.optBoolean(
				        "clickIntruderEnabled", context
				                .getResources().getBoolean(
				                        R.bool.aa_capture_intruder_enable)));
				setIntruderCount(context, jsonObject.optInt(
				        "intruderImageCount", 0));
				setShowAddToLockListDialog(context,
				        jsonObject.optBoolean(
				                "showAddToAppAccessDialog",
				                context.getResources()
				                        .getBoolean(R.bool.aa_show_add_to_lock_list_dialog)));
				setShowScrambleKeyboard(context, jsonObject.optBoolean(
				        "scrambleKeyboard",
				        context.getResources()
				                .getBoolean(R.bool.aa_show_scramble_keyboard)));

				SettingsFileStore.remove("AppLockSetting.properties");
			}
		}
		catch (Exception exp) {
			if (LogHelper.enabled)
				LogHelper.logMessage("APP ACCESS", 5,
				        "Error while copying setting to preference");
		}

	}

	/**
	 * Reset settings to default.
	 * 
	 * @param context
	 */
	public static void resetToDefaults(Context context){
		setCaptureIntruderEnabled(context, context.getResources()
		        .getBoolean(R.bool.aa_capture_intruder_enable));
		setShowAddToLockListDialog(context,
		        context.getResources().getBoolean(R.bool.aa_show_add_to_lock_list_dialog));
		setShowScrambleKeyboard(context,
		        context.getResources().getBoolean(R.bool.aa_show_scramble_keyboard));
		setIntruderCount(context, 0);
	}

}
