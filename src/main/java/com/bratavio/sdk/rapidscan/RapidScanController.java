/*
 * Keeps a database table of installed apps in step with package install, uninstall and upgrade
 * events. It lists apps either from that table or straight from PackageManager. Install, upgrade
 * and status calls build a CoreApplicationInfo from PackageManager through getAppInfo and hand it
 * to RapidScanDbController, whose numeric results are turned into booleans. init creates the
 * database through RapidScanDatabase, and the controller calls then use it.
 */
package com.bratavio.sdk.rapidscan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides RapidScan controller activities implementation to add/remove
 * application to/from database
 * <p/>
 */
final class RapidScanController {

    public static boolean init(final Context context) {
        if (LogHelper.enabled)
            LogHelper.logMessage("RAPID_SCAN_SDK", 1,
                    "RapidScanController: init()");

        // Returns false only when createDatabase returns null.
        if (RapidScanDatabase.createDatabase(context) == null)
            return false;
        else return true;

    }

    public static boolean deInit(final Context context) {
        if (LogHelper.enabled)
            LogHelper.logMessage("RAPID_SCAN_SDK", 1,
                    "RapidScanController: deInit()");

        return RapidScanDatabase.deleteDatabase(context);
    }

    public static ArrayList<CoreApplicationInfo> getInstalledAppList(
            final Context context, final boolean isOptimizeScan,
            final boolean showSystemApp) {
        if (LogHelper.enabled)
            LogHelper.logMessage("RAPID_SCAN_SDK", 1,
                    "RapidScanController: getInstalledAppList() : isOptimizeScan: " + isOptimizeScan);

        final ArrayList<CoreApplicationInfo> appList = new ArrayList<>();

        // The optimized path reads the stored table instead of asking PackageManager; a null
        // cursor from a failed query yields an empty list.
        if (isOptimizeScan) {
            Cursor cursor = RapidScanDbController
                    .queryAppList(showSystemApp);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    appList.add(RapidScanDbController.fromCursor(cursor));
                }
                cursor.close();
            }

        } else {
            final PackageManager packageManager = context.getPackageManager();
            final List<ApplicationInfo> appInfoList = packageManager
                    .getInstalledApplications(0);
            for (ApplicationInfo app : appInfoList) {
                // System apps are skipped unless showSystemApp is set; when it is set, every
                // installed app is added.
                if (((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                        && !showSystemApp)
                    continue;

                appList.add(getAppInfo(context, app.packageName));
            }
            // Drops this app's own entry, using CoreApplicationInfo equality against an instance
            // built from only the package name; remove takes out at most the first match.
            appList.remove(new CoreApplicationInfo(context.getPackageName()));
        }

        return appList;
    }

    public static boolean onAppInstalled(final Context context,
                                         final String packageName) {
        if (LogHelper.enabled)
            LogHelper.logMessage("RAPID_SCAN_SDK", 1,
                    "RapidScanController: onAppInstalled() : Package name: " + packageName);

        final CoreApplicationInfo app = getAppInfo(context, packageName);

        if (app != null) {
            // insert returns -1 on failure, so any non-negative row id counts as success.
            if (RapidScanDbController.insert(app) < 0)
                return false;
            else
                return true;

        }
        return false;
    }

    public static boolean onAppUninstalled(final Context context,
                                           final String packageName) {
        if (LogHelper.enabled)
            LogHelper.logMessage("RAPID_SCAN_SDK", 1,
                    "RapidScanController: onAppUninstalled() : Package name: " + packageName);

        final long appId = RapidScanDbController
                .delete(packageName);
        // delete yields the number of rows removed, or -1 on error; zero means the package had no
        // row, and that is also reported as false.
        if (appId <= 0)
            return false;
        else
            return true;
    }

    public static boolean onAppUpgrade(final Context context,
                                       final String packageName) {
        if (LogHelper.enabled)
            LogHelper.logMessage("RAPID_SCAN_SDK", 1,
                    "RapidScanController: onAppUpgrade()");

        final CoreApplicationInfo appInfo = getAppInfo(context, packageName);
        // A package that PackageManager no longer knows returns false without touching the table;
        // otherwise save updates the existing row or inserts one.
        if (appInfo == null)
            return false;
        else
            return RapidScanDbController.save(appInfo);
    }

    public static boolean updateScanStatus(final Context context,
                                           final String packageName, final boolean status) {
        if (LogHelper.enabled)
            LogHelper.logMessage("RAPID_SCAN_SDK", 1,
                    "RapidScanController: updateScanStatus()");

        final CoreApplicationInfo appInfo = getAppInfo(context, packageName);

        if (appInfo == null) {
            return false;
        } else {
            // The row is rebuilt from fresh package data, so version, install time and system flag
            // are refreshed along with the scan flag.
            appInfo.setScanned(status);
            return RapidScanDbController.save(appInfo);
        }
    }

    /**
     * Returns object for CoreApplicationInfo using PackageInfo
     *
     * @param packageName : Package name of the application
     * @return Object for CoreApplicationInfo, or null if the package is not found
     */
    private static CoreApplicationInfo getAppInfo(final Context context,
                                                  final String packageName) {
        // Starts with only the package name, then fills in install time, version code and system
        // flag; a NameNotFoundException discards the partial object and returns null.
        CoreApplicationInfo appInfo = new CoreApplicationInfo(packageName);

        final PackageManager manager = context.getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
            appInfo.setInstallationTime(packageInfo.firstInstallTime);
            appInfo.setVersionCode(packageInfo.versionCode);
            final ApplicationInfo a = manager.getApplicationInfo(packageName, 0);
            appInfo.setSystemApp((a.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (LogHelper.enabled)
                LogHelper.logWithStackTrace(
                        "RAPID_SCAN_SDK",
                        Log.WARN,
                        "RapidScanController: getApplicationInfo(): Exception for package name: " + packageName,
                        e, true);

            appInfo = null;
        }

        return appInfo;
    }

}
