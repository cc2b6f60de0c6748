/*
 * Hosts the battery power-save settings screen by showing PowerSaveSettingsFragment when the
 * activity is first created.
 */
package com.bratavio.platform.battery.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.battery.ui.batterysaving.PowerSaveSettingsFragment;

/**
 * Activity Class for Battery Settings
 */
public class ScrBatterySettings extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, so the fragment restored by the framework is not joined by a
        // second copy.
        if (savedInstanceState == null)
            showFragment(new PowerSaveSettingsFragment(), null, false, null);
    }

}
