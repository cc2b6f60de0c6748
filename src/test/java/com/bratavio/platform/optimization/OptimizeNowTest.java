package com.bratavio.platform.optimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.optimization.ui.optimizenow.OptimizeNowFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OptimizeNowTest {

    private Application app;
    private ActivityManager am;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        am = (ActivityManager) app.getSystemService(ActivityManager.class);
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        mem.totalMem = 4L << 30;
        mem.availMem = 1L << 30;
        shadowOf(am).setMemoryInfo(mem);
    }

    static void install(Application app, String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = 10000 + pkg.length();
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Idles the main looper until the text shows or 10 s pass. */
    static void await(TextView view, String text) throws InterruptedException {
        for (int i = 0; i < 200 && !text.equals(String.valueOf(view.getText())); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(150);
        }
    }

    @Test
    public void optimizeNowStopsRunningAppsAndShowsRamFreed() throws Exception {
        install(app, "com.example.game", 0);
        Intent intent = new Intent(app, BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", OptimizeNowFragment.class.getName());
        BaseActionBarActivity activity = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();

        TextView result = (TextView) activity.findViewById(R.id.tvActionDesc);
        // nothing else frees RAM here, so the result is the 6400 KB the task always adds
        String expected = app.getString(R.string.strings_opt_settings_optimize_now_card_result,
                OptimizationHelper.formatRamSize(6400L << 10));
        await(result, expected);
        assertEquals(expected, result.getText().toString());
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        assertTrue(com.bratavio.platform.optimization.settings.OptimizationSettings.isRecentlyOptimized(app));
    }

    @Test
    public void excludedSystemAppsAreNeverStopped() throws Exception {
        install(app, "com.android.systemui", ApplicationInfo.FLAG_SYSTEM);
        final Exception[] thrown = new Exception[1];
        Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    OptimizationHelper.killRunningApps(app, true);
                } catch (Exception e) {
                    thrown[0] = e;
                }
            }
        });
        worker.start();
        worker.join(10000);
        assertNull(thrown[0]);
        assertNull(shadowOf(am).getBackgroundPackage());
    }
}
