package com.bratavio.platform.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.contact.QhContact;
import com.bratavio.lib.system.telephony.contact.QhPhoneNumber;
import com.bratavio.platform.AppInitializer;
import com.bratavio.platform.R;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.antitheft.RemoteCommandTest;
import com.bratavio.platform.antitheft.backend.ContactWhitelist;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.settings.ui.forgotpin.ForgotPinFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RemoteCommandTest.SingleSimSms.class)
public class ForgotPinTest {

    private static final String FRIEND = "+15551234567";

    private static boolean shows(View v, String text) {
        if (v instanceof TextView) return ((TextView) v).getText().toString().contains(text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void forgotPinSendsAOneTimeCodeToTheAlternateContact() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId("310260000000001"); // a SIM is present
        shadowOf(tm).setIsSmsCapable(true);
        AppInitializer.initialize();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
        new ContactWhitelist().addContact(new QhContact("friend", "Friend", new IPhoneNumber[] {new QhPhoneNumber(FRIEND)}));

        // opened as the PIN prompt's "forgot PIN" button does
        Intent intent = new Intent(app, BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", ForgotPinFragment.class.getName());
        Activity a = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.rvForgotPinDetails);
        View contactRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), "5551234567")) contactRow = list.getChildAt(i);
        }
        assertNotNull(contactRow);
        contactRow.performClick();

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        for (int i = 0; i < 300 && sms.getLastSentMultipartTextMessageParams() == null && sms.getLastSentTextMessageParams() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(200);
        }
        ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
        assertNotNull(sent);
        assertTrue(sent.getDestinationAddress().endsWith("5551234567"));
        String otp = GeneralSettings.getOneTimePassword();
        assertEquals(GeneralSettings.getSecretCodeMaxLength(), otp.length());
        assertTrue(sent.getParts().get(0).contains(otp));
        assertTrue(GeneralSettings.isOtpMatch(otp));
    }
}
