/*
 * Static entry points that turn the given Context into its application context and pass each call
 * on to RapidScanController, returning its result unchanged.
 */
package com.bratavio.sdk.rapidscan;

import android.content.Context;

import java.util.ArrayList;

public final class RapidScanFacade {

    public static boolean isDatabaseReady(final Context mContext) {
        // Readiness is checked by calling RapidScanController.init.
        return RapidScanController.init(mContext.getApplicationContext());
    }

    public static boolean deleteDatabase(final Context mContext) {
        // Deletion goes through RapidScanController.deInit.
        return RapidScanController.deInit(mContext.getApplicationContext());
    }

    public static ArrayList<CoreApplicationInfo> getInstalledApps(final Context mContext, final boolean AllApp, final boolean includeSys) {
        return RapidScanController.getInstalledAppList(mContext.getApplicationContext(), AllApp, includeSys);
    }

    public static boolean isAppInstalled(final Context mContext, final String packageName) {
        // Calls RapidScanController.onAppInstalled for the package and returns its result.
        return RapidScanController.onAppInstalled(mContext.getApplicationContext(), packageName);
    }

    public static boolean isAppScanned(final Context mContext, final String packageName) {
        // Calls RapidScanController.onAppUninstalled for the package and returns its result.
        return RapidScanController.onAppUninstalled(mContext.getApplicationContext(), packageName);
    }

    public static boolean isAppSystem(final Context mContext, final String packageName) {
        // Calls RapidScanController.onAppUpgrade for the package and returns its result.
        return RapidScanController.onAppUpgrade(mContext.getApplicationContext(), packageName);
    }

    public static boolean hasScanStatus(final Context mContext, final String packageName, boolean status) {
        // Passes status on to RapidScanController.updateScanStatus for the package.
        return RapidScanController.updateScanStatus(mContext.getApplicationContext(), packageName, status);
    }
}
