package com.bratavio.platform.securedelete;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.bratavio.platform.AppInitializer;
import com.bratavio.platform.securedelete.remote.RemoteDataWipeService;
import com.bratavio.sdk.securedelete.DeleteProgress;
import com.bratavio.sdk.securedelete.ManagerListener;
import com.bratavio.sdk.securedelete.SecureDeleteConfig;
import com.bratavio.sdk.securedelete.SecureDeleteManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SecureDeleteTest {

    private Application app;
    private ShadowContentResolver resolver;
    private final CountDownLatch complete = new CountDownLatch(1);
    private final List<Integer> finishedTasks = Collections.synchronizedList(new ArrayList<Integer>());

    private final ManagerListener listener = new ManagerListener() {
        @Override public void onStarted(int task, DeleteProgress.Status status) { }
        @Override public void onFinished(int task, DeleteProgress.Status status) { finishedTasks.add(task); }
        @Override public void onComplete(DeleteProgress progress) { complete.countDown(); }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppInitializer.initialize(); // what ScrInitialization runs on the first start
        resolver = shadowOf(app.getContentResolver());
    }

    /** The manager is the app's one instance: each test starts with a fresh one on its own application. */
    @After
    public void tearDown() {
        SecureDeleteManager.getInstance(app).reset();
        ReflectionHelpers.setStaticField(SecureDeleteManager.class, "instance", null);
    }

    /** A provider's cursor of _id values (the column's type as the reader asks for it). */
    private static RoboCursor ids(Object... ids) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList("_id"));
        Object[][] rows = new Object[ids.length][];
        for (int i = 0; i < ids.length; i++) {
            rows[i] = new Object[] {ids[i]};
        }
        cursor.setResults(rows);
        return cursor;
    }

    /** Runs one wipe of what the config names, as the secure-delete screen starts it, and waits for its end. */
    private SecureDeleteManager wipe(SecureDeleteConfig config) throws InterruptedException {
        SecureDeleteManager manager = SecureDeleteManager.getInstance(app);
        manager.setConfig(config);
        manager.addListener(listener);
        manager.start();
        assertTrue(complete.await(90, TimeUnit.SECONDS));
        return manager;
    }

    private File addPhoneStorage() throws Exception {
        File root = new File(app.getCacheDir(), "phone-storage");
        assertTrue(new File(root, "DCIM").mkdirs());
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", root, "Phone", Process.myUserHandle(), "mounted").build());
        return root;
    }

    /** The updates and deletes made on the given tables for one row id, in the order they were made. */
    private List<String> statementsFor(String id, Uri... tables) {
        List<String> order = new ArrayList<String>();
        for (ShadowContentResolver.Statement statement : resolver.getStatements()) {
            String table = statement.getUri().getAuthority() + statement.getUri().getPath();
            boolean inTables = false;
            for (Uri uri : tables) {
                inTables |= table.equals(uri.getAuthority() + uri.getPath());
            }
            if (inTables && statement instanceof ShadowContentResolver.UpdateStatement
                    && id.equals(((ShadowContentResolver.UpdateStatement) statement).getSelectionArgs()[0])) {
                order.add("update");
            } else if (inTables && statement instanceof ShadowContentResolver.DeleteStatement
                    && id.equals(((ShadowContentResolver.DeleteStatement) statement).getSelectionArgs()[0])) {
                order.add("delete");
            }
        }
        return order;
    }

    /** Anti-theft's wipe command: contacts, SMS, call log and the phone's files are overwritten, then deleted. */
    @Test
    public void remoteWipeOverwritesThenDeletesContactsCallLogSmsAndFiles() throws Exception {
        resolver.setCursor(ContactsContract.RawContacts.CONTENT_URI, ids(3L));
        resolver.setCursor(CallLog.Calls.CONTENT_URI, ids(7L, 9L));
        resolver.setCursor(Uri.parse("content://sms"), ids(5));
        File root = addPhoneStorage();
        File photo = new File(root, "DCIM/photo.jpg");
        byte[] secret = "secret picture bytes".getBytes("UTF-8");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(secret);
        out.close();
        RandomAccessFile stillOpen = new RandomAccessFile(photo, "r"); // sees the blocks after the name is gone

        SecureDeleteManager.getInstance(app).addListener(listener);
        RemoteDataWipeService.getInstance().requestWipe(1, "owner@example.com", "wipe");
        assertTrue("wipe did not complete", complete.await(90, TimeUnit.SECONDS));

        DeleteProgress state = SecureDeleteManager.getInstance(app).getState();
        assertEquals(4, state.status);
        assertEquals(1, state.contacts.status);
        assertEquals(1, state.messages.status);
        assertEquals(1, state.personalData.status);
        // The tests run as root, so the test volume's root is itself removed with its files: the next
        // pass finds no volume and ends the storage task (on a device the volume root stays).
        assertEquals(4, state.sdCard.stage);
        assertEquals(6, finishedTasks.size());
        List<String> overwriteThenDelete = Arrays.asList("update", "delete");
        assertEquals(overwriteThenDelete, statementsFor("3", ContactsContract.Data.CONTENT_URI, ContactsContract.RawContacts.CONTENT_URI));
        assertEquals(overwriteThenDelete, statementsFor("5", Uri.parse("content://sms")));
        for (String id : new String[] {"7", "9"}) {
            assertEquals(overwriteThenDelete, statementsFor(id, CallLog.Calls.CONTENT_URI));
        }
        for (ShadowContentResolver.UpdateStatement update : resolver.getUpdateStatements()) {
            if (update.getUri().equals(CallLog.Calls.CONTENT_URI)) {
                assertTrue(update.getContentValues().getAsString(CallLog.Calls.NUMBER).matches("[0-9]{15}"));
            }
        }

        assertFalse(photo.exists());
        byte[] left = new byte[secret.length];
        stillOpen.readFully(left);
        stillOpen.close();
        assertArrayEquals(new byte[secret.length], left);
    }

    /** A wipe that finds nothing reports "nothing to delete"; an unreadable call log fails the operation. */
    @Test
    public void emptyDataIsNothingToDeleteAndUnreadableDataFails() throws Exception {
        resolver.setCursor(ContactsContract.RawContacts.CONTENT_URI, ids());
        SecureDeleteManager manager = wipe(new SecureDeleteConfig.Builder().add(SecureDeleteConfig.CONTACTS).add(SecureDeleteConfig.DATA_WIPE).build());

        assertEquals(4, manager.getState().contacts.status);
        assertEquals(2, manager.getState().personalData.status); // no call log provider: the read gives null
        assertFalse(manager.getState().success);
        assertTrue(resolver.getDeleteStatements().isEmpty());
    }

    /** An event a previous wipe overwrote but did not delete is wiped again, and so are the events after it. */
    @Test
    public void calendarWipeGoesOnPastAnEventLeftByAnEarlierWipe() throws Exception {
        String prefix = ReflectionHelpers.getStaticField(Class.forName("com.bratavio.sdk.securedelete.CalendarWiper"), "titlePrefix");
        Uri events = Uri.parse("content://com.android.calendar/events");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList("_id", "title"));
        cursor.setResults(new Object[][] {{1L, prefix + "left over"}, {2L, "Dentist"}});
        resolver.setCursor(events, cursor);
        SecureDeleteManager manager = wipe(new SecureDeleteConfig.Builder().add(SecureDeleteConfig.CALENDAR).build());

        List<Uri> deleted = new ArrayList<Uri>();
        for (ShadowContentResolver.DeleteStatement statement : resolver.getDeleteStatements()) {
            deleted.add(statement.getUri());
        }
        assertEquals(Arrays.asList(Uri.withAppendedPath(events, "1"), Uri.withAppendedPath(events, "2")), deleted);
        assertEquals(1, manager.getState().calendar.status);
    }

    /** An SMS store that lists one message but deletes nothing (as when the app is not the default SMS app). */
    public static class SmsStoreRefusingDeletes extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return ids(5); }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** SMS the provider did not delete are not reported as wiped. */
    @Test
    public void smsWipeWhoseDeletesFailIsNotReportedWiped() throws Exception {
        Robolectric.setupContentProvider(SmsStoreRefusingDeletes.class, "sms");
        SecureDeleteManager manager = wipe(new SecureDeleteConfig.Builder().add(SecureDeleteConfig.SMS).build());

        assertNotEquals(1, manager.getState().messages.status);
    }

    /** Contacts of the phone are not SIM data: with nothing on the SIM, the SIM wipe has nothing to delete. */
    @Test
    public void simWipeWithOnlyPhoneContactsHasNothingToDelete() throws Exception {
        resolver.setCursor(ContactsContract.RawContacts.CONTENT_URI, ids(3L));
        SecureDeleteManager manager = wipe(new SecureDeleteConfig.Builder().add(SecureDeleteConfig.SIM).build());

        assertEquals(4, manager.getState().simData.status);
        assertFalse(manager.getState().rebootRequired);
    }

    /** A running wipe is neither restarted by a second command nor reconfigured. */
    @Test
    public void secondWipeCommandLeavesTheRunningWipeAlone() throws Exception {
        SecureDeleteManager manager = SecureDeleteManager.getInstance(app);
        manager.getState().status = DeleteProgress.IN_PROGRESS;
        SecureDeleteConfig running = manager.getConfig();

        RemoteDataWipeService.getInstance().requestWipe(1, "owner@example.com", "wipe");

        assertEquals(running, manager.getConfig());
        try {
            manager.setConfig(new SecureDeleteConfig.Builder().add(SecureDeleteConfig.SMS).build());
            assertTrue("config changed while running", false);
        } catch (IllegalStateException expected) {
            assertNotEquals(SecureDeleteConfig.SMS, manager.getConfig().getMask());
        }
    }
}
