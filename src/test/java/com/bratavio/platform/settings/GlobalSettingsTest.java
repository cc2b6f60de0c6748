package com.bratavio.platform.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratavio.platform.AppInitializer;
import com.bratavio.platform.R;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.settings.backend.DeviceAdminManager;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.settings.services.GlobalSettingsJobService;
import com.bratavio.platform.settings.ui.SettingsIntents;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.settings.ui.activities.DeviceAdminHelperActivity;
import com.bratavio.platform.settings.ui.forgotpin.ContactUsFragment;
import com.bratavio.platform.utils.LicenseUrls;
import com.bratavio.platform.settings.ui.activities.ScrGlobalSettings;
import com.bratavio.sdk.optimization.ScheduledOptimizationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalSettingsTest {

    @Test
    @Config(qualifiers = "h2000dp") // every row on screen
    public void unregisteredUserSeesTheRowsButTheyOpenNothing() {
        AppInitializer.initialize(); // what ScrInitialization runs on the first start
        // opened as the menu's settings entry does
        Activity a = open(SettingsUtil.buildGlobalSettingsIntent(RuntimeEnvironment.getApplication()));
        RecyclerView list = (RecyclerView) a.findViewById(R.id.lstSettings);
        List<String> titles = new ArrayList<String>();
        View notifications = null, statistics = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            String title = ((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString();
            titles.add(title);
            if (title.equals(a.getString(R.string.lbl_sett_set_notifications))) notifications = list.getChildAt(i);
            if (title.equals(a.getString(R.string.lbl_sett_application_statistics))) statistics = list.getChildAt(i);
        }
        assertEquals(a.getString(R.string.lbl_sett_account), titles.get(0));
        assertTrue(titles.toString(), titles.contains(a.getString(R.string.lbl_sett_set_password)));
        assertEquals(a.getString(R.string.title_global_settings_screen), a.getTitle().toString());

        assertTrue(titles.toString(), notifications != null && statistics != null);
        // the app is not activated (not protected): a row's click returns before it acts
        notifications.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        boolean before = GeneralSettings.isApplicationStatisticsEnabled();
        statistics.performClick();
        assertEquals(before, GeneralSettings.isApplicationStatisticsEnabled());
    }

    private static Activity open(Intent intent) {
        Activity a = Robolectric.buildActivity(ScrGlobalSettings.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    @Test
    public void promoCardEntryScrollsToUninstallProtection() {
        AppInitializer.initialize();
        Activity a = open(SettingsIntents.createGlobalSettingsIntent()); // event source 1
        RecyclerView list = (RecyclerView) a.findViewById(R.id.lstSettings);
        assertEquals(a.getString(R.string.lbl_sett_uninstall_protection),
                ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void uninstallProtectionIsStoredOnceTheDeviceAdminIsGranted() {
        AppInitializer.initialize();
        GeneralSettings.setUninstallProtection(true); // the uninstall protection card's action
        Intent helper = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(DeviceAdminHelperActivity.class, helper).setup().get();
        ShadowActivity.IntentForResult prompt = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, prompt.intent.getAction());
        assertEquals(DeviceAdminManager.getAdminComponent(), prompt.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertFalse(GeneralSettings.isUninstallProtectionEnabled());

        shadowOf(a).receiveResult(prompt.intent, Activity.RESULT_OK, null);
        assertTrue(GeneralSettings.isUninstallProtectionEnabled());
        assertTrue(a.isFinishing());
    }

    @Test
    public void contactUsSubmitQueryOpensTheTicketPage() {
        AppInitializer.initialize();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", ContactUsFragment.class.getName()); // as the contact us row does
        Activity a = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.lstSettings);
        View submit = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tvTitle);
            if (t.getText().toString().equals(a.getString(R.string.frg_contact_us_submit_query_1))) submit = list.getChildAt(i);
        }
        submit.performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        // the ticket page of the (local) server, shown in the app's web view
        assertEquals(LicenseUrls.getSubmitTicketUrl(), page.getBundleExtra("EXTRA_FRAGMENT_ARGS").getString("URI"));
    }

    @Test
    public void uninstallProtectionCardJobIsReportedFinishedOnlyAfterItsWork() throws Exception {
        AppInitializer.initialize();
        GlobalSettingsJobService service = Robolectric.buildService(GlobalSettingsJobService.class).create().get();
        assertTrue(ScheduledOptimizationTest.jobFinishedOnlyAfterItsWork(service, 626));
        assertTrue(DashboardCardManager.getInstance().containsCard(1));
    }
}
