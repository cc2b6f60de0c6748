/*
 * Handles a tap on the vault launcher shortcut without a screen of its own. It sends an analytics
 * event, then starts the vault as a fresh task on a licensed device, or the app's launcher screen
 * otherwise. Unlike the secure camera shortcut, it has no settings check and no result handling,
 * so all of its work happens in onCreate.
 */
package com.bratavio.platform.vault.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.vault.PrivacyTypes;
import com.bratavio.platform.vault.ui.VaultUiHelper;

/**
 * Activity without a display, started from the vault shortcut, that opens the vault
 */

public class ScrVaultNoDisplayActivity extends Activity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LogHelper.enabled) {
            LogHelper.logMessage("VAULT", Log.DEBUG,
                    "ScrVaultNoDisplayActivity : onCreate()");
        }

        // To send analytics details when the launcher shortcut is clicked
        AnalyticsTracker.getInstance().sendEvent(
                                                 "Vault",
                                                 "Functionality",
                                                 ResourceHelper.getStringResource(PrivacyTypes.StringIds.analytics_vault_shortcut_clicked),
                                                 null);
        // finish() only marks the activity to close once onCreate returns, so the code below still
        // runs. The activity therefore closes whichever branch is taken, even when no intent gets
        // started.
        finish();
        DeviceSettings deviceSettings = ApplicationManager.getInstance().getDeviceSettings();
        // Null settings count as unlicensed and lead to the launcher screen.
        if (deviceSettings != null && deviceSettings.isLicensed()) {
            final Intent launchIntent = VaultUiHelper.getLaunchIntent(true);
            // A null launch intent starts nothing; the activity still closes because finish() was
            // already called.
            if (launchIntent != null) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("VAULT", 1,
                            "ScrVaultNoDisplayActivity : onCreate() : launch intent is non-null");
                }
                launchIntent.setAction(Intent.ACTION_VIEW);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                // Combined with NEW_TASK, this clears any existing task of the vault activity
                // before the vault is shown.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(launchIntent);
            }
        } else {
            launchDashboard();
        }
    }

    /**
     * Uses the application context, hence NEW_TASK. A null launch intent starts nothing, and
     * exceptions are caught and logged only when logging is on.
     */
    public static void launchDashboard() {
        try {
            Intent intent = ApplicationManager.getAppContext().getPackageManager().getLaunchIntentForPackage(
                                                                                                          ApplicationManager.getAppContext()
                                                                                                                            .getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ApplicationManager.getAppContext().startActivity(intent);
            }
        } catch (final Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("VAULT", Log.WARN, "Error launching dashboard", e);
            }
        }
    }
}
