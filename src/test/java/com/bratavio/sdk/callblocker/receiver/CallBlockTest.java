package com.bratavio.sdk.callblocker.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.callblockui.R;
import com.bratavio.platform.callblockui.ui.activities.ScrCBDialogTransperantActivity;
import com.bratavio.platform.callblockui.ui.dialogs.GlobalAddNumberDialog;
import com.bratavio.platform.services.CallBlockService;
import com.bratavio.sdk.blocker.BlockEntries.BlockedCallRecord;
import com.bratavio.sdk.blocker.BlockEntries.BlockRule;
import com.bratavio.sdk.blocker.BlockEntries.CountryInfo;
import com.bratavio.sdk.blocker.CallBlockerSdk;
import com.bratavio.sdk.blocker.country.CountryInfoRepository;
import com.bratavio.sdk.callblock.database.SeriesStore;
import com.bratavio.sdk.blocker.keyword.receiver.SmsReceiver;
import com.bratavio.sdk.callblock.database.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.List;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.platform.AppInitializer;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.antitheft.AntitheftSetupTest;
import com.bratavio.platform.antitheft.RemoteCommandTest;
import com.bratavio.platform.antitheft.util.CallBlockCard;
import com.bratavio.platform.callblockui.ui.activities.ScrCbSettings;
import com.bratavio.platform.callblockui.ui.dialogs.InternationalCallBlockDialog;
import com.bratavio.platform.callblockui.ui.trai.AddBlockedNumberFragment;
import com.bratavio.platform.callblockui.ui.trai.NationalCallListFragment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CallBlockTest.Telecom.class, CallBlockTest.OnePartSms.class})
public class CallBlockTest {

    /** The telecom service: ends the ringing call and counts it. */
    @Implements(TelecomManager.class)
    public static class Telecom extends ShadowTelecomManager {
        static int ended;

        @Implementation
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    /** Robolectric's SmsManager has no SMS service to split a text; a short text is one part. */
    @Implements(android.telephony.SmsManager.class)
    public static class OnePartSms extends org.robolectric.shadows.ShadowSmsManager {
        @Implementation
        protected java.util.ArrayList<String> divideMessage(String text) {
            return new java.util.ArrayList<String>(java.util.Collections.singletonList(text));
        }
    }

    private Application app;
    private CallBlockService section;

    /** Call blocking switched on in its settings, then the call-block section started as the service manager starts it. */
    @Before
    public void startCallBlockSection() {
        app = RuntimeEnvironment.getApplication();
        Telecom.ended = 0;
        TelephonyManager phone = (TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        org.robolectric.Shadows.shadowOf(phone).setNetworkCountryIso("in");
        org.robolectric.Shadows.shadowOf(phone).setSimCountryIso("in");
        EncryptedPrefs.putBoolean(app, "CallBlockSettings", "enableCallBlock", true);
        section = new CallBlockService();
        section.onResume();
        section.onExit();
    }

    @After
    public void stopCallBlockSection() {
        section.onEnter();
    }

    /** A call from the number rings, then the line goes idle again. */
    private void ring(String number) throws Exception {
        phoneState(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra("state", TelephonyManager.EXTRA_STATE_RINGING).putExtra("incoming_number", number));
        phoneState(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra("state", TelephonyManager.EXTRA_STATE_IDLE));
    }

    private void phoneState(Intent intent) throws Exception {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("IncomingCallReceiver".equals(t.getName())) {
                t.join(5000);
            }
        }
    }

