/*
 * Schedules the recurring auto clean cache task under job id 177 through JobSchedulerCompat. The
 * job goes to the JobService component on Lollipop or later and to the GCM task service before
 * that. setAlarmForAutoClean adds the configured interval to a stored base time and works out the
 * delay to 9 AM on that day, recording the current time as the base when none is stored. It then
 * passes that delay to setAlarm. cancelAlarm removes the task using the same id and component.
 */
package com.bratavio.sdk.cleancache;

import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.jobscheduler.TaskRequest;
import com.bratavio.lib.logging.LogHelper;

import java.util.Calendar;

/**
 * Schedules the auto clean cache task.
 */
class AutoCleanCacheAlarmManager {


    /**
     * Set the Alarm
     * @param latency delay after which alarm should execute
     */
    public void setAlarm(final Context context, final long latency) {

        // Id 177 is also used by cancelAlarm and is what AutoCleanCacheThread checks for, so these
        // must stay in step.
        TaskRequest task = new TaskRequest(177, getComponentName(context));
        task.setMinLatencyMillis(latency);
        task.setPersisted(true);
        task.setNetworkType(JobSchedulerCompat.SCHEDULER_MODE_PRIMARY);
        task.setRequiresCharging(false);
        task.setRequiresDeviceIdle(false);
        JobSchedulerCompat.scheduleJob(context, task);
    }

    private static ComponentName getComponentName(Context context) {
        return DeviceInfo.isLollipopOrLater() ? new ComponentName(context, AutoCleanCacheJobService.class)
                : new ComponentName(context, AutoCleanCacheGCMTaskService.class);
    }

    /**
     * Schedules the auto clean cache alarm for 9 AM after the configured interval.
     */
    public void setAlarmForAutoClean(final Context context) {

        if (LogHelper.enabled) {
            LogHelper.logMessage("CLEAN_CACHE_JAR", Log.DEBUG,
                    "AutoCleanCacheAlarmManager:set auto clean cache functionality");
        }

        long user = EncryptedPrefs.getLong(context, "Mobsec",
                "sys_time_for_auto_clean_cache_weekly", 0l);

        // The interval is added to the base time; 604800000 ms (seven days) is passed as the
        // default.
        long time = CleanCacheController.getAutoCleanConfiguration(context,
                604800000L);

        long delay;

        if (0 == user) {

            long currentTime = Calendar.getInstance().getTimeInMillis();

            // Example: called at 15:00 with a seven-day interval, the target is 09:00 seven days
            // later, so the delay is 604800000 − 21600000 = 583200000 ms.
            user = nextNineAmMillis(time, currentTime);

            delay = user - currentTime ;

            EncryptedPrefs.putLong(context, "Mobsec",
                    "sys_time_for_auto_clean_cache_weekly", currentTime);

        } else {

            long reshedule = Calendar.getInstance().getTimeInMillis();

            // The stored base is not updated on this path, so repeated calls keep measuring from
            // the recorded time.
            user = nextNineAmMillis(time, user);

            delay = user - reshedule;
        }

        // If the computed 9 AM has already passed, the full interval is used as the latency
        // instead.
        if(delay<=0){
            if (LogHelper.enabled) {
                LogHelper.logMessage("CLEAN_CACHE_JAR", 1,
                        " AutoCleanCacheAlarmManager:setAlarmForAutoClean: 7 days auto clean cache rescheduled ");
            }
        } else {
            time = delay;
        }
        setAlarm(context, time);
    }

    /**
     * Returns 9 AM of the day that lies {@code time} after {@code user}.
     */
    private long nextNineAmMillis(long time, long user) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(user + time);
        // The time of day is replaced in the default time zone rather than rounded forward, so the
        // result lies between nearly 15 hours before and 9 hours after user + time.
        cal.set(Calendar.HOUR_OF_DAY, 9);
        cal.set(Calendar.MINUTE, 00);
        cal.set(Calendar.SECOND, 00);
        cal.set(Calendar.MILLISECOND, 00);
        user = cal.getTimeInMillis();
        return user;
    }

    /**
     *  cancel the clean cache alarm
     */
    public static void cancelAlarm(final Context context) {

        JobSchedulerCompat.cancelJob(context, new TaskRequest(177, getComponentName(context)));

        if (LogHelper.enabled) {
            LogHelper.logMessage("CLEAN_CACHE_JAR", 1,
                    "AutoCleanCacheAlarmManager:cancelAlarmReceiver:Cancel alarm task :300 : 177");
        }
    }
}
