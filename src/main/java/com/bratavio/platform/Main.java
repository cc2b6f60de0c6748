/*
 * The application entry point. It stores the context for other classes and reads a first-load
 * flag. When the flag is false it runs full initialization. Then, unless the device is an emulator
 * with phone-state permission, it starts the licence service, records the root status and sends a
 * broadcast. attachBaseContext runs before onCreate.
 */
package com.bratavio.platform;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.badge.DashboardUiNotifier;
import com.bratavio.platform.receivers.DummyBroadcastReceiver;

public class Main extends Application
{
	public static Context	appContext;

	@Override
	public void onCreate()
	{
		super.onCreate();
		appContext = getApplicationContext();
		ApplicationManager.getInstance().setContext(appContext);
		DashboardUiNotifier.getInstance(this).refresh();

		// When the preference is absent this returns true, so a fresh install skips initialization
		// until the stored value becomes false.
		boolean firstLoad = EncryptedPrefs.getBoolean(appContext, "Mobsec",
				"PREF_IS_FIRST_LOAD", true);

		if (LogHelper.enabled)
			LogHelper.logMessage("MAIN", 1, "*********** App started **********");
		
		if (!firstLoad)
		{// Not first load

			AppInitializer.initialize();

			// check if phone is in running state
			if (!PermissionUtil
					.hasPermissions(new String[]
					{ Manifest.permission.READ_PHONE_STATE })
					|| !DeviceInfo.isRunningOnEmulator(appContext))
			{
				AppInitializer.startLicenseService();

				checkRootStatus();
				DummyBroadcastReceiver.enableReceiver();
				Intent intent = new Intent("com.bratavio.platform.ACTION_DUMMY");
				sendBroadcast(intent);
			}
		}

	}

	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		// MultiDex.install has to run here, before any class from a secondary dex file is loaded.
		MultiDex.install(this);
		// Receivers declared in the manifest may be created before onCreate, and some read the context then.
		ApplicationManager.getInstance().setContext(base);
	}

	public void checkRootStatus()
	{
		boolean rootStatus = true;
		try
		{
			rootStatus = DeviceInfo.isDeviceRooted();
		}
		catch (Exception e)
		{
			// A failed check counts as rooted.
			rootStatus = true;
		}
		boolean storedRootStatus = EncryptedPrefs.getBoolean(appContext, "Mobsec", "ROOT_STATUS", false);
		// Only a stored false is overwritten. Once true is stored it stays true, while a stored
		// false is replaced by each launch's result.
		if(!storedRootStatus)
		{
			EncryptedPrefs.putBoolean(appContext, "Mobsec", "ROOT_STATUS", rootStatus);
		}
		if (LogHelper.enabled)
			LogHelper.logMessage("ACTIVATION", 3, "Root status of phone is " + " " + rootStatus);
	}





}
