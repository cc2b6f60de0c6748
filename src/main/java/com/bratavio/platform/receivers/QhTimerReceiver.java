package com.bratavio.platform.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Process;

import com.bratavio.java.notifier.DailyEventNotifier;
import com.bratavio.platform.ApplicationManager;

import java.util.TimeZone;

/**
 * Request one or occasional update via identified intents
 */
public class QhTimerReceiver extends BroadcastReceiver {

	/**
	 * Runs one alarm delivery off the main thread. The period is restored from the intent before
	 * the event is sent, so a bad intent is cancelled and sends nothing.
	 */
	class TimerAlarmTask implements Runnable {
		Intent intent;

		TimerAlarmTask(Intent intent) {
			this.intent = intent;
		}

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			// Just hope that the intent can be restored
			try {
				restoreFromUri(intent.getData());
			} catch (Exception e) {
				/*
				 * Kill wrong requests. This is done only when the
				 * intent contains invalid data.
				 */
				cancelAlarmIntent(intent);
				return;
			}
			// Sends event 10 with the period in milliseconds. A result of 4 ends the schedule: the
			// alarm is cancelled and its saved entry removed.
			if (DailyEventNotifier.getInstance().notifyEvent(10, alarmTime) == 4) {
				cancelAlarm();
			}
		}
	}

	private boolean isScheduled;

	private long alarmTime, nextTrigger;

	/**
	 * Called by the system when the alarm broadcast is delivered.
	 */
	public QhTimerReceiver() {

		// The system creates this instance for each delivery. Its period is read later from the
		// intent data in restoreFromUri.
		isScheduled = false;
	}

	/**
	 * Called by the users intending to add entry to a schedule.
	 * 
	 * @param time
	 *            the repeat interval in milliseconds
	 */
	public QhTimerReceiver(long time) {
		// The entry is saved before scheduling so that TimeEventReceiver can rebuild this schedule
		// from preferences.
		isScheduled = true;
		alarmTime = time;
		nextTrigger = computeNextTrigger(time);
		saveEntry();
		scheduleRepeating();
	}

	public static PendingIntent buildAlarmIntent(long time) {
		Context application = ApplicationManager.getAppContext();
		Intent targetIntent = new Intent(application, QhTimerReceiver.class);
		// The class name goes in the scheme-specific part and the period in the fragment;
		// restoreFromUri reads both back. The request code is always 0, so only this data keeps
		// pending intents for different periods apart.
		Uri data = Uri.fromParts("", QhTimerReceiver.class.getName(),
				Long.toString(time));
		targetIntent.setData(data);
		return PendingIntent.getBroadcast(application,
				0, targetIntent, 0);
	}

	/**
	 * To be invoked by the caller to remove this schedule.
	 */
	public void cancelAlarm() {
		AlarmManager am = (AlarmManager) ApplicationManager.getAppContext()
				.getSystemService(Context.ALARM_SERVICE);
		// Cancelling needs a PendingIntent rebuilt with the same period, or the registered alarm
		// is not matched.
		am.cancel(buildAlarmIntent(alarmTime));
		removeEntry();
	}

	private void cancelAlarmIntent(Intent intent) {
		AlarmManager am = (AlarmManager) ApplicationManager.getAppContext()
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(PendingIntent.getBroadcast(ApplicationManager.getAppContext(),
				0, intent, 0));
	}

	private void restoreFromUri(Uri intentData) {
		// Only system-created instances restore. Scheduled ones already hold their period.
		if (isScheduled == false) {
			if (intentData == null) {
				throw new IllegalArgumentException("Illegal data");
			}
			String schemeName = intentData.getSchemeSpecificPart();
			if (!schemeName.equals(QhTimerReceiver.class.getName()))
				throw new IllegalArgumentException("Illegal scheme");
			alarmTime = Long.parseLong(intentData.getFragment());
			// Zero is rejected because computeNextTrigger divides by the period. A fragment that
			// is not a number makes parseLong throw, which also cancels the intent.
			if (alarmTime == 0)
				throw new IllegalArgumentException("Illegal time");
			PendingIntent id = buildAlarmIntent(alarmTime);
			if (id == null)
				throw new IllegalArgumentException("Illegal operation");
			nextTrigger = computeNextTrigger(alarmTime);
		}
	}

	private long computeNextTrigger(long time) {
		/*
		 * Rounds the current local time up to the next multiple of the
		 * period, so the next trigger always lies in the future, also after
		 * a reboot or when the time was set forward beyond the next schedule.
		 */
		long toadd = System.currentTimeMillis()
				+ TimeZone.getDefault().getRawOffset();
		// Example: local millis 5,000,000 and period 3,600,000 give 5,000,000 / 3,600,000 = 1,
		// then 2, then 7,200,000. The raw offset ignores daylight saving.
		toadd = toadd / time;
		toadd += 1;
		toadd *= time;
		toadd -= TimeZone.getDefault().getRawOffset();
		return toadd;
	}

	private void saveEntry() {
		SharedPreferences shprf = ApplicationManager.getAppContext()
				.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		String entryReference = "" + alarmTime + ";";
		// The boolean key keeps a period from being appended twice. The list is stored as
		// "period;" pieces, e.g. "3600000;7200000;".
		if (shprf.getBoolean(entryReference, false) == false) {
			String entries = shprf.getString("entries", "");
			entries += entryReference;
			shprf.edit().putBoolean(entryReference, true)
					.putString("entries", entries).commit();
		}
	}

	private void removeEntry() {
		// Runs on its own thread, so the entry may still be present just after cancelAlarm
		// returns.
		new Thread(new Runnable() {

			@Override
			public void run() {
				SharedPreferences shprf = ApplicationManager.getAppContext()
						.getSharedPreferences(QhTimerReceiver.this.getClass().getName(), Context.MODE_PRIVATE);
				String entryReference = "" + alarmTime + ";";
				if (shprf.getBoolean(entryReference, false) == true) {
					String entries = shprf.getString("entries", "");
					entries = (";" + entries).replace(";" + entryReference, ";").substring(1);
					shprf.edit().remove(entryReference)
							.putString("entries", entries).commit();
				}
			}
		}).start();
	}

	private void scheduleRepeating() {
		AlarmManager am = (AlarmManager) ApplicationManager.getAppContext()
				.getSystemService(Context.ALARM_SERVICE);
		// Fires first at nextTrigger, then about every alarmTime ms, and wakes the device.
		am.setInexactRepeating(AlarmManager.RTC_WAKEUP, nextTrigger, alarmTime,
				buildAlarmIntent(alarmTime));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Thread th = new Thread(new TimerAlarmTask(intent));
		th.start();
		/*
		 * On reception of this alarm, handle it in a separate thread.
		 */
	}
}
