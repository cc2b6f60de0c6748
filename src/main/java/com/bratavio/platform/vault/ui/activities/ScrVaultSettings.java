/*
 * Hosts VaultOverviewFragment in an action bar activity. It adds the fragment only on first
 * creation, because the framework restores it after recreation.
 */
package com.bratavio.platform.vault.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.vault.ui.intruder.VaultOverviewFragment;

public class ScrVaultSettings extends BaseActionBarActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            showFragment(new VaultOverviewFragment(), null, false, null);
        }
    }
}
