package com.bratavio.platform.optimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.optimization.appusage.AppRamUsageDao;
import com.bratavio.platform.optimization.appusage.PrefsFileInfo;
import com.bratavio.platform.optimization.appusage.UninstalledAppsDb;
import com.bratavio.platform.optimization.ui.optimizenow.UninstallAppsCard;
import com.bratavio.platform.optimization.ui.optimizenow.UninstallAppsFragment;
import com.bratavio.platform.services.OptimizationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UninstallSuggestionsTest {

    private static void install(Application app, String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void monthlyTickSuggestsInstalledVisibleAppsWithRecordedRamUse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what Main runs on every start after the first, then the section's first-run hook
        com.bratavio.platform.AppInitializer.initialize();
        OptimizationService section = (OptimizationService) ApplicationManager.getInstance().getFlagStore().getSection(14);
        section.onPause();
        install(app, "com.example.small", "Small Tool");
        install(app, "com.example.big", "Big Game");
        install(app, "com.example.hidden", "Hidden");
        // what the RAM usage task stores for the running apps it measures
        AppRamUsageDao.recordRamUsage("com.example.big", 90000, false);
        AppRamUsageDao.recordRamUsage("com.example.small", 20000, false);
        AppRamUsageDao.recordRamUsage("com.example.hidden", 400000, true);
        AppRamUsageDao.recordRamUsage("com.example.gone", 500000, false);

        section.onAlarmEvent(379);
        assertTrue(DashboardCardManager.getInstance().containsCard(35));

        Intent intent = new Intent(app, BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", UninstallAppsCard.class.getName());
        BaseActionBarActivity screen = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.llAppList);
        for (int i = 0; i < 200 && rows.getChildAt(1).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("Big Game", ((TextView) rows.getChildAt(0).findViewById(R.id.tvAppName)).getText().toString());
        assertEquals("Small Tool", ((TextView) rows.getChildAt(1).findViewById(R.id.tvAppName)).getText().toString());
        // hidden apps and apps no longer installed are not suggested
        assertEquals(View.GONE, rows.getChildAt(2).getVisibility());

        // every suggestion starts ticked: untick the first and uninstall the rest
        rows.getChildAt(0).performClick();
        screen.findViewById(R.id.btnAction).performClick();
        Intent uninstall = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.example.small", uninstall.getDataString());
        // the app the user kept is suggested after the others from now on
        assertEquals(java.util.Arrays.asList("com.example.small", "com.example.big"), AppRamUsageDao.getTopRamApps(4));
    }

    @Test
    public void appReinstalledFromTheUninstalledListLeavesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.bratavio.platform.AppInitializer.initialize();
        // what the uninstall step stores for an app the user removed
        UninstalledAppsDb.insertUninstalledApp(new PrefsFileInfo("Big Game", "com.example.big"));
        Intent intent = new Intent(app, BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", UninstallAppsFragment.class.getName());
        ActivityController<BaseActionBarActivity> screen = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup();
        RecyclerView list = (RecyclerView) screen.get().findViewById(R.id.lstApps);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, list.getAdapter().getItemCount());

        // the user leaves for the store, reinstalls the app there and comes back
        screen.pause().stop();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.big";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.publicSourceDir = "/data/app/com.example.big/base.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.big")));
        screen.start().resume();
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
