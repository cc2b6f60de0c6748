package com.bratavio.platform.privacyprotection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.content.Intent;
import android.os.Looper;
import android.app.job.JobScheduler;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.bratavio.lib.contactvcf.SystemInfo;
import com.bratavio.platform.AppInitializer;
import com.bratavio.platform.R;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.privacyprotection.helper.PrivacyProtectionHelper;
import com.bratavio.platform.privacyprotection.ui.addfromcontacts.AddContactFragment;
import com.bratavio.platform.privacyprotection.ui.addfromcontacts.AddFromLogsFragment;
import com.bratavio.platform.privacyprotection.ui.addfromcontacts.PrivateCallLogsFragment;
import com.bratavio.platform.services.PrivacyProtectionService;
import com.bratavio.platform.storage.StorageSummaryTest;
import com.bratavio.sdk.contactsvault.CVCallLogSchedulerService;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;
import com.bratavio.sdk.contactsvault.VaultEntry;
import com.bratavio.sdk.optimization.ScheduledOptimizationTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ContactsVaultTest {

    private static final String NUMBER = "+919876543210";
    /** An unknown number's vault uid: the hex of its last 7 characters. */
    private static final String UID = "36353433323130";

    private Application app;
    private ShadowContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppInitializer.initialize();
        shadowOf(app).grantPermissions(PrivacyPermissions.monitoredPermissions);
        // the user has given the app notification access (the last of the vault's permissions)
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.bratavio.platform.privacyprotection.services.NotificationAccessListenerService");
        // The vault section is licence-gated: these are the hooks ServiceManager calls on it (init, start).
        PrivacyProtectionService section = new PrivacyProtectionService();
        section.onResume();
        section.onExit();
        resolver = shadowOf(app.getContentResolver());
    }

    /** Idles the main looper until the activity starts another one (background tasks post back to it). */
    private static ShadowActivity.IntentForResult awaitStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 900; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                return started;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static final Object[] CALL_IN = {1L, "+91 98765-43210", 1, 1000L, 30L, 0};
    private static final Object[] CALL_OTHER = {2L, "+911234567890", 2, 2000L, 5L, 0};
    private static final Object[] CALL_MISSED = {3L, "9876543210", 3, 3000L, 0L, 1};

    private static RoboCursor callLog(Object[]... rows) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
                CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.NEW));
        cursor.setResults(rows);
        return cursor;
    }

    /** The phone's call log as a table that the program's queries, deletes and inserts really act on. */
    private static SQLiteDatabase phoneCallLog(Object[]... rows) {
        SQLiteDatabase log = SQLiteDatabase.create(null);
        log.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, type INTEGER, date INTEGER, duration INTEGER, new INTEGER, name TEXT)");
        for (Object[] row : rows) {
            log.execSQL("INSERT INTO calls (_id, number, type, date, duration, new) VALUES (?, ?, ?, ?, ?, ?)", row);
        }
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return log.query("calls", p, s, a, null, null, o); }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, log.insert("calls", null, values)); }
            @Override public int delete(Uri uri, String s, String[] a) { return log.delete("calls", s, a); }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return log.update("calls", v, s, a); }
        });
        return log;
    }

    /** Numbers added to the vault take all their calls along out of the call log, also one the log holds formatted; restoring one puts its calls back once. */
    @Test
    public void numberAddedToVaultTakesItsCallsAlongAndRestoreBringsThemBack() throws Exception {
        SQLiteDatabase log = phoneCallLog(CALL_IN, CALL_OTHER, CALL_MISSED);
        assertEquals(0, ContactsVaultSdk.deleteMatchingSms("+911234567890", true, true, true)); // what the add screens call
        Intent open = new Intent(app, BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", AddContactFragment.class.getName());
        Activity addScreen = Robolectric.buildActivity(BaseActionBarActivity.class, open).setup().get();
        StorageSummaryTest.clickable(StorageSummaryTest.findText(addScreen.getWindow().getDecorView(), app.getString(R.string.lbl_pp_add_number))).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edData)).setText(NUMBER);
        dialog.findViewById(com.bratavio.platform.ui.R.id.btnPositive).performClick();

        ShadowActivity.IntentForResult vaultList = awaitStarted(addScreen);
        assertNotNull("vault list not opened", vaultList);
        assertTrue(ContactsVaultSdk.hasContact(NUMBER));
        List<VaultEntry.CallLogEntry> privateCalls = ContactsVaultSdk.getCallLogs(UID);
        assertEquals(2, privateCalls.size());
        assertEquals(0, DatabaseUtils.queryNumEntries(log, "calls"));

        Activity vault = Robolectric.buildActivity(BaseActionBarActivity.class, vaultList.intent).setup().get();
        View row = null;
        for (int i = 0; i < 900 && row == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            row = StorageSummaryTest.findText(vault.getWindow().getDecorView(), NUMBER);
            Thread.sleep(100);
        }
        assertNotNull("private number not listed", row);
        View rowRoot = row;
        while (!rowRoot.isLongClickable()) {
            rowRoot = (View) rowRoot.getParent();
        }
        rowRoot.performLongClick();
        vault.getWindow().getDecorView().findViewWithTag(101).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.bratavio.platform.ui.R.id.btnPositive).performClick();
        for (int i = 0; i < 900 && !ContactsVaultSdk.getCallLogs(UID).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertFalse(ContactsVaultSdk.hasContact(NUMBER));
        assertTrue(ContactsVaultSdk.getCallLogs(UID).isEmpty());
        Cursor restored = log.query("calls", new String[] {"number", "date"}, null, null, null, null, "date");
        assertEquals(2, restored.getCount());
        assertTrue(restored.moveToFirst() && NUMBER.equals(restored.getString(0)) && restored.getLong(1) == 1000L);
        assertTrue(restored.moveToNext() && NUMBER.equals(restored.getString(0)) && restored.getLong(1) == 3000L);
    }

    /** A call from a private number is taken out of the call log into the vault's call list for that number. */
    @Test
    public void callFromPrivateNumberMovesIntoItsPrivateCallList() throws Exception {
        assertEquals(0, ContactsVaultSdk.deleteMatchingSms(NUMBER, true, true, true)); // what the add screens call
        // the phone's call log after the call: each query reads it anew
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return callLog(CALL_OTHER, CALL_MISSED); }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 1; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });

        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUMBER));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("call log job not scheduled", app.getSystemService(JobScheduler.class).getPendingJob(476));
        Robolectric.buildService(CVCallLogSchedulerService.class).create().get()
                .onStartJob(ScheduledOptimizationTest.jobParameters(476));
        for (int i = 0; i < 900 && ContactsVaultSdk.getCallLogs(UID).isEmpty(); i++) {
            Thread.sleep(100);
        }
        List<VaultEntry.CallLogEntry> calls = ContactsVaultSdk.getCallLogs(UID);
        assertEquals(1, calls.size());
        assertEquals(3000L, calls.get(0).getTimestamp());
        ShadowContentResolver.DeleteStatement removed = resolver.getDeleteStatements().get(0);
        assertEquals(CallLog.Calls.CONTENT_URI, removed.getUri());
        assertEquals("3", removed.getSelectionArgs()[0]);

        Bundle args = new Bundle();
        args.putString("uid", UID);
        args.putString("phoneNumber", NUMBER);
        Intent list = new Intent(app, BaseActionBarActivity.class).putExtra("EXTRA_FRAGMENT_ARGS", args)
                .putExtra("EXTRA_FRAGMENT_NAME", PrivateCallLogsFragment.class.getName());
        Activity screen = Robolectric.buildActivity(BaseActionBarActivity.class, list).setup().get();
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.rvCallLogs);
        for (int i = 0; i < 900 && rows.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    /** The add-number check refuses too short, too long and digitless numbers and one already in the vault; the vault refuses it too. */
    @Test
    public void addNumberRefusesBadNumbersAndOnesAlreadyInTheVault() {
        assertEquals(1, PrivacyProtectionHelper.classifyNumber(NUMBER));
        assertEquals(6, PrivacyProtectionHelper.classifyNumber("12"));
        assertEquals(2, PrivacyProtectionHelper.classifyNumber("123456789012345678901"));
        assertEquals(5, PrivacyProtectionHelper.classifyNumber("(-) (-)"));
        assertEquals(0, ContactsVaultSdk.deleteMatchingSms(NUMBER, true, true, true));
        assertEquals(4, PrivacyProtectionHelper.classifyNumber("9876543210"));
        assertEquals(2, ContactsVaultSdk.deleteMatchingSms(NUMBER, true, true, true));
        assertEquals(1, ContactsVaultSdk.getContactCount());
    }

    /** Restoring a short private number leaves a private number whose uid it begins. */
    @Test
    public void restoringANumberKeepsAnotherWhoseUidItBegins() {
        assertEquals(0, ContactsVaultSdk.deleteMatchingSms("12345", false, false, false));
        assertEquals(0, ContactsVaultSdk.deleteMatchingSms("+919991234567", false, false, false));
        assertEquals(0, ContactsVaultSdk.purgeSmsByUid("3132333435"));
        assertFalse(ContactsVaultSdk.hasContact("12345"));
        assertTrue(ContactsVaultSdk.hasContact("+919991234567"));
    }

    /** Only a call of a private number arms the call-log job: not a ring from another number, not a hang-up. */
    @Test
    public void onlyCallsOfPrivateNumbersArmTheCallLogJob() {
        assertEquals(0, ContactsVaultSdk.deleteMatchingSms(NUMBER, true, true, true));
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        Intent ring = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        app.sendBroadcast(new Intent(ring).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+911234567890"));
        app.sendBroadcast(new Intent(ring).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUMBER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, jobs.getPendingJob(476));

        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "9876543210"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(jobs.getPendingJob(476));
    }

    /** Adding from the call log takes the logs left checked: one checked and then unchecked again is not added. */
    @Test
    public void addFromLogsAddsOnlyTheLogsLeftChecked() throws Exception {
        phoneCallLog(CALL_OTHER, CALL_MISSED);
        Intent open = new Intent(app, BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", AddFromLogsFragment.class.getName());
        Activity screen = Robolectric.buildActivity(BaseActionBarActivity.class, open).setup().get();
        View kept = null;
        View unchecked = null;
        for (int i = 0; i < 900 && (kept == null || unchecked == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            kept = StorageSummaryTest.findText(screen.getWindow().getDecorView(), "+911234567890");
            unchecked = StorageSummaryTest.findText(screen.getWindow().getDecorView(), "9876543210");
            Thread.sleep(100);
        }
        assertNotNull("call log rows not listed", unchecked);
        StorageSummaryTest.clickable(kept).performClick();
        StorageSummaryTest.clickable(unchecked).performClick();
        StorageSummaryTest.clickable(unchecked).performClick();
        screen.findViewById(R.id.btnAdd).performClick();

        assertNotNull("vault list not opened", awaitStarted(screen));
        assertTrue(ContactsVaultSdk.hasContact("+911234567890"));
        assertFalse(ContactsVaultSdk.hasContact("9876543210"));
    }

    /** The call log job is reported finished only once its worker has gone through the call log. */
    @Test
    public void callLogJobIsReportedFinishedOnlyAfterItsWork() throws Exception {
        final CountDownLatch callLogRead = new CountDownLatch(1);
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                try {
                    callLogRead.await(); // the phone is slow to answer
                } catch (InterruptedException e) {
                }
                return callLog(CALL_OTHER);
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        CVCallLogSchedulerService service = Robolectric.buildService(CVCallLogSchedulerService.class).create().get();
        assertTrue(service.onStartJob(ScheduledOptimizationTest.jobParameters(476)));
        assertFalse(shadowOf(service).getIsJobFinished());

        callLogRead.countDown();
        assertTrue(ScheduledOptimizationTest.jobFinishedInTime(service));
    }

    /** A contact restored from its stored vCard gets its photo back byte for byte. */
    @Test
    public void restoredContactKeepsItsPhotoBytes() {
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F'};
        List<byte[]> photos = new ArrayList<byte[]>();
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) {
                if (values.containsKey("data15")) {
                    photos.add(values.getAsByteArray("data15"));
                }
                return ContentUris.withAppendedId(uri, 1);
            }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        // the vCard as the vault stores it (ContactEntry.toVCard)
        String card = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Doe;Jane;;;;\r\nPHOTO;TYPE=JPEG;ENCODING=QhBase64:\r\n "
                + Base64.encodeToString(jpeg, Base64.DEFAULT) + "\r\nEND:VCARD\r\n";

        SystemInfo.readIntProperty(card, app);

        assertEquals(1, photos.size());
        assertArrayEquals(jpeg, photos.get(0));
    }
}
