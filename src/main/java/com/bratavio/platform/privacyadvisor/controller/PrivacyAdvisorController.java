/*
 * Static entry points that switch the privacy feature on and off, keep its dashboard, risk and
 * promo cards in step, and react to scans, uninstalls, alarms and app upgrades. The enabled flag
 * lives in encrypted preferences through PrivacyAdvisorSettings, and setEnabled writes it before
 * it touches alarms and cards and reposts the dashboard card. Risk counts come from
 * PrivacyAdvisor.queryRecords with a level argument and fall back to 0 on IllegalStateException.
 * When the flag store allows the feature but the user has it off, a reminder alarm is scheduled
 * and its start and end times are stored. handleAppUpgrade moves older trusted-package rows and an
 * older property file into the current state on a background thread.
 */
package com.bratavio.platform.privacyadvisor.controller;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.PrivacyAdvisorCard;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.PrivacyTypes;
import com.bratavio.platform.privacyadvisor.PrivacyTypes.Strings;
import com.bratavio.platform.privacyadvisor.receivers.PrivacyAdvisorAlarmReceiver;
import com.bratavio.platform.privacyadvisor.ui.PrivacyAdvisorUiHelper;
import com.bratavio.platform.settings.SettingsFileStore;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.privacyadvisor.PrivacyAdvisor;
import com.bratavio.sdk.privacyadvisor.PrivacyRecord;

import java.util.ArrayList;
import java.util.List;

public class PrivacyAdvisorController {

	/**
	 * When nothing has been stored yet, this returns the boolean config resource default read by
	 * PrivacyAdvisorSettings.
	 */
	public static boolean isEnabled() {
		return PrivacyAdvisorSettings.isEnabled();
	}

	/**
	 * The flag is persisted first, so any isEnabled call made later in this method or by the UI
	 * helpers sees the new value. Enabling cancels the pending reminder alarm, sets the stored end
	 * time to 0 and removes the promo card. Disabling removes the risk card. Both paths end with a
	 * dashboard refresh.
	 */
	public static void setEnabled(boolean enabled) {
		PrivacyAdvisorSettings.setEnabled(enabled);

		if (enabled) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("PRIVACY ADVISOR", 1,
						"PAController: enable service PA and unregister alarm");
			}

