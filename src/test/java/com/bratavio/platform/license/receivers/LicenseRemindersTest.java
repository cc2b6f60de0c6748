package com.bratavio.platform.license.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import com.bratavio.insurance.PurchaseInfo;
import com.bratavio.java.license2.LicenseManager;
import com.bratavio.platform.activities.ScrInitialization;
import com.bratavio.platform.antitheft.util.ScanUtil;
import com.bratavio.platform.license.backend.PurchaseVerifier;
import com.bratavio.platform.license.ui.activities.ScrLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The reminder receivers: the unregistered reminder and the purchase check alarm. */
@RunWith(RobolectricTestRunner.class)
public class LicenseRemindersTest {

    @Test
    public void unlicensedReminderDoesNotRunItsAction() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(ScrInitialization.class).setup();
        ShadowLooper.idleMainLooper();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();

        PendingIntent action = PendingIntent.getActivity(app, 0, new Intent(app, ScrLauncher.class),
                PendingIntent.FLAG_IMMUTABLE);
        app.sendBroadcast(new Intent(app, LicenseUnregisteredNotificationReceiver.class)
                .putExtra("wrapped_pending_intent", action));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The purchase alarm, two days ahead, checks the stored purchases against Play: the unpaid Play
     * stand-in owns none, the server refuses to cancel them, so they stay; one bought more than 10
     * days before the virus database date is dropped.
     */
    @Test
    public void purchaseAlarmKeepsRefusedCancellationAndDropsOldPurchase() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(ScrInitialization.class).setup();
        ShadowLooper.idleMainLooper();
        Application app = RuntimeEnvironment.getApplication();
        long vdb = ScanUtil.getVirusDatabaseDate();
        LicenseManager.getInstance().addPurchase(new PurchaseInfo("t1", "premium_yearly", "order-new", vdb));
        LicenseManager.getInstance().addPurchase(new PurchaseInfo("t2", "premium_yearly", "order-old", vdb - 11 * 86400000L));

        long now = System.currentTimeMillis();
        PurchaseVerifier.getInstance().scheduleExpiryAlarm();
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).getScheduledAlarms()) {
            if (a.operation != null && PurchaseAlaramReceiver.class.getName().equals(
                    shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                alarm = a;
            }
        }
        assertTrue(alarm.getTriggerAtMs() > now + 47 * 3600000L && alarm.getTriggerAtMs() <= now + 48 * 3600000L);

        alarm.operation.send();
        for (int i = 0; i < 600 && LicenseManager.getInstance().getPurchases().size() != 1; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertEquals(1, LicenseManager.getInstance().getPurchases().size());
        assertEquals("order-new", LicenseManager.getInstance().getPurchases().get(0).getOrderId());
    }
}
