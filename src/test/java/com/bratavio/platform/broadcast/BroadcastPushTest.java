package com.bratavio.platform.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Bundle;

import com.bratavio.platform.AppInitializer;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.R;
import com.bratavio.platform.activities.ScrDialogTransperantActivity;
import com.bratavio.sdk.broadcastmessage.BroadcastMessageInfo;
import com.bratavio.sdk.broadcastmessage.JobSchedulerService;
import com.bratavio.sdk.cloudmessage.AndroidFirebaseMessageService;
import com.bratavio.sdk.optimization.ScheduledOptimizationTest;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BroadcastPushTest {

    @Test
    public void pushedBroadcastIsStoredScheduledAndShown() {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.initialize(); // what ScrInitialization runs on the first start
        // normal permission of the manifest, granted at install on a device
        shadowOf(app).grantPermissions(android.Manifest.permission.RECEIVE_BOOT_COMPLETED);
        ApplicationManager.getInstance().getFlagStore().getSection(41).onExit(); // broadcast section start

        Bundle push = new Bundle();
        push.putString("payload", "{\"bm\":{\"requestToken\":\"req-1\",\"PrefNetwork\":0,\"info\":[{\"id\":7,\"priority\":1,"
                + "\"repetition\":\"0000000\",\"type\":\"Alert\",\"title\":\"Made for the test\",\"description\":\"Broadcast body\","
                + "\"displayTime\":{\"hour\":10,\"minute\":0}}]}}");
        Robolectric.buildService(AndroidFirebaseMessageService.class).create().get().onMessageReceived(new RemoteMessage(push));

        // stored: its display job (id = row id) and the daily job are scheduled
        assertFalse(((JobScheduler) app.getSystemService(JobScheduler.class)).getAllPendingJobs().isEmpty());

        // the fired job hands the message to the app, which shows it as a notification
        BroadcastMessageInfo info = new BroadcastMessageInfo();
        info.setId(1);
        info.setPriority(1);
        info.setTitle("Made for the test");
        info.setDescription("Broadcast body");
        info.setType("Alert");
        app.sendBroadcast(new Intent("com.qh.broadcast.ACTION_GET_BROADCAST").putExtra("BroadcastInfo", info));
        ShadowLooper.idleMainLooper();
        boolean shown = false;
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            shown |= "Made for the test".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        assertEquals(true, shown);
    }

    /** An upgrade offered only from another app version is dropped: no display job for it. */
    @Test
    public void upgradeForAnotherAppVersionIsNotScheduled() {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.initialize();
        shadowOf(app).grantPermissions(android.Manifest.permission.RECEIVE_BOOT_COMPLETED);
        ApplicationManager.getInstance().getFlagStore().getSection(41).onExit();

        Bundle push = new Bundle();
        push.putString("payload", "{\"bm\":{\"requestToken\":\"req-2\",\"PrefNetwork\":0,\"info\":[{\"id\":8,\"priority\":1,"
                + "\"repetition\":\"0000000\",\"type\":\"Upgrade\",\"title\":\"Made for the test\",\"description\":\"Upgrade body\","
                + "\"displayTime\":{\"hour\":10,\"minute\":0},\"upgrade\":[{\"appVersionFrom\":\"0.9\",\"appVersionTo\":\"1.1\","
                + "\"link\":\"https://127.0.0.1/bm-upgrade\"}]}]}}");
        Robolectric.buildService(AndroidFirebaseMessageService.class).create().get().onMessageReceived(new RemoteMessage(push));

        for (android.app.job.JobInfo job : ((JobScheduler) app.getSystemService(JobScheduler.class)).getAllPendingJobs()) {
            assertEquals("only the daily job is pending", 1001, job.getId());
        }
    }

    @Test
    public void dailyJobStaysRunningUntilItsThreadIsDone() throws Exception {
        AppInitializer.initialize();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECEIVE_BOOT_COMPLETED);
        ApplicationManager.getInstance().getFlagStore().getSection(41).onExit();
        JobSchedulerService service = Robolectric.buildService(JobSchedulerService.class).create().get();

        assertTrue(service.onStartJob(ScheduledOptimizationTest.jobParameters(1001))); // the work goes on on the job's thread
        assertTrue(ScheduledOptimizationTest.jobFinishedInTime(service));
    }

    /** A message as the display job hands it to the app (JobHandlerThread.sendBroadcast). */
    private static Intent fired(int priority, String type, String link) {
        BroadcastMessageInfo info = new BroadcastMessageInfo();
        info.setId(3);
        info.setPriority(priority);
        info.setTitle("Made for the test");
        info.setDescription("Broadcast body");
        info.setType(type);
        info.setAction(link);
        return new Intent("com.qh.broadcast.ACTION_GET_BROADCAST").putExtra("BroadcastInfo", info);
    }

    @Test
    public void messageActionsOpenTheirScreenAndLink() {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.initialize();

        // a dialog message (priority 2) opens its screen; the News button there opens the link
        app.sendBroadcast(fired(2, "News", "https://127.0.0.1/bm-news"));
        ShadowLooper.idleMainLooper();
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(ScrDialogTransperantActivity.class.getName(), screen.getComponent().getClassName());
        Robolectric.buildActivity(ScrDialogTransperantActivity.class, screen).setup();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://127.0.0.1/bm-news", link.getDataString());

        // a notification message (priority 1) of an Alert opens its link when tapped
        app.sendBroadcast(fired(1, "Alert", "https://127.0.0.1/bm-alert"));
        ShadowLooper.idleMainLooper();
        Intent tap = null;
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (n.contentIntent != null) tap = shadowOf(n.contentIntent).getSavedIntent();
        }
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://127.0.0.1/bm-alert", tap.getDataString());
    }

    @Test
    public void downloadMessageTapEnqueuesTheDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.initialize();
        app.sendBroadcast(fired(1, "Download", "http://127.0.0.1/files/tool.apk"));
        ShadowLooper.idleMainLooper();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        shown.contentIntent.send(); // the tap: BroadcastActionReceiver starts the download
        ShadowLooper.idleMainLooper();
        DownloadManager dm = (DownloadManager) app.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    @Test
    public void failedDownloadNotificationTapStartsTheDownloadAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.initialize();
        Intent status = fired(1, "Download", "http://127.0.0.1/files/tool.apk").setAction("com.qh.broadcast.ACTION_GET_DOWNLOAD_STATUS")
                .putExtra("FileName", "tool.apk"); // download status 0: failed
        app.sendBroadcast(status);
        ShadowLooper.idleMainLooper();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        shown.contentIntent.send(); // the tap: BroadcastActionReceiver starts the download again
        ShadowLooper.idleMainLooper();
        DownloadManager dm = (DownloadManager) app.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(dm).getRequestCount());
    }
}
