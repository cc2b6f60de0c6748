/*
 * Tracks whether this app's user is in the foreground on a multi-user device. A shared static flag
 * is flipped on user background and foreground broadcasts.
 */
package com.bratavio.lib.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;

public class UserSwitchReceiver extends BroadcastReceiver {
    public static boolean userForeground = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (LogHelper.enabled) {
            LogHelper.logMessage("SYSTEM_UTIL", 1,
                    "QhUserSwitchReceiver:onReceive:action:" + action);
        }
        // Other actions leave the flag unchanged. It starts as true until a broadcast says
        // otherwise.
        if (Intent.ACTION_USER_BACKGROUND.equals(action)) {
            userForeground = false;
        } else if (Intent.ACTION_USER_FOREGROUND.equals(action)) {
            userForeground = true;
        }
    }
}
