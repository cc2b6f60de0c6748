package com.bratavio.platform.optimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.optimization.settings.OptimizationSettings;
import com.bratavio.platform.optimization.ui.activities.ScrOptSettings;
import com.bratavio.platform.services.OptimizationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoOptimizeTest {

    private Application app;
    private ActivityManager am;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // what Main runs on every start after the first
        com.bratavio.platform.AppInitializer.initialize();
        shadowOf(app).grantPermissions(android.Manifest.permission.RECEIVE_BOOT_COMPLETED);
        am = (ActivityManager) app.getSystemService(ActivityManager.class);
        OptimizeNowTest.install(app, "com.example.game", 0);
    }

    private void freeRam(long gb) {
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        mem.totalMem = 4L << 30;
        mem.availMem = gb << 30;
        shadowOf(am).setMemoryInfo(mem);
    }

    @Test
    public void autoOptimiseSwitchSchedulesOptimisationOnScreenOff() throws Exception {
        freeRam(1);
        ScrOptSettings screen = Robolectric.buildActivity(ScrOptSettings.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(com.bratavio.platform.R.id.lstSettings);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // the "auto optimise" switch
        assertTrue(list.findViewHolderForAdapterPosition(2).itemView.performClick());
        assertTrue(OptimizationSettings.isAutoOptimizeEnabled(app));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        JobScheduler scheduler = (JobScheduler) app.getSystemService(JobScheduler.class);
        for (int i = 0; i < 3000 && scheduler.getPendingJob(381) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(scheduler.getPendingJob(381));
        assertEquals(1800000, scheduler.getPendingJob(381).getMinLatencyMillis());
    }

    @Test
    public void optimisationTickStopsAppsOnlyWhenRamIsLowAndAutoOptimiseIsOn() throws Exception {
        // the section's own alarm hook, which its job service calls once the section runs
        OptimizationService section = (OptimizationService) ApplicationManager.getInstance().getFlagStore().getSection(14);
        OptimizationSettings.setAutoOptimizeEnabled(app, true);
        freeRam(3);
        section.onAlarmEvent(376);
        freeRam(1);
        OptimizationSettings.setAutoOptimizeEnabled(app, false);
        section.onAlarmEvent(376);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(am).getBackgroundPackage());

        OptimizationSettings.setAutoOptimizeEnabled(app, true);
        section.onAlarmEvent(376);
        for (int i = 0; i < 300 && shadowOf(am).getBackgroundPackage() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
    }
}
