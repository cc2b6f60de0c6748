package com.bratavio.platform.scan.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.scan.ui.vulnerability.ScanSettingsFragment;

/**
 * The anti-virus settings screen. Without a fragment named in the intent it shows the scan
 * settings.
 */
public class ScrScanSettings extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && getIntent().getStringExtra("EXTRA_FRAGMENT_NAME") == null) {
            showFragment(new ScanSettingsFragment(), null, false, null);
        }
    }
}
