package com.bratavio.platform.license.receivers;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import com.bratavio.platform.activities.ScrInitialization;
import com.bratavio.platform.license.ui.activities.ScrLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The unregistered reminder's receiver: its wrapped action runs only for a licensed app. */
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
}
