package com.bratavio.platform.license.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

/**
 * Launcher screen opened after the initialization. A device without a valid license goes to the
 * registration screens; a protected device goes on through ScrPreDashboard, which applies the
 * pirated, SD-card and expiry checks before the dashboard. The launch extras are passed on.
 */
public class ScrLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceSettings deviceSettings = ApplicationManager.getInstance().getDeviceSettings();
        Intent intent;
        if (deviceSettings != null && deviceSettings.isProtected()) {
            intent = new Intent(this, ScrPreDashboard.class);
        } else {
            intent = new Intent(this, ScrRegistrationHome.class);
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("DASHBOARD_UI", Log.DEBUG, "ScrLauncher: opening " + intent.getComponent());
        }
        startActivity(intent);
        finish();
    }
}
