/*
 * Activity that hosts StorageSettingsFragment as its only content.
 */
package com.bratavio.platform.storage.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.storage.ui.settings.StorageSettingsFragment;

public class ScrStorageSummary extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            StorageSettingsFragment frgStorageSummarySetting = new StorageSettingsFragment();
            showFragment(frgStorageSummarySetting, null, false, null);
        }
    }
}
