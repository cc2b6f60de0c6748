package com.bratavio.platform.cleancache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.cleancache.autoclean.CleanCacheScheduler;
import com.bratavio.platform.cleancache.CleanCacheRes.IdRes;
import com.bratavio.platform.cleancache.CleanCacheRes.StringRes;
import com.bratavio.platform.cleancache.ui.autoclean.AutoCleanCacheCard;
import com.bratavio.sdk.cleancache.AutoCleanCacheJobService;
import com.bratavio.sdk.cleancache.CleanCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CleanCacheNowTest.FreeingPackageManager.class)
public class AutoCleanCacheTest {

    @Test
    public void autoCleanCardCleansNowAndSchedulesTheWeeklyClean() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECEIVE_BOOT_COMPLETED);
        CleanCacheNowTest.FreeingPackageManager.requests = 0;
        Intent intent = new Intent(app, BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", AutoCleanCacheCard.class.getName());
        BaseActionBarActivity screen = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();

        assertTrue(screen.findViewById(IdRes.btnAction).performClick());
        for (int i = 0; i < 300 && CleanCacheNowTest.FreeingPackageManager.requests == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, CleanCacheNowTest.FreeingPackageManager.requests);
        assertTrue(CleanCacheManager.isCleanDue(app));
        JobInfo next = ((JobScheduler) app.getSystemService(JobScheduler.class)).getPendingJob(177);
        assertNotNull(next);
        assertEquals(AutoCleanCacheJobService.class.getName(), next.getService().getClassName());
        // 9 a.m. on the day a week on
        assertTrue(next.getMinLatencyMillis() > 6 * 86400000L && next.getMinLatencyMillis() < 8 * 86400000L);
        // the card shown again tells that auto clean is on
        screen = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
        assertEquals(app.getString(StringRes.auton_clean_card_msg_after_click),
                ((TextView) screen.findViewById(IdRes.tvActionDesc)).getText().toString());
    }

    @Test
    public void upgradeResetLeavesAutoCleanOff() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        CleanCacheScheduler.resetSettings();
        assertFalse(CleanCacheManager.isCleanDue(app));
    }
}
