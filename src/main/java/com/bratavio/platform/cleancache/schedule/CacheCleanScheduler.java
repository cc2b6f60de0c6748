package com.bratavio.platform.cleancache.schedule;

import android.content.ComponentName;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.jobscheduler.TaskRequest;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.cleancache.services.CleanCacheGCMTaskService;
import com.bratavio.platform.cleancache.services.CleanCacheJobService;

import java.util.Calendar;

/**
 * Schedules the clean cache cards (daily, 2 day, weekly, 28 day) as one-shot jobs. Each card keeps
 * its own base time in encrypted prefs and fires at 9 a.m. local time, N days after that base.
 */
public class CacheCleanScheduler {

	/**
	 * Schedules the 2 day card from its stored base time. Calling it again does not move the base,
	 * so repeated calls aim at the same trigger time.
	 */
	public void scheduleTwoDayClean() {

		// Check and log if Log enabled
		if (LogHelper.enabled)
			LogHelper.logMessage(LOG_TAG, 3,"set 2 days auto clean cache card schedule");

		/*******************************************************************************************************
		 * retrieve stored base time for auto clean cache card. The card is scheduled 2 days after this time
		 *******************************************************************************************************/
		long systemTime = 0, millis = 0, timeOfAlarm = 0;

		// Get stored base time from Encrypted Preferences
		systemTime = EncryptedPrefs.getLong(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_auto_clean_cache_card", (long) 0);

		/*******************************************************************************************************
		 * if no base time is stored yet then take current system time, add 2 days and store it
		 *******************************************************************************************************/
		if (systemTime == 0) {

			// A stored value of 0 means no base time yet. The current time becomes the base and is
			// written only on this first call.
			Calendar calendar = Calendar.getInstance();
			long currentMillis = calendar.getTimeInMillis();
			// Example: at 22:00 on day D, the trigger is day D+2 at 9:00, which is 35 h from now.
			timeOfAlarm = computeTriggerTime(2, currentMillis);
			millis = timeOfAlarm - currentMillis;

			// Store current time as base time for this card
			EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_auto_clean_cache_card", currentMillis);

		} else {
			Calendar calendar = Calendar.getInstance();
			long currentMillis = calendar.getTimeInMillis();
			// The base is reused as stored, so the delay shrinks on every call until it reaches
			// zero or less.
			timeOfAlarm = computeTriggerTime(2, systemTime);
			millis = timeOfAlarm - currentMillis;
		}

		// IMPORTANT : if current system time goes beyond trigger time,
		// the card is not scheduled

		if (millis <= 0) {

			// Once the trigger time has passed, nothing is scheduled and the base time is left as
			// is. This card then never fires again from this method.
			if (LogHelper.enabled)
				LogHelper.logMessage(LOG_TAG, 1,"  2 days auto card failed to schedule ");
		} else
			setAlarm(176, 500, millis, timeOfAlarm);

	}

	/**
	 * Same scheme as the 2 day card, using a 28 day offset and its own pref key and task id.
	 */
	public void scheduleMonthlyClean() {

		// Check and log if Log enabled
		if (LogHelper.enabled)
			LogHelper.logMessage(LOG_TAG, 3,"set auto clean cache monthly");

		/*******************************************************************************************************
		 * retrieve stored base time for monthly auto clean cache. The card is scheduled 28 days after this time
		 *******************************************************************************************************/
		long systemTime = 0, millis = 0, timeOfAlarm = 0;

		// Get stored base time from Encrypted Preferences
		systemTime = EncryptedPrefs.getLong(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_clean_cache_monthly", (long) 0);

		/*******************************************************************************************************
		 * if no base time is stored yet then take current system time, add 28 days and store it
		 *******************************************************************************************************/
		if (systemTime == 0) {

			Calendar calendar = Calendar.getInstance();
			long currentMillis = calendar.getTimeInMillis();
			timeOfAlarm = computeTriggerTime(28, currentMillis);
			millis = timeOfAlarm - currentMillis;

			// Store current time as base time for this card
			EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_clean_cache_monthly", currentMillis);

		} else {
			Calendar calendar = Calendar.getInstance();
			long currentMillis = calendar.getTimeInMillis();
			timeOfAlarm = computeTriggerTime(28, systemTime);
			millis = timeOfAlarm - currentMillis;
		}

		// IMPORTANT : if current system time goes beyond trigger time,
		// the card is not scheduled

		if (millis <= 0) {

			if (LogHelper.enabled)
				LogHelper.logMessage(LOG_TAG, 1,"  30 days auto card schedule failed ");
		} else
			setAlarm(178, 800, millis, timeOfAlarm);

	}

	/**
	 * Same scheme, using a 1 day offset. Example: a base at 08:00 gives 9:00 on the next day.
	 */
	public void scheduleDailyClean() {

		// Check and log if Log enabled
		if (LogHelper.enabled)
			LogHelper.logMessage(LOG_TAG, 1,"set alarm for 1 st day after registration ");

		/*******************************************************************************************************
		 * retrieve stored base time for daily clean cache card. The card is scheduled 1 day after this time
		 *******************************************************************************************************/
		long systemTime = 0, millis = 0, timeOfAlarm = 0;

		// Get stored base time from Encrypted Preferences
		systemTime = EncryptedPrefs.getLong(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_clean_cache_card_daily", (long) 0);

		/*******************************************************************************************************
		 * if no base time is stored yet then take current system time, add 1 day and store it
		 *******************************************************************************************************/
		if (systemTime == 0) {

			Calendar calendar = Calendar.getInstance();
			long currentMillis = calendar.getTimeInMillis();
			timeOfAlarm = computeTriggerTime(1, currentMillis);
			millis = timeOfAlarm - currentMillis;

			// Store current time as base time for this card
			EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_clean_cache_card_daily", currentMillis);

		} else {
			Calendar calendar = Calendar.getInstance();
			long currentMillis = calendar.getTimeInMillis();
			timeOfAlarm = computeTriggerTime(1, systemTime);
			millis = timeOfAlarm - currentMillis;
		}

		// IMPORTANT : if current system time goes beyond trigger time,
		// the card is not scheduled

		if (millis <= 0) {

			if (LogHelper.enabled)
				LogHelper.logMessage(LOG_TAG, 1,"  1 day clean cache card schedule failed ");
		} else
			setAlarm(179, 100, millis, timeOfAlarm);

	}

	/**
	 * Same scheme, using a 7 day offset and task id 180.
	 */
	public void scheduleWeeklyClean() {

		// Check and log if Log enabled
		if (LogHelper.enabled)
			LogHelper.logMessage(LOG_TAG, 1,"set alarm for clean cache weekly card");
		/*******************************************************************************************************
		 * retrieve stored base time for weekly clean cache card. The card is scheduled 7 days after this time
		 *******************************************************************************************************/
		long systemTime = 0, millis = 0, timeOfAlarm = 0;

		// Get stored base time from Encrypted Preferences
		systemTime = EncryptedPrefs.getLong(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_clean_cache_card_weekly", (long) 0);

		/*******************************************************************************************************
		 * if no base time is stored yet then take current system time, add 7 days and store it
		 *******************************************************************************************************/
		if (systemTime == 0) {

			Calendar calendar = Calendar.getInstance();
			long currentMillis = calendar.getTimeInMillis();
			timeOfAlarm = computeTriggerTime(7, currentMillis);
			millis = timeOfAlarm - currentMillis;

			// Store current time as base time for this card
			EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_clean_cache_card_weekly", currentMillis);

		} else {
			Calendar calendar = Calendar.getInstance();
			long currentMillis = calendar.getTimeInMillis();
			timeOfAlarm = computeTriggerTime(7, systemTime);
			millis = timeOfAlarm - currentMillis;
		}

		// IMPORTANT : if current system time goes beyond trigger time,
		// the card is not scheduled
		if (millis <= 0) {

			if (LogHelper.enabled)
				LogHelper.logMessage(LOG_TAG, 1,"  7 day clean cache card schedule failed ");
		} else
			setAlarm(180, 200, millis, timeOfAlarm);

	}

    /**
     * Schedules the clean cache job.
     *
     * @param taskid
     *            Id of the scheduled task.
     * @param requestId
     *            Not used.
     * @param millis
     *            Delay before the job runs.
     * @param timeOfAlarm
     *            Trigger time, not used.
     */

    private void setAlarm(int taskid,int requestId, long millis, long timeOfAlarm) {

    	// taskid is the job id, and each card passes a different one (176, 178, 179, 180).
    	// requestId and timeOfAlarm do not affect the job.
    	TaskRequest request = new TaskRequest(taskid, getCleanServiceComponent());
		// Only a minimum delay is set, so the job can run any time after it, not exactly at
		// timeOfAlarm.
		request.setMinLatencyMillis(millis);
		// Persisted so the pending job is kept across device reboots.
		request.setPersisted(true);
		request.setNetworkType(JobSchedulerCompat.SCHEDULER_MODE_PRIMARY);
		request.setRequiresCharging(false);
		request.setRequiresDeviceIdle(false);

		JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(), request);
	}
    
    /**
     * JobScheduler only exists from Lollipop onward, so older devices get the GCM task service
     * instead.
     */
    private static ComponentName getCleanServiceComponent() {
        return DeviceInfo.isLollipopOrLater() ? new ComponentName(ApplicationManager.getAppContext(), CleanCacheJobService.class)
                : new ComponentName(ApplicationManager.getAppContext(), CleanCacheGCMTaskService.class);

    }

    /**
     *
     * @param days
     *            Number of days offset to the first occurrence..
     *
     * @param systemtimeMillis
     *            Calendar system time.
     *
     * @return Trigger time at 9 a.m. local time on the offset day.
     *
     */
    private long computeTriggerTime(int days, long systemtimeMillis) {
        // Adds whole 24 h blocks, then pins the time of day to 9:00:00.000. A base of 14:30 with
        // days = 2 gives 9:00 two days later, earlier than the 14:30 that the plain offset lands
        // on.
        Calendar calendar = Calendar.getInstance();

        // Given time plus days offset.
        calendar.setTimeInMillis(systemtimeMillis + (86400000L * days));
        // The alarm time is set at 9 a.m local time.
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0); 
         
        return calendar.getTimeInMillis();
    }
    
    /**
     * The job is looked up by requestId, while taskid is only written to the log.
     */
    public static void cancelAlarm(int taskid,int requestId) {

    	TaskRequest request = new TaskRequest(requestId, getCleanServiceComponent());
		JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), request);
		
		if (LogHelper.enabled)
			LogHelper.logMessage(LOG_TAG, 1,"Cancel alarm task :"+taskid+" : "+requestId);
	}
    


	private final static String LOG_TAG = "SCAN_CACHE";
}
