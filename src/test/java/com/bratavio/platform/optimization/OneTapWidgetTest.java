package com.bratavio.platform.optimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.bratavio.platform.optimization.ui.activities.OneTapWidgetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OneTapWidgetTest {

    @Test
    public void unlicensedOneTapOpensTheAppAndRefusesTheWidgetPlacement() {
        Application app = RuntimeEnvironment.getApplication();
        // what Main runs on every start after the first
        com.bratavio.platform.AppInitializer.initialize();
        OptimizeNowTest.install(app, "com.example.game", 0);

        // the home-screen shortcut's tap
        Intent tap = new Intent("com.bratavio.ACTION_ONE_TAP_SHORTCUT").setClass(app, OneTapWidgetActivity.class);
        OneTapWidgetActivity activity = Robolectric.buildActivity(OneTapWidgetActivity.class, tap).setup().get();
        assertTrue(activity.isFinishing());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), opened.getComponent());
        assertNull(shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).getBackgroundPackage());

        // the launcher asking to configure a new widget
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, OneTapWidgetActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        activity = Robolectric.buildActivity(OneTapWidgetActivity.class, configure).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }
}
