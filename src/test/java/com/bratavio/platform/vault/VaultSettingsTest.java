package com.bratavio.platform.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bratavio.platform.AppInitializer;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.vault.helper.VaultHelper;
import com.bratavio.platform.vault.receivers.VaultReceiver;
import com.bratavio.platform.vault.services.VaultJobService;
import com.bratavio.platform.vault.ui.activities.ScrSecureCameraNoDisplayActivity;
import com.bratavio.platform.vault.ui.activities.ScrVaultRestorePrivateDataDialog;
import com.bratavio.platform.vault.ui.activities.ScrVaultSettings;
import com.bratavio.sdk.optimization.ScheduledOptimizationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VaultSettingsTest {

    /** With no PIN set, the vault settings first ask for one; leaving that screen closes the vault. */
    @Test
    public void vaultSettingsAskForAPinFirstAndCloseWithoutOne() {
        AppInitializer.initialize(); // what ScrInitialization runs on the first start
        Activity vault = Robolectric.buildActivity(ScrVaultSettings.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult pinScreen = shadowOf(vault).getNextStartedActivityForResult();
        assertNotNull("no PIN screen", pinScreen);
        assertFalse(vault.isFinishing());

        shadowOf(vault).receiveResult(pinScreen.intent, Activity.RESULT_CANCELED, null);
        assertTrue(vault.isFinishing());
    }

    /** Behind the licence check (unlicensed start), the secure camera shortcut opens the app's launcher screen instead. */
    @Test
    public void secureCameraShortcutSendsAnUnlicensedUserToTheLauncher() {
        AppInitializer.initialize();
        Activity shortcut = Robolectric.buildActivity(ScrSecureCameraNoDisplayActivity.class).create().get();

        assertTrue(shortcut.isFinishing());
        Intent launcher = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(launcher);
        assertTrue(launcher.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** The reminder to restore private data before uninstalling shows as a dialog; OK closes it and its host. */
    @Test
    public void restoreReminderClosesOnOk() {
        AppInitializer.initialize();
        Activity host = Robolectric.buildActivity(ScrVaultRestorePrivateDataDialog.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(com.bratavio.platform.ui.R.id.btnPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
    }

    /** Turned (recreated), the reminder shows one dialog, and its OK still closes the new host. */
    @Test
    public void restoreReminderClosesOnOkAfterTurning() {
        AppInitializer.initialize();
        ScrVaultRestorePrivateDataDialog host = Robolectric.buildActivity(ScrVaultRestorePrivateDataDialog.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, host.getSupportFragmentManager().getFragments().size());
        ShadowDialog.getLatestDialog().findViewById(com.bratavio.platform.ui.R.id.btnPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
    }

    /** Each captured intruder picture raises the vault's intruder count; a camera error adds none. */
    @Test
    public void intruderPicturesAreCountedButCameraErrorsAreNot() {
        AppInitializer.initialize();
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent captured = new Intent("com.bratavio.platform.ACTION_VAULT_INTRUDER_IMAGE_CAPTURED").putExtra("path", "/data/intruder_1.jpg");
        new VaultReceiver().onReceive(app, captured);
        new VaultReceiver().onReceive(app, new Intent(captured.getAction()).putExtra("error", 1));
        new VaultReceiver().onReceive(app, captured);

        assertEquals(2, VaultHelper.getIntruderImageCount());
    }

    /** The vault check job is reported finished only once its promo card is on the dashboard. */
    @Test
    public void vaultJobIsReportedFinishedOnlyAfterItsWork() throws Exception {
        AppInitializer.initialize();
        VaultJobService service = Robolectric.buildService(VaultJobService.class).create().get();
        assertTrue(ScheduledOptimizationTest.jobFinishedOnlyAfterItsWork(service, 726));
        assertTrue(DashboardCardManager.getInstance().containsCard(52));
    }
}
