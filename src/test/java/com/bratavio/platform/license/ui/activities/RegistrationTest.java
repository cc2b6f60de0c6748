package com.bratavio.platform.license.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bratavio.platform.activities.ScrInitialization;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.R;
import com.bratavio.platform.license.backend.LicenseTasks;
import com.bratavio.platform.license.ui.registration.EnterProductKeyFragment;
import com.bratavio.platform.license.ui.registration.MobileNumberFragment;
import com.bratavio.platform.license.ui.registration.ProductKeyFragment;
import com.bratavio.platform.license.ui.registration.SetOtpFragment;
import com.bratavio.platform.resources.AppResources;
import com.bratavio.platform.utils.CodedException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** First-start registration: the screen the launcher opens while the app is unregistered, and its steps. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Before
    public void firstStart() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(ScrInitialization.class).setup();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the registration screen and accepts the licence agreement it shows first. */
    private static FragmentActivity agree() {
        FragmentActivity home = Robolectric.buildActivity(ScrRegistrationHome.class).setup().get();
        ShadowLooper.idleMainLooper();
        View agreement = step(home).getView();
        ((CheckBox) agreement.findViewById(R.id.cb_eula)).setChecked(true);
        agreement.findViewById(R.id.btn_next).performClick();
        ShadowLooper.idleMainLooper();
        return home;
    }

    private static Fragment step(FragmentActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frg_reg);
    }

    /** Puts a step into frg_reg as the flow does, by class name. */
    private static View open(FragmentActivity home, Class<? extends Fragment> screen) {
        Fragment step = Fragment.instantiate(home, screen.getName());
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frg_reg, step).commitNow();
        return step.getView();
    }

    private static String next(View step, int error) {
        step.findViewById(R.id.btn_next).performClick();
        ShadowLooper.idleMainLooper();
        return ((TextView) step.findViewById(error)).getText().toString();
    }

    @Test
    public void agreementLeadsToTheNextStep() {
        FragmentActivity home = agree();
        assertTrue(step(home) instanceof MobileNumberFragment);
    }

    @Test
    public void productKeyStepFormatsKeyAndRefusesEmptyKey() {
        FragmentActivity home = agree();
        View view = open(home, ProductKeyFragment.class);
        EditText key = (EditText) view.findViewById(LicenseResources.IdResources.edt_product_key);
        key.setText("abcdeo12");
        assertEquals("ABCDE-012", key.getText().toString());

        key.setText("   ");
        assertEquals(home.getString(R.string.phone_msg_lic_product_key_empty),
                next(view, LicenseResources.IdResources.tv_pk_error));
    }

    @Test
    public void wellFormedKeyShowsTheServersRefusalWithRetry() {
        FragmentActivity home = agree();
        View view = open(home, ProductKeyFragment.class);
        ((EditText) view.findViewById(LicenseResources.IdResources.edt_product_key)).setText("ABCDE12345ABCDE12345");
        view.findViewById(R.id.btn_next).performClick();
        ShadowLooper.idleMainLooper();

        DialogFragment refusal = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dlg");
        View dialog = refusal.getDialog().getWindow().getDecorView();
        assertEquals(home.getString(R.string.msg_communication_error), ((TextView) dialog
                .findViewById(com.bratavio.platform.ui.R.id.tvDescription)).getText().toString());
        assertEquals(home.getString(R.string.btn_try_again), ((TextView) dialog
                .findViewById(com.bratavio.platform.ui.R.id.btnPositive)).getText().toString());
    }

    @Test
    public void mobileNumberOtpAndAntivirusKeyStepsCheckTheirInput() {
        FragmentActivity home = agree();
        View mobile = step(home).getView();
        ((EditText) mobile.findViewById(R.id.et_mobile_no)).setText("12");
        assertEquals(home.getString(R.string.phone_msg_lic_registration_number_max_length),
                next(mobile, R.id.tv_mb_error));

        View otp = open(home, SetOtpFragment.class);
        for (int digit : new int[] {R.id.et_otp1, R.id.et_otp2, R.id.et_otp3, R.id.et_otp4}) {
            ((EditText) otp.findViewById(digit)).setText("1");
        }
        // no one-time password was sent, so none typed can match
        assertEquals(home.getString(AppResources.StringRes.error_invalid_otp), next(otp, R.id.tv_otp_error));

        View avKey = open(home, EnterProductKeyFragment.class);
        ((EditText) avKey.findViewById(R.id.edt_product_key)).setText("ABCDE-12345-ABCDE-1234");
        assertEquals(home.getString(R.string.phone_msg_lic_invalid_product_key), next(avKey, R.id.tv_pk_error));
    }

    @Test
    public void keyFormatRules() {
        assertRefused("   ", R.string.phone_msg_lic_product_key_empty);
        assertRefused("ABCDE-12345-ABCDE-1234", R.string.phone_msg_lic_invalid_product_key);
        assertRefused("ABCDE-12345-ABCDE-1234*", R.string.phone_msg_lic_invalid_product_key);
        assertRefused("ABCDE-12345-ABCDE-123456", R.string.phone_msg_lic_invalid_product_key);
        // the right shape passes the local check; only the server can tell if it is real
        LicenseTasks.validateProductKey("ABCDE-12345-ABCDE-12345", 1);
    }

    private static void assertRefused(String key, int message) {
        try {
            LicenseTasks.validateProductKey(key, 1);
            fail(key);
        } catch (CodedException e) {
            assertEquals(RuntimeEnvironment.getApplication().getString(message), e.getMessage());
        }
    }
}
