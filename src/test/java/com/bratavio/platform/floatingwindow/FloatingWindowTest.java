package com.bratavio.platform.floatingwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bratavio.platform.floatingwindow.ui.FloatingWindowUi;
import com.bratavio.platform.floatingwindow.ui.SwitchesAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {

    private static RecyclerView findSwitches(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof SwitchesAdapter) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findSwitches(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void floatingWindowWifiSwitchTurnsWifiOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what Main runs on every start after the first
        com.bratavio.platform.AppInitializer.initialize();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // the permissions the floating window asks for, as the user grants them
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_SETTINGS);
        shadowOf((android.app.AppOpsManager) app.getSystemService(android.app.AppOpsManager.class)).setMode(
                android.app.AppOpsManager.OP_WRITE_SETTINGS, app.getApplicationInfo().uid, app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);

        new FloatingWindowUi(app).show(true);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        assertEquals(1, windows.size());
        RecyclerView switches = findSwitches(windows.get(0));
        assertNotNull(switches);
        SwitchesAdapter adapter = (SwitchesAdapter) switches.getAdapter();
        assertEquals(0, adapter.items.get(0).id);

        switches.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        switches.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder wifiSwitch = switches.findViewHolderForAdapterPosition(0);
        assertNotNull(wifiSwitch);
        assertTrue(wifiSwitch.itemView.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, wifi.isWifiEnabled());
    }

    /**
     * Behind the licence gate: the floating-window section, switched on in the global settings,
     * shows the bubble; unactivated, its tap opens the app's start instead of the panel; stopping
     * the section removes it.
     */
    @Test
    public void floatingWindowSectionShowsTheBubbleAndStopRemovesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.bratavio.platform.AppInitializer.initialize();
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_SETTINGS);
        com.bratavio.platform.settings.backend.GeneralSettings.setFeature40Enabled(true); // the global settings switch

        com.bratavio.java.status.Section section = com.bratavio.platform.news.NewsFeedTest.startSection(40);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        assertEquals(1, windows.size());
        assertTrue(windows.get(0).performClick());
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                shadowOf(app).getNextStartedActivity().getComponent());

        section.onEnter(); // the section's stop
        assertEquals(0, ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().size());
    }

    @Test
    public void homescreenBubbleStaysHiddenWhileAnotherAppIsInFront() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.bratavio.platform.AppInitializer.initialize();
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_SETTINGS);
        // a launcher is the home screen, while another app is in front
        android.content.ComponentName home = new android.content.ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        android.content.IntentFilter filter = new android.content.IntentFilter(android.content.Intent.ACTION_MAIN);
        filter.addCategory(android.content.Intent.CATEGORY_HOME);
        filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
        android.app.ActivityManager.RunningAppProcessInfo other = new android.app.ActivityManager.RunningAppProcessInfo(
                "com.example.other", 4321, new String[] {"com.example.other"});
        other.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(other));
        shadowOf(app.getSystemService(android.app.usage.UsageStatsManager.class)).addEvent("com.example.other",
                System.currentTimeMillis(), android.app.usage.UsageEvents.Event.MOVE_TO_FOREGROUND);

        com.bratavio.platform.floatingwindow.ui.homescreen.HomescreenDisplay.start(app);
        int shown = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().size();
        com.bratavio.platform.floatingwindow.ui.homescreen.HomescreenDisplay.stop();
        assertEquals(0, shown);
    }

    @Test
    public void ramTapForceStopsTheListedAppsAndShowsTheRamFreed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.bratavio.platform.AppInitializer.initialize();
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.KILL_BACKGROUND_PROCESSES);
        // three launcher apps with running services
        List<android.app.ActivityManager.RunningServiceInfo> services = new java.util.ArrayList<>();
        for (String pkg : new String[] {"com.example.a", "com.example.b", "com.example.c"}) {
            android.content.ComponentName main = new android.content.ComponentName(pkg, pkg + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            android.content.IntentFilter launcher = new android.content.IntentFilter(android.content.Intent.ACTION_MAIN);
            launcher.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
            android.app.ActivityManager.RunningServiceInfo service = new android.app.ActivityManager.RunningServiceInfo();
            service.service = new android.content.ComponentName(pkg, pkg + ".Sync");
            services.add(service);
        }
        android.app.ActivityManager am = (android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(services);
        // this app is in front while its floating window shows
        android.app.ActivityManager.RunningAppProcessInfo self = new android.app.ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[] {app.getPackageName()});
        self.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(java.util.Collections.singletonList(self));
        // and in the usage events, which RunningAppManager reads instead once it has found no other
        // app's process (as when the floating-window section ran first)
        shadowOf(app.getSystemService(android.app.usage.UsageStatsManager.class)).addEvent(app.getPackageName(),
                System.currentTimeMillis(), android.app.usage.UsageEvents.Event.MOVE_TO_FOREGROUND);

        new FloatingWindowUi(app).show(true);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        View window = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().get(0);
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        RecyclerView apps = (RecyclerView) window.findViewById(R.id.rvApps);
        assertEquals(3, apps.getAdapter().getItemCount());

        assertTrue(window.findViewById(R.id.vgRam).performClick());
        android.widget.TextView result = (android.widget.TextView) window.findViewById(R.id.tvResult);
        for (int i = 0; i < 120 && result.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertEquals(0, apps.getAdapter().getItemCount());
        assertTrue(result.getText().toString().startsWith(app.getString(R.string.fw_optimization_result, "")));
        assertNotNull(shadowOf(am).getBackgroundPackage());
    }
}
