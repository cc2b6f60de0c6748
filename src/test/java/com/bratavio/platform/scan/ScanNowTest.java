package com.bratavio.platform.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.java.AppStateListener;
import com.bratavio.platform.AppInitializer;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.R;
import com.bratavio.platform.antitheft.util.ScanUtil;
import com.bratavio.platform.scan.antivirus.settings.AntivirusPrefs;
import com.bratavio.platform.scan.ui.activities.ScrAVScanNow;
import com.bratavio.platform.scan.ui.activities.ScrAVUpdateTransparentActivity;
import com.bratavio.platform.scan.ui.activities.ScrScanSettings;
import com.bratavio.platform.scan.ui.vulnerability.AvScanNowFragment;
import com.bratavio.sdk.antivirus.AntivirusSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Scan now and scan settings as the unlicensed app runs them after its first start. */
@RunWith(RobolectricTestRunner.class)
public class ScanNowTest {

    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    @Before
    public void firstStart() {
        AppInitializer.initialize(); // what ScrInitialization runs on the first start
        // the first-run hook that ServiceManager gives every section, licensed or not
        ((AppStateListener) ApplicationManager.getInstance().getFlagStore().getSection(2)).onPause();
    }

    @Test
    public void scanNowRunsAndShowsResult() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Download/eicar.com");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(EICAR.getBytes("US-ASCII"));
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrAVScanNow.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", AvScanNowFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_SCAN_TYPE", 1);
        intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
        ScrAVScanNow activity = Robolectric.buildActivity(ScrAVScanNow.class, intent).setup().get();
        for (int i = 0; i < 300 && AntivirusSdk.getStatus().scanPercentage < 100; i++) {
            Thread.sleep(200);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The scan section is not started without a licence: the engine is not loaded, so the scan
        // ends without a threat and the screen says so.
        assertEquals(100, AntivirusSdk.getStatus().scanPercentage);
        assertEquals(10, AntivirusSdk.getErrorCode());
        assertTrue(AntivirusSdk.getList(0).isEmpty());
        TextView count = (TextView) activity.findViewById(PrivacyTypes.ViewIds.tvFileCount);
        assertEquals(activity.getString(PrivacyTypes.Strings.msg_scan_no_risk), count.getText().toString());
    }

    @Test
    public void settingsSwitchStoresVulnerabilityScan() {
        boolean before = AntivirusPrefs.isVulnerabilityScanEnabled();
        ScrScanSettings activity = Robolectric.buildActivity(ScrScanSettings.class).setup().get();
        RecyclerView list = find(activity.getWindow().getDecorView());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertNotEquals(before, AntivirusPrefs.isVulnerabilityScanEnabled());
    }

    /** The about screen's engine update: the native update library cannot load here, so the dialog reports the failure. */
    @Test
    public void engineUpdateReportsFailure() {
        ScanUtil.startUpdateDatabase2();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ScrAVUpdateTransparentActivity host = Robolectric.buildActivity(ScrAVUpdateTransparentActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().getFragments().get(0);
        TextView text = (TextView) dialog.getDialog().findViewById(R.id.tvDescription);
        assertEquals(host.getString(PrivacyTypes.Strings.STATUS_UPDATE_FAILED), text.getText().toString());
    }

    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView)
            return (RecyclerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
