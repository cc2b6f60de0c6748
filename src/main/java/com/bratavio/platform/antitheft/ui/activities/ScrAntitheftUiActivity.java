/*
 * Hosts the antitheft settings screen by showing a settings fragment through the base activity's
 * showFragment.
 */
package com.bratavio.platform.antitheft.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.antitheft.ui.addcontact.AtSettingsFragment;

public class ScrAntitheftUiActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Inherited behavior
        super.onCreate(savedInstanceState);

        // Creates fragment if the activity is not reconstructed.
        if(savedInstanceState == null) {
            // Skipped on recreation because the system restores the fragment added earlier, and
            // adding another would stack a duplicate.
            AtSettingsFragment settingsFragment = new AtSettingsFragment();
            showFragment(settingsFragment,null,false,null);
        }

    }

}
