package com.bratavio.platform.quicksettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.bratavio.platform.quicksettings.actions.QuickSettingsNotification;
import com.bratavio.platform.quicksettings.receivers.QuickSettingsNotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickSettingsNotificationTest {

    @Test
    public void notificationShowsAndOptimiseIsRefusedWhileUnlicensed() {
        Application app = RuntimeEnvironment.getApplication();
        // what Main runs on every start after the first
        com.bratavio.platform.AppInitializer.initialize();
        QuickSettingsNotification.getInstance().updateAllIconsAndShowNotification();
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(null, 40000);
        assertNotNull(shown);

        android.content.pm.PackageInfo game = new android.content.pm.PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new android.content.pm.ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(app.getPackageManager()).installPackage(game);
        new QuickSettingsNotificationReceiver().onReceive(app, new Intent("quick.settings.action.OPTIMISE"));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertNull(shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).getBackgroundPackage());
    }
}
