package com.bratavio.platform.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.bratavio.java.antitheft.CommandProcessor;
import com.bratavio.java.common.ContactsVault;
import com.bratavio.platform.R;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.settings.AntitheftSettings;
import com.bratavio.platform.antitheft.ui.activities.ScrAtFullScreenBlock;
import com.bratavio.platform.constants.AppNames;
import com.bratavio.platform.settings.backend.DeviceAdminManager;
import com.bratavio.platform.utils.BackgroundHandler;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RemoteCommandTest.SingleSimSms.class)
public class FullScreenBlockTest {

    /** A view of the overlays the app has put on the screen, waited for (or waited away) up to 60 s. */
    static View awaitOverlayView(int id, boolean present) throws Exception {
        View found = null;
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            found = null;
            for (View window : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                    .getSystemService(Context.WINDOW_SERVICE))).getViews()) {
                if (found == null) {
                    found = window.findViewById(id);
                }
            }
            if ((found != null) == present) {
                return found;
            }
            Thread.sleep(150);
        }
        return found;
    }

    static void enterPin(String pin) throws Exception {
        awaitOverlayView(R.id.btnUnlockPhone, true).performClick();
        ((EditText) awaitOverlayView(R.id.etConfirmPassword, true)).setText(pin);
        awaitOverlayView(R.id.btnSubmit, true).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void setUp() throws Exception {
        RemoteCommandTest.setUpAntitheft();
        AntitheftSettings.getInstance().setFlagThree(false); // not blocked: a fresh start
        AntitheftSettings.getInstance().setPhoneBlocked(false);
        CommandProcessor.processControlMessage(AntitheftController.blockCommandSms, ContactsVault.COMMAND_TYPE_SMS,
                RemoteCommandTest.FRIEND);
        assertNotNull(awaitOverlayView(R.id.btnUnlockPhone, true));
    }

    @Test
    public void ownersPinLiftsTheFullScreenBlock() throws Exception {
        assertTrue(AntitheftSettings.getInstance().isPhoneBlocked());
        ScrAtFullScreenBlock blockScreen = Robolectric.buildActivity(ScrAtFullScreenBlock.class).setup().get();
        assertFalse(blockScreen.isFinishing());

        enterPin(RemoteCommandTest.PIN);

        assertFalse(AntitheftSettings.getInstance().isPhoneBlocked());
        assertNull(awaitOverlayView(R.id.btnUnlockPhone, false));
        assertTrue(blockScreen.isFinishing());
        assertTrue(Robolectric.buildActivity(ScrAtFullScreenBlock.class).setup().get().isFinishing());
    }

    /** Rings, checks the block screen is down while it rings, hangs up and lets five seconds pass. */
    static void callAndHangUp(Context app) throws Exception {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+15550001111"));
        ShadowLooper.idleMainLooper(); // the phone-state receiver posts the call to the app's background thread
        shadowOf(BackgroundHandler.createLooper().getLooper()).idle();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(awaitOverlayView(R.id.btnUnlockPhone, false)); // down, and no recheck shows it during the call

        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
    }

    @Test
    public void callsToTheBlockedPhoneTakeTheBlockScreenDownUntilEachCallEnds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(DeviceAdminManager.getAdminComponent());
        for (int i = 0; i < 3; i++) {
            callAndHangUp(app);
            assertNotNull(awaitOverlayView(R.id.btnUnlockPhone, true));
            assertTrue(AntitheftSettings.getInstance().isPhoneBlocked());
        }

        enterPin(RemoteCommandTest.PIN);
        assertFalse(AntitheftSettings.getInstance().isPhoneBlocked());
        assertNull(awaitOverlayView(R.id.btnUnlockPhone, false));
        callAndHangUp(app);
        assertNull(awaitOverlayView(R.id.btnUnlockPhone, false));
        assertFalse(AntitheftSettings.getInstance().isPhoneBlocked());
    }

    @Test
    public void aWrongPinEnteredWithTheEnterKeyCountsAsOneFailedAttempt() throws Exception {
        awaitOverlayView(R.id.btnUnlockPhone, true).performClick();
        EditText pinField = (EditText) awaitOverlayView(R.id.etConfirmPassword, true);
        pinField.setText("1111");
        int failedBefore = AntitheftSettings.getInstance().getCounter();
        pinField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        pinField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
        assertEquals(failedBefore + 1, AntitheftSettings.getInstance().getCounter());
    }

    @Test
    public void wrongPinsKeepThePhoneBlockedAndTheThirdCallsTheIntruderCamera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        File storage = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(storage, 1000, 1000, 1000); // room for photos
        new File(storage, AppNames.appNameNoSpaces + "/.ATIntruder").mkdirs();
        enterPin("1111");
        assertTrue(AntitheftSettings.getInstance().isPhoneBlocked());
        assertNull(awaitOverlayView(R.id.vw_intruder, false));

        for (int i = 0; i < 2; i++) {
            ((EditText) awaitOverlayView(R.id.etConfirmPassword, true)).setText("2222");
            awaitOverlayView(R.id.btnSubmit, true).performClick();
        }
        assertNotNull(awaitOverlayView(R.id.vw_intruder, true));
        assertTrue(AntitheftSettings.getInstance().isPhoneBlocked());
        assertNotNull(awaitOverlayView(R.id.btnUnlockPhone, true));
    }
}
