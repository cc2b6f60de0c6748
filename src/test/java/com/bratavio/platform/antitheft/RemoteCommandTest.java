package com.bratavio.platform.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.bratavio.java.antitheft.CommandProcessor;
import com.bratavio.java.antitheft.SmsMessage;
import com.bratavio.java.common.ContactsVault;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.contact.QhContact;
import com.bratavio.lib.system.telephony.contact.QhPhoneNumber;
import com.bratavio.platform.AppInitializer;
import com.bratavio.platform.activities.ScrDialogTransperantActivity;
import com.bratavio.platform.antitheft.backend.ATQueueService;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.ContactWhitelist;
import com.bratavio.platform.antitheft.backend.PermissionNames;
import com.bratavio.platform.antitheft.services.AntitheftJobSchedulerService;
import com.bratavio.platform.antitheft.backend.settings.AntitheftSettings;
import com.bratavio.platform.antitheft.ui.sim.RingAlarmDialog;
import com.bratavio.platform.services.AntitheftService;
import com.bratavio.platform.settings.SettingsManager;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.sdk.securedelete.DeleteProgress;
import com.bratavio.sdk.optimization.ScheduledOptimizationTest;
import com.bratavio.sdk.securedelete.SecureDeleteManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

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
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RemoteCommandTest.SingleSimSms.class)
public class RemoteCommandTest {

