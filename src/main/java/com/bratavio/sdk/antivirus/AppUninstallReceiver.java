/*
 * Reacts to an app-removal broadcast. On a separate background-priority thread it marks the
 * package's stored threats resolved, drops its exclusion-list entry, tells the cloud scanner, and
 * finally makes the RapidScanFacade call when notifyUser is on.
 */
package com.bratavio.sdk.antivirus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.rapidscan.RapidScanFacade;

/**
 * Handles an application being uninstalled: marks its detected threats as resolved
 * and removes it from the exclusion list.
 */
public class AppUninstallReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // onReceive runs on the main thread, so the database and cloud work is moved to
                // this low-priority thread and the receiver returns at once.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // The intent's data is the package URI; its scheme-specific part is the bare
                // package name.
                String packageName = intent.getData().getEncodedSchemeSpecificPart();
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AntivirusSDK", 1, "AntivirusReceiver:App uninstalled: " + packageName);
                }
                ThreatsDb.getInstance().updateResolutionAsResolved(packageName);

                ExclusionListDb.removeExcludedEntry(0, packageName);

                CloudScanner.getInstance().notifyUninstalledApp(packageName);
                if(AntivirusManager.getInstance().isNotifyUser()){
                    RapidScanFacade.isAppScanned(context, packageName);
                }
            }
        }, "AntivirusReceiverThread");
        t.start();
    }
}
