package com.bratavio.platform.privacyadvisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.status.Section;
import com.bratavio.platform.AppInitializer;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.privacyadvisor.ui.PrivacyAdvisorUiHelper;
import com.bratavio.platform.privacyadvisor.ui.activities.ScrPrivacyAdvisorSettings;
import com.bratavio.sdk.privacyadvisor.PrivacyAdvisor;
import com.bratavio.sdk.privacyadvisor.PrivacyRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyRiskScanTest {

    private static int nextUid = 10100;

    /** Installs a user app that holds (granted) the given permissions. */
    static void install(String pkg, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = nextUid++;
        info.applicationInfo.name = pkg;
        info.requestedPermissions = permissions;
        info.requestedPermissionsFlags = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            info.requestedPermissionsFlags[i] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The privacy advisor section as the service manager starts it: onResume (initialize), onExit (scan). */
    private static void startPrivacyAdvisorSection() {
        AppInitializer.initialize(); // what ScrInitialization runs on the first start
        Section section = ApplicationManager.getInstance().getFlagStore().getSection(20);
        ((AppStateListener) section).onResume();
        section.onExit();
    }

    /** The database and receiver outlive the test's application: shut the advisor down as the section's onDestroy does. */
    @After
    public void shutdown() {
        PrivacyAdvisor.shutdown();
    }

    private static PrivacyRecord waitForRecord(String pkg) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            List<PrivacyRecord> all = PrivacyAdvisor.queryRecords(2, -1);
            if (all != null) {
                for (PrivacyRecord r : all) {
                    if (pkg.equals(r.getKey())) return r;
                }
            }
            Thread.sleep(150);
        }
        throw new AssertionError("no privacy record for " + pkg);
    }

    @Test
    public void scanRatesEachInstalledAppAndListsTheRiskyOnes() throws Exception {
        install("org.example.spy", "android.permission.INTERNET", "android.permission.DISABLE_KEYGUARD");
        install("org.example.dialer", "android.permission.CALL_PHONE", "android.permission.INTERNET",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.GET_ACCOUNTS");
        install("org.example.camera", "android.permission.CAMERA");

        startPrivacyAdvisorSection();

        assertEquals(3, waitForRecord("org.example.spy").getState());
        assertEquals(2, waitForRecord("org.example.dialer").getState());
        assertEquals(1, waitForRecord("org.example.camera").getState());
        List<PrivacyRecord> high = PrivacyAdvisor.queryRecords(3, -1);
        assertEquals(1, high.size());
        assertEquals("org.example.spy", high.get(0).getKey());
    }

    @Test
    public void newlyInstalledAppIsRescanned() throws Exception {
        install("org.example.camera", "android.permission.CAMERA");
        startPrivacyAdvisorSection();
        waitForRecord("org.example.camera");

        install("org.example.smsspy", "android.permission.SEND_SMS", "android.permission.READ_CONTACTS");
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.smsspy")));

        // SEND_SMS: high 1 (sms) + 1 (contacts with sms communication) = 2 -> high risk
        assertEquals(3, waitForRecord("org.example.smsspy").getState());
    }

    @Test
    public void riskLevelThresholds() throws Exception {
        // one high hit (calls) with only one medium hit (internet) stays low
        install("org.example.a", "android.permission.CALL_PHONE", "android.permission.INTERNET");
        // no high hit with three medium hits stays low
        install("org.example.b", "android.permission.INTERNET", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.USE_CREDENTIALS");
        // camera with a communication channel and sms: two high hits
        install("org.example.c", "android.permission.CAMERA", "android.permission.RECEIVE_SMS");
        // a system app is not rated at all
        install("org.example.sys", "android.permission.INTERNET", "android.permission.DISABLE_KEYGUARD");
        PackageInfo sys = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("org.example.sys", 0);
        sys.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(sys);

        startPrivacyAdvisorSection();

        assertEquals(1, waitForRecord("org.example.a").getState());
        assertEquals(1, waitForRecord("org.example.b").getState());
        assertEquals(3, waitForRecord("org.example.c").getState());
        List<String> keys = new ArrayList<String>();
        for (PrivacyRecord r : PrivacyAdvisor.queryRecords(2, -1)) keys.add(r.getKey());
        assertTrue(keys.toString(), !keys.contains("org.example.sys"));
    }

    private static View rowTitled(Activity a, int listId, String title) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            RecyclerView list = (RecyclerView) a.findViewById(listId);
            for (int r = 0; r < list.getChildCount(); r++) {
                TextView t = (TextView) list.getChildAt(r).findViewById(R.id.tvTitle);
                if (title.equals(t.getText().toString())) return list.getChildAt(r);
            }
            Thread.sleep(200);
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void permissionCategoryListsItsAppsAndAnAppOpensItsDetails() throws Exception {
        install("org.example.smsspy", "android.permission.SEND_SMS", "android.permission.READ_CONTACTS");
        install("org.example.camera", "android.permission.CAMERA");
        startPrivacyAdvisorSection();
        waitForRecord("org.example.camera");
        String smsSpy = waitForRecord("org.example.smsspy").getPackageName();

        Activity settings = Robolectric.buildActivity(ScrPrivacyAdvisorSettings.class).setup().get();
        rowTitled(settings, R.id.lstSettings, PrivacyAdvisorUiHelper.getCategoryTitle(0)).performClick(); // calls and SMS
        Intent listIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(0, listIntent.getBundleExtra("EXTRA_FRAGMENT_ARGS").getInt("Permission_Type"));

        Activity apps = Robolectric.buildActivity(BaseActionBarActivity.class, listIntent).setup().get();
        View row = rowTitled(apps, R.id.lstApps, smsSpy);
        assertEquals(apps.getString(R.string.lbl_high_risk_app), ((TextView) row.findViewById(R.id.tvDescription)).getText().toString());
        assertEquals(1, ((RecyclerView) apps.findViewById(R.id.lstApps)).getAdapter().getItemCount()); // the camera app costs nothing

        row.performClick();
        Intent details = shadowOf(apps).getNextStartedActivity();
        assertEquals("org.example.smsspy", details.getBundleExtra("EXTRA_FRAGMENT_ARGS").getString("Package_Name"));
        Activity detail = Robolectric.buildActivity(BaseActionBarActivity.class, details).setup().get();
        assertEquals(smsSpy, ((TextView) detail.findViewById(R.id.tvAppName)).getText().toString());
    }
}