    /** The phone's contacts (lookup key, name, number), call log and SMS inbox (number), as their providers answer. */
    public static class Phone extends ContentProvider {
        static final String[][] CONTACTS = {{"k1", "Alice", "+919866666666"}};
        static final String[] CALLS = {"+919877777777", "+919877777777", "+919888888888"};
        static final String[] SMS = {"+919899999999"};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            String[] numbers = "sms".equals(uri.getAuthority()) ? SMS : CALLS;
            boolean calls = !"com.android.contacts".equals(uri.getAuthority());
            for (int i = 0; i < (calls ? numbers.length : CONTACTS.length); i++) {
                String[] ct = calls ? new String[] {null, null, numbers[i]} : CONTACTS[i];
                String filter = uri.getPath().contains("filter") ? uri.getLastPathSegment() : null;
                if (!calls && (args != null && !args[0].equals(ct[0])
                        || filter != null && !ct[2].equals(filter) && !ct[1].contains(filter))) continue;
                Object[] row = new Object[projection.length];
                for (int j = 0; j < row.length; j++) {
                    String col = projection[j];
                    row[j] = col.equals("lookup") ? ct[0] : col.equals("display_name") ? ct[1]
                            : col.equals("data1") || col.equals("number") || col.equals("address") ? ct[2]
                            : col.equals("_id") || col.equals("date") ? (Object) (long) (i + 1) : null;
                }
                c.addRow(row);
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The row of a list on screen whose text is the given one. */
    private static View row(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            for (View v = root; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.getParent() instanceof RecyclerView) return v;
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static View row(Activity a, int text) {
        ShadowLooper.idleMainLooper();
        View found = row(a.getWindow().getDecorView(), a.getString(text));
        assertNotNull(a.getString(text), found);
        return found;
    }

    /** The screen the activity started, opened as Android would open it. */
    private static BaseActionBarActivity next(Activity from) {
        Intent next = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(BaseActionBarActivity.class, next).setup().get();
    }

    private static String nextFragment(Activity from) {
        return org.robolectric.Shadows.shadowOf(from).getNextStartedActivity().getStringExtra("EXTRA_FRAGMENT_NAME");
    }

    private BaseActionBarActivity addNumberScreen() {
        org.robolectric.Shadows.shadowOf(app).grantPermissions(CallBlockCard.getCallBlockPermissions());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(Phone.class, "com.android.contacts");
        Robolectric.setupContentProvider(Phone.class, "call_log");
        Intent intent = new Intent(app, BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", AddBlockedNumberFragment.class.getName());
        return Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
    }

    @Test
    public void callBlockSettingsScreenSwitchesBlockingOnAndOpensTheBlockList() {
        AppInitializer.initialize(); // what ScrInitialization runs on the first start
        EncryptedPrefs.putBoolean(app, "CallBlockSettings", "enableCallBlock", false);
        ScrCbSettings screen = Robolectric.buildActivity(ScrCbSettings.class).setup().get();

        // Without the call-block permissions the switch opens the permission wizard and leaves blocking off.
        row(screen, R.string.lbl_block_number_title).performClick();
        assertFalse(EncryptedPrefs.getBoolean(app, "CallBlockSettings", "enableCallBlock", true));
        assertNotNull(org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity());

        org.robolectric.Shadows.shadowOf(app).grantPermissions(CallBlockCard.getCallBlockPermissions());
        row(screen, R.string.lbl_block_numbers).performClick();
        assertNull(org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity()); // disabled while off
        row(screen, R.string.lbl_block_number_title).performClick();
        assertTrue(EncryptedPrefs.getBoolean(app, "CallBlockSettings", "enableCallBlock", false));
        row(screen, R.string.lbl_block_numbers).performClick();
        assertEquals(NationalCallListFragment.class.getName(), nextFragment(screen));
    }

    @Test
    public void callFromAbroadAsksConsentThenCallsFromOtherCountriesAreBlocked() throws Exception {
        AppInitializer.initialize();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(CallBlockCard.getCallBlockPermissions());
        ring("+16502530000");
        ring("+16502530000"); // the consent dialog is offered once at a time
        assertEquals(0, Telecom.ended);
        Intent consent = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(InternationalCallBlockDialog.class.getName(), consent.getStringExtra("EXTRA_DIALOG_FRAGMENT_NAME"));
        assertNull(org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());

        FragmentActivity host = Robolectric.buildActivity(ScrCBDialogTransperantActivity.class, consent).setup().get();
        View dialog = host.getSupportFragmentManager().getFragments().get(0).getView();
        dialog.findViewById(R.id.layoutSelectCall).performClick();
        dialog.findViewById(R.id.btnOk).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(host.isFinishing());

        ring("+16502530000");
        ring("+919812345678");
        assertEquals(1, Telecom.ended);
        assertEquals("+16502530000", CallBlockerSdk.getBlockedNumbers().get(0).getNumber());
    }

    @Test
    public void numberPickedFromCallLogIsBlocked() throws Exception {
        BaseActionBarActivity add = addNumberScreen();
        row(add, R.string.lbl_block_number_add_call_log).performClick();
        BaseActionBarActivity log = next(add);
        ShadowLooper.idleMainLooper();
        View list = log.findViewById(R.id.lstCallLog);
        assertEquals(2, ((RecyclerView) list).getAdapter().getItemCount()); // each number once

        row(log.getWindow().getDecorView(), "+919877777777").performClick();
        BaseActionBarActivity blocked = next(log);
        assertTrue(blocked.getSupportFragmentManager().getFragments().get(0) instanceof NationalCallListFragment);
        ring("+919877777777");
        assertEquals(1, Telecom.ended);

        // the empty-list message shows only once the last number is removed from the list
        ShadowLooper.idleMainLooper();
        assertFalse(blocked.findViewById(R.id.tvEmptyListMsg).isShown());
        ((RecyclerView) blocked.findViewById(R.id.rvCallBlockList)).getChildAt(0).findViewById(R.id.btnClose).performClick();
        ShadowLooper.idleMainLooper();
        List<android.support.v4.app.Fragment> shown = blocked.getSupportFragmentManager().getFragments();
        ((android.support.v4.app.DialogFragment) shown.get(shown.size() - 1)).getDialog()
                .findViewById(com.bratavio.platform.ui.R.id.btnPositive).performClick();
        assertTrue(blocked.findViewById(R.id.tvEmptyListMsg).isShown());
    }

    @Test
    public void contactPickedFromContactsGetsItsCallsBlocked() throws Exception {
        BaseActionBarActivity add = addNumberScreen();
        row(add, R.string.lbl_block_number_add_from_contacts).performClick();
        BaseActionBarActivity contacts = next(add);
        ShadowLooper.idleMainLooper();
        View alice = row(contacts.getWindow().getDecorView(), "Alice");
        assertFalse(contacts.findViewById(R.id.btnAdd).isEnabled());
        alice.findViewById(R.id.cbSelected2).performClick();
        contacts.findViewById(R.id.btnAdd).performClick();
        assertTrue(CallBlockerSdk.getNumberInfo("+919866666666").isCallBlocked());
        assertEquals(NationalCallListFragment.class.getName(), nextFragment(contacts));
        ring("+919866666666");
        assertEquals(1, Telecom.ended);
    }

    /** The contacts provider with only Dave, no number; the full list is read once open opens, held till gate opens. */
    public static class SlowContacts extends Phone {
        static java.util.concurrent.CountDownLatch open, reached, gate;
        static Thread lister;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor dave = new MatrixCursor(projection);
            String filter = uri.getPath().contains("filter") ? uri.getLastPathSegment() : "";
            boolean listed = args == null && uri.getPath().startsWith("/contacts") && "Dave".contains(filter);
            if (listed) dave.addRow(new Object[] {"k9", "Dave"}); // the list or a search that matches
            if (args != null || !uri.equals(android.provider.ContactsContract.Contacts.CONTENT_URI)) return dave;
            lister = Thread.currentThread();
            await(open);
            return new android.database.CursorWrapper(dave) {
                @Override public void close() {
                    reached.countDown();
                    await(gate);
                    super.close();
                }
            };
        }

        private static void await(java.util.concurrent.CountDownLatch latch) {
            while (true) try { latch.await(); return; } catch (InterruptedException cancelled) { }
        }
    }

    /** The contacts screen, its loads each on a thread of their own; the full list waits for SlowContacts. */
    private BaseActionBarActivity contactsScreen(List<Thread> loads) {
        SlowContacts.open = new java.util.concurrent.CountDownLatch(1);
        SlowContacts.reached = new java.util.concurrent.CountDownLatch(1);
        SlowContacts.gate = new java.util.concurrent.CountDownLatch(1);
        Robolectric.setupContentProvider(SlowContacts.class, "com.android.contacts");
        ShadowPausedAsyncTask.overrideExecutor(r -> { Thread t = new Thread(r); loads.add(t); t.start(); });
        Intent intent = new Intent(app, BaseActionBarActivity.class).putExtra("EXTRA_FRAGMENT_NAME",
                com.bratavio.platform.callblockui.ui.trai.BlockContactsFragment.class.getName());
        return Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
    }

    @Test
    public void contactFoundBySearchStaysWhenTheEarlierLoadEnds() throws Exception {
        List<Thread> loads = new java.util.ArrayList<>();
        BaseActionBarActivity contacts = contactsScreen(loads);
        SlowContacts.open.countDown();
        assertTrue(SlowContacts.reached.await(5, java.util.concurrent.TimeUnit.SECONDS)); // full list still loading
        ShadowLooper.idleMainLooper();
        ((android.widget.EditText) contacts.findViewById(R.id.tvSearchContacts)).setText("Dav");
        loads.get(loads.size() - 1).join(5000); // the search has found Dave
        SlowContacts.gate.countDown();
        SlowContacts.lister.join(5000);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((RecyclerView) contacts.findViewById(R.id.lstContacts)).getAdapter().getItemCount());
    }

    @Test
    public void contactOfTheEarlierListIsNotShownUnderASearchItDoesNotMatch() throws Exception {
        List<Thread> loads = new java.util.ArrayList<>();
        BaseActionBarActivity contacts = contactsScreen(loads);
        SlowContacts.open.countDown(); // Dave is posted to the screen, then the full list is held
        assertTrue(SlowContacts.reached.await(5, java.util.concurrent.TimeUnit.SECONDS));
        ((android.widget.EditText) contacts.findViewById(R.id.tvSearchContacts)).setText("Bob");
        loads.get(loads.size() - 1).join(5000);
        SlowContacts.gate.countDown();
        SlowContacts.lister.join(5000);
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((RecyclerView) contacts.findViewById(R.id.lstContacts)).getAdapter().getItemCount());
    }

