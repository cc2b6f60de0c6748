package com.bratavio.platform.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.contact.QhContact;
import com.bratavio.lib.system.telephony.contact.QhPhoneNumber;
import com.bratavio.platform.R;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.ContactWhitelist;
import com.bratavio.platform.antitheft.backend.settings.AntitheftSettings;
import com.bratavio.platform.antitheft.ui.activities.ScrAntitheftUiActivity;
import com.bratavio.platform.antitheft.ui.addcontact.AddAlternateContactFragment;
import com.bratavio.platform.antitheft.ui.addcontact.CustomizeBlockScreenFragment;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.contacts.ContactListFragment;
import com.bratavio.platform.settings.SettingsFileStore;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.settings.ui.forgotpin.ChangePasswordFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AntitheftSetupTest {

    static void clickRow(Activity activity, int position) {
        clickRow((RecyclerView) activity.findViewById(R.id.lstSettings), position);
    }

    /** Scrolls the list to the row, lays it out on a tall screen and taps the row. */
    public static void clickRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ownerSetsThePinAddsAnAlternateContactAndAntitheftTurnsOn() {
        RemoteCommandTest.setUpAntitheft();
        EncryptedPrefs.clear(RuntimeEnvironment.getApplication(), "PrefGeneralSettings"); // no PIN set yet
        new ContactWhitelist().clearContacts();
        AntitheftController.setAntitheftEnabled(false);
        AntitheftController.setAntitheftConfigured(false);

        // The anti-theft screen: the master switch without a PIN opens the PIN set-up, then the alternate contact screen.
        ScrAntitheftUiActivity screen = Robolectric.buildActivity(ScrAntitheftUiActivity.class).setup().get();
        clickRow(screen, 0);
        ShadowActivity.IntentForResult pinScreen = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ChangePasswordFragment.class.getName(), pinScreen.intent.getStringExtra("EXTRA_FRAGMENT_NAME"));
        BaseActionBarActivity setPin = Robolectric.buildActivity(BaseActionBarActivity.class, pinScreen.intent).setup().get();
        ((EditText) setPin.findViewById(R.id.etEnterNewPassword)).setText(RemoteCommandTest.PIN);
        ((EditText) setPin.findViewById(R.id.etConfirmedNewPassword)).setText(RemoteCommandTest.PIN);
        setPin.findViewById(R.id.btnSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(setPin).getResultCode());
        assertTrue(GeneralSettings.isDevicePassword(RemoteCommandTest.PIN));
        shadowOf(screen).callOnActivityResult(pinScreen.requestCode, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult contactScreen = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AddAlternateContactFragment.class.getName(), contactScreen.intent.getStringExtra("EXTRA_FRAGMENT_NAME"));

        ActivityController<BaseActionBarActivity> addContact =
                Robolectric.buildActivity(BaseActionBarActivity.class, contactScreen.intent).setup();
        addContact.get().findViewById(R.id.btnAddContact).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(addContact.get()).getNextStartedActivityForResult();
        assertEquals(ContactListFragment.class.getName(), picker.intent.getStringExtra("EXTRA_FRAGMENT_NAME"));
        assertEquals(2, picker.intent.getIntExtra("KEY_MAX_ALLOWED_SELECTION", 0));

        ArrayList<QhContact> picked = new ArrayList<QhContact>();
        picked.add(new QhContact("friend", "Friend", new IPhoneNumber[] {new QhPhoneNumber(RemoteCommandTest.FRIEND)}));
        shadowOf(addContact.get()).callOnActivityResult(picker.requestCode, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("KEY_CONTACT_LIST", picked));
        assertTrue(new ContactWhitelist().containsNumber(RemoteCommandTest.FRIEND));

        addContact.get().findViewById(R.id.btnAddContact).performClick(); // Done
        assertTrue(addContact.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(addContact.get()).getResultCode());

        shadowOf(screen).callOnActivityResult(contactScreen.requestCode, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult wizard = shadowOf(screen).getNextStartedActivityForResult();
        if (wizard != null) { // the permission wizard asks for what is still missing; the owner grants it
            ArrayList<String> asked = wizard.intent.getBundleExtra("EXTRA_FRAGMENT_ARGS")
                    .getStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY);
            boolean[] granted = new boolean[asked.size()];
            Arrays.fill(granted, true);
            shadowOf(screen).callOnActivityResult(wizard.requestCode, Activity.RESULT_OK,
                    new Intent().putExtra(PermissionUtil.PERMISSION_STATUS_KEY, granted));
        }
        assertTrue(AntitheftController.isAntitheftEnabled());
        assertTrue(AntitheftController.isAntitheftConfigured());
    }

    @Test
    public void screenTurnedDuringPinSetupStillAsksForTheAlternateContact() {
        RemoteCommandTest.setUpAntitheft();
        EncryptedPrefs.clear(RuntimeEnvironment.getApplication(), "PrefGeneralSettings"); // no PIN set yet
        new ContactWhitelist().clearContacts();
        AntitheftController.setAntitheftEnabled(false);

        ActivityController<ScrAntitheftUiActivity> screen = Robolectric.buildActivity(ScrAntitheftUiActivity.class).setup();
        clickRow(screen.get(), 0);
        ShadowActivity.IntentForResult pinScreen = shadowOf(screen.get()).getNextStartedActivityForResult();
        screen.recreate();
        shadowOf(screen.get()).callOnActivityResult(pinScreen.requestCode, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult contactScreen = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(AddAlternateContactFragment.class.getName(), contactScreen.intent.getStringExtra("EXTRA_FRAGMENT_NAME"));
        assertFalse(AntitheftController.isAntitheftEnabled());
    }

    @Test
    public void lineBreaksPastedIntoTheBlockMessageAreDropped() {
        RemoteCommandTest.setUpAntitheft();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", CustomizeBlockScreenFragment.class.getName());
        BaseActionBarActivity screen = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
        EditText message = (EditText) screen.findViewById(R.id.eTDescription);
        message.setText("");
        message.getText().append("Call me\nat home\n\n");
        assertEquals("Call meat home", message.getText().toString());
    }

    @Test
    public void invalidAlternateNumberIsRefused() {
        try {
            AddAlternateContactFragment.validatePhoneNumber("12ab");
            throw new AssertionError("accepted");
        } catch (com.bratavio.platform.utils.CodedException expected) {
        }
        AddAlternateContactFragment.validatePhoneNumber(RemoteCommandTest.FRIEND);
    }

    @Test
    public void shippedDefaultsAreReadAndKeepAntitheftOn() throws Exception {
        RemoteCommandTest.setUpAntitheft(); // copies the default settings files as the first start does
        for (String name : new String[] {"antitheft_settings", "antitheft_block_state", "AlternateContacts.properties",
                "trusted_sims_settings", "at_command_queue"}) {
            assertNotNull(name, SettingsFileStore.read(name));
        }

        AntitheftSettings.getInstance().resetSettings(); // restores the defaults; the next read loads them
        AntitheftSettings settings = AntitheftSettings.getInstance();
        assertTrue(settings.isNotifyOnSimChange());
        assertTrue(settings.isAutoIntruderImageCapture());
        assertFalse(settings.isPhoneBlocked());
        assertTrue(AntitheftController.isAntitheftEnabled()); // unreadable settings would switch it off
    }
}
