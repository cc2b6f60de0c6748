package com.bratavio.platform.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.battery.receivers.BatteryStatusReceiver;
import com.bratavio.platform.battery.settings.BatterySettingsController;
import com.bratavio.platform.battery.ui.batterysaving.BatterySaveCardFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatterySavingModeTest {

    private Application app;
    private WifiManager wifi;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // the write-settings access the saver asks for, as the user grants it
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_SETTINGS, android.Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ContentResolver resolver = app.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 120000);
        ContentResolver.setMasterSyncAutomatically(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        android.content.pm.PackageInfo drain = new android.content.pm.PackageInfo();
        drain.packageName = "com.example.drain";
        drain.applicationInfo = new android.content.pm.ApplicationInfo();
        drain.applicationInfo.packageName = drain.packageName;
        shadowOf(app.getPackageManager()).installPackage(drain);
        // the settings screen's "turn on when below 20%"
        BatterySettingsController.setAutoPowerSavingEnabled(true);
        BatterySettingsController.setAutoSavingPerc(20);
    }

    /** Sends a discharging battery broadcast and idles until the saver's brightness step has had its time. */
    private void discharge(int level) throws InterruptedException {
        new BatteryStatusReceiver().onReceive(app, new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        for (int i = 0; i < 300 && (BatterySettingsController.getLastPowerSavedTime() != level
                || Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0) == 200); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryBelowTheSetLevelAppliesTheSavingModeAndStopsApps() throws Exception {
        discharge(15);
        ContentResolver resolver = app.getContentResolver();
        assertEquals(51, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(30000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
        assertFalse(wifi.isWifiEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // the draining app is stopped
        assertEquals("com.example.drain", shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
    }

    @Test
    public void savingModeKeepsWhatItsConfigScreenKeepsAndWaitsForTheLevel() throws Exception {
        Intent intent = new Intent(app, BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", BatterySaveCardFragment.SavingModeConfigFragment.class.getName());
        BaseActionBarActivity screen = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
        RecyclerView items = (RecyclerView) screen.findViewById(BatteryResources.Ids.lstBatterySaverItems);
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 1920);
        // the Wi-Fi row: keep Wi-Fi on while saving
        assertTrue(items.findViewHolderForAdapterPosition(1).itemView.performClick());

        discharge(50);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(ContentResolver.getMasterSyncAutomatically());

        discharge(18);
        assertTrue(wifi.isWifiEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
    }
}
