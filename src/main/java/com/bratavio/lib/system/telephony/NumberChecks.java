package com.bratavio.lib.system.telephony;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Small checks and preference access used by the telephony helpers.
 */
public final class NumberChecks {

    private NumberChecks() {
    }

    /**
     * @return true when the text is null or has no characters
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * An IMSI is up to 15 digits; it holds at least the country and network codes.
     */
    public static boolean isValidImsi(String imsi) {
        if (imsi == null) {
            return false;
        }
        String value = imsi.trim();
        if (value.length() < 6 || value.length() > 15) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true from Lollipop on
     */
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Subscription ids select the SmsManager of a SIM from Lollipop MR1 on.
     */
    public static boolean usesSubscriptionIds() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean readBoolean(Context context, String file, String key, boolean defValue) {
        return prefs(context, file).getBoolean(key, defValue);
    }

    public static void writeBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static String readString(Context context, String file, String key, String defValue) {
        return prefs(context, file).getString(key, defValue);
    }

    public static void writeString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static void clearPreferences(Context context, String file) {
        prefs(context, file).edit().clear().apply();
    }
}
