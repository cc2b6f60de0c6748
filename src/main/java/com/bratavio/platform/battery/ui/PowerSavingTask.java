/*
 * Runs a power-saving pass as an Android AsyncTask and turns the actions that took effect into a
 * score. The background step switches off wifi, mobile data, sync and screen timeout according to
 * the battery preferences, kills running apps, and stores its points in savingScore. The
 * main-thread step then adds points for brightness and Bluetooth, passes the total to
 * BatteryUIHelper.updateDummyTime, and refreshes the UI through BatteryController.
 */
package com.bratavio.platform.battery.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.device.SystemUtil;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.battery.settings.BatteryController;

public class PowerSavingTask extends AsyncTask {

	/**
	 * Written by computeScore on the worker thread, then read and increased by finishTask after
	 * it, so it holds only the latest run's points.
	 */
	private int savingScore = 0;

	@Override
	protected void onPreExecute() {}

	/**
	 * Runs on the worker thread through doInBackground. A missing or empty params array counts as
	 * connected, which means the app-kill threshold becomes 15.
	 */
	protected Void computeScore(Boolean... params)
	{
		boolean isConnected = true;
		if(params != null && params.length >= 1)
			isConnected = params[0];
		
		savingScore =  calcConnectivityScore(ApplicationManager.getAppContext(), isConnected);

		return null;
	}

	protected void finishTask(Void result)
	{
		if (LogHelper.enabled) LogHelper.logMessage("BATTERY", Log.DEBUG,"PowerSavingTask: postExecute()");
		// Display changes are scored here on the main thread, after the background score. For
		// example, 17 from calcConnectivityScore plus 6 for brightness and 2 for Bluetooth gives
		// 25.
		savingScore += calcDisplayScore(ApplicationManager.getAppContext());
		BatteryUIHelper.updateDummyTime(savingScore);		
		BatteryController.updateUI();
	}

	private static int calcConnectivityScore(final Context context, boolean mobileDataConnectionStatus) {
		boolean wifiControlNeeded = false;
		boolean mobileDataControlNeeded = false;
		boolean syncDataControlNeeded = false;
		int score = 0;

		try {
			// Wifi, mobile data, sync and timeout steps run only when canSaveMorePower is true.
			// The app kills below run either way.
			if(BatteryUIHelper.canSaveMorePower())
			{
				// A stored true for a setting means the setting is left alone, while the default
				// false means the control is applied.
				wifiControlNeeded = !EncryptedPrefs.getBoolean(context, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_WIFI", false);
				boolean wifiStatus = false, dataStatus = false;
				if(wifiControlNeeded){
					wifiStatus = SystemUtil.WifiUtil.setWifiEnabled(context, false);
				}


				mobileDataControlNeeded = !EncryptedPrefs.getBoolean(context, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_MOBILE_DATA", false);
				if(mobileDataControlNeeded)
				{
					// From Lollipop on, mobile data is left untouched, so dataStatus stays false
					// and no points are added in this branch.
					if(Build.VERSION.SDK_INT< Build.VERSION_CODES.LOLLIPOP)
					{
						SystemUtil.MobileDataUtil.setMobileDataEnabled(context, false);
						dataStatus = true;
						if(wifiStatus)
							score+=5;
						else
							score+=4;
					}
				}

				syncDataControlNeeded = !EncryptedPrefs.getBoolean(context, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_SYNC", false);
				if(syncDataControlNeeded){
					SystemUtil.setMasterSyncOn(false);
					if(!wifiStatus && !dataStatus)
					{ //when there were no connection
						score+=8;
					}
				}

				// The timeout defaults to 30000 when unset. Points count only if setScreenTimeout
				// reports success and scale with battery level: at 45 percent the over-30 band
				// applies and adds 7.
				int timeOut = EncryptedPrefs.getInt(context, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_SCREEN_TIMEOUT", 30000);
				if(BatteryUIHelper.setScreenTimeout(context, timeOut))
				{
					int batteryLevel = DeviceInfo.getBatteryLevel(context);

					if(batteryLevel>=60)
						score+=10;
					else if (batteryLevel> 30)
						score+=7;
					else
						score+=3;

				}
			}

			// A connected run needs at least 15 killed apps for the 5 points, while a disconnected
			// run needs only 5.
			int killAppsCount = BatteryUIHelper.killRunningApps(mobileDataConnectionStatus);
			if(mobileDataConnectionStatus && killAppsCount>=15)
				score += 5;
			if(!mobileDataConnectionStatus && killAppsCount>=5)
				score += 5;


		} catch (Exception e) {
			// Points gained before the exception are kept and returned.
			if (LogHelper.enabled) LogHelper.logMessage("BATTERY", Log.WARN,"PowerSavingTask: doInBkground() exception:"+e);
		}
		return score;
	}

	private static int calcDisplayScore(final Context context){
		int score = 0;

		try {
			int brightnessVal = EncryptedPrefs.getInt(context, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_BRIGHTNESS_LIMIT", 20);
			if(BatteryUIHelper.setBrightness(context, brightnessVal))
			{
				score+=6;
			}

			if(!EncryptedPrefs.getBoolean(context, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_BLUETOOTH", false))
			{
				if(SystemUtil.BluetoothUtil.setBluetoothEnabled(false))
				{
					score+=2;
				}
			}


		} catch (Exception e) {
			if (LogHelper.enabled) LogHelper.logMessage("BATTERY", Log.WARN,"PowerSavingTask: onPostExecute() exception:"+e);
		}
		return score;
	}

    @Override
    protected Object doInBackground(Object[] params) {
        // Each element must be a Boolean, otherwise Arrays.copyOf throws ArrayStoreException.
        return computeScore(params == null ? null : Arrays.copyOf(params, params.length, Boolean[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        finishTask((Void) o);
    }
}
