package com.bratavio.platform.license.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.bratavio.platform.activities.ScrInitialization;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.ui.views.PageIndicator;
import com.bratavio.platform.settings.backend.GeneralSettings;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The first-start walkthrough shown after activation. */
@RunWith(RobolectricTestRunner.class)
public class WalkThroughTest {

    @Before
    public void firstStart() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(ScrInitialization.class).setup();
        ShadowLooper.idleMainLooper();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @Test
    public void getStartedStoresStatisticsChoiceAndOpensLauncher() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrWalkThrough.class).putExtra("id", 1);
        Activity walk = Robolectric.buildActivity(ScrWalkThrough.class, intent).setup().get();
        CheckBox statistics = (CheckBox) walk.findViewById(LicenseResources.IdResources.cb_statistics);
        assertEquals(View.VISIBLE, statistics.getVisibility());
        boolean choice = !statistics.isChecked();
        statistics.setChecked(choice);

        walk.findViewById(LicenseResources.IdResources.btnGetStarted).performClick();
        assertEquals(choice, GeneralSettings.isApplicationStatisticsEnabled());
        assertEquals(ScrLauncher.class.getName(),
                shadowOf(walk).getNextStartedActivity().getComponent().getClassName());
        assertTrue(walk.isFinishing());
    }

    @Test
    public void nextMovesThroughThePagesToTheLast() {
        Activity walk = Robolectric.buildActivity(ScrWalkThrough.class).setup().get();
        PageIndicator pages = (PageIndicator) walk.findViewById(LicenseResources.IdResources.pageIndicator);
        View next = walk.findViewById(LicenseResources.IdResources.btnNext);
        // the second page shows its alternate image first, which the indicator counts as a page
        for (int page = 1; page <= 3; page++) {
            next.performClick();
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals(page, pages.getCurrentPage());
        }
        next.performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, walk.findViewById(LicenseResources.IdResources.ll_fourth_frame).getVisibility());
        assertEquals(View.INVISIBLE, next.getVisibility());
    }

    @Test
    public void withoutLaunchSourceSkipHidesStatisticsAndOpensNothing() {
        Activity walk = Robolectric.buildActivity(ScrWalkThrough.class).setup().get();
        assertEquals(View.GONE, walk.findViewById(LicenseResources.IdResources.cb_statistics).getVisibility());
        walk.findViewById(LicenseResources.IdResources.btnSkip).performClick();
        assertNull(shadowOf(walk).getNextStartedActivity());
        assertTrue(walk.isFinishing());
        assertFalse(walk.isDestroyed());
    }
}
