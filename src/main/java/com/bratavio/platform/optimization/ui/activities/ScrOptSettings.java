/*
 * Hosts OptimizationSettingsFragment in the base action-bar activity. The fragment is added only
 * on first creation, because a recreated activity restores its previous fragment from the saved
 * state.
 */
package com.bratavio.platform.optimization.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.optimization.ui.optimizenow.OptimizationSettingsFragment;

public class ScrOptSettings extends BaseActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            showFragment(new OptimizationSettingsFragment(), null, false, null);
        }
    }
}
