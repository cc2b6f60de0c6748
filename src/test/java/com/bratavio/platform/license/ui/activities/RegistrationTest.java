package com.bratavio.platform.license.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratavio.platform.activities.ScrInitialization;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.R;
import com.bratavio.platform.license.backend.LicenseTasks;
import com.bratavio.platform.license.ui.registration.ProductKeyFragment;
import com.bratavio.platform.utils.CodedException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** First-start registration: the screen the launcher opens while the app is unregistered, and its product key step. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Before
    public void firstStart() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(ScrInitialization.class).setup();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void productKeyStepFormatsKeyAndRefusesBadFormat() {
        FragmentActivity home = Robolectric.buildActivity(ScrRegistrationHome.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(home.getSupportFragmentManager().findFragmentById(R.id.frg_reg));

        // the flow instantiates its steps by class name into frg_reg
        Fragment step = Fragment.instantiate(home, ProductKeyFragment.class.getName());
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frg_reg, step).commitNow();
        View view = step.getView();
        EditText key = (EditText) view.findViewById(LicenseResources.IdResources.edt_product_key);
        key.setText("abcdeo12");
        assertEquals("ABCDE-012", key.getText().toString());

        view.findViewById(LicenseResources.IdResources.btn_next).performClick();
        TextView error = (TextView) view.findViewById(LicenseResources.IdResources.tv_pk_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(home.getString(R.string.phone_msg_lic_invalid_product_key), error.getText().toString());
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
            assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(message), e.getMessage());
        }
    }
}
