/*
 * A password-entry screen: it logs an analytics event, hosts an EnterPasswordFragment and reports
 * a cancelled result when the user backs out.
 */
package com.bratavio.platform.settings.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bratavio.platform.activities.FragmentHelper;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.settings.R;
import com.bratavio.platform.settings.ui.password.EnterPasswordFragment;
import com.bratavio.platform.utils.ResourceHelper;

public class ScrEnterPasswordHome extends FragmentActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AnalyticsTracker.getInstance().sendEvent(
                "General Settings",
                "Functionality",
                ResourceHelper.getStringResource(R.string.gs_analytics_enter_pwd_home), null);

        EnterPasswordFragment fragment = new EnterPasswordFragment();
        Intent intent = getIntent();
        // The launching intent's extras are passed on as the fragment's arguments, but only when
        // present. Otherwise the fragment is created with no arguments.
        if (intent != null)
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                fragment.setArguments(bundle);
            }
        }
        FragmentHelper.showFragment(ScrEnterPasswordHome.this, fragment, null);
    }

    @Override
    public void onBackPressed()
    {
        // After the default back handling, the cancelled result and finish are applied here.
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
