package com.bratavio.platform.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bratavio.platform.Main;
import com.bratavio.platform.activities.ScrInitialization;
import com.bratavio.platform.license.services.LicenseInitializeService;
import com.bratavio.platform.utils.SimChangeMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The system broadcasts the platform's receivers act on. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventReceiversTest {

    /** After the first start, a reboot starts the app again (Main) and delivers BOOT_COMPLETED: the licence service restarts. */
    @Test
    public void bootCompletedRestartsTheLicenceService() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(ScrInitialization.class).setup();
        ShadowLooper.idleMainLooper();
        while (shadowOf(app).getNextStartedService() != null) {
            // the services of the first start
        }
        ((Main) app).onCreate();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(LicenseInitializeService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** A new SIM state starts the SIM change monitor, which goes on to anti-theft; the same state again starts none. */
    @Test
    public void simStateChangeStartsTheSimChangeMonitorOncePerState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "READY"));
        ShadowLooper.idleMainLooper();
        Thread monitor = SimChangeMonitor.monitorThread;
        assertTrue(SimChangeMonitor.isMonitorRunning());
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "READY"));
        ShadowLooper.idleMainLooper();
        assertSame(monitor, SimChangeMonitor.monitorThread);
        monitor.interrupt();
        monitor.join(5000);
        assertFalse(monitor.isAlive());
    }
}
