/*
 * Runs the SDK lifecycle: initialize keeps the context and creates the database, startScan
 * registers a package-change receiver and scans the installed apps on a new background thread, and
 * stop and shutdown undo those steps. The context, the receiver and the scanning flag are static
 * state shared by all these calls. appContext must be set by initialize before startScan does
 * anything. getPackagePermissions uses only the context passed to it and reports the requested
 * permissions that are not in a fixed sensitive list.
 */
package com.bratavio.sdk.privacyadvisor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.device.ApplicationUtils;

import java.util.ArrayList;
import java.util.List;

class ScanController
{
	/**
	 * Set under the class lock in startScan and cleared by the scan thread when scanInstalledApps
	 * returns; it is volatile so the next startScan sees that clear.
	 */
	private static volatile boolean scanning = false;

	private static Context appContext;

	/**
	 * Holds the registered receiver, or null when none is registered.
	 */
	private static PackageChangeReceiver receiver = null;

	static boolean initialize(final Context mContext)
	{
		appContext = mContext;
		// The context is stored even if database creation fails; the return value reports only
		// that creation.
		return PrivacyDbHelper.createDatabase(mContext);
	}

	static synchronized void startScan(final ResultCallback callback)
	{
		// A second call while a scan runs, or any call before initialize or after shutdown,
		// returns without registering or scanning.
		if (scanning || appContext == null)
		{
			return;
		}

		scanning = true;
		registerPackageReceiver(appContext);
		
		// Register for callback before actual scan start.
		if(callback != null)
		{
			// The listener is set before the thread starts so scan results can reach it; a null
			// callback leaves any earlier listener in place.
			AppPrivacyScanner.getInstance().setListener(callback);
		}

		final Thread applicationScanner = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (LogHelper.enabled)
					LogHelper.logMessage("PRIVACY_ADVISOR_SDK", Log.DEBUG, "Controller: in Run() start isScanning=true");

				AppPrivacyScanner.getInstance().scanInstalledApps(appContext);
				scanning = false;

				if (LogHelper.enabled)
					LogHelper.logMessage("PRIVACY_ADVISOR_SDK", Log.DEBUG, "Controller: in Run() end isScanning=false");
			}
		});
		applicationScanner.start();
	}

	
	static void stop()
	{
		unregisterPackageReceiver(appContext);
		AppPrivacyScanner.getInstance().clearListener();
	}

	static void shutdown()
	{
		// The database is deleted first, and stop runs before appContext is cleared because
		// unregistering the receiver goes through that context.
		PrivacyDbHelper.deleteDatabase(appContext);
		stop();
		appContext = null;
	}

	/**
	 * Builds a new list of 38 permission names on every call; getPackagePermissions uses it only
	 * for membership tests.
	 */
	private static List<String> getSensitivePermissions()
	{
		List<String> sensitivePerms = new ArrayList<String>();

		sensitivePerms.add("android.permission.ACCESS_COARSE_LOCATION");
		sensitivePerms.add("android.permission.ACCESS_FINE_LOCATION");
		sensitivePerms.add("android.permission.LOCATION_HARDWARE");

		sensitivePerms.add("android.permission.READ_PHONE_STATE");
		sensitivePerms.add("android.permission.MODIFY_PHONE_STATE");

		sensitivePerms.add("android.permission.READ_CALENDAR");
		sensitivePerms.add("android.permission.WRITE_CALENDAR");

		sensitivePerms.add("android.permission.RECEIVE_SMS");
		sensitivePerms.add("android.permission.SEND_SMS");
		sensitivePerms.add("android.permission.WRITE_SMS");

		sensitivePerms.add("android.permission.PROCESS_OUTGOING_CALLS");
		sensitivePerms.add("android.permission.CALL_PHONE");
		sensitivePerms.add("android.permission.CALL_PRIVILEGED");

		sensitivePerms.add("android.permission.READ_CONTACTS");
		sensitivePerms.add("android.permission.WRITE_CONTACTS");

		sensitivePerms.add("android.permission.READ_SMS");
		sensitivePerms.add("android.permission.READ_CALL_LOG");
		sensitivePerms.add("android.permission.WRITE_CALL_LOG");

		sensitivePerms.add("android.permission.READ_HISTORY_BOOKMARKS");
		sensitivePerms.add("android.permission.WRITE_HISTORY_BOOKMARKS");

		sensitivePerms.add("android.permission.INTERNET");
		sensitivePerms.add("android.permission.CHANGE_NETWORK_STATE");
		sensitivePerms.add("android.permission.BIND_VPN_SERVICE");

		sensitivePerms.add("android.permission.WRITE_APN_SETTINGS");

		sensitivePerms.add("android.permission.AUTHENTICATE_ACCOUNTS");
		sensitivePerms.add("android.permission.GET_ACCOUNTS");
		sensitivePerms.add("android.permission.ACCOUNT_MANAGER");
		sensitivePerms.add("android.permission.MANAGE_ACCOUNTS");
		sensitivePerms.add("android.permission.USE_CREDENTIALS");

		sensitivePerms.add("android.permission.READ_PROFILE");
		sensitivePerms.add("android.permission.WRITE_PROFILE");

		sensitivePerms.add("android.permission.CAMERA");
		sensitivePerms.add("android.permission.RECORD_AUDIO");
		sensitivePerms.add("android.permission.MODIFY_AUDIO_SETTINGS");

		sensitivePerms.add("android.permission.CAPTURE_AUDIO_OUTPUT");
		sensitivePerms.add("android.permission.CAPTURE_SECURE_VIDEO_OUTPUT");
		sensitivePerms.add("android.permission.CAPTURE_VIDEO_OUTPUT");

		sensitivePerms.add("android.permission.BIND_DEVICE_ADMIN");

		return sensitivePerms;
	}

	/**
	 * Returns null when the package is not found, is not user installed, requests no permissions,
	 * or any step throws. Otherwise it returns the requested permissions minus the sensitive ones,
	 * in the order requestedPermissions gives, which can be an empty list. For example, a package
	 * requesting INTERNET and VIBRATE yields only VIBRATE.
	 */
	static List<String> getPackagePermissions(final Context context, final String appPackageName)
	{
		List<String> pkgRequestedPermissions = null;
		try
		{
			final PackageManager pm = context.getPackageManager();

			PackageInfo appInfo;
			try
			{
				appInfo = pm.getPackageInfo(appPackageName, 0);
			}
			catch(PackageManager.NameNotFoundException e)
			{
				if (LogHelper.enabled)
					LogHelper.logMessage("PRIVACY_ADVISOR_SDK", Log.WARN, "Controller: Exception while getting packageInfo:" + e);
				
				appInfo = null;
			}

			if(appInfo != null && ApplicationUtils.isUserInstalledPackage(context, appInfo))
			{
				// The package is looked up again with GET_PERMISSIONS because the first lookup
				// asked for no extra data and so carries no requestedPermissions.
				PackageInfo pkgPerms = pm.getPackageInfo (appPackageName, PackageManager.GET_PERMISSIONS);
				List<String> sensitivePerms = getSensitivePermissions();

				if (pkgPerms.requestedPermissions != null)
				{
					pkgRequestedPermissions = new ArrayList<String>();

					for (String permission : pkgPerms.requestedPermissions)
					{
						if (sensitivePerms.contains(permission)) // check if permission is sensitive
						{
							continue;
						}
						else
						{
							pkgRequestedPermissions.add(permission); // only non sensitive permission added to list
						}
					}
				}
			}
		}
		catch (Exception ex)
		{

		}
		return pkgRequestedPermissions;
	}

	static List<PrivacyRecord> queryRecords(int trustFilter, int permFilter)
    {
		return AppPermissionDb.queryApps(trustFilter, permFilter);
    }
	
	private static void registerPackageReceiver(final Context context)
	{
		// A receiver that is still registered is kept, so only one receiver is registered at a
		// time.
		if (receiver != null)
		{
			return;
		}
		receiver = new PackageChangeReceiver();
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		intentFilter.addDataScheme("package");

		try
		{
			// The receiver is registered on the application context, the same one
			// unregisterPackageReceiver uses; a failure here is ignored, and the field keeps the
			// receiver until stop clears it.
			context.getApplicationContext().registerReceiver(receiver, intentFilter);
		}
		catch (Exception ex)
		{

		}
	}

	private static void unregisterPackageReceiver(final Context context)
	{
		if (receiver != null)
		{
			try
			{
				context.getApplicationContext().unregisterReceiver(receiver);
			}
			catch (Exception ex)
			{

			}
			// The field is cleared even when unregistering throws, so the next startScan registers
			// a new receiver.
			receiver = null;
		}
	}
}
