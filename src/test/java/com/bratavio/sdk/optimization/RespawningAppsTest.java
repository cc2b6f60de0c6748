package com.bratavio.sdk.optimization;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RespawningAppsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityManager.RunningAppProcessInfo running(String pkg, int uid) {
        install(pkg, uid);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(pkg, uid, new String[] {pkg});
        info.uid = uid;
        return info;
    }

    private void install(String pkg, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void appsRunningAgainAfterEachCountAreListedMostFirst() {
        ActivityManager am = (ActivityManager) app.getSystemService(ActivityManager.class);
        List<ActivityManager.RunningAppProcessInfo> both = new ArrayList<>(Arrays.asList(
                running("com.example.chat", 10101), running("com.example.news", 10102)));
        shadowOf(am).setProcesses(both);
        OptimizeApi.calculateRespawningApps(app);
        shadowOf(am).setProcesses(new ArrayList<>(both.subList(0, 1)));
        OptimizeApi.calculateRespawningApps(app);

        assertEquals(Arrays.asList("com.example.chat", "com.example.news"), OptimizeApi.getAppList(app, 5));
        assertEquals(Arrays.asList("com.example.chat"), OptimizeApi.getAppList(app, 1));

        // an app uninstalled since is dropped from the list
        shadowOf(app.getPackageManager()).deletePackage("com.example.chat");
        assertEquals(Arrays.asList("com.example.news"), OptimizeApi.getAppList(app, 5));
    }
}
