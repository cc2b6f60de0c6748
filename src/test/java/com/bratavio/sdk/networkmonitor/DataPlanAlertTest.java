package com.bratavio.sdk.networkmonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Intent;

import com.bratavio.lib.exception.util.EncryptedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DataPlanAlertTest.DeviceCounters.class)
public class DataPlanAlertTest {

    /** The device's traffic counters: one summary bucket of the bytes set here. */
    @Implements(NetworkStatsManager.class)
    public static class DeviceCounters {
        public static long rx;
        public static long tx;

        @Implementation
        protected NetworkStats.Bucket querySummaryForDevice(int networkType, String subscriberId, long start, long end) {
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            ReflectionHelpers.setField(bucket, "mRxBytes", rx);
            ReflectionHelpers.setField(bucket, "mTxBytes", tx);
            return bucket;
        }
    }

    /** Robolectric publishes no network stats service; the device gets one whose summary DeviceCounters answers. */
    @Before
    public void publishNetworkStats() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Object manager = ReflectionHelpers.callConstructor(NetworkStatsManager.class,
                ClassParameter.from(android.content.Context.class, app),
                ClassParameter.from(Class.forName("android.net.INetworkStatsService"), null));
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService(android.content.Context.NETWORK_STATS_SERVICE, manager);
    }

    private final List<String> events = new ArrayList<String>();

    private final DataUsageListener recorder = new DataUsageListener() {
        public void onNetworkConnected(DataPlanSettings dps) { events.add("connected"); }
        public void onNetworkDisconnected(DataPlanSettings dps) { events.add("disconnected"); }
        public void onUsageUpdated(DataPlanSettings dps) { events.add("over"); }
        public void onDataChanged(DataPlanSettings dps) { events.add("exhausted:" + dps.planId); }
        public void onDataPlanChanged(DataPlanSettings dps) { events.add("changed"); }
    };

    @After
    public void stop() {
        if (NetworkMonitor.isMonitoring()) {
            NetworkMonitor.stopMonitoring();
        }
    }

    private DataPlanSettings planOfToday(long limit) {
        Calendar today = Calendar.getInstance();
        DataPlanSettings plan = new DataPlanSettings();
        plan.planId = 101;
        plan.networkType = "NETWORK_MOBILE";
        plan.maxAlertValue = limit;
        plan.billCycleInfo.startYear = plan.billCycleInfo.endYear = today.get(Calendar.YEAR);
        plan.billCycleInfo.startMonth = plan.billCycleInfo.endMonth = today.get(Calendar.MONTH);
        plan.billCycleInfo.startDay = plan.billCycleInfo.endDay = today.get(Calendar.DAY_OF_MONTH);
        plan.listener = recorder;
        return plan;
    }

    private void deliverTrackerEvent(Application app) {
        deliver(app, new Intent("com.bratavio.sdk.networkmonitor.ACTION_NM_TRACKER_EVENT"));
    }

    private void deliver(Application app, Intent event) {
        NetworkEventService.enqueueEvent(app, event);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(NetworkEventService.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void trackerEventReportsAPlanWhoseCycleUsageReachesItsLimit() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkMonitor.startMonitoring(app, null);
        NetworkMonitor.addTrackerListener(planOfToday(1000));
        DataPlanSettings roomy = planOfToday(5000);
        roomy.planId = 102;
        NetworkMonitor.addTrackerListener(roomy);

        DeviceCounters.rx = 700;
        DeviceCounters.tx = 300;
        deliverTrackerEvent(app);

        assertEquals("[exhausted:101]", events.toString());
    }

    @Test
    public void aDateChangeEndsThePlansWhoseCycleIsOver() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkMonitor.startMonitoring(app, null);
        DataPlanSettings ended = planOfToday(1000);
        ended.billCycleInfo.endDay -= 1;
        if (ended.billCycleInfo.endDay < 1) {
            ended.billCycleInfo.endMonth -= 1;
            ended.billCycleInfo.endDay = 28;
        }
        NetworkMonitor.addTrackerListener(ended);
        NetworkMonitor.addTrackerListener(planOfToday(1000));
        // the day the monitor last saw, as it stores it
        EncryptedPrefs.putLong(app, "PrefNetworkMonitor", "KEY_DU_PREVIOUS_DAY_TIMESTAMP", System.currentTimeMillis() - 86400000L);

        deliver(app, new Intent(Intent.ACTION_DATE_CHANGED));

        assertEquals("[over]", events.toString());
    }
}
