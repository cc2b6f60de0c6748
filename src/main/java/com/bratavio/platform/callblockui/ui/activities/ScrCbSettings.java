/*
 * Settings screen that shows a new CallBlockSettingsFragment when the activity is first created.
 */
package com.bratavio.platform.callblockui.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.callblockui.ui.trai.CallBlockSettingsFragment;

public class ScrCbSettings extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped on recreation so the restored fragment is not added a second time.
        if (savedInstanceState == null) {
            final Fragment fragment = new CallBlockSettingsFragment();
            showFragment(fragment, null, false, null);
        }
    }
}
