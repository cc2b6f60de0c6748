package com.bratavio.platform.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratavio.platform.AppInitializer;
import com.bratavio.platform.R;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.permissionmanager.receiver.PermissionReceiver;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.settings.ui.forgotpin.NotificationSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // every feature row on screen
public class NotificationSettingsTest {

    /** Opens the screen as the global settings' notification row does. */
    private static Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", NotificationSettingsFragment.class.getName());
        Activity a = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static View row(Activity a, String name) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.rvFeaturesList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tvTitle)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void featureNotificationToggleIsStoredAndReadBack() {
        AppInitializer.initialize(); // what ScrInitialization runs on the first start
        String scan = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.featuresList)[0];
        int scanId = RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.featuresIdList)[0];
        assertTrue(GeneralSettings.isFeatureEnabled(scanId));

        Activity a = open();
        row(a, scan).performClick();
        assertFalse(GeneralSettings.isFeatureEnabled(scanId));

        // the screen shows the stored state when opened again
        Activity again = open();
        assertEquals(false, ((android.widget.CheckBox) row(again, scan).findViewById(R.id.cbSelected)).isChecked());
    }

    @Test
    public void aRowTappedBeforeTheRebindAfterUnlockDoesNotCrash() {
        AppInitializer.initialize();
        String scan = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.featuresList)[0];
        int scanId = RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.featuresIdList)[0];
        Activity a = open();
        View master = a.findViewById(R.id.llNotificationSettings);
        master.performClick(); // off: the list locks
        master.performClick(); // on again: the list unlocks and its rows are rebound at the next layout
        row(a, scan).performClick();

        ShadowLooper.idleMainLooper();
        row(a, scan).performClick();
        assertFalse(GeneralSettings.isFeatureEnabled(scanId));
    }

    @Test
    public void aFeatureRowSilencesThatFeaturesNotices() {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.initialize();
        row(open(), "Scan").performClick(); // feature 9: scan and permission notices

        shadowOf(app.getSystemService(ConnectivityManager.class)).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        new PermissionReceiver().onReceive(app, new Intent(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED));
        assertTrue(DashboardCardManager.getInstance().containsCard(89));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
