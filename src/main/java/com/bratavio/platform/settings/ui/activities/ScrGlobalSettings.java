/*
 * A settings host that marks its intent so no card is shown, then adds a GlobalSettingsFragment on
 * first creation.
 */
package com.bratavio.platform.settings.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.settings.ui.forgotpin.GlobalSettingsFragment;

public class ScrGlobalSettings extends BaseActionBarActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The extra is set before super.onCreate, so it is already on the intent while the base
        // class's onCreate runs.
        getIntent().putExtra("EXTRA_DONT_SHOW_CARD", true);

        super.onCreate(savedInstanceState);

        // When the activity is recreated from saved state, no fresh fragment is added.
        if (savedInstanceState == null)
        {
            //show fragment
            Bundle bundle = getIntent().getBundleExtra("EXTRA_FRAGMENT_ARGS");

            GlobalSettingsFragment globalSettings = new GlobalSettingsFragment();
            if (bundle != null)
            {
                globalSettings.setArguments(bundle);
            }

            showFragment(globalSettings, null, false, null);
        }

    }
}
