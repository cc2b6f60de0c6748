/*
 * Handles package-added and package-replaced broadcasts on the calling thread. Every added package
 * is queued for a real-time scan. Only a fresh install, not the added half of an update, triggers
 * the install notice and the cloud notification. A replacement only makes the RapidScanFacade
 * call, and only when notifyUser is on.
 */
package com.bratavio.sdk.antivirus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.rapidscan.RapidScanFacade;

public class PackageInstallReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            final String packageName = intent.getData().getEncodedSchemeSpecificPart();
            if(LogHelper.enabled) {
                LogHelper.logMessage("AntivirusSDK", 1, "AntivirusApplicationInstallReceiver : App installed: "+ packageName);
            }
            // Runs for every added package, including one added as part of an update, before the
            // replacing check below.
            RealTimeScanner.getInstance().scanPackage(packageName);

            // EXTRA_REPLACING is true when the package was only updated, so the install
            // notifications below are made only for a new install.
            if(!intent.getBooleanExtra(Intent.EXTRA_REPLACING,false)) {
                if(AntivirusManager.getInstance().isNotifyUser()) {
                    RapidScanFacade.isAppInstalled(context, packageName);
                }
                String appVersion = ApplicationUtils.getAppVersionName(context, packageName);
                // Sends the version name read from the installed package together with the fixed
                // source value 2.
                CloudScanner.getInstance().notifyInstalledApp(packageName, appVersion, 2);
            }
        }
        else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            final String packageName = intent.getData().getEncodedSchemeSpecificPart();
            if(LogHelper.enabled) {
                LogHelper.logMessage("AntivirusSDK", 1, "AntivirusApplicationInstallReceiver : App Replaced: "+ packageName);
            }
            if(AntivirusManager.getInstance().isNotifyUser()) {
                RapidScanFacade.isAppSystem(context,packageName);
            }
        }
    }
}
