/*
 * Runs license start-up work on a background thread when the service is started with an Intent
 * holding an int "regType" extra. The worker checks edition flags and starts the application
 * manager. It then runs runPostUpgradeSetup, which records that the file copy is done, saves the
 * current version code and, for premium settings, schedules the expiry alarm. Finally it stops the
 * service. runPostUpgradeSetup is public and static, so other code can call it without starting
 * the service.
 */
package com.bratavio.platform.license.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.license.backend.PurchaseVerifier;
import com.bratavio.platform.utils.AppPackageUtil;
import com.bratavio.platform.utils.PreferenceFileUtil;

public class LicenseInitializeService extends Service {

    /**
     * Marks the file copy as done, saves the current version code and
     * schedules the expiry alarm when the settings report an upgrade.
     */
    public static void runPostUpgradeSetup() {

        if (LogHelper.enabled) {
            LogHelper.logMessage("ACTIVATION", 1, "---------> upgrading? : " + AppPackageUtil.isVersionUpgraded());
        }

        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_FILES_COPY_DONE", true);
        PreferenceFileUtil.putInt("PREF_SAVED_VERSION_CODE", AppPackageUtil.getVersionCode());

        // The alarm depends only on the premium flag; the upgrade state is only written to the log
        // above.
        if (ApplicationManager.getInstance().getDeviceSettings().isPremium()) {
            PurchaseVerifier.getInstance().scheduleExpiryAlarm();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; clients can only start this service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing extra reads as -1 and skips the work; any other value starts it, and
                // the value itself is not passed on.
                if (extras.getInt("regType", -1) != -1) {
                    // Runs on a new thread so the start-up calls stay off the main thread that
                    // delivers onStartCommand.
                    new Thread(new InitTask()).start();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private class InitTask implements Runnable {

        @Override
        public void run() {

            if (LogHelper.enabled) {
                LogHelper.logMessage("LICENSE_MANAGER", 1, "Initializing services...");
            }

            EditionFlags.isAdvance();

            ApplicationManager.getInstance().onStart();

            runPostUpgradeSetup();

            if (LogHelper.enabled) {
                LogHelper.logMessage("ACTIVATION", 1,
                    "LicenseInitializeService : Os updated : " + EditionFlags.isStandardEdition());
            }

            // Stops the service once this run completes.
            stopSelf();
        }

    }
}
