package com.bratavio.platform.license.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.ScrInitialization;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.utils.AppPackageUtil;
import com.bratavio.platform.utils.PreferenceFileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The licence services started at activation and upgrade. */
@RunWith(RobolectricTestRunner.class)
public class LicenseStartServicesTest {

    /** The services run once the platform is set up, as the initialization screen does at first start. */
    @Before
    public void firstStart() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(ScrInitialization.class).setup();
        ShadowLooper.idleMainLooper();
    }

    private static boolean copyDone(Application app) {
        return EncryptedPrefs.getBoolean(app, "Mobsec", "PREF_FILES_COPY_DONE", false);
    }

    @Test
    public void initializeServiceRecordsSetupOnlyWithRegistrationType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LicenseInitializeService service = Robolectric.buildService(LicenseInitializeService.class).create().get();

        service.onStartCommand(new Intent(app, LicenseInitializeService.class).putExtra("other", 1), 0, 1);
        Thread.sleep(300);
        assertFalse(copyDone(app));

        service.onStartCommand(new Intent(app, LicenseInitializeService.class).putExtra("regType", 1), 0, 2);
        for (int i = 0; i < 600 && PreferenceFileUtil.getInt("PREF_SAVED_VERSION_CODE", -1) == -1; i++) {
            Thread.sleep(100);
        }
        assertTrue(copyDone(app));
        assertEquals(AppPackageUtil.getVersionCode(), PreferenceFileUtil.getInt("PREF_SAVED_VERSION_CODE", -1));
        assertTrue(ApplicationManager.getInstance().isReady()); // the app's start ran (OS version recorded)
        assertEquals(Build.VERSION.INCREMENTAL, EncryptedPrefs.getString(app, "Mobsec", "PREF_OS_VER_CODE", ""));
    }

    @Test
    public void oneTimeServiceStoresRegistrationTypeAndSchedulesPromoCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LicenseOneTimeService service = Robolectric.buildService(LicenseOneTimeService.class).create().get();
        long before = System.currentTimeMillis();
        service.onStartCommand(new Intent(app, LicenseOneTimeService.class).putExtra("regType", 2), 0, 1);
        for (int i = 0; i < 600 && promoTime(app) <= 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(promoTime(app) > before);
        assertEquals(2, UserRegistrationInfo.getInstance().getRegType());
    }

    private static long promoTime(Application app) {
        return EncryptedPrefs.getLong(app, "Mobsec", "PREF_SHOW_USER_DETAILS_TIME", Long.valueOf(0));
    }
}
