package com.bratavio.platform.optimization;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.optimization.appusage.LeastUsedAppsDb;
import com.bratavio.platform.optimization.settings.OptimizationSettings;
import com.bratavio.platform.optimization.ui.optimizenow.InstalledAppsFragment;
import com.bratavio.platform.services.OptimizationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeastUsedAppsTest {

    @Test
    public void installedAppsListsTheLeastUsedFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what Main runs on every start after the first, then the section's first-run hook
        com.bratavio.platform.AppInitializer.initialize();
        ((OptimizationService) ApplicationManager.getInstance().getFlagStore().getSection(14)).onPause();
        String[][] apps = {{"com.example.chat", "Chat", "5"}, {"com.example.maps", "Maps", "0"}, {"com.example.news", "News", "2"}};
        for (String[] a : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = a[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = a[0];
            info.applicationInfo.nonLocalizedLabel = a[1];
            shadowOf(app.getPackageManager()).installPackage(info);
            // what the foreground-app count stores each time the app comes to the front
            for (int i = 0; i < Integer.parseInt(a[2]); i++) {
                LeastUsedAppsDb.incrementUsageCount(a[0]);
            }
        }
        // the list's "least used" sort, as the user last chose it
        OptimizationSettings.setAppsSortType(app, 2);

        Intent intent = new Intent(app, BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", InstalledAppsFragment.class.getName());
        BaseActionBarActivity screen = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rvAppList);
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        String shown = "";
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            shown += ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvTitle)).getText() + " ";
        }
        assertEquals("Maps News Chat ", shown);
    }
}
