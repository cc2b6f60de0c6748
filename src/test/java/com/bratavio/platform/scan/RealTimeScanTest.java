package com.bratavio.platform.scan;

import static com.bratavio.platform.scan.ThreatActionTest.ADWARE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.platform.R;
import com.bratavio.platform.activities.ScrDashboard;

import com.bratavio.platform.scan.threat.status.ThreatStatus;
import com.bratavio.platform.scan.ui.activities.ScrAVScanNow;
import com.bratavio.platform.scan.ui.activities.ScrAVTransperantActivity;
import com.bratavio.platform.scan.ui.vulnerability.AvScanNowFragment;
import com.bratavio.platform.services.VirusProtectionService;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.ThreatEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Real-time protection: a newly installed package is scanned as soon as Android announces it, and the user is alerted. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeScanTest {

    @Test
    public void newlyInstalledThreatIsReportedOnTheDashboard() throws Exception {
        ThreatActionTest.start(ThreatActionTest.firstRun());
        // behind the licence gate: the virus protection section's initialize and start hooks
        VirusProtectionService.getInstance().onResume();
        VirusProtectionService.getInstance().onExit();

        ThreatActionTest.install(ADWARE);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ADWARE));
        RuntimeEnvironment.getApplication().sendBroadcast(added);
        List threats = null;
        for (int i = 0; i < 900 && (threats == null || threats.isEmpty() || ThreatStatus.getThreatTotal() == 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            threats = AntivirusSdk.getList(1);
        }
        assertEquals(1, threats.size());
        assertEquals(ADWARE, ((ThreatEntry) threats.get(0)).getApplicationThreatPackageName());
        assertEquals(1, ThreatStatus.getThreatTotal());

        // the detection (adware, type 3) puts the adware card on the dashboard
        ShadowLooper.idleMainLooper();
        Activity dashboard = Robolectric.buildActivity(ScrDashboard.class).setup().get();
        ViewPager cards = (ViewPager) dashboard.findViewById(R.id.vpContent);
        String title = "1 " + dashboard.getString(PrivacyTypes.Strings.lbl_av_adware_detect_count);
        assertTrue(find(cards, title) != null);

        // the threat alert (adware: 29002); its tap opens the alert screen, whose Take action opens Scan now
        NotificationManager manager = (NotificationManager) dashboard.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).getNotification(29002).contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScrAVTransperantActivity.class.getName(), alert.getComponent().getClassName());
        ScrAVTransperantActivity screen = Robolectric.buildActivity(ScrAVTransperantActivity.class, alert).setup().get();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().getFragments().get(0);
        dialog.getDialog().findViewById(R.id.btnPositive).performClick();
        Intent scanNow = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScrAVScanNow.class.getName(), scanNow.getComponent().getClassName());
        assertEquals(AvScanNowFragment.class.getName(), scanNow.getStringExtra("EXTRA_FRAGMENT_NAME"));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }
}
