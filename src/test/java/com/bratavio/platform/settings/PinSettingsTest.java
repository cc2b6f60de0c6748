package com.bratavio.platform.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratavio.platform.AppInitializer;
import com.bratavio.platform.R;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.settings.ui.forgotpin.ChangePasswordFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PinSettingsTest {

    @Before
    public void start() {
        AppInitializer.initialize(); // what ScrInitialization runs on the first start
    }

    /** Opens the PIN screen as the global settings' PIN row does (3: no PIN yet, 2: change). */
    private static Activity openPinScreen(int eventSource) {
        Bundle args = new Bundle();
        args.putInt("KEY_EVENT_SOURCE", eventSource);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", ChangePasswordFragment.class.getName());
        intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
        return Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
    }

    private static void submit(Activity a, String oldPin, String pin, String confirm) {
        if (oldPin != null) ((EditText) a.findViewById(R.id.etEnterOldPassword)).setText(oldPin);
        ((EditText) a.findViewById(R.id.etEnterNewPassword)).setText(pin);
        ((EditText) a.findViewById(R.id.etConfirmedNewPassword)).setText(confirm);
        a.findViewById(R.id.btnSave).performClick();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pinIsSetThenChanged() {
        Activity set = openPinScreen(3);
        assertEquals(View.GONE, set.findViewById(R.id.etEnterOldPassword).getVisibility());
        submit(set, null, "1234", "1234");
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertTrue(GeneralSettings.isDevicePassword("1234"));

        Activity change = openPinScreen(2);
        submit(change, "9999", "4321", "4321");
        assertFalse(change.isFinishing());
        assertTrue(shown(change, R.id.tvOldPwdError));
        assertTrue(GeneralSettings.isDevicePassword("1234"));

        submit(change, "1234", "4321", "4321");
        assertTrue(change.isFinishing());
        assertTrue(GeneralSettings.isDevicePassword("4321"));
    }

    @Test
    public void pinRules() {
        GeneralSettings.checkAndClearPassword("1234");
        Activity a = openPinScreen(2);

        submit(a, "1234", "12a4", "12a4");      // not a number
        assertTrue(shown(a, R.id.tvNewPwdError));
        submit(a, "1234", "12345", "12345");    // not four digits
        assertTrue(shown(a, R.id.tvNewPwdError));
        submit(a, "1234", "5678", "5679");      // confirmation differs
        assertFalse(shown(a, R.id.tvNewPwdError));
        assertTrue(shown(a, R.id.tvConfirmedPwdError));
        submit(a, "1234", "1234", "1234");      // the PIN in use
        assertEquals(a.getString(R.string.gs_msg_already_used_pin), ((TextView) a.findViewById(R.id.tvNewPwdError)).getText().toString());

        assertFalse(a.isFinishing());
        assertTrue(GeneralSettings.isDevicePassword("1234"));
    }
}
