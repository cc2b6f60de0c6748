package com.bratavio.platform.networkmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.networkmonitor.dataplan.model.DataPlanSettingsManager;
import com.bratavio.platform.networkmonitor.services.NetworkMonitorJobService;
import com.bratavio.lib.format.size.ByteSizes;
import com.bratavio.platform.networkmonitor.ui.appwise.AppWiseUsageFragment;
import com.bratavio.platform.networkmonitor.ui.appwise.DataPlanFragment;
import com.bratavio.platform.networkmonitor.ui.appwise.DataUsageSummaryFragment;
import com.bratavio.sdk.networkmonitor.DataPlanAlertTest;
import com.bratavio.sdk.networkmonitor.NetworkEventService;
import com.bratavio.sdk.networkmonitor.NetworkMonitor;
import com.bratavio.sdk.optimization.ScheduledOptimizationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DataPlanAlertTest.DeviceCounters.class)
public class DataPlanSetupTest {

    private BaseActionBarActivity savePlan(String gigabytes) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", DataPlanFragment.class.getName());
        BaseActionBarActivity screen = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();

        ((EditText) screen.findViewById(R.id.etDataUsage)).setText(gigabytes);
        ((Spinner) screen.findViewById(R.id.spinnerDataUnit)).setSelection(1);
        screen.findViewById(R.id.btnSaveDataPlan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void savingAMonthlyPlanStoresItsLimit() {
        savePlan("2");

        DataPlanSettingsManager plans = DataPlanSettingsManager.getInstance();
        assertTrue(plans.isPlanSet("NETWORK_MOBILE"));
        assertEquals(2d * 1024 * 1024 * 1024, plans.getDataUsageMaxAlertValue("NETWORK_MOBILE"), 1);
    }

    @Test
    public void usagePastThePlanShowsThePlanOverNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new DataPlanAlertTest().publishNetworkStats();
        NetworkMonitor.startMonitoring(app, null);
        savePlan("1");
        DataPlanAlertTest.DeviceCounters.rx = 1024L * 1024 * 1024;
        DataPlanAlertTest.DeviceCounters.tx = 1;

        Intent event = new Intent(app, NetworkEventService.class)
                .putExtra("EXTRA_DATA", new Intent("com.bratavio.sdk.networkmonitor.ACTION_NM_TRACKER_EVENT"));
        Robolectric.buildIntentService(NetworkEventService.class, event).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 300 && shadowOf(notifications).size() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, shadowOf(notifications).size());
        NetworkMonitor.stopMonitoring();
    }

    /** The summary screen that the settings row opens shows the week's mobile usage from the device's counters, and its app-wise list. */
    @Test
    public void summaryShowsTheWeeksUsageFromTheDeviceCounters() throws Exception {
        new DataPlanAlertTest().publishNetworkStats();
        DataPlanAlertTest.DeviceCounters.rx = 3L * 1024 * 1024;
        DataPlanAlertTest.DeviceCounters.tx = 0;
        NetworkMonitor.startMonitoring(RuntimeEnvironment.getApplication(), null); // the tracker that the settings screen turns on
        savePlan("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", DataUsageSummaryFragment.class.getName());
        BaseActionBarActivity screen = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ByteSizes.formatBytesShort(3L * 1024 * 1024),
                ((TextView) screen.findViewById(R.id.tvLast7DayUsage)).getText().toString());
        View appWise = screen.findViewById(R.id.vgAppWiseDataBreakup);
        assertEquals(View.VISIBLE, appWise.getVisibility());
        appWise.performClick();
        Intent appWiseScreen = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppWiseUsageFragment.class.getName(), appWiseScreen.getStringExtra("EXTRA_FRAGMENT_NAME"));

        // No app has its own usage: the app-wise list holds the framework row of what the device used beyond them.
        BaseActionBarActivity list = Robolectric.buildActivity(BaseActionBarActivity.class, appWiseScreen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.rvDataUsage)).getAdapter().getItemCount());
    }

    @Test
    public void dataPlanCardJobIsReportedFinishedOnlyAfterItsWork() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECEIVE_BOOT_COMPLETED); // granted at install
        NetworkMonitorJobService service = Robolectric.buildService(NetworkMonitorJobService.class).create().get();
        assertTrue(ScheduledOptimizationTest.jobFinishedOnlyAfterItsWork(service, 326));
        assertTrue(DashboardCardManager.getInstance().containsCard(43));
    }
}
