package com.bratavio.platform.securityadviser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.TetheringManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratavio.platform.AppInitializer;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.antitheft.util.SecurityAdviserMenu;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.securityadviser.services.SecurityAdviserJobSchedulerService;
import com.bratavio.platform.securityadviser.ui.cards.RiskSettingFragment;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.sdk.optimization.ScheduledOptimizationTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SecurityAdviserChecksTest.Tethering.class)
public class SecurityAdviserChecksTest {

    /** Robolectric has no tethering service (the hidden call blocks for ever): the device's tethered interfaces. */
    @Implements(value = TetheringManager.class, isInAndroidSdk = false)
    public static class Tethering {
        static String[] ifaces = new String[0];

        @Implementation
        protected String[] getTetheredIfaces() {
            return ifaces;
        }
    }

    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        AppInitializer.initialize(); // what ScrInitialization runs on the first start
        ContentResolver.setMasterSyncAutomatically(false);
    }

    /** Opens the risk list as the adviser's "risk settings" entry does. */
    private BaseActionBarActivity openRiskList() {
        Intent intent = new Intent(app, BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", RiskSettingFragment.class.getName());
        BaseActionBarActivity activity = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(SecurityAdviserResources.IdRes.tvTitle)).getText().toString());
        }
        return titles;
    }

    @Test
    public void insecureSettingsGetACardEachAndTheFixOpensTheirSettings() {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, 1);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);

        BaseActionBarActivity activity = openRiskList();
        RecyclerView list = (RecyclerView) activity.findViewById(SecurityAdviserResources.IdRes.lv_risk);
        List<String> titles = titles(list);
        String usb = app.getString(SecurityAdviserResources.Strings.phone_title_sa_usb_debugging);
        assertTrue(titles.toString(), titles.contains(app.getString(SecurityAdviserResources.Strings.phone_title_sa_screen_lock)));
        assertTrue(titles.toString(), titles.contains(usb));
        assertTrue(titles.toString(), titles.contains(app.getString(SecurityAdviserResources.Strings.phone_title_sa_unknown_app_resources)));

        list.getChildAt(titles.indexOf(usb)).findViewById(SecurityAdviserResources.IdRes.btnSettings).performClick();
        Intent fix = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, fix.getAction());
    }

    @Test
    public void secureSettingsGetNoCard() {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        List<String> titles = titles((RecyclerView) openRiskList().findViewById(SecurityAdviserResources.IdRes.lv_risk));
        assertFalse(titles.toString(), titles.contains(app.getString(SecurityAdviserResources.Strings.phone_title_sa_usb_debugging)));
        assertFalse(titles.toString(), titles.contains(app.getString(SecurityAdviserResources.Strings.phone_title_sa_unknown_app_resources)));
        assertFalse(titles.toString(), titles.contains(app.getString(SecurityAdviserResources.Strings.phone_title_sa_bluetooth)));
    }

    @Test
    public void bluetoothOnAndHotspotAreRisks() {
        Tethering.ifaces = new String[] {"wlan1"};
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        List<String> titles = titles((RecyclerView) openRiskList().findViewById(SecurityAdviserResources.IdRes.lv_risk));
        assertTrue(titles.toString(), titles.contains(app.getString(SecurityAdviserResources.Strings.phone_title_sa_bluetooth)));
        assertTrue(titles.toString(), titles.contains(app.getString(SecurityAdviserResources.Strings.phone_title_sa_hotspot_tethering)));
        Tethering.ifaces = new String[0];
    }

    @Test
    public void bluetoothTurnedOnAfterAVisitToTheSettingsGetsACard() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        SecurityAdviserMenu.runSecurityCheck(); // what the menu screen runs: Bluetooth changes are watched
        Intent intent = new Intent(app, BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", RiskSettingFragment.class.getName());
        ActivityController<BaseActionBarActivity> screen = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup();
        screen.pause().stop().restart().start().resume(); // the user opens a system setting and comes back
        ShadowLooper.idleMainLooper();

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        RecyclerView list = (RecyclerView) screen.get().findViewById(SecurityAdviserResources.IdRes.lv_risk);
        String bluetooth = app.getString(SecurityAdviserResources.Strings.phone_title_sa_bluetooth);
        for (int i = 0; i < 100 && !titles(list).contains(bluetooth); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            shadowOf(BackgroundHandler.createLooper().getLooper()).idle(); // the event thread has handled the change
            ShadowLooper.idleMainLooper();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }
        assertTrue(titles(list).toString(), titles(list).contains(bluetooth));
    }

    @Test
    public void adviserOffCardJobIsReportedFinishedOnlyAfterItsWork() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.RECEIVE_BOOT_COMPLETED); // granted at install
        SecurityAdviserJobSchedulerService service = Robolectric.buildService(SecurityAdviserJobSchedulerService.class).create().get();
        assertTrue(ScheduledOptimizationTest.jobFinishedOnlyAfterItsWork(service, 601));
        assertTrue(DashboardCardManager.getInstance().containsCard(9));
    }
}
