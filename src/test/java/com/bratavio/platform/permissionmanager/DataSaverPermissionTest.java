package com.bratavio.platform.permissionmanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bratavio.platform.AppInitializer;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.permissionmanager.receiver.PermissionReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataSaverPermissionTest {

    @Test
    public void dataSaverChangeAddsAndDismissesThePermissionCard() {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.initialize(); // what ScrInitialization runs on the first start
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        Intent changed = new Intent(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED);

        shadowOf(cm).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        new PermissionReceiver().onReceive(app, changed);
        assertTrue(DashboardCardManager.getInstance().containsCard(89));
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());

        // data saver on but this app whitelisted: background data is allowed
        shadowOf(cm).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED);
        new PermissionReceiver().onReceive(app, changed);
        assertFalse(DashboardCardManager.getInstance().containsCard(89));
    }
}
