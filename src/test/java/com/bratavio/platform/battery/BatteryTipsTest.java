package com.bratavio.platform.battery;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.battery.ui.batterysaving.BatteryStatusCard;
import com.bratavio.platform.resources.AppResources.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryTipsTest {

    private static String shownTip(Application app, int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Intent intent = new Intent(app, BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", BatteryStatusCard.class.getName());
        BaseActionBarActivity screen = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
        return ((TextView) screen.findViewById(IdRes.tvTip)).getText().toString();
    }

    @Test
    public void statusCardShowsTheLeastShownTipInTurn() {
        Application app = RuntimeEnvironment.getApplication();
        // what Main runs on every start after the first, then the battery section's first-run hook
        com.bratavio.platform.AppInitializer.initialize();
        ((com.bratavio.platform.services.BatteryService) ApplicationManager.getInstance().getFlagStore().getSection(37)).onPause();
        String[] titles = app.getResources().getStringArray(BatteryResources.BatteryArrays.tip_title_array);

        assertEquals(titles[0], shownTip(app, 45));
        assertEquals(titles[1], shownTip(app, 80));
        // a low battery shows its own advice instead of a tip
        assertEquals(app.getString(BatteryResources.Strings.msg_battery_discharging_low_tip), shownTip(app, 20));
        // every tip has been drawn once (the low-battery card drew the third): the turn starts again
        assertEquals(titles[0], shownTip(app, 45));
    }
}
