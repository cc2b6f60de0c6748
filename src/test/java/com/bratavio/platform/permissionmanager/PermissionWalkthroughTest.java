package com.bratavio.platform.permissionmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.bratavio.platform.AppInitializer;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.permissionmanager.ui.activities.ScrPermissionSdCardWalkThrough;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionWalkthroughTest {

    /** The device's settings app handles the screen. */
    private static void settingsScreen(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "Settings";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static String desc(Activity a) {
        return ((TextView) a.findViewById(R.id.tvPermissionDesc)).getText().toString();
    }

    @Test
    public void wizardWalksThroughEachSpecialPermissionAndReturnsTheirState() {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.initialize();
        settingsScreen(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + app.getPackageName())));
        settingsScreen(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));

        // opened as the permission card's button does
        Intent intent = PermissionUtil.createWizardIntent(app);
        Bundle args = new Bundle();
        args.putStringArrayList("requestedPermissions", new ArrayList<String>(Arrays.asList(
                Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.PACKAGE_USAGE_STATS)));
        intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
        Activity wizard = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(wizard);

        assertEquals(app.getString(R.string.lbl_permission_desc_draw_over_apps), desc(wizard));
        wizard.findViewById(R.id.btnContinue).performClick();
        ShadowActivity.IntentForResult overlay = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        shadow.receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);

        assertEquals(app.getString(R.string.lbl_permission_desc_usage_access), desc(wizard));
        wizard.findViewById(R.id.btnContinue).performClick();
        ShadowActivity.IntentForResult usage = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usage.intent.getAction());
        shadow.receiveResult(usage.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();

        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(2, shadow.getResultIntent().getBooleanArrayExtra("permissionStatus").length);
    }

    @Test
    public void sdCardWalkThroughShowsThePathAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrPermissionSdCardWalkThrough.class);
        intent.putExtra("SDPath", "/storage/1234-5678"); // as the wizard's SD card step starts it
        Activity help = Robolectric.buildActivity(ScrPermissionSdCardWalkThrough.class, intent).setup().get();
        assertEquals(help.getString(R.string.lbl_permission_sd_card_hint, "/storage/1234-5678"),
                ((TextView) help.findViewById(R.id.tvHint)).getText().toString());
        help.findViewById(R.id.btnGotIt).performClick();
        assertTrue(help.isFinishing());
    }
}
