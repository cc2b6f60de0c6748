package com.bratavio.platform.settings.backend;

import com.bratavio.lib.logging.LogHelper;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.jobscheduler.TaskRequest;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.settings.R;
import com.bratavio.platform.settings.services.GlobalSettingsGcmTaskService;
import com.bratavio.platform.settings.services.GlobalSettingsJobService;
import com.bratavio.platform.settings.ui.forgotpin.UninstallProtectionPromoCard;
import com.bratavio.platform.utils.ResourceHelper;

import java.util.Calendar;

/**
 * Schedules, cancels and shows the uninstall protection promo card, and builds the call block time
 * range label.
 */
public class SettingsHelper {

	/**
	 * It registers an alarm for 9 AM after 8 days for triggering the receiver which shows
	 * uninstall protection promo card.
	 */
	public static void registerUninstallProtectionAlarm() {
		if (LogHelper.enabled) { LogHelper.logMessage("SETTINGS", 3, "SettingsHelper::registerAlarmForUninstallProtectionServiceCard()."); }
		boolean isCardShown = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
				"PrefGeneralSettings",
				"PREF_IS_UNINSTALL_PROTECTION_CARD_SHOWN",
				false);
		// Once the card has been shown or cancelled, no new alarm is scheduled.
		if (!isCardShown) {
			final int numberOfDaysAfterToday = 8;
			// This is recomputed from today on every call, so calling it again pushes the trigger
			// out by a fresh 8 days.
			long time9AMAfter8Days = DateUtils.getTimeAfterDays(numberOfDaysAfterToday, 9, 0, 0);
			scheduleAlarm(time9AMAfter8Days);
			EncryptedPrefs.putLong(ApplicationManager.getAppContext(),
					"PrefGeneralSettings",
					"KEY_UNINSTALL_PROTECTION_TRIGGER_TIME",
					time9AMAfter8Days);
		}
	}

	/**
	 * Register an alarm for triggering promotional card.
	 * 
	 * @param triggerAtTime
	 *            time at which the card is to be shown.
	 */
	private static void scheduleAlarm(long triggerAtTime) {
		if (LogHelper.enabled) { LogHelper.logMessage("SETTINGS", 1, "SettingsHelper:: Register alarm for: " + triggerAtTime); }
		long millis = triggerAtTime - System.currentTimeMillis();
		// A trigger time that has already passed, or the 0 written after showing, shows the card
		// at once instead of scheduling.
		if (millis <= 0) {
			showUninstallProtectionCard();
		} else {
			Context context = ApplicationManager.getAppContext();
			TaskRequest request;
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
				ComponentName serviceComponent = new ComponentName(context, GlobalSettingsJobService.class);
				// Job id 626 and the service class must match the ones built in
				// cancelUninstallProtectionAlarm, or the cancel will not find this job.
				request = new TaskRequest(626, serviceComponent);
			} else {
				ComponentName serviceComponent = new ComponentName(context, GlobalSettingsGcmTaskService.class);
				request = new TaskRequest(626, serviceComponent);
			}

			// This is the delay from now. For example, a trigger 3600000 ms ahead gives a latency
			// of one hour.
			request.setMinLatencyMillis(millis);

			// Schedule a job
			JobSchedulerCompat.scheduleJob(context, request);
		}
	}

	/**
	 * Cancel the alarm of of uninstall protection service promotional card.
	 */
	public static void cancelUninstallProtectionAlarm() {
		if (LogHelper.enabled) { LogHelper.logMessage("SETTINGS", 3, "SettingsHelper:: Cancel alarm of uninstall protection service promotional card."); }
		Context context = ApplicationManager.getAppContext();
		// canceling Global settings alarm
		TaskRequest request;
		// This must pick the same service class by API level as scheduleAlarm does.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
			ComponentName serviceComponent = new ComponentName(context, GlobalSettingsJobService.class);
			request = new TaskRequest(626, serviceComponent);
		} else {
			ComponentName serviceComponent = new ComponentName(context, GlobalSettingsGcmTaskService.class);
			request = new TaskRequest(626, serviceComponent);
		}
		JobSchedulerCompat.cancelJob(context, request);

		// setting flag in preference.
		EncryptedPrefs.putBoolean(context,
				"PrefGeneralSettings",
				"PREF_IS_UNINSTALL_PROTECTION_CARD_SHOWN",
				true);
		EncryptedPrefs.putLong(context,
				"PrefGeneralSettings",
				"KEY_UNINSTALL_PROTECTION_TRIGGER_TIME",
				0l);
	}

	/**
	 * Shows the uninstall protection promotional card.
	 */
	public static void showUninstallProtectionCard() {
		addUninstallProtectionPromoCard();
	}

	/**
	 * Adds a uninstall promotional card to dashboard.
	 */
	private static void addUninstallProtectionPromoCard() {
		if (LogHelper.enabled) { LogHelper.logMessage("SETTINGS", 3, "SettingsHelper : addUninstallProtectionPromotionalCard"); }
		// The card is skipped when protection is already on, but the flags below are still set, so
		// it is never offered again.
		if (!GeneralSettings.isUninstallProtectionEnabled()) {
			AnalyticsTracker.getInstance().sendEvent("General Settings",
					"Card Operations",
					ResourceHelper.getStringResource(R.string.gs_analytics_promo_card_action_btn_click),
					null);
			if (LogHelper.enabled) { LogHelper.logMessage("SETTINGS", 3, "GlobalSettingsReceiver: " + "Add uninstall protection promo card"); }
			DashboardCardManager
					.getInstance()
					.addCard(
							UninstallProtectionPromoCard.class,
							1);
		}
		Context context = ApplicationManager.getAppContext();
		EncryptedPrefs.putBoolean(context,
				"PrefGeneralSettings",
				"PREF_IS_UNINSTALL_PROTECTION_CARD_SHOWN",
				true);
		EncryptedPrefs.putLong(context,
				"PrefGeneralSettings",
				"KEY_UNINSTALL_PROTECTION_TRIGGER_TIME",
				0l);
	}

	/**
	 * Method to build string like : Block calls between 01:00 am to 05:00 am
	 * Bind calls between 01:00 am to 05:00 am.
	 * 
	 * @param callOption
	 *            Which option to block/bind like block message, block bind.
	 * @param blockedBoundCalls
	 *            Which calls are blocked like incoming/outgoing/all.
	 * @param timeFrom
	 *            Time from in HH
	 * @param timeFromMin
	 *            Time from in MM
	 * @param timeFromAMPM
	 *            Time is AM or PM
	 * @param timeTo
	 *            Time to in HH.
	 * @param timeToMin
	 *            Time to in MM
	 * @param timeToAMPM
	 *            Time in AM or PM
	 * @return String which is finally displayed like (Block calls between
	 *         01:00am to 05:00 am.)
	 */
	public static String buildTimeRangeText(String callOption,
			String blockedBoundCalls,
			int timeFrom,
			int timeFromMin,
			String timeFromAMPM,
			int timeTo,
			int timeToMin,
			String timeToAMPM,
			String blockAllWeeksLabel) {
		// One calendar is reused for both ends. The second pair of set calls overwrites the first
		// after it has been formatted.
		Calendar c = DateUtils.getLocalCalendar();
		c.set(Calendar.HOUR_OF_DAY, timeFrom);
		c.set(Calendar.MINUTE, timeFromMin);

		StringBuilder stringBuilder = new StringBuilder();
		// The layout is "<option> - <calls> between <from> <fromAMPM> to <to> <toAMPM> <label>".
		// The AM and PM text comes from the caller, not from the calendar.
		stringBuilder.append(callOption).append(" ").append("-").append(" ");
		stringBuilder.append(blockedBoundCalls).append(" ").append("between").append(" ");
		stringBuilder.append(DateUtils.formatTime(c, "hh:mm"));
		stringBuilder.append(" ").append(timeFromAMPM);

		c.set(Calendar.HOUR_OF_DAY, timeTo);
		c.set(Calendar.MINUTE, timeToMin);
		stringBuilder.append(" ").append("to").append(" ");
		stringBuilder.append(DateUtils.formatTime(c, "hh:mm"));
		stringBuilder.append(" ").append(timeToAMPM).append(" ").append(blockAllWeeksLabel);
		return stringBuilder.toString();
	}
}
