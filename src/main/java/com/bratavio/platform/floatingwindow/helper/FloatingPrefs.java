/*
 * Stores the floating window's X and Y position and a screen counter in one private
 * SharedPreferences file. Each setter writes with apply(), and each getter returns a default when
 * its key is absent: -1 for either position and 0 for the count. Every method reaches that same
 * file through getPrefs.
 */
package com.bratavio.platform.floatingwindow.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class FloatingPrefs {

    public static void setPosX(Context context, int progress) {
        getPrefs(context)
                .edit()
                .putInt(KEY_POS_X, progress)
                .apply();
    }

    /**
     * Returns -1 until setPosX has stored a value.
     */
    public static int getPosX(Context context) {
        return getPrefs(context)
                .getInt(KEY_POS_X, -1);
    }

    public static void setPosY(Context context, int progress) {
        getPrefs(context)
                .edit()
                .putInt(KEY_POS_Y, progress)
                .apply();
    }

    /**
     * Returns -1 until setPosY has stored a value.
     */
    public static int getPosY(Context context) {
        return getPrefs(context)
                .getInt(KEY_POS_Y, -1);
    }

    public static void setScreenCount(Context context, int count) {
        getPrefs(context)
                .edit()
                .putInt(KEY_SCREEN_COUNT, count)
                .apply();
    }

    /**
     * Reads the stored count, which is 0 when absent, and writes back one more. A stored 2 becomes
     * 3, and the first call on a fresh file stores 1. apply() updates the in-memory store at once,
     * so an immediate getScreenCount already sees the new value.
     */
    public static void incrementScreenCount(Context context) {
        int count = getScreenCount(context);
        count++;
        getPrefs(context)
                .edit()
                .putInt(KEY_SCREEN_COUNT, count)
                .apply();
    }

    public static int getScreenCount(Context context) {
        return getPrefs(context)
                .getInt(KEY_SCREEN_COUNT, 0);
    }

    /**
     * Every accessor opens the same file name in private mode, so all three keys live in one
     * store.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(TAG_FW_SP, Context.MODE_PRIVATE);
    }

    private static final String TAG_FW_SP = "FwSP";


    private static final String KEY_POS_X = "KEY_POS_X";
    private static final String KEY_POS_Y = "KEY_POS_Y";

    private static final String KEY_SCREEN_COUNT = "KEY_SCREEN_COUNT";
}
