package com.bratavio.platform.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.status.Section;
import com.bratavio.platform.AppInitializer;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.scan.ui.activities.ScrAVScanNow;
import com.bratavio.platform.scan.ui.vulnerability.AvScanNowFragment;
import com.bratavio.sdk.antivirus.AntivirusSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Acting on an app threat the scan found: uninstall or ignore it from the threat list. */
@RunWith(RobolectricTestRunner.class)
public class ThreatActionTest {

    static final String EICAR = ScanNowTest.EICAR;
    static final String ADWARE = "com.example.test.adware";
    static final String MALWARE = "com.example.test.malware";

    /** The scan section's first-run hook, which ServiceManager gives every section, licensed or not. */
    static Section firstRun() {
        // the install-time permission its persisted jobs need
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        AppInitializer.initialize();
        Section scan = ApplicationManager.getInstance().getFlagStore().getSection(2);
        ((AppStateListener) scan).onPause();
        return scan;
    }

    /** Behind the licence gate: the hooks ServiceManager gives the licensed scan section (initialize, start). */
    static void start(Section scan) {
        ((AppStateListener) scan).onResume();
        scan.onExit();
    }

    static File write(String name, byte[] data) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** An installed app whose APK carries the given package name (one of the engine's signatures, or a clean one). */
    static void install(String packageName) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write(("<manifest package=\"" + packageName + "\"/>").getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(bytes.toByteArray());
        out.close();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Waits (generously) until the scanner is idle again. */
    static void awaitScanEnd() throws InterruptedException {
        for (int i = 0; i < 900 && AntivirusSdk.getErrorCode() != 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(10, AntivirusSdk.getErrorCode());
    }

    static ScrAVScanNow openScanScreen(int scanType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrAVScanNow.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", AvScanNowFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_SCAN_TYPE", scanType);
        intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
        return Robolectric.buildActivity(ScrAVScanNow.class, intent).setup().get();
    }

    static View row(ScrAVScanNow activity, String title) {
        LinearLayout list = (LinearLayout) activity.findViewById(PrivacyTypes.ViewIds.llContent);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(PrivacyTypes.ViewIds.tvTDTitle)).getText().toString()))
                return row;
        }
        return null;
    }

    static void click(ScrAVScanNow activity, String title, int button) {
        row(activity, title).findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Scan now with the shipped scan action: infected apps are listed with their actions, clean apps are not. */
    @Test
    public void uninstallOrIgnoreAppThreat() throws Exception {
        start(firstRun());
        for (String app : new String[] { ADWARE, MALWARE, "com.example.clean.one", "com.example.clean.two" })
            install(app);

        ScrAVScanNow activity = openScanScreen(1);
        awaitScanEnd();
        assertNotNull(row(activity, MALWARE));
        assertNull(row(activity, "com.example.clean.one"));
        assertNull(row(activity, "com.example.clean.two"));

        click(activity, ADWARE, PrivacyTypes.ViewIds.btnPositive); // uninstall
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + ADWARE, uninstall.getDataString());

        click(activity, ADWARE, PrivacyTypes.ViewIds.btnNegative); // ignore
        assertNull(row(activity, ADWARE));
        assertEquals(1, AntivirusSdk.getList(3).size());
    }
}
