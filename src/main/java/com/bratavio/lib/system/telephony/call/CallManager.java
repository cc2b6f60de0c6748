package com.bratavio.lib.system.telephony.call;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.lang.reflect.Method;

/**
 * Places, answers and ends phone calls.
 */
public final class CallManager {

    private CallManager() {
    }

    /**
     * @param number   the number to call
     * @param dialOnly true to open the dialer with the number instead of calling it
     * @param flags    intent flags to add
     * @return the intent, null when the number is empty
     */
    public static Intent createCallIntent(String number, boolean dialOnly, int flags) {
        if (number == null || number.trim().length() == 0) {
            return null;
        }
        Intent intent = new Intent(dialOnly ? Intent.ACTION_DIAL : Intent.ACTION_CALL,
                Uri.fromParts("tel", number.trim(), null));
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Calls the number.
     *
     * @return true when the call was started
     */
    public static boolean callNumber(Context context, String number) {
        Intent intent = createCallIntent(number, false, Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Opens the emergency dialer, with the number when one is given.
     */
    public static void dialEmergency(Context context, String number) {
        Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
        if (number != null && number.length() > 0) {
            intent.setData(Uri.fromParts("tel", number, null));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Ends the ringing or active call.
     *
     * @return true when the call was ended
     */
    @SuppressWarnings("deprecation")
    public static boolean endCall(Context context) throws Exception {
        if (Build.VERSION.SDK_INT >= 28) {
            TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            return telecom != null && telecom.endCall();
        }
        Object telephony = getITelephony(context);
        Method endCall = telephony.getClass().getMethod("endCall");
        Object result = endCall.invoke(telephony);
        return !(result instanceof Boolean) || (Boolean) result;
    }

    /**
     * Answers the ringing call.
     */
    @SuppressWarnings("deprecation")
    public static void startAutoAnswer(Context context) throws Exception {
        if (Build.VERSION.SDK_INT >= 26) {
            TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (telecom != null) {
                telecom.acceptRingingCall();
            }
            return;
        }
        simulateHeadsetButtonPress(context);
    }

    /**
     * Sends a press and release of the headset hook key, which answers or ends a call.
     */
    public static void simulateHeadsetButtonPress(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        long now = SystemClock.uptimeMillis();
        audio.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 0));
        audio.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK, 0));
    }

    private static Object getITelephony(Context context) throws Exception {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
        getITelephony.setAccessible(true);
        return getITelephony.invoke(tm);
    }
}
