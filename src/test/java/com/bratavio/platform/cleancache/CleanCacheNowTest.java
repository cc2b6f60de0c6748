package com.bratavio.platform.cleancache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.TextView;

import com.bratavio.lib.format.size.ByteSizes;
import com.bratavio.platform.cleancache.CleanCacheRes.IdRes;
import com.bratavio.platform.cleancache.CleanCacheRes.StringRes;
import com.bratavio.platform.cleancache.ui.activities.ScrCleanCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CleanCacheNowTest.FreeingPackageManager.class)
public class CleanCacheNowTest {

    /** The device frees the caches and tells the observer, as the system's package manager does. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class FreeingPackageManager extends ShadowApplicationPackageManager {
        static int requests;

        @Implementation
        protected void freeStorageAndNotify(String volumeUuid, long freeStorageSize, IPackageDataObserver observer) {
            requests++;
            try {
                observer.onRemoveCompleted(null, true);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void cleanCacheNowMeasuresCleansAndShowsSpaceFreed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.browser";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = true;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(info.packageName);
        stats.cacheSize = 3L << 20;
        stats.externalCacheSize = 2L << 20;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
        FreeingPackageManager.requests = 0;
        // the internal storage volume whose size the screen weighs the cache against
        java.io.File data = app.getFilesDir();
        shadowOf((android.os.storage.StorageManager) app.getSystemService(android.os.storage.StorageManager.class)).addStorageVolume(
                new android.os.storage.StorageVolume("primary", data, data, "Internal", true, false, true, false, false, 0L,
                        android.os.UserHandle.of(0), null, null, "mounted"));

        ScrCleanCache activity = Robolectric.buildActivity(ScrCleanCache.class).setup().get();
        TextView result = (TextView) activity.findViewById(IdRes.tvActionDesc);
        String expected = app.getString(StringRes.cache_cleaned_success_msg, ByteSizes.formatBytesShort(5L << 20));
        for (int i = 0; i < 200 && !expected.equals(String.valueOf(result.getText())); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(150);
        }
        assertEquals(expected, result.getText().toString());
        assertEquals(1, FreeingPackageManager.requests);
    }
}
