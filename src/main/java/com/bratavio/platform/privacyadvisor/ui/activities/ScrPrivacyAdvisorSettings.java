/*
 * Shows the privacy advisor fragment as a standalone screen. It adds the fragment only on first
 * creation, and relies on saved state to restore it afterwards.
 */
package com.bratavio.platform.privacyadvisor.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.privacyadvisor.ui.appdetails.PrivacyAdvisorFragment;

public class ScrPrivacyAdvisorSettings extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the earlier fragment, so adding it again
        // would stack a duplicate.
        if(savedInstanceState == null){
            showFragment(new PrivacyAdvisorFragment(),
                    null,
                    false,
                    null);
        }
    }
}
