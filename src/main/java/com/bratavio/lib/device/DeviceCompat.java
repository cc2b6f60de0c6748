package com.bratavio.lib.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Setup that needs API level 17 or later.
 */
public class DeviceCompat {

    private static UserSwitchReceiver userSwitchReceiver;

    /**
     * Registers UserSwitchReceiver for the user background and foreground broadcasts, which are
     * only delivered to receivers registered at run time. Registers once per process.
     */
    public static synchronized void applyCompatFix(Context context) {
        if (userSwitchReceiver == null) {
            userSwitchReceiver = new UserSwitchReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_BACKGROUND);
            filter.addAction(Intent.ACTION_USER_FOREGROUND);
            context.getApplicationContext().registerReceiver(userSwitchReceiver, filter);
        }
    }
}
