package com.bratavio.platform.battery;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.BatteryManager;

import com.bratavio.platform.battery.receivers.BatteryStatusReceiver;
import com.bratavio.platform.battery.settings.BatterySettingsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryStatusTest {

    private static Intent battery(int status, int level, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    /** The receiver works on its own thread; waits until the stored level turns to the one named. */
    private static void receive(Intent intent, long level) throws InterruptedException {
        new BatteryStatusReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        for (int i = 0; i < 1200 && level != BatterySettingsController.getLastPowerSavedTime(); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        Thread.sleep(200);
    }

    @Test
    public void batteryBroadcastStoresDischargeLevelAndProfile() throws Exception {
        receive(battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 57, 0), 57);
        assertEquals("Discharging", BatterySettingsController.getPowerProfileName());
        assertEquals(57, BatterySettingsController.getLastPowerSavedTime());
        assertEquals(3, BatterySettingsController.getThrottleLevel());
    }

    @Test
    public void chargingThrottleFollowsThePlug() throws Exception {
        receive(battery(BatteryManager.BATTERY_STATUS_CHARGING, 40, BatteryManager.BATTERY_PLUGGED_USB), 40);
        assertEquals(2, BatterySettingsController.getThrottleLevel());
        assertEquals(40, BatterySettingsController.getLastPowerSavedTime());
        receive(battery(BatteryManager.BATTERY_STATUS_CHARGING, 41, BatteryManager.BATTERY_PLUGGED_AC), 41);
        assertEquals(1, BatterySettingsController.getThrottleLevel());
        assertEquals(41, BatterySettingsController.getLastPowerSavedTime());
        // a charging status with no known plug is left unprocessed
        receive(battery(BatteryManager.BATTERY_STATUS_CHARGING, 42, 0), 42);
        assertEquals(41, BatterySettingsController.getLastPowerSavedTime());
    }
}