			unregisterAlarm();
			// Enable and disable call different ApplicationManager methods with the same argument
			// 20, the id that executePromoAlgorithm and registerForAlgorithmExecuteAlarm also
			// check in the flag store.
			ApplicationManager.getInstance().setVolume(20);
			PrivacyAdvisorUiHelper.removePromoCard();
		} else {
			if (LogHelper.enabled) {
				LogHelper.logMessage("PRIVACY ADVISOR", 1,
						"PAController: disable service PA");
			}
			ApplicationManager.getInstance().setLevel(20);
			hidePaUi();
		}

		refreshDashboard();
	}
	
	/**
	 * Refreshes the dashboard card for PA.
	 */
	public static void refreshDashboard() {
		// A new card is built on every call and posted with event 39 and argument 98, so repeated
		// refreshes each post a fresh card.
		PrivacyTypes paDashboardItem = (PrivacyTypes) PrivacyAdvisorCard.createPrivacyCard();
		ApplicationManager.getInstance().postEvent(
				39,
				paDashboardItem, 98);
	}

	public static void hidePaUi() {
		PrivacyAdvisorUiHelper.removeRiskCard();
	}
	
	public static boolean hasRiskyApps() {
		return getHighRiskCount() > 0;
	}

	/**
	 * Counts records at query level 3, passing -1 as the second argument. A null list or an
	 * IllegalStateException gives 0, so callers cannot tell an empty result from a failed query.
	 * Other exceptions are not caught here and reach the caller.
	 */
	public static int getHighRiskCount() {
		int highRiskCount = 0;

		try {
			List<PrivacyRecord> highRecordList = PrivacyAdvisor
					.queryRecords(
							3,
							-1);
			if (highRecordList != null) {
				highRiskCount = highRecordList.size();
			}
		} catch (IllegalStateException e) {
			if (LogHelper.enabled) {
				LogHelper
						.logMessage("PRIVACY ADVISOR", Log.WARN,
								"PAController: IllegalStateException: " + e);
			}
		}

		return highRiskCount;
	}

	/**
	 * Same pattern as getHighRiskCount, with query level 4.
	 */
	public static int getMediumRiskCount() {
		int mediumRiskCount = 0;

		try {
			List<PrivacyRecord> mediumRecordList = PrivacyAdvisor
					.queryRecords(
							4,
							-1);
			if (mediumRecordList != null) {
				mediumRiskCount = mediumRecordList.size();
			}

		} catch (IllegalStateException e) {
			if (LogHelper.enabled) {
				LogHelper
						.logMessage("PRIVACY ADVISOR", Log.WARN,
								"PAController: IllegalStateException: " + e);
			}
		}

		return mediumRiskCount;
	}

	/**
	 * Same pattern as getHighRiskCount, with query level 5.
	 */
	public static int getLowRiskCount() {
		int lowRiskCount = 0;

		try {
			List<PrivacyRecord> lowRecordList = PrivacyAdvisor
					.queryRecords(
							5,
							-1);
			if (lowRecordList != null) {
				lowRiskCount = lowRecordList.size();
			}

		} catch (IllegalStateException e) {
			if (LogHelper.enabled) {
				LogHelper
						.logMessage("PRIVACY ADVISOR", Log.WARN,
								"PAController: IllegalStateException: " + e);
			}
		}
		return lowRiskCount;
	}
	
	/**
	 * The promo card is gated only by flag store id 20, not by the user's enabled flag. Any
	 * exception, including one from the flag store lookup, is logged and swallowed.
	 */
	public static void executePromoAlgorithm(){
		try {
			boolean isPaEnabled = ApplicationManager.getInstance().getFlagStore().isEnabled(20);
		
			if(isPaEnabled) {
				PrivacyAdvisorUiHelper.addPromoCard();
			}
			
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper
						.logMessage("PRIVACY ADVISOR", Log.WARN,
								"PAController: executePAPromoAlgorithm(): Exception:"+e);
			}
		}
		
		
	}
	
	/**
	 * If PA is enabled, shows the risk card and refreshes the dashboard.
	 */
	public static void executeHighRiskAppAlgorithm(){
		if (isEnabled()) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("PRIVACY ADVISOR", Log.DEBUG,
						"PAController: executePAHighRiskAppAlgorithm()");
			}
			PrivacyAdvisorUiHelper.addRiskCard();
			refreshDashboard();
		}
	}

	/**
	 * After an uninstall, the only action is a dashboard refresh, and only while the feature is
	 * enabled.
	 */
	public static void executeAppUninstallAlgorithm() {
		if (isEnabled()) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("PRIVACY ADVISOR", Log.DEBUG,
						"PAController: executeAppUninstallAlgo()");
			}

			refreshDashboard();
		}
	}

	/**
	 * The risk card is added only when at least one level-3 record exists, but the dashboard is
	 * refreshed on every enabled run.
	 */
	public static void executeScanAllAlgorithm() {
		if (isEnabled()) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("PRIVACY ADVISOR", Log.DEBUG,
						"PAController: executePAScanAllAlgorithm()");
			}

			try {
				if (hasRiskyApps()) {					
					if (LogHelper.enabled) {
						LogHelper.logMessage("PRIVACY ADVISOR", 1,
								"PAController: found atleast 1 risky so executing algo");
					}

					PrivacyAdvisorUiHelper.addRiskCard();
				}

				refreshDashboard();

				Context context = ApplicationManager.getAppContext();
				// Analytics go out only on the first scan that reaches this point. The flag is
				// written before sending, so later scans skip sendRiskAnalytics even if it fails.
				// If addRiskCard or refreshDashboard throws, the flag stays unset and the next
				// scan tries again.
				boolean isScannedOnce = EncryptedPrefs.getBoolean(
						context,
						"PREF_PRIVACY_ADVISOR",
						"KEY_IS_SCANNED_ONCE", false);
				if (!isScannedOnce) {
					EncryptedPrefs.putBoolean(
							context,
							"PREF_PRIVACY_ADVISOR",
							"KEY_IS_SCANNED_ONCE", true);
					sendRiskAnalytics();
				}
			} catch (Exception e) {
				if (LogHelper.enabled) {
					LogHelper
							.logMessage("PRIVACY ADVISOR", Log.WARN,
									"PAController: Exception while executing scanAll: " + e);
				}
			}
		}
	}

	/**
	 * Sends one event per level, each tagged by bucket: below 5 is range1, 5 to 10 inclusive is
	 * range2, above 10 is range3. For example, 4 high records give range1, 10 give range2 and 11
	 * give range3. Each count runs a fresh query, and an exception at any step skips the events
	 * that would follow.
	 */
	private static void sendRiskAnalytics() {
		try {
			/** Send Analytics for High Risk Apps **/
			int highRisk = getHighRiskCount();
			String hRiskTag;

			if (highRisk < 5) {
				hRiskTag = ResourceHelper
						.getStringResource(Strings.analytics_privacy_advisor_high_range1);
			} else if (highRisk <= 10) {
				hRiskTag = ResourceHelper
						.getStringResource(Strings.analytics_privacy_advisor_high_range2);
			} else {
				hRiskTag = ResourceHelper
						.getStringResource(Strings.analytics_privacy_advisor_high_range3);
			}

			AnalyticsTracker.getInstance().sendEvent("Privacy Adviser", "Functionality", hRiskTag,
					null);

			/** Send Analytics for Medium Risk **/
			int mRisk = getMediumRiskCount();
			String mRiskTag;

			if (mRisk < 5) {
				mRiskTag = ResourceHelper
						.getStringResource(Strings.analytics_privacy_advisor_medium_range1);
			} else if (mRisk <= 10) {
				mRiskTag = ResourceHelper
						.getStringResource(Strings.analytics_privacy_advisor_medium_range2);
			} else {
				mRiskTag = ResourceHelper
						.getStringResource(Strings.analytics_privacy_advisor_medium_range3);
			}

			AnalyticsTracker.getInstance().sendEvent("Privacy Adviser", "Functionality", mRiskTag,
					null);

			/** Send Analytics for Low Risk **/
			int lRisk = getLowRiskCount();
			String lRiskTag;

			if (lRisk < 5) {
				lRiskTag = ResourceHelper
						.getStringResource(Strings.analytics_privacy_advisor_low_range1);
			} else if (lRisk <= 10) {
				lRiskTag = ResourceHelper
						.getStringResource(Strings.analytics_privacy_advisor_low_range2);
			} else {
				lRiskTag = ResourceHelper
						.getStringResource(Strings.analytics_privacy_advisor_low_range3);
			}
			AnalyticsTracker.getInstance().sendEvent("Privacy Adviser", "Functionality", lRiskTag,
					null);
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper
						.logMessage("PRIVACY ADVISOR", Log.WARN,
								"PAController: Exception while sending analytics "
										+ e);
			}
		}
	}

	public static void registerForAlgorithmExecuteAlarm() {
		if (LogHelper.enabled) {
			LogHelper
					.logMessage("PRIVACY ADVISOR", Log.DEBUG,
							"PAController: registerForAlgorithmExecuteAlarm()");
		}

		// Nothing is scheduled or stored unless flag store id 20 is on and the user's flag is off,
		// so re-enabling the feature stops new reminders.
		if (ApplicationManager.getInstance().getFlagStore()
				.isEnabled(20) && !isEnabled()) {
			long currentTime = System.currentTimeMillis();

			int daysAfter = 15;
			int hour = 9;
			int minute = 0;
			int second = 0;

			// Passes 15 days and 9:00:00 to DateUtils.getTimeAfterDays. The result is both the
			// alarm trigger and the stored end time.
			long alarmTime = DateUtils.getTimeAfterDays(daysAfter,
					hour, minute, second);

			registerAlarmEvent(alarmTime);

			// store PA start and end time
			Context context = ApplicationManager.getAppContext();
			// The start time is the moment captured before the alarm time was computed. The end
			// time matches the scheduled alarm until unregisterAlarm writes 0.
			EncryptedPrefs
					.putLong(context,
							"PREF_PRIVACY_ADVISOR",
							"KEY_PA_START_TIME",
							currentTime);
			EncryptedPrefs
					.putLong(context,
							"PREF_PRIVACY_ADVISOR",
							"KEY_PA_END_TIME", alarmTime);
		}
	}

	/**
	 * Cancels whatever alarm targets PrivacyAdvisorAlarmReceiver and sets the stored end time to
	 * 0. The start time is left as it was.
	 */
	private static void unregisterAlarm() {
		if (LogHelper.enabled) {
			LogHelper.logMessage("PRIVACY ADVISOR", Log.DEBUG,
					"PAController: unregisterAlarm()");
		}

		Context context = ApplicationManager.getAppContext();

		DateUtils.cancelAlarm(context,
				PrivacyAdvisorAlarmReceiver.class);
		EncryptedPrefs.putLong(context,
				"PREF_PRIVACY_ADVISOR",
				"KEY_PA_END_TIME", Long.valueOf(0));
	}

	/**
	 * Schedules the PA alarm at the given time.
	 */
	public static void registerAlarmEvent(long timeInMillis) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("PRIVACY ADVISOR", 1,
					"PAController: registerAlarmEvent() for time: "
							+ timeInMillis);
		}

		DateUtils.scheduleAlarm(ApplicationManager.getAppContext(),
				PrivacyAdvisorAlarmReceiver.class, timeInMillis,0);
	}

	/**
	 * Collects pkgName from AppPermission rows with isTrusted=1. It returns an empty list, never
	 * null, when the table is missing or the query fails, because every exception is logged and
	 * swallowed.
	 */
	private static ArrayList<String> getLegacyTrustData() {
		if (LogHelper.enabled) {
			LogHelper.logMessage("PRIVACY ADVISOR", Log.DEBUG,
					"PAController: getLegacyTrustData()");
		}

		String selection = "isTrusted=1";
		String[] columns = new String[] { "pkgName" };
		ArrayList<String> legacyData = new ArrayList<String>();
		try {
			Cursor cursor = ApplicationManager.getInstance().getDatabaseWrapper()
					.query(true, "AppPermission", columns, selection, null,
							null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					legacyData.add(cursor.getString(cursor
							.getColumnIndex("pkgName")));
				}
				cursor.close();
			}
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper
						.logMessage("PRIVACY ADVISOR", Log.WARN,
								"PAController: getLegacyTrustData() Exception:"
										+ e);
			}
		}
		return legacyData;
	}

	/**
	 * Drops the whole AppPermission table. Failures are logged and swallowed, so callers continue
	 * either way.
	 */
	private static void clearLegacyData() {
		if (LogHelper.enabled) {
			LogHelper.logMessage("PRIVACY ADVISOR", Log.DEBUG,
					"PAController: clearLegacyData()");
		}

		try {
			ApplicationManager.getInstance().getDatabaseWrapper()
					.execSQL("drop table if exists AppPermission");
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper
						.logMessage("PRIVACY ADVISOR", Log.WARN,
								"PAController: clearLegacyData() Exception:"
										+ e);
			}
		}
	}

	/**
	 * The method returns at once and the migration runs on a new unnamed thread, so callers cannot
	 * assume it has finished.
	 */
	public static void handleAppUpgrade() {
		if (LogHelper.enabled) {
			LogHelper.logMessage("PRIVACY ADVISOR", Log.DEBUG,
					"PAController: handleAppUpgrade()");
		}

		new Thread(new Runnable() {
			public void run() {
				// handle legacy trust data
				ArrayList<String> legacyData = getLegacyTrustData();
				// The table is dropped whether or not any rows were read, so the list read above
				// is the only copy that reaches scanPackages.
				clearLegacyData();
				if (legacyData != null && !legacyData.isEmpty()) {
					Context context = ApplicationManager.getAppContext();
					PrivacyAdvisor.scanPackages(context, legacyData);
				}

				// handle PA settings property file data
				if (SettingsFileStore
						.contains("PrivacyAdviser.properties")) {
					// This falls back to the resource default if the file cannot be read or has no
					// boolean isEnabled.
					boolean prevValue = PrivacyAdvisorSettings.read();
					PrivacyAdvisorController.setEnabled(prevValue);

					if (LogHelper.enabled) {
						LogHelper
								.logMessage("PRIVACY ADVISOR",
										1,
										"Privacy Advisor Controller -> handleAppUpgrade() setting to prevValue="
												+ prevValue);
					}

					try {
						SettingsFileStore
								.remove("PrivacyAdviser.properties");
					} catch (Exception e) {
						if (LogHelper.enabled) {
							LogHelper
									.logMessage("PRIVACY ADVISOR",
											Log.WARN,
											"PAController: handleAppUpgrade() Exception while deleting property file:"
													+ e);
						}
					}
				}
			}
		}).start();
	}

}
