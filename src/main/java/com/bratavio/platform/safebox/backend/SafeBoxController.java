/*
 * Static coordinator for the Safe Box feature. It persists feature and scan toggles through
 * SafeBoxPreferences and keeps a set of protected package names, seeded in the background from a
 * bundled JSON list of genuine apps matched against installed launcher apps. It runs file, app,
 * hook, integrity, root and Wi-Fi checks whose pass/fail results are stored in preferences, and it
 * sends most failure analytics only when a stored pass turns into a fail. A static foreground
 * package name is shared by the foreground-app handler and the scan path. At startup the database
 * helper must be opened, the table created and the genuine list loaded before the safe list is
 * built.
 */
package com.bratavio.platform.safebox.backend;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.AppAccessCard;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.SafeBoxCards;
import com.bratavio.platform.dashboard.PrivacyTypes;
import com.bratavio.platform.safebox.backend.genuineapps.GenuineAppsDb;
import com.bratavio.platform.safebox.backend.genuineapps.SafeBoxDbHelper;
import com.bratavio.platform.safebox.AppResources.SafeBoxStrings;
import com.bratavio.platform.safebox.ui.SafeBoxNavigation;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.deviceintegrity.DeviceIntegrity;
import com.bratavio.sdk.deviceintegrity.IntegrityCallback;
import com.bratavio.sdk.wifiscan.ResultCallback;
import com.bratavio.sdk.wifiscan.WifiScanResult;
import com.bratavio.sdk.wifiscan.WifiScanner;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SafeBoxController {

	/**
	 * Last foreground package handled, used to ignore repeat reports of the same app; it starts as
	 * null and clearForegroundApp resets it to "", so the next report of any package is handled
	 * again.
	 */
	private static String foregroundPackage;

	public static boolean isSafeBoxEnabled() {

		return SafeBoxPreferences.isSafeBoxEnabled();
	}

	public static void setSafeBoxEnabled(boolean safeBoxEnabled) {

		// The preference is written before any other step, so the analytics label and dashboard
		// card built afterwards reflect the new state.
		SafeBoxPreferences.setSafeBoxEnabled(safeBoxEnabled);
		String label = "";
		if(safeBoxEnabled){
			if(LogHelper.enabled)
				LogHelper.logMessage("SAFE_BOX", 1, "SafeBoxController: enable service");
			label = ResourceHelper.getStringResource(SafeBoxStrings.analytics_safe_box_enabled);
			ApplicationManager.getInstance().setVolume(45);
		}else{
			if(LogHelper.enabled)
				LogHelper.logMessage("SAFE_BOX", 1, "SafeBoxController: disable service");
			label = ResourceHelper.getStringResource(SafeBoxStrings.analytics_safe_box_disabled);
			ApplicationManager.getInstance().setLevel(45);
		}
		AnalyticsTracker.getInstance().sendEvent(
				"Safe Box",
				"Setting Changed",
				label, null);
		// Rebuilds the dashboard card after every toggle, whether the state was switched on or
		// off.
		refreshDashboard();
	}

	private static void refreshDashboard() {
        PrivacyTypes safeboxInterface = (PrivacyTypes) SafeBoxCards.createSafeBoxCard();
        // Post the Safe Box tile to the dashboard
        ApplicationManager.getInstance().postEvent(39,
                        safeboxInterface,
                        98);
	}

	public static String[] getRequiredPermissions() {
		// Single-entry array; hasUsageStatsPermission passes it on unchanged, so adding a
		// permission here also makes that check require it.
		return new String[]{android.Manifest.permission.PACKAGE_USAGE_STATS};
	}

	public static boolean hasUsageStatsPermission(){

		return PermissionUtil.hasPermissions(getRequiredPermissions());
	}

	public static boolean isDeviceScanEnabled() {
		return SafeBoxPreferences.isSystemScanEnabled();
	}

	public static boolean isNetworkScanEnabled() {
		return SafeBoxPreferences.isDeviceScanEnabled();
	}

	public static boolean setDeviceScanEnabled(boolean deviceScanEnabled) {
		String label = "";
		// Persisted before scanDevice runs, because the scan thread reads the scan preferences
		// itself and would otherwise act on the old value.
		SafeBoxPreferences.setDeviceScanEnabled(deviceScanEnabled);

		if(deviceScanEnabled){
			if(LogHelper.enabled)
				LogHelper.logMessage("SAFE_BOX", 1, "SafeBoxController: scan device settings enabled");
			label = ResourceHelper.getStringResource(SafeBoxStrings.analytics_safe_box_scan_system_device_enabled);
			scanDevice(ApplicationManager.getAppContext());
		}else{
			if(LogHelper.enabled)
				LogHelper.logMessage("SAFE_BOX", 1, "SafeBoxController: scan device settings disabled");
			label = ResourceHelper.getStringResource(SafeBoxStrings.analytics_safe_box_scan_device_disabled);
		}

		AnalyticsTracker.getInstance().sendEvent(
				"Safe Box",
				"Setting Changed",
				label, null);
		// Echoes the argument; nothing here can fail or change the stored value.
		return deviceScanEnabled;
	}

	public static boolean isRootScanEnabled() {
		return SafeBoxPreferences.isNetworkScanEnabled();
	}

	public static boolean setNetworkScanEnabled(boolean networkScanEnabled) {

		String label = "";
		// Must be written before scanNetwork, which returns without scanning unless the
		// network-scan preference is already true.
		SafeBoxPreferences.setNetworkScanEnabled(networkScanEnabled);
		if(networkScanEnabled){
			if(LogHelper.enabled)
				LogHelper.logMessage("SAFE_BOX", 1, "SafeBoxController: scan network status settings enabled");
			label = ResourceHelper.getStringResource(SafeBoxStrings.analytics_safe_box_scan_network_enabled);
			scanNetwork(ApplicationManager.getAppContext());
		}else{
			if(LogHelper.enabled)
				LogHelper.logMessage("SAFE_BOX", 1, "SafeBoxController: scan network status settings disabled");
			label = ResourceHelper.getStringResource(SafeBoxStrings.analytics_safe_box_scan_network_disabled);
		}

		AnalyticsTracker.getInstance().sendEvent(
				"Safe Box",
				"Setting Changed",
				label, null);

		return networkScanEnabled;
	}

	public static void handleForegroundApp(final Context context, final String packageName) {
		// Null or blank names are dropped before any state changes, so foregroundPackage never
		// holds them.
		if(StringUtils.isBlank(packageName)){
			return;
		}

		if(LogHelper.enabled)
			LogHelper.logMessage("SAFE_BOX", 1, "SafeBoxController: handleForegroundApp():" + packageName);

		if(context.getPackageName().equals(packageName)){
			// Check to ignore SafePE application.
			return;
		}

		// Repeated reports of the package already in the foreground stop here, so the broadcast
		// and helper dialog fire once per change of app.
		if(packageName.equals(foregroundPackage)){
			//It is same package we don't need to handle again
			return;
		}

		// The change broadcast goes out before the field is updated, and for every new package,
		// not only for safe apps.
		LocalBroadcastManager.getInstance(ApplicationManager.getAppContext()).sendBroadcast(new Intent("com.bratavio.safepe.ACTION_FOREGROUND_APP_CHANGED"));

		foregroundPackage = packageName;
		if (isSafeApp(packageName)) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The helper dialog is delayed on a separate thread so the caller is not
						// blocked: 7000 ms when the package has an app access entry, otherwise
						// 3500 ms. An interrupt only shortens the wait; the dialog still opens.
						if (AppAccessCard.hasAppAccessPackage(packageName)) {
							Thread.sleep(7000);
						} else {
							Thread.sleep(3500);
						}
					} catch (InterruptedException ex) {
						//do nothing
					}
					SafeBoxNavigation.openHelperDialog(context, packageName);
				}
			});
			t.start();
		}


	}

	public static String getForegroundApp() {
		return foregroundPackage;
	}

	public static void clearForegroundApp(){
		foregroundPackage = "";
	}


	// ===========================================================================
	//									Safe Box Features
	// ===========================================================================

	public static Set<String> getSafeApps(){

		return SafeBoxPreferences.getSafeAppList();
	}

	/**
	 * Returns true only when the package was not already in the set; a duplicate adds nothing, and
	 * no save, event or analytics follows.
	 */
	public static boolean addSafeApp(String packageName){
		boolean app_added = false;

		Set<String> safePackages = SafeBoxPreferences.getSafeAppList();
		if(safePackages == null){
			// With no stored list yet, a fresh set is started so the first safe app can be saved.
			safePackages = new HashSet<>();
		}
		app_added = safePackages.add(packageName);
		if (app_added) {
			SafeBoxPreferences.setSafeAppList(safePackages);
			String label = getAppLabel(ApplicationManager.getAppContext(), packageName);
			// The UI event is posted only when a label can be resolved; getAppLabel returns null
			// for a package it cannot find, and that skips the event but not the save or
			// analytics.
			if(!StringUtils.isBlank(label)){
				AppInfo appInfo = new AppInfo(label,packageName);
				ApplicationManager.getInstance().postEvent(66, appInfo, 123);
			}

			AnalyticsTracker.getInstance().sendEvent(
					"Safe Box",
					"Functionality",
					ResourceHelper
							.getStringResource(SafeBoxStrings.analytics_safe_box_app_added) + packageName, null);
		}
		return app_added;
	}

	public static boolean removeSafeApp(String packageName){
		boolean app_removed = false;

		Set<String> safePackages = SafeBoxPreferences.getSafeAppList();
		if(safePackages == null){
			// With no stored list there is nothing to remove, so no event or analytics is sent.
			return false;
		}

		app_removed = safePackages.remove(packageName);
		if(app_removed) {
			SafeBoxPreferences.setSafeAppList(safePackages);

			// Posts the same event code as addSafeApp but with an empty label, since the removed
			// app's label is not looked up.
			AppInfo appInfo = new AppInfo("",packageName);
			ApplicationManager.getInstance().postEvent(66, appInfo, 123);

			AnalyticsTracker.getInstance().sendEvent(
					"Safe Box",
					"Functionality",
					ResourceHelper
							.getStringResource(SafeBoxStrings.analytics_safe_box_app_removed) + packageName, null);
		}
		return app_removed;
	}

	public static boolean isSafeApp(String packageName){
		Set<String> safePackages = SafeBoxPreferences.getSafeAppList();
		// A missing stored list counts as containing no packages.
		if(safePackages == null){
			return false;
		}
		return safePackages.contains(packageName);
	}


	// ===========================================================================
	//									Genuine Apps DB
	// ===========================================================================
	public static void loadGenuineAppList(Context context){
		if(LogHelper.enabled)
			LogHelper.logMessage("SAFE_BOX", 3, "SafeBoxController: initDB()");

		// Stays null if Gson parses nothing, which the null check after the try block handles.
		List<AppInfo> appList = null;
		InputStream is = null;
		try {
			AssetManager assets = context.getAssets();
			is = assets.open("safepe_list.json");

			InputStreamReader reader = new InputStreamReader(is);

			Type listType = new TypeToken<List<AppInfo>>() {}.getType();
			// Only IOException is caught below; a malformed JSON error from Gson is not caught
			// here and propagates to the caller.
			appList = new Gson().fromJson(reader, listType);

		}catch (IOException e) {
			if(LogHelper.enabled)
				LogHelper.logMessage("SAFE_BOX", 5, "SafeBoxController: initDB():  Failed to read SafePe_list.json");
			return;
		} finally {
			// The stream is closed on both the success and the IOException path; a failure to
			// close is ignored.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					//do nothing
				}
			}
		}

		if (appList == null) {
			if (LogHelper.enabled)
				LogHelper.logMessage("SAFE_BOX", 5, "SafeBoxController: initDB(): SafePe App List is empty");
			return;
		}

		if(LogHelper.enabled)
			LogHelper.logMessage("SAFE_BOX", 1, "SafeBoxController: initDB(): adding " + appList.size() + " genuine apps");

		// Hands the whole parsed list to the database; initSafeList later reads package names back
		// from it.
		GenuineAppsDb.addApps(appList);
	}

	public static void initSafeList(Context context){
		ArrayList<String> genuineApps = GenuineAppsDb.getPackageNames();
		// Without genuine apps in the database the method returns early and leaves the stored safe
		// list untouched.
		if (genuineApps == null || genuineApps.isEmpty()){
			return;
		}

		if(LogHelper.enabled)
			LogHelper.logMessage("SAFE_BOX", 1, "SafeBoxController: initSafeList() Genuine Apps=" + genuineApps.size());

		Set<String> newSafeList = new HashSet<>();

		PackageManager pm = context.getPackageManager();

		// Matches only activities that appear in the launcher, so genuine apps installed without a
		// launcher entry are not added.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		int flags = 0;
		try {
			List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, flags);

			String added_label = ResourceHelper
					.getStringResource(SafeBoxStrings.analytics_safe_box_app_added);

			for (ResolveInfo resInfo : resolveInfoList) {

				String packageName = null;
				// Takes the package from the activity or service info, whichever is present;
				// entries with neither are skipped.
				if (resInfo.activityInfo != null) {
					packageName = resInfo.activityInfo.packageName;
				}else if (resInfo.serviceInfo != null) {
					packageName = resInfo.serviceInfo.packageName;
				}else{
					continue;
				}

				// A genuine app is added only if it is installed. Example: genuine {a, b},
				// launcher apps {b, c} gives {b}.
				if (genuineApps.contains(packageName)) {
					newSafeList.add(packageName);

					AnalyticsTracker.getInstance().sendEvent(
							"Safe Box",
							"Functionality",
							added_label + packageName, null);
				}
			}
		}catch (Exception e){
			// A failed package query is logged but not rethrown, so the user's existing list is
			// still merged and saved below.
			if(LogHelper.enabled)
				LogHelper.logMessage("SAFE_BOX", 5, "SafeBoxController: initSafeList() Exception:" + e);
		}

		//Previously added safe apps by user
		Set<String> oldSafeList = SafeBoxPreferences.getSafeAppList();
		if ( (oldSafeList != null) && !oldSafeList.isEmpty()) {
			if(LogHelper.enabled)
				LogHelper.logMessage("SAFE_BOX", 1, "SafeBoxController: initSafeList() older safe Apps=" + oldSafeList.size());

			// Apps the user added earlier are kept even if they are not genuine. The set union
			// drops duplicates, so {b} plus old {b, d} gives {b, d}.
			newSafeList.addAll(oldSafeList);
		}

		if(LogHelper.enabled)
			LogHelper.logMessage("SAFE_BOX", 1, "SafeBoxController: initSafeList() safe Apps=" + newSafeList.size());

		SafeBoxPreferences.setSafeAppList(newSafeList);
		// Posts the safe-list event with no payload after the whole list is replaced.
		ApplicationManager.getInstance().postEvent(66, null, 123);

	}

	public static void initInBackground(final Context context) {

		// The database helper is opened on the calling thread before the worker starts, so the
		// table and list steps below can use it.
		SafeBoxDbHelper.open(context);

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				// The order matters: the table must exist before the JSON is loaded into it, and
				// initSafeList reads what loadGenuineAppList stored.
				GenuineAppsDb.createTable();

				// Load GenuineAppsList in background
				loadGenuineAppList(context);

				// Create Safe Apps list in background
				initSafeList(context);
			}
		});
		t.start();
	}

	public static void processAppInstall(Context context, String packageName) {
		if(LogHelper.enabled)
			LogHelper.logMessage("SAFE_BOX", 1, "SafeBoxController: processAppInstallEvent(): " + packageName);

		// A fresh device scan starts on its own thread on every install, and this method does not
		// wait for it.
		SafeBoxController.scanDevice(context);

		boolean isGenApp = GenuineAppsDb.isGenuine(packageName);
		if(isGenApp){
			// Only packages found in the genuine-apps database are added; addSafeApp returns false
			// for a package already in the list, and the toast is shown either way.
			SafeBoxController.addSafeApp(packageName);

			String label = getAppLabel(context,packageName);
			// A missing label is replaced with "" so the formatted status message has no null
			// argument.
			if(label == null){
				label = "";
			}
			String status = context.getString(SafeBoxStrings.sb_msg_added_to_safeList, label);
			ToastUtils.showStatus(status, Toast.LENGTH_LONG);
		}

	}

	public static void processAppUninstall(Context context, String packageName) {

		if(LogHelper.enabled)
			LogHelper.logMessage("SAFE_BOX", 1, "SafeBoxController: processAppUninstallEvent(): " + packageName);

		SafeBoxController.scanDevice(context);

		// Safe to call for any package; removeSafeApp does nothing when the package is not in the
		// list.
		SafeBoxController.removeSafeApp(packageName);
	}


	public static void scanDevice(final Context context) {

		// Each call starts a new thread, so overlapping calls can run scans at the same time.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				if(LogHelper.enabled)
					LogHelper.logMessage("SAFE_BOX", 1, "SafeBoxController: scanDevice(): run()");

				try {
					if(SafeBoxPreferences.isSystemScanEnabled()){
						boolean systemDirScanResult = !DeviceIntegrity.isSystemDirModified(context);
						// Analytics fire only when a stored pass turns into a fail. Example:
						// stored true, new false sends the event and stores false; on the next
						// scan with stored false and new false, nothing is sent.
						if(!systemDirScanResult && SafeBoxPreferences.isSystemScanResult()){
							AnalyticsTracker.getInstance().sendEvent(
									"Safe Box",
									"Functionality",
									ResourceHelper.getStringResource(SafeBoxStrings.analytics_sb_file_scan_fail),
									null);
						}
						SafeBoxPreferences.setSystemScanResult(systemDirScanResult);

						List<String> tamperedApps = DeviceIntegrity.listTamperedSystemApps(context);
						// The app check passes only when the list of tampered system apps is
						// empty.
						boolean systemAppsResult = tamperedApps.isEmpty();
						if(!systemAppsResult && SafeBoxPreferences.isAppScanResult()){
							AnalyticsTracker.getInstance().sendEvent(
									"Safe Box",
									"Functionality",
									ResourceHelper.getStringResource(SafeBoxStrings.analytics_sb_app_scan_fail),
									null);
						}
						SafeBoxPreferences.setAppScanResult(systemAppsResult);
					}

					if(SafeBoxPreferences.isDeviceScanEnabled()) {
						boolean hookScanResult = !DeviceIntegrity.isHookingPresent(context);
						if (!hookScanResult && SafeBoxPreferences.isApiHookScanResult()) {
							AnalyticsTracker.getInstance().sendEvent(
									"Safe Box",
									"Functionality",
									ResourceHelper.getStringResource(SafeBoxStrings.analytics_sb_hooking_found),
									null);
						}
						SafeBoxPreferences.setApiHookScanResult(hookScanResult);

						// The callback runs when the integrity check reports back and updates the
						// integrity result there rather than in this block.
						IntegrityCallback callback = new IntegrityCallback() {
							@Override
							public void onVerified(int resultCode) {
								if (LogHelper.enabled)
									LogHelper.logMessage("SAFE_BOX", 1, "SafeBoxController: onSafetyCheckComplete(): result=" + resultCode);

								// 3: integrity check passed, 4: integrity check failed
								switch (resultCode) {
									case 3:
										SafeBoxPreferences.setIntegrityScanResult(true);
										break;

									case 4:
										if (SafeBoxPreferences.isIntegrityScanResult()) {
											AnalyticsTracker.getInstance().sendEvent(
													"Safe Box",
													"Functionality",
													ResourceHelper.getStringResource(SafeBoxStrings.analytics_sb_integrity_fail),
													null);
										}
										SafeBoxPreferences.setIntegrityScanResult(false);
										break;

									default:
										break;
								}

								if (resultCode == 3
										|| resultCode == 4) {

									// Combines the stored results into two groups: device
									// (integrity and root) and system (app and file). Only a
									// disagreement between the two groups is reported below.
									boolean deviceScanResult = SafeBoxPreferences.isIntegrityScanResult()
											&& SafeBoxPreferences.isRootScanResult();

									boolean systemScanResult = SafeBoxPreferences.isAppScanResult()
											&& SafeBoxPreferences.isSystemScanResult();

									if (deviceScanResult != systemScanResult) {

										// Records which mismatch was reported last, with -1
										// meaning none yet, so each kind is reported once until
										// the other kind occurs. Example: -1 with device failing
										// sends the device event and stores 2; the same mismatch
										// again sends nothing; a later system failure sees 2,
										// sends its event and stores 1.
										int mis_reason = EncryptedPrefs.getInt(context,
												"PREF_SAFE_BOX",
												"KEY_SCAN_MISMATCH_REASON",
												Integer.valueOf(-1));

										// Because the groups differ, exactly one of them is false,
										// so at most one of these two branches runs per callback.
										if (!deviceScanResult && (mis_reason == -1 || mis_reason == 1)) {
											AnalyticsTracker.getInstance().sendEvent(
													"Safe Box",
													"Functionality",
													ResourceHelper.getStringResource(SafeBoxStrings.analytics_sb_result_mismatch_device),
													null);
											EncryptedPrefs.putInt(context,
													"PREF_SAFE_BOX",
													"KEY_SCAN_MISMATCH_REASON",
													Integer.valueOf(2));
										}

										if (!systemScanResult && (mis_reason == -1 || mis_reason == 2)) {
											AnalyticsTracker.getInstance().sendEvent(
													"Safe Box",
													"Functionality",
													ResourceHelper.getStringResource(SafeBoxStrings.analytics_sb_result_mismatch_system),
													null);
											EncryptedPrefs.putInt(context,
													"PREF_SAFE_BOX",
													"KEY_SCAN_MISMATCH_REASON",
													Integer.valueOf(1));
										}
									}
								}

							}

							@Override
							public void onConnectionSuspended() {
								if (LogHelper.enabled)
									LogHelper.logMessage("SAFE_BOX", 1, "SafeBoxController: connectionSuspended()");
							}

							@Override
							public void onConnectionFailed() {
								if (LogHelper.enabled)
									LogHelper.logMessage("SAFE_BOX", 1, "SafeBoxController: connectionFailed()");
							}
						};

						// Only starts the check; the callback above receives the result, and the
						// root check below runs without waiting for it.
						DeviceIntegrity.startSafetyNetCheck(context, callback);

						boolean rootScanResult = !DeviceIntegrity.isDeviceRooted();
						if (!rootScanResult && SafeBoxPreferences.isRootScanResult()) {
							AnalyticsTracker.getInstance().sendEvent(
									"Safe Box",
									"Functionality",
									ResourceHelper.getStringResource(SafeBoxStrings.analytics_sb_root_found),
									null);
						}
						SafeBoxPreferences.setRootScanResult(rootScanResult);
					}

					// Runs whether or not either scan group is enabled, but an exception earlier
					// in the try block skips it.
					scanNetwork(context);
				}catch (Exception e){
					if(LogHelper.enabled)
						LogHelper.logMessage("SAFE_BOX", 5, "SafeBoxController: scanDevice() Exception:" + e);
				}
			}
		});
		t.start();
	}

	public static void scanNetwork(final Context context) {
		// With the preference off, no scan starts, but the foreground package is still cleared
		// below.
		if(SafeBoxPreferences.isNetworkScanEnabled()){
			if(LogHelper.enabled)
				LogHelper.logMessage("SAFE_BOX", 1, "SafeBoxController: scanNetwork(): run()");

			WifiScanner.start(context, new ResultCallback() {
				@Override
				public void onResult(WifiScanResult result) {
					// A null result leaves the stored network result as it was.
					if (result == null) {
						return;
					}

					boolean nwScanResult = result.isSafe();
					if(LogHelper.enabled)
						LogHelper.logMessage("SAFE_BOX", 1, "SafeBoxController: onWiFiScanCompleted(): isSafe=" + nwScanResult);
					// Like the device checks, the failure event is sent only when a stored pass
					// turns into a fail.
					if(!nwScanResult && SafeBoxPreferences.isNetworkScanResult()){
						AnalyticsTracker.getInstance().sendEvent(
								"Safe Box",
								"Functionality",
								ResourceHelper.getStringResource(SafeBoxStrings.analytics_sb_nw_scan_fail),
								null);
					}
					SafeBoxPreferences.setNetworkScanResult(nwScanResult);
				}
			});
		}
		// Clearing the remembered foreground package means the next handleForegroundApp call is
		// handled even for the same app.
		clearForegroundApp();
	}

	public static String getAppLabel(Context context, String packageName){
		String label = null;

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Restricting the intent to this package makes the query return only that app's launcher
		// activities.
		intent.setPackage(packageName);

		try {
			PackageManager pm = context.getPackageManager();

			List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);

			// Prefers the label of the first launcher activity; apps without one fall back to the
			// application label from the package manager.
			if (resolveInfoList != null && !resolveInfoList.isEmpty() && resolveInfoList.get(0).activityInfo != null) {
				ResolveInfo info = resolveInfoList.get(0);
				label = info.activityInfo.loadLabel(pm).toString();
			} else {
				ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				label = ai.loadLabel(pm).toString();
			}
		}catch (Exception e){
			//Do nothing
		}
		return label;
	}
}
