/*
 * Hosts the tracker settings screen, an activity whose only content is a TrackerSettingsFragment.
 */
package com.bratavio.platform.networkmonitor.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.networkmonitor.ui.appwise.TrackerSettingsFragment;

public class ScrDUSettings extends BaseActionBarActivity
{

    public ScrDUSettings()
    {
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The fragment is added only on a fresh start. A non-null bundle means the activity is
        // being recreated from saved state.
        if(bundle == null)
            showFragment(new TrackerSettingsFragment(), null, false, null);
    }
}
