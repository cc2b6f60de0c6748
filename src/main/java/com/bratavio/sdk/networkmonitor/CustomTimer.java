/*
 * Schedules a repeating wake-up alarm for each interval and handles each alarm broadcast by
 * starting CustomTimerService. A timer computes its first trigger time when it is constructed, as
 * the next interval boundary in local standard time. schedule registers the timer in the static
 * timers list and with AlarmManager, and cancel removes it from both. Alarms are keyed by interval
 * through the intent data, so two timers with the same interval share one PendingIntent.
 */
package com.bratavio.sdk.networkmonitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.TimeZone;

@SuppressWarnings("WeakerAccess")
public class CustomTimer extends BroadcastReceiver {
    private long triggerTime;
    public long interval;

    public static ArrayList<CustomTimer> timers = new ArrayList<CustomTimer>();

    @Override
    public String toString() {
        return "CustomTimer{" + "time=" + interval + ", trig=" + triggerTime + '}';
    }

    // next multiple of the period, aligned to local time
    private long computeNextTrigger(long l) {
        // Example: with a one-hour interval, a raw offset of +1 h and the time 10:30 UTC, local
        // 11:30 rounds up to 12:00 local, which is 11:00 UTC. getRawOffset ignores daylight
        // saving.
        long tz = TimeZone.getDefault().getRawOffset();
        return (((System.currentTimeMillis() + tz) / l + 1) * l) - tz;
    }

    /**
     * The no-argument constructor lets the system create this class as a receiver, and such
     * instances have interval and triggerTime both 0.
     */
    public CustomTimer() {

    }

    public CustomTimer(long l_period) {
        interval = l_period;
        triggerTime = computeNextTrigger(interval);
    }

    public void schedule(Context context) {
        if (context == null) {
            return;
        }

        // Added on every call, even if no alarm gets set; cancel removes only one occurrence.
        timers.add(this);

        AlarmManager aMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent scheduledIntent = pendingIntentFor(context, interval);
        if (null != scheduledIntent) {
            // RTC_WAKEUP reads triggerTime as wall-clock epoch milliseconds and wakes the device,
            // and inexact repeating lets the system shift when the alarm is delivered.
            aMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerTime, interval, scheduledIntent);
        }
    }

    private static PendingIntent pendingIntentFor(Context context, long time) {
        Intent scheduledIntent = new Intent(context, CustomTimer.class);
        // Putting the interval in the data URI keeps intents for different intervals distinct when
        // PendingIntents are matched, because extras are ignored in that match.
        Uri alarmUri = Uri.fromParts("",CustomTimer.class.getName(),Long.toString(time));
        scheduledIntent.setData(alarmUri);
        return PendingIntent.getBroadcast(context, 0, scheduledIntent, 0);
    }

    public void cancel(Context context) {
        // The list removal compares by identity, since equals is not overridden, while the alarm
        // cancel below matches any timer with the same interval.
        timers.remove(this);

        AlarmManager aMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent scheduledIntent = pendingIntentFor(context, interval);

        aMgr.cancel(scheduledIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // the timer tick is handled by CustomTimerService
        CustomTimerService.startService(context.getApplicationContext());
    }
}
