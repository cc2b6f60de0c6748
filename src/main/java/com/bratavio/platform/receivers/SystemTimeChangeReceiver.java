/*
 * On any broadcast delivered to it, checks whether the calendar day has changed since the previous
 * check, and posts event 65 with code 28 if it has. The time of the last check is held in a static
 * field. It is updated by every check, so each check compares against the one before it.
 */
package com.bratavio.platform.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

import java.util.Calendar;

/**
 * The Class SystemTimeChangeReceiver.
 */
public class SystemTimeChangeReceiver extends BroadcastReceiver {

    /** The last checked millis. */
    private static long lastCheckedMillis;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isDayChanged = isDayChanged();
        if (LogHelper.enabled) {
            LogHelper.logMessage("GENERAL", 1,
                    "SystemTimeChangeReceiver:isDayChanged:" + isDayChanged);
        }
        if (isDayChanged) {
            ApplicationManager.getInstance().postEvent(65, null, 28);
        }
    }

    /**
     * Detects whether the day has changed since the last check.
     * 
     * @return true, if the day has changed
     */
    public static boolean isDayChanged() {
        long currentTimeMillis = System.currentTimeMillis();

        Calendar lastChecked = Calendar.getInstance();
        // lastCheckedMillis is 0, the epoch, until the first check runs.
        lastChecked.setTimeInMillis(lastCheckedMillis);

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(currentTimeMillis);

        // The two boolean flags are passed to DateUtils unchanged. Only a zero or non-zero result
        // matters here.
        long days = DateUtils.daysBetween(lastChecked, now, false, true);
        // Updated on every call, whether or not the day changed. Because the method is public,
        // callers outside onReceive also move this baseline.
        lastCheckedMillis = currentTimeMillis;

        return days != 0;
    }
}
