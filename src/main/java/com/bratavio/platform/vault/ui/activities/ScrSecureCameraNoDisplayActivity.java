/*
 * Handles a tap on the secure camera launcher shortcut without showing a screen of its own. It
 * records an analytics event, then routes on the licence state from ApplicationManager. A licensed
 * user with the SettingsUtil setting on goes straight to the vault. With the setting off, the
 * settings screen is started for a result, and onActivityResult opens the vault only on RESULT_OK.
 * An unlicensed device, or one with no DeviceSettings, gets the app's launcher screen.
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
import com.bratavio.platform.activities.BaseFragmentActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.vault.PrivacyTypes;
import com.bratavio.platform.vault.ui.VaultUiHelper;

/**
 * Launcher-shortcut entry point for the secure camera, with no screen of its own. Licensed users
 * reach the vault once the SettingsUtil setting is on; everyone else gets the app's launcher
 * screen.
 */
public class ScrSecureCameraNoDisplayActivity extends BaseFragmentActivity {
    // Request codes
    private static final int REQUEST_CODE_ACCESSIBILITY_SETTINGS = 201;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LogHelper.enabled) {
            LogHelper.logMessage("VAULT", Log.DEBUG,
                    "ScrSecureCameraNoDisplayActivity : onCreate()");
        }

        // To send analytics details when the launcher shortcut is clicked
        AnalyticsTracker.getInstance().sendEvent(
                                                 "Vault",
                                                 "Functionality",
                                                 ResourceHelper.getStringResource(PrivacyTypes.StringIds.analytics_secure_camera_shortcut_clicked),
                                                 null);
        DeviceSettings deviceSettings = ApplicationManager.getInstance().getDeviceSettings();
        // A null DeviceSettings is treated like an unlicensed device and falls through to the
        // launcher screen.
        if (deviceSettings != null && deviceSettings.isLicensed()) {
            if (SettingsUtil.isSettingEnabled()) {
                // Setting already enabled, open the vault directly
                openVault();
            } else {
                // Setting disabled, ask the user to enable it
                Intent settingsIntent = SettingsUtil.buildSettingsIntent(this);
                if (settingsIntent != null) {
                    // The answer arrives in onActivityResult under this request code, so this
                    // activity is deliberately not finished here and waits behind the settings
                    // screen.
                    startActivityForResult(settingsIntent, REQUEST_CODE_ACCESSIBILITY_SETTINGS);
                }
            }
        } else {
            // Not licensed, launch the dashboard instead
            launchDashboard();
            // Only this branch finishes in onCreate; in the licensed branches finishing is left to
            // openVault or to onActivityResult.
            finish();
        }
    }

    private void openVault() {
        // Open the vault in secure camera mode
        final Intent launchIntent = VaultUiHelper.createVaultSettingsIntent(true);
        // A null intent from VaultUiHelper starts nothing and skips the finish() below.
        if (launchIntent != null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("VAULT", 1,
                        "ScrSecureCameraNoDisplayActivity : onCreate() : launch intent is non-null");
            }
            launchIntent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK together with CLEAR_TASK clears any existing task of the vault activity, so
            // the user lands on a fresh vault screen rather than one left in an older task.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The multiple-task flag is added only on API levels below Honeycomb.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            }
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launchIntent);
            finish();
        }
    }

    /**
     * Static so it can be called without an instance. It starts the package's launcher activity
     * through the application context, which is not an activity and so needs NEW_TASK. A null
     * launch intent starts nothing, and any exception is swallowed and logged only when logging is
     * enabled.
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

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the settings request code is handled; any other code is ignored.
        switch (requestCode) {
        case REQUEST_CODE_ACCESSIBILITY_SETTINGS:
            // Any other result, including RESULT_CANCELED from pressing Back, finishes without
            // opening the vault.
            if (Activity.RESULT_OK == resultCode) {
                openVault();
            } else {
                // Setting was not enabled, quit
                finish();
            }
            break;

        default:
            break;
        }
    }
}