    /** The TRAI screen, opened with a SIM in and the call-block permissions granted. */
    private BaseActionBarActivity traiScreen() {
        AppInitializer.initialize();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(CallBlockCard.getCallBlockPermissions());
        TelephonyManager phone = (TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        org.robolectric.Shadows.shadowOf(phone).setSubscriberId("404450000000001"); // a SIM is in
        com.bratavio.lib.system.telephony.TelephonyInfo.resetTelephony(); // SIM details are read anew for this app
        Intent intent = new Intent(app, BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", com.bratavio.platform.callblockui.ui.trai.TraiFragment.class.getName());
        return Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
    }

    /** Presses the positive button of the dialog the screen shows last, then waits for the text it sends. */
    private static org.robolectric.shadows.ShadowSmsManager.TextMultipartParams confirmAndAwaitSms(FragmentActivity screen)
            throws Exception {
        org.robolectric.Shadows.shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        ShadowLooper.idleMainLooper();
        List<android.support.v4.app.Fragment> shown = screen.getSupportFragmentManager().getFragments();
        ((android.support.v4.app.DialogFragment) shown.get(shown.size() - 1)).getDialog()
                .findViewById(com.bratavio.platform.ui.R.id.btnPositive).performClick();
        return RemoteCommandTest.awaitReply();
    }

    @Test
    public void traiBlockAllSendsTheDndRequestSmsAndShowsTheResult() throws Exception {
        BaseActionBarActivity trai = traiScreen();
        row(trai, R.string.title_block_all_tele_call_sms).performClick();
        org.robolectric.shadows.ShadowSmsManager.TextMultipartParams sent = confirmAndAwaitSms(trai);
        assertEquals("1909", sent.getDestinationAddress());
        assertEquals("START 0", sent.getParts().get(0));

        String shown = null;
        for (int i = 0; i < 400 && shown == null; i++) {
            ShadowLooper.idleMainLooper();
            for (android.support.v4.app.Fragment f : trai.getSupportFragmentManager().getFragments()) {
                if (f instanceof android.support.v4.app.DialogFragment && ((android.support.v4.app.DialogFragment) f).getDialog() != null
                        && shows(((android.support.v4.app.DialogFragment) f).getDialog().getWindow().getDecorView(),
                                app.getString(R.string.msg_trai_sms_sent_success))) shown = "ok";
            }
            if (shown == null) Thread.sleep(150);
        }
        assertNotNull(shown);
    }

    @Test
    public void traiAllowAllOnAGsmOperatorNotListedForStop0SendsStop() throws Exception {
        BaseActionBarActivity trai = traiScreen();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        org.robolectric.Shadows.shadowOf(phone).setNetworkOperator("40445"); // GSM, not in trai_stop_0_mcc_mnc
        row(trai, R.string.title_allow_all_tele_call_sms).performClick();
        assertEquals("STOP", confirmAndAwaitSms(trai).getParts().get(0));
    }

    @Test
    public void traiComplaintListsRecentCallsAndSmsAndSendsTheComplaintForEach() throws Exception {
        Robolectric.setupContentProvider(Phone.class, "com.android.contacts");
        Robolectric.setupContentProvider(Phone.class, "call_log");
        Robolectric.setupContentProvider(Phone.class, "sms");
        BaseActionBarActivity trai = traiScreen();
        row(trai, R.string.title_complaint_to_trai).performClick();
        BaseActionBarActivity complaints = next(trai);
        RecyclerView list = (RecyclerView) complaints.findViewById(R.id.lstReport);
        for (int i = 0; i < 400 && list.getAdapter().getItemCount() < 3; i++) { // loaded in the background
            ShadowLooper.idleMainLooper();
            Thread.sleep(150);
        }
        assertEquals(3, list.getAdapter().getItemCount()); // two calls, then the SMS; each number once

        AntitheftSetupTest.clickRow(list, 2);
        String sms = confirmAndAwaitSms(complaints).getParts().get(0);
        assertTrue(sms, sms.startsWith(app.getString(R.string.msg_trai_complain_block_number_message_for_other_operator,
                app.getString(R.string.phone_msg_dnd_complain_block_number_sms), "+919899999999", "")));
        AntitheftSetupTest.clickRow(list, 0);
        String call = confirmAndAwaitSms(complaints).getParts().get(0);
        assertTrue(call, call.startsWith(app.getString(R.string.msg_trai_complain_block_number_message_for_other_operator,
                app.getString(R.string.msg_trai_complain_block_number_calls), "+919877777777", "")));
    }

    /** The call-block settings screen, on which the user switches blocking on. */
    private ScrCbSettings settingsWithBlockingSwitchedOn() {
        AppInitializer.initialize();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(CallBlockCard.getCallBlockPermissions());
        EncryptedPrefs.putBoolean(app, "CallBlockSettings", "enableCallBlock", false);
        ScrCbSettings settings = Robolectric.buildActivity(ScrCbSettings.class).setup().get();
        row(settings, R.string.lbl_block_number_title).performClick();
        return settings;
    }

    @Test
    public void blockedCallAndSmsAreListedOnTheBlockListScreenWithTheirDetails() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ScrCbSettings settings = settingsWithBlockingSwitchedOn();
        CallBlockerSdk.addCallRecord("", "+919800000001", 1, 0);
        ring("+919800000001");
        CallBlockerSdk.getSmsBlockCount("lottery");
        assertTrue(smsArrives("+919800000002", "Lottery prize"));

        row(settings, R.string.lbl_block_numbers).performClick();
        BaseActionBarActivity list = next(settings);
        ShadowLooper.idleMainLooper();
        assertNotNull(row(list.getWindow().getDecorView(), "+919800000001"));
        row(list.getWindow().getDecorView(), "+919800000002").performClick();
        BaseActionBarActivity details = next(list);
        ShadowLooper.idleMainLooper();
        assertTrue(shows(details.getWindow().getDecorView(), "+919800000002 : Lottery prize"));
    }

    @Test
    public void internationalSwitchInSettingsTurnsBlockingOfForeignCallsOnAndOff() throws Exception {
        ScrCbSettings settings = settingsWithBlockingSwitchedOn();
        row(settings, R.string.lbl_block_international_numbers).performClick();
        ring("+442079460000");
        assertEquals(1, Telecom.ended);
        row(settings, R.string.lbl_block_international_numbers).performClick();
        ring("+442079460000");
        assertEquals(1, Telecom.ended);
    }

    @Test
    public void numberTypedIntoBlockDialogGetsItsCallsBlocked() throws Exception {
        Bundle args = new Bundle();
        args.putString("BLOCKNUMBER", "+919876543210");
        Intent intent = new Intent(app, ScrCBDialogTransperantActivity.class)
                .putExtra("EXTRA_DIALOG_FRAGMENT_NAME", GlobalAddNumberDialog.class.getName())
                .putExtra("EXTRA_FRAGMENT_ARGS", args);
        FragmentActivity activity = Robolectric.buildActivity(ScrCBDialogTransperantActivity.class, intent).setup().get();
        GlobalAddNumberDialog dialog = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof GlobalAddNumberDialog) dialog = (GlobalAddNumberDialog) f;
        }
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.btnOk).performClick();
        assertTrue(CallBlockerSdk.getNumberInfo("+919876543210").isCallBlocked());

