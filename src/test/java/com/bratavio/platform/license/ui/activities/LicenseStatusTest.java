package com.bratavio.platform.license.ui.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.activities.ScrInitialization;
import com.bratavio.platform.license.ui.registration.AboutProductFragment;
import com.bratavio.platform.licensehelper.LicenseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Where the licence status is shown: the dashboard and the about-product screen, both behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class LicenseStatusTest {

    @Before
    public void firstStart() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(ScrInitialization.class).setup();
        ShadowLooper.idleMainLooper();
    }

    /** Unregistered, the dashboard and the about-product screen (opened as settings opens it) close themselves. */
    @Test
    public void unregisteredAppClosesDashboardAndAboutScreen() {
        Activity dashboard = Robolectric.buildActivity(ScrDashboard.class).setup().get();
        assertTrue(dashboard.isFinishing());

        FragmentActivity about = Robolectric.buildActivity(BaseActionBarActivity.class,
                LicenseHelper.createHelpIntent(RuntimeEnvironment.getApplication())).setup().get();
        ShadowLooper.idleMainLooper();
        boolean shown = false;
        for (android.support.v4.app.Fragment f : about.getSupportFragmentManager().getFragments()) {
            shown |= f instanceof AboutProductFragment;
        }
        assertTrue(shown);
        assertTrue(about.isFinishing());
    }
}
