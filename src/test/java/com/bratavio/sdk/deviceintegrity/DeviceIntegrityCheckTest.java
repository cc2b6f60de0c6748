package com.bratavio.sdk.deviceintegrity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceIntegrityCheckTest {

    @Test
    public void safetyNetUnavailableReportsConnectionFailedOnce() {
        final List<String> events = new ArrayList<String>();
        DeviceIntegrity.startSafetyNetCheck(RuntimeEnvironment.getApplication(), new IntegrityCallback() {
            @Override public void onVerified(int resultCode) { events.add("verified " + resultCode); }
            @Override public void onConnectionSuspended() { events.add("suspended"); }
            @Override public void onConnectionFailed() { events.add("failed"); }
        });
        ShadowLooper.idleMainLooper();
        assertEquals("[failed]", events.toString());
    }

    @Test
    public void hookingFrameworkIsDetected() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(DeviceIntegrity.isHookingPresent(app));
        PackageInfo xposed = new PackageInfo();
        xposed.packageName = "de.robv.android.xposed.installer";
        shadowOf(app.getPackageManager()).installPackage(xposed);
        assertTrue(DeviceIntegrity.isHookingPresent(app));
    }
}