        ring("+919876543210");
        List<BlockedCallRecord> blocked = CallBlockerSdk.getBlockedNumbers();
        assertEquals(1, Telecom.ended);
        assertEquals(1, blocked.size());
        assertEquals("+919876543210", blocked.get(0).getNumber());
    }

    @Test
    public void blockDialogLeftInTheBackgroundClosesWhenItsTimeRunsOut() {
        Bundle args = new Bundle();
        args.putString("BLOCKNUMBER", "+919876500000");
        Intent intent = new Intent(app, ScrCBDialogTransperantActivity.class)
                .putExtra("EXTRA_DIALOG_FRAGMENT_NAME", GlobalAddNumberDialog.class.getName())
                .putExtra("EXTRA_FRAGMENT_ARGS", args);
        org.robolectric.android.controller.ActivityController<ScrCBDialogTransperantActivity> screen =
                Robolectric.buildActivity(ScrCBDialogTransperantActivity.class, intent).setup();
        screen.pause().saveInstanceState(new Bundle()).stop(); // the user goes to the home screen
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21));
        assertTrue(screen.get().isFinishing());
        assertNull(CallBlockerSdk.getNumberInfo("+919876500000")); // not blocked without the user's OK
    }

    /** An SMS-DELIVER pdu from the number with the text in the 7-bit alphabet. */
    private static byte[] deliverPdu(String from, String body) {
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        String digits = from.replace("+", "");
        o.write(0x00);
        o.write(0x04);
        o.write(digits.length());
        o.write(from.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            o.write(hi << 4 | (digits.charAt(i) - '0'));
        }
        o.write(0);
        o.write(0);
        byte[] time = {0x62, 0x21, 0x71, 0x20, 0x30, 0x00, 0x00};
        o.write(time, 0, time.length);
        o.write(body.length());
        int acc = 0, bits = 0;
        for (char c : body.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                o.write(acc & 0xff);
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) o.write(acc & 0xff);
        return o.toByteArray();
    }

    private boolean smsArrives(String from, String body) throws Exception {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {deliverPdu(from, body)});
        SmsReceiver receiver = new SmsReceiver();
        receiver.onReceive(app, sms);
        for (int i = 0; i < 100 && storedSms(from) == 0; i++) Thread.sleep(100);
        return storedSms(from) > 0;
    }

    private static int storedSms(String from) {
        android.database.Cursor c = DatabaseHelper.getDatabase().rawQuery(
                "select * from BlockedSms where sourceAddress=?", new String[] {from});
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void smsWithBlockedKeywordIsBlockedUnlessSenderIsWhitelisted() throws Exception {
        CallBlockerSdk.getSmsBlockCount("lottery");
        CallBlockerSdk.addCallRecordDefault("", "+919811111111");
        assertTrue(smsArrives("+919822222222", "You won the LOTTERY, call now"));
        assertFalse(smsArrives("+919811111111", "Lottery tickets for the office"));
        assertFalse(smsArrives("+919833333333", "Lotterywinners club"));
    }

    @Test
    public void whitelistedNumberRingsThroughAndUnlistedNumberIsNotBlocked() throws Exception {
        CallBlockerSdk.addCallRecord("", "+919844444444", 1, 0);
        CallBlockerSdk.addCallRecordDefault("", "+919844444444");
        ring("+919844444444");
        ring("+919855555555");
        assertEquals(0, Telecom.ended);
        assertEquals(0, CallBlockerSdk.getBlockedNumbers().size());
    }

    @Test
    public void seriesRuleBlocksCallsByPrefixOrSuffix() throws Exception {
        CallBlockerSdk.getBlockedCallId(new BlockRule("140", 1, 0, true));
        CallBlockerSdk.getBlockedCallId(new BlockRule("789", 0, 1, false));
        ring("+91140555123");
        assertEquals(1, Telecom.ended);

        assertNotNull(SeriesStore.findSeries("140555123"));
        assertNotNull(SeriesStore.findSeries("0140555123"));
        assertNull(SeriesStore.findSeries("555140"));
        BlockRule suffix = SeriesStore.findSeries("98765789");
        assertTrue(suffix.isSmsBlocked() && !suffix.isCallBlocked());
        assertNull(SeriesStore.findSeries("78998765"));
    }

    @Test
    public void longerPrefixRuleIsAddedBesideAShorterOneItEndsWith() throws Exception {
        CallBlockerSdk.getBlockedCallId(new BlockRule("789", 1, 0, true));
        CallBlockerSdk.getBlockedCallId(new BlockRule("6789", 1, 0, true));
        assertNotNull(SeriesStore.findSeries("6789123"));
    }

    @Test
    public void numbersAreNormalisedWithLibphonenumberBeforeComparing() {
        String[] out = CountryInfoRepository.normalizeNumbers(new String[] {"(650) 253-0000", "+1 650-253-0000", null});
        assertEquals("+16502530000", out[0]);
        assertEquals(out[0], out[1]);
        assertEquals("", out[2]);
        CountryInfo india = CountryInfoRepository.getCountryInfo("in");
        assertEquals("91", india.dialingCode);
        assertEquals("India", CountryInfoRepository.getCountryInfo("+91").countryCode);
        assertNull(CountryInfoRepository.getCountryInfo("999"));
    }
}
