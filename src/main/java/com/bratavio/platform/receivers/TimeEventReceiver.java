/*
 * Re-registers every repeating alarm whose period QhTimerReceiver saved in its SharedPreferences.
 * On each broadcast, a worker thread reads the semicolon-separated "entries" string. It cancels
 * the pending alarm for each period and constructs a new QhTimerReceiver with it, which recomputes
 * the next trigger from the current time and schedules the alarm again.
 */
package com.bratavio.platform.receivers;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bratavio.platform.ApplicationManager;

import java.util.StringTokenizer;

public class TimeEventReceiver extends BroadcastReceiver {

	/**
	 * This is intended to be invoked from a different thread. Should not be called by an event.
	 * 
	 */
	private void rescheduleSavedEntries() {
		SharedPreferences shprf = ApplicationManager.getAppContext()
				.getSharedPreferences(QhTimerReceiver.class.getName(), Context.MODE_PRIVATE);
		String entries = shprf.getString("entries", "");
		// For example, "60000;3600000;" yields the tokens 60000 and 3600000.
		StringTokenizer tokenizer = new StringTokenizer(entries, ";");
		AlarmManager am = (AlarmManager) ApplicationManager.getAppContext()
				.getSystemService(Context.ALARM_SERVICE);
		while (tokenizer.hasMoreElements()) {
			try {
				// A token that fails to parse or reschedule is skipped by the catch, and the
				// remaining tokens are still processed.
				long time = Long.parseLong(tokenizer.nextToken());
				am.cancel(QhTimerReceiver.buildAlarmIntent(time));
				// The constructor saves the entry again, but its flag check keeps the period from
				// being appended twice.
				new QhTimerReceiver(time);
			} catch (Exception e) {
				// Skip entries that cannot be rescheduled
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs off the receiving thread, because the work reads preferences and each constructor
		// commits them.
		new Thread(new Runnable() {

			@Override
			public void run() {
				rescheduleSavedEntries();

			}
		}, "TimeEventReceiverThread").start();
	}
}
