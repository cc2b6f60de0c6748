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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallBlockTest.Telecom.class)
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
        for (int i = 0; i < 50 && storedSms(from) == 0; i++) Thread.sleep(100);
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