    /** Robolectric's SmsManager has no SMS service to ask the subscription of; a reply fits one part. */
    @Implements(SmsManager.class)
    public static class SingleSimSms extends ShadowSmsManager {
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            return new ArrayList<String>(Collections.singletonList(text));
        }
    }

    static final String FRIEND = "+15551234567";
    static final String PIN = "4821";

    /** Anti-theft as the owner leaves it after setup: PIN, one alternate contact, permissions, on. */
    static void setUpAntitheft() {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.initialize(); // what ScrInitialization runs on the first start
        new SettingsManager().onStop(); // first start: the default settings files are copied into the store
        shadowOf(app).grantPermissions(PermissionNames.getRequiredPermissions());
        shadowOf(app).grantPermissions(android.Manifest.permission.RECEIVE_BOOT_COMPLETED); // granted at install
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setIsSmsCapable(true);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        GeneralSettings.checkAndClearPassword(PIN);
        new ContactWhitelist().addContact(new QhContact("friend", "Friend", new IPhoneNumber[] {new QhPhoneNumber(FRIEND)}));
        AntitheftController.setAntitheftConfigured(true);
        AntitheftController.setAntitheftEnabled(true);
    }

    /** Waits up to 60 s for the text the app's own threads send through the platform SmsManager; the radio reports it sent. */
    public static ShadowSmsManager.TextMultipartParams awaitReply() throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        for (int i = 0; i < 400 && sms.getLastSentMultipartTextMessageParams() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(150);
        }
        ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
        if (sent != null) {
            for (PendingIntent radioReport : sent.getSentIntents()) {
                radioReport.send(Activity.RESULT_OK); // the radio reports the part as sent
            }
            ShadowLooper.idleMainLooper();
        }
        return sent;
    }

    @Before
    public void setUp() {
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        setUpAntitheft();
        AntitheftSettings.getInstance().setFlagThree(false); // not blocked: a fresh start
        AntitheftSettings.getInstance().setPhoneBlocked(false);
    }

    /** The phone's last GPS fix, with the providers off so the commands read it at once. */
    static void gpsFix() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(9.25);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void locateCommandRepliesWithTheGpsFix() throws Exception {
        gpsFix();
        CommandProcessor.processControlMessage(AntitheftController.getLocationCommandSms, ContactsVault.COMMAND_TYPE_SMS, FRIEND);

        ShadowSmsManager.TextMultipartParams reply = awaitReply();
        assertNotNull(reply);
        assertEquals(FRIEND, reply.getDestinationAddress());
        String text = String.join("", reply.getParts());
        assertTrue(text, text.contains("48.5") && text.contains("9.25"));
    }

    @Test
    public void secondLocateCommandWaitsForItsOwnFix() throws Exception {
        gpsFix();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true); // the commands wait for a fresh fix
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(47.75);
        moved.setLongitude(8.5);
        ShadowSmsManager.TextMultipartParams reply = null;
        for (Location fix : new Location[] {lm.getLastKnownLocation(LocationManager.GPS_PROVIDER), moved}) {
            shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
            CommandProcessor.processControlMessage(AntitheftController.getLocationCommandSms, ContactsVault.COMMAND_TYPE_SMS, FRIEND);
            for (int i = 0; i < 400 && shadowOf(lm).getLocationUpdateListeners().isEmpty(); i++) {
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40)); // the first command's timeout is due in the second's wait
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(fix);
            reply = awaitReply();
        }
        assertNotNull(reply);
        String text = String.join("", reply.getParts());
        assertTrue(text, text.contains("47.75") && text.contains("8.5"));
    }

    @Test
    public void lockCommandBlocksThePhoneAndRepliesLocked() throws Exception {
        gpsFix(); // the reply waits for the phone's location too
        CommandProcessor.processControlMessage(AntitheftController.blockCommandSms, ContactsVault.COMMAND_TYPE_SMS, FRIEND);

        Intent queue = null; // the lock queues its intruder photo; Android would start the queue service
        for (int i = 0; i < 400 && queue == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(150);
            queue = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        Robolectric.buildService(ATQueueService.class, queue).create().startCommand(0, 1);
        ShadowSmsManager.TextMultipartParams reply = awaitReply();
        assertNotNull(reply);
        assertEquals(RuntimeEnvironment.getApplication().getString(AntiTheftStrings.Messages.msg_at_phone_locked), reply.getParts().get(0));
        assertTrue(AntitheftSettings.getInstance().isPhoneBlocked());
    }

    @Test
    public void ringCommandRingsUntilStopRestoresTheVolume() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        CommandProcessor.processControlMessage(AntitheftController.ringCommandSms, ContactsVault.COMMAND_TYPE_SMS, FRIEND);

        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(150);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(RingAlarmDialog.class.getName(), started.getStringExtra("EXTRA_DIALOG_FRAGMENT_NAME"));
        FragmentActivity host = Robolectric.buildActivity(ScrDialogTransperantActivity.class, started).setup().get();
        DialogFragment alarm = (DialogFragment) host.getSupportFragmentManager().getFragments().get(0);
        int loud = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        for (int i = 0; i < 400 && audio.getStreamVolume(AudioManager.STREAM_ALARM) != loud; i++) {
            Thread.sleep(150);
        }
        assertEquals(loud, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        alarm.getDialog().findViewById(com.bratavio.platform.ui.R.id.btnPositive).performClick(); // Stop
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertTrue(host.isFinishing());
    }

    @Test
    public void unlockCommandOnAnUnblockedPhoneRepliesAlreadyUnlocked() throws Exception {
        CommandProcessor.processControlMessage(AntitheftController.unblockCommandSms, ContactsVault.COMMAND_TYPE_SMS, FRIEND);

        ShadowSmsManager.TextMultipartParams reply = awaitReply();
        assertNotNull(reply);
        assertEquals(RuntimeEnvironment.getApplication().getString(AntiTheftStrings.msg_at_phone_already_unlocked), reply.getParts().get(0));
    }

    @Test
    public void wipeCommandStartsTheDataWipe() throws Exception {
        CommandProcessor.processControlMessage(AntitheftController.remoteWipeCommandSms, ContactsVault.COMMAND_TYPE_SMS, FRIEND);

        SecureDeleteManager manager = SecureDeleteManager.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 100 && manager.getState().status == DeleteProgress.IDLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(150);
        }
        assertTrue(manager.getState().status != DeleteProgress.IDLE);
    }

    @Test
    public void smsCommandIsIgnoredWhileTheAppIsNotActivated() throws Exception {
        SmsMessage sms = new SmsMessage();
        sms.setAddress(FRIEND);
        sms.setBody(AntitheftController.getLocationCommandSms + " " + PIN);

        assertEquals(3, new AntitheftService().onEvent(1, sms));
        Thread.sleep(500);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
    }

    @Test
    public void pinCheckAcceptsOnlyTheOwnersPin() {
        AntitheftSettings settings = AntitheftSettings.getInstance();
        assertTrue(settings.checkCorruptedCommand(PIN, AntitheftController.getLocationCommandSms));
        assertFalse(settings.checkCorruptedCommand("1111", AntitheftController.getLocationCommandSms));
        assertFalse(settings.checkCorruptedCommand(null, AntitheftController.getLocationCommandSms));
    }

    @Test
    public void onlyAlternateContactsAreTrustedSenders() {
        ContactWhitelist whitelist = new ContactWhitelist();
        assertTrue(whitelist.containsNumber("+1 (555) 123-4567"));
        assertFalse(whitelist.containsNumber("+15559876543"));
        assertFalse(whitelist.containsNumber(""));
    }

    @Test
    public void phoneTrackerJobIsReportedFinishedOnlyAfterItsWork() throws Exception {
        gpsFix(); // GPS off: the job adds the phone tracker card
        AntitheftJobSchedulerService service = Robolectric.buildService(AntitheftJobSchedulerService.class).create().get();
        assertTrue(ScheduledOptimizationTest.jobFinishedOnlyAfterItsWork(service, 28));
        assertTrue(AntitheftController.isPtCardProcessed());
    }

    @Test
    public void unknownCommandDoesNothing() throws Exception {
        CommandProcessor.processControlMessage("explode", ContactsVault.COMMAND_TYPE_SMS, FRIEND);

        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
