package com.bratavio.platform.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.common.ContactsVault;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.AppInitializer;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.Main;
import com.bratavio.platform.antitheft.backend.settings.AtCommandQueue;
import com.bratavio.platform.license.backend.LicenseBackend2;
import com.bratavio.platform.scan.PrivacyTypes;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.platform.activities.ScrInitialization;
import com.bratavio.platform.license.services.LicenseInitializeService;
import com.bratavio.platform.utils.SimChangeMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The system broadcasts the platform's receivers act on. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventReceiversTest {

    /** After the first start, a reboot starts the app again (Main) and delivers BOOT_COMPLETED: the licence service restarts. */
    @Test
    public void bootCompletedRestartsTheLicenceService() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(ScrInitialization.class).setup();
        ShadowLooper.idleMainLooper();
        while (shadowOf(app).getNextStartedService() != null) {
            // the services of the first start
        }
        ((Main) app).onCreate();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(LicenseInitializeService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static int registered(Class<?> receiver) {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            n += receiver.isInstance(w.broadcastReceiver) ? 1 : 0;
        }
        return n;
    }

    /** With the agreement accepted, a reboot starts anti-theft's call listener again (auto-answer number set); before it, none. */
    @Test
    public void bootCompletedStartsAntitheftCallListenerOnceTheAgreementIsAccepted() {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.initialize();
        AtCommandQueue.getInstance().setAutoAnswerNumber("+15551234567");
        int manifestOnly = registered(PhoneStateReceiver.class);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(manifestOnly, registered(PhoneStateReceiver.class));
        LicenseBackend2.getInstance().setAgreementAccepted(true); // what the agreement screen's Next does
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(manifestOnly + 1, registered(PhoneStateReceiver.class));
    }

    /** An SMS of two parts reaches anti-theft (which, unregistered, lets it pass) and then the next listener as one message. */
    @Test
    public void incomingSmsReachesTheListenersAsOneMessagePerSender() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.initialize();
        shadowOf(app).grantPermissions("android.permission.RECEIVE_BOOT_COMPLETED", "android.permission.BROADCAST_SMS");
        ((AppStateListener) ApplicationManager.getInstance().getFlagStore().getSection(3)).onResume(); // anti-theft's init hook
        final BlockingQueue<ContactsVault> seen = new LinkedBlockingQueue<>();
        ApplicationManager.getInstance().addListener(22, (event, sms) -> {
            seen.add((ContactsVault) sms);
            return 3; // passes it on
        }, 0);
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu("+15551234567", "Hel"), pdu("+15551234567", "lo")}));
        ShadowLooper.idleMainLooper();
        ContactsVault sms = seen.poll(60, TimeUnit.SECONDS);
        assertEquals("+15551234567", sms.getAddress());
        assertEquals("Hello", sms.getBody());
    }

    /** The SMS inbox: holds one received message, id 7, and records what is deleted. */
    public static class Inbox extends ContentProvider {
        static final List<String> deleted = new CopyOnWriteArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor inbox = new MatrixCursor(new String[] {"_id", "date"});
            inbox.addRow(new Object[] {"7", String.valueOf(System.currentTimeMillis())});
            return "WIN".equals(args[0]) && "+15557654321".equals(args[1]) ? inbox : new MatrixCursor(new String[0]);
        }
        @Override public int delete(Uri uri, String where, String[] args) { deleted.add(args[0]); return 1; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** A listener that claims the SMS (1) aborts the ordered SMS broadcast, so receivers after the app's do not get it, and gets it removed from the inbox. */
    @Test
    public void smsClaimedByAListenerAbortsTheBroadcastAndIsDeletedFromTheInbox() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.initialize();
        Robolectric.setupContentProvider(Inbox.class, "sms");
        shadowOf(app).grantPermissions("android.permission.BROADCAST_SMS");
        ApplicationManager.getInstance().addListener(22, (event, sms) -> 1, 0);
        app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu("+15557654321", "WIN")}), null);
        for (int i = 0; i < 300 && Inbox.deleted.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the deletion waits 2 s on the clock
            Thread.sleep(200);
        }
        assertEquals("7", Inbox.deleted.get(0));
        BroadcastReceiver.PendingResult result = null;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof SmsMonitorReceiver) {
                result = shadowOf(w.broadcastReceiver).getOriginalPendingResult();
            }
        }
        assertTrue(result != null && result.getAbortBroadcast()); // aborted before the deletion
    }

    /** An SMS-DELIVER pdu in the 7-bit alphabet. */
    private static byte[] pdu(String from, String body) {
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        String digits = from.replace("+", "");
        o.write(0x00);
        o.write(0x04);
        o.write(digits.length());
        o.write(0x91);
        for (int i = 0; i < digits.length(); i += 2) {
            o.write((i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF) << 4 | (digits.charAt(i) - '0'));
        }
        o.write(new byte[] {0, 0, 0x62, 0x21, 0x71, 0x20, 0x30, 0, 0, (byte) body.length()}, 0, 10);
        int acc = 0, bits = 0;
        for (char c : body.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) {
                o.write(acc & 0xff);
            }
        }
        if (bits > 0) o.write(acc & 0xff);
        return o.toByteArray();
    }

    /** An installed app reaches the real-time scan of the started virus protection section, which says it scans the app. */
    @Test
    public void installedAppReachesTheRealTimeScan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.initialize();
        ((AppStateListener) ApplicationManager.getInstance().getFlagStore().getSection(2)).onPause(); // scan engine set up
        AppStateListener protection = (AppStateListener) ApplicationManager.getInstance().getFlagStore().getSection(10);
        protection.onResume();
        protection.onExit(); // start hook, which the ServiceManager calls for a licensed section
        File apk = new File(app.getFilesDir(), "app.apk");
        new FileOutputStream(apk).close();
        install("com.example.app", 0, apk.getPath());
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app")));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 300 && shadowOf(nm).getNotification(29004) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(200);
        }
        Notification scanning = shadowOf(nm).getNotification(29004);
        assertEquals(app.getString(PrivacyTypes.Strings.lbl_anti_virus_heading), scanning.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(scanning.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("com.example.app"));
    }

    /** An update of a system app reaches the started scan section, which scans that package. */
    @Test
    public void updatedSystemAppReachesTheScan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.initialize();
        AppStateListener scan = (AppStateListener) ApplicationManager.getInstance().getFlagStore().getSection(2);
        scan.onPause(); // first-run hook
        scan.onExit(); // start hook, which the ServiceManager calls for a licensed section
        install("com.example.sys", ApplicationInfo.FLAG_SYSTEM, "/system/app/sys.apk");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.sys")));
        for (int i = 0; i < 300 && !"com.example.sys".equals(AntivirusSdk.getStatus().fileBeingScanned); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(200);
        }
        assertEquals("com.example.sys", AntivirusSdk.getStatus().fileBeingScanned);
    }

    private static void install(String name, int flags, String apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** A new ready/absent SIM state starts the SIM change monitor, which reads the SIM and stops at anti-theft's gate (unregistered); a locked SIM or the same state again starts none. */
    @Test
    public void simStateChangeStartsTheSimChangeMonitorOncePerState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.initialize();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId("310260000000001");
        TelephonyInfo.getInstance(app);
        shadowOf(tm).setSubscriberId("310260000000002");
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "PIN_REQUIRED"));
        ShadowLooper.idleMainLooper();
        assertFalse(SimChangeMonitor.isMonitorRunning());
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "READY"));
        ShadowLooper.idleMainLooper();
        Thread monitor = SimChangeMonitor.monitorThread;
        assertTrue(SimChangeMonitor.isMonitorRunning());
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "READY"));
        ShadowLooper.idleMainLooper();
        assertSame(monitor, SimChangeMonitor.monitorThread);
        monitor.interrupt();
        monitor.join(60000);
        assertFalse(monitor.isAlive());
        assertEquals("310260000000002", TelephonyInfo.getInstance(app).getImsi());
    }
}
