/*
 * Drives per-network data plan tracking: it turns the monthly or custom plan stored in
 * DataPlanSettingsManager into tracker registrations with NetworkMonitor, derives cycle usage,
 * remaining data, remaining days and daily limits, and turns them into status values, card texts
 * and alerts. All persistent state lives in the DataPlanSettingsManager singleton; the helper
 * itself keeps only its own shared instance, and every tracker it registers names it as the
 * DataUsageListener. saveDataPlan stores a plan, removes old trackers and calls startDataPlan,
 * which resets the day's flags, registers the whole-cycle tracker, computes the daily limit
 * (registering a one-day tracker) and stores the ideal daily usage. Tracker callbacks then route
 * back here: a period end leads to handleDateChange for the one-day tracker or to
 * handleBillCycleChange for the plan tracker, and a reached alert value leads to the daily or
 * plan-over notification.
 */
package com.bratavio.platform.networkmonitor.dataplan;

import com.bratavio.lib.logging.LogHelper;
import android.os.Build;

import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.device.SystemUtil;
import com.bratavio.lib.format.size.ByteSizes;
import com.bratavio.lib.format.size.NumberRounder;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.NetworkCards;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.networkmonitor.NetworkMonitorConstants;
import com.bratavio.platform.networkmonitor.DataPlanUtils;
import com.bratavio.platform.networkmonitor.handler.NetworkMonitorHelper;
import com.bratavio.platform.networkmonitor.dataplan.model.CardSettings;
import com.bratavio.platform.networkmonitor.dataplan.model.DataPlanSettingsManager;
import com.bratavio.platform.networkmonitor.dataplan.model.NotificationSettings;
import com.bratavio.platform.networkmonitor.dataplan.model.TrackerPreference;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.networkmonitor.BillCycleInfo;
import com.bratavio.sdk.networkmonitor.DataPlanSettings;
import com.bratavio.sdk.networkmonitor.DataUsage;
import com.bratavio.sdk.networkmonitor.DataUsageListener;
import com.bratavio.sdk.networkmonitor.NetworkMonitor;
import com.bratavio.sdk.networkmonitor.UsageConfig;

import java.util.Calendar;

/**
 * One shared object: every DataPlanSettings built here sets listener to this, so the plan tracker
 * (ids 101 and 102) and the one-day tracker (id 103) all report back through onUsageUpdated and
 * onDataChanged below.
 */
public class DataPlanHelper implements DataUsageListener {

	/**
	 * Lazily created by getInstance and cleared by releaseInstance; the next getInstance after a
	 * release builds a fresh helper.
	 */
	private static DataPlanHelper classInstance = null;


	/**
	 * Touches DataPlanSettingsManager.getInstance so the settings store exists before any helper
	 * method reads from it.
	 */
	private DataPlanHelper() {
		DataPlanSettingsManager.getInstance();
	}


	/**
	 * Creates the helper on the first call and returns that same object until releaseInstance
	 * drops it.
	 */
	public static DataPlanHelper getInstance() {
		if(null == classInstance) {
			classInstance = new DataPlanHelper();
		}

		return classInstance;
	}


	/**
	 * Only drops the static reference; the next getInstance call constructs a new helper.
	 */
	public static void releaseInstance() {
		classInstance = null;
	}


	/**
	 * Monthly plans derive the cycle from the stored start day through BillCycleInfo.getBillCycle
	 * on every call, while other plan types return the cycle stored with the settings; callers
	 * such as getPlanDataUsage and getPlanRemainingDaysUsage check the result for null.
	 */
	public BillCycleInfo getBillCycleInfo(String networkType) {
		DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();

		// plan type 1 is the monthly plan
		if(1 == dataPlanSettingsManager.getPlanType(networkType)) {
			int startDay = dataPlanSettingsManager.getMonthlyPlanStartDay(networkType);
			BillCycleInfo billCycleInfo = BillCycleInfo.getBillCycle(startDay);
			return billCycleInfo;
		} else {
			return dataPlanSettingsManager.getBillCycleInfo(networkType);
		}
	}


	/**
	 * Cancels the scheduled custom-plan start and starts the plan immediately, so startDataPlan
	 * resets the day's flags and re-registers both trackers and both receivers.
	 */
	public void resetDataPlanCardFor(String networkType) {
		NetworkMonitorHelper.cancelCustomDataPlanReceiver(networkType);
		startDataPlan(networkType);
	}


	/**
	 * Handles the user choosing to keep using data after the daily limit alert: clearing the
	 * disconnected flag stops handleNetworkChange from showing the daily alert again on later
	 * network changes, then the alert is dismissed and the choice is recorded.
	 */
	public void onContinueOnDailyLimitReached(String networkType) {
		DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
		NotificationSettings notificationSettings = dataPlanSettingsManager.getDailyNotificationSettings(networkType);

		if(null != notificationSettings) {
			notificationSettings.setDisconnectedForUsageOver(false);
			dataPlanSettingsManager.setDailyNotificationSettings(networkType, notificationSettings);
		}

		// remove any notification if present
		NetworkMonitorHelper.cancelDailyLimitNotification(networkType);

		// Analytics only; the action label is read from a string resource.
		AnalyticsTracker.getInstance().sendEvent("Network Monitor", "Functionality", ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_ga_action_continue_selected_on_daily_limit_reached), null);
	}


	/**
	 * Sets the disconnected flag, which handleNetworkChange later reads to re-show the daily alert
	 * when the mobile network comes back, then dismisses the alert and takes mobile data down in a
	 * way that depends on the platform level.
	 */
	public void onDisconnectOnDailyLimitReached(String networkType) {
		DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
		NotificationSettings notificationSettings = dataPlanSettingsManager.getDailyNotificationSettings(networkType);

		if (null != notificationSettings) {
			notificationSettings.setDisconnectedForUsageOver(true);
			dataPlanSettingsManager.setDailyNotificationSettings(networkType, notificationSettings);
		}

		// remove any notification if present
		NetworkMonitorHelper.cancelDailyLimitNotification(networkType);

		// From KitKat on the user is sent to the mobile data settings screen with the status bar
		// collapsed; older platforms switch mobile data off directly through SystemUtil.
		if(DeviceInfo.isKitKatOrLater()) {
			// on 4.4 onwards, open data settings so that user can manually disconnect.
			NetworkMonitorHelper.openMobileDataSettings();
			UiUtils.collapseStatusBar(ApplicationManager.getAppContext());
		} else {
			// disable mobile data as user chosen to disconnect
			SystemUtil.MobileDataUtil.setMobileDataEnabled(ApplicationManager.getAppContext(), false);
		}

		AnalyticsTracker.getInstance().sendEvent("Network Monitor", "Functionality", ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_ga_action_disconnect_selected_on_daily_limit_reached), null);
	}


	/**
	 * Same flow as the daily variant but on the plan notification settings, which
	 * handleNetworkChange checks before the daily ones, so clearing this flag lets a pending daily
	 * re-show take over.
	 */
	public void onContinueOnDataPlanOver(String networkType) {
		DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
		NotificationSettings notificationSettings = dataPlanSettingsManager.getPlanNotificationSettings(networkType);

		if(null != notificationSettings) {
			notificationSettings.setDisconnectedForUsageOver(false);
			dataPlanSettingsManager.setPlanNotificationSettings(networkType, notificationSettings);
		}

		// remove any notification if present
		NetworkMonitorHelper.dismissDataPlanOverNotification(networkType);

		AnalyticsTracker.getInstance().sendEvent("Network Monitor", "Functionality", ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_ga_action_continue_selected_on_data_plan_over), null);
	}


	/**
	 * Sets the plan-level disconnected flag so handleNetworkChange re-shows the plan-over alert on
	 * later mobile network changes until continue is chosen or doResetOnDayChange clears it.
	 */
	public void onDisconnectOnDataPlanOver(String networkType) {
		DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
		NotificationSettings notificationSettings = dataPlanSettingsManager.getPlanNotificationSettings(networkType);

		if (null != notificationSettings) {
			notificationSettings.setDisconnectedForUsageOver(true);
			dataPlanSettingsManager.setPlanNotificationSettings(networkType, notificationSettings);
		}

		// remove any notification if present
		NetworkMonitorHelper.dismissDataPlanOverNotification(networkType);
		
		// Platform split as in onDisconnectOnDailyLimitReached: settings screen from KitKat on,
		// direct switch-off before.
		if(DeviceInfo.isKitKatOrLater()) {
			// on chosen to disconnect in 4.4 onwards, open data settings so that user can manually disconnect.
			NetworkMonitorHelper.openMobileDataSettings();
			UiUtils.collapseStatusBar(ApplicationManager.getAppContext());
		} else {
			// disable mobile data as user chosen to disconnect
			SystemUtil.MobileDataUtil.setMobileDataEnabled(ApplicationManager.getAppContext(), false);
		}
		
		AnalyticsTracker.getInstance().sendEvent("Network Monitor", "Functionality", ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_ga_action_disconnect_selected_on_data_plan_over), null);
	}


	/**
	 * Order matters: the day's flags and alarms are reset first, then the plan tracker is
	 * replaced, then the daily limit is computed, which also registers the one-day tracker, then
	 * the ideal daily usage read by getStatus is stored, and only then are the receivers
	 * registered. Because doResetOnDayChange clears the daily-limit-updated flag,
	 * calculateAndSetDailyUsageLimitValue does not skip its work here.
	 */
	public void startDataPlan(String networkType) {

		if(LogHelper.enabled) {
			LogHelper.logMessage("NETWORK_MONITOR", 1, "startDataPlan");
		}

		// this function resets all the states for the plan set/reset
		doResetOnDayChange(networkType);

		sendDataPlanEvent(networkType);

		// starts monitoring mobile data usage
		calculateAndSetDailyUsageLimitValue(networkType);

		// calculate the ideal daily usage in byte
		calculateAndSaveIdealDailyUsage(networkType);

		NetworkMonitorHelper.registerDailyUsageLimitReceiver(networkType);

		NetworkMonitorHelper.registerDataUsageReceiver(networkType);
	}


	/**
	 * Builds the whole-cycle tracker registration: the alert value is the plan limit, the offset
	 * is the stored actual start offset, and the cycle comes from getBillCycleInfo; the matching
	 * old registration is removed through sendPlanEvent before the new one is added.
	 */
	public void sendDataPlanEvent(String networkType) {
		DataPlanSettings settings = new DataPlanSettings();
		settings.networkType = networkType;
		DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
		settings.maxAlertValue = (long) dataPlanSettingsManager.getDataUsageMaxAlertValue(networkType);
		settings.actualStartOffset = (long) dataPlanSettingsManager.getActualStartOffset(networkType);

		BillCycleInfo billCycleInfo = getBillCycleInfo(networkType);
		settings.billCycleInfo = billCycleInfo;

		int plantype = dataPlanSettingsManager.getPlanType(networkType);
		settings.monthly = (1 == plantype) ? true : false;
		// onUsageUpdated passes this id to handleBillCycleChange, which rolls a 102 plan into its
		// next cycle and clears the settings for a 101 plan.
		settings.planId = (1 == plantype) ? 102 : 101;
		settings.listener = this;

		String subscriberId = dataPlanSettingsManager.findSubscriberId(networkType);
		settings.subscriberId = subscriberId;

		// Exceptions from the tracker are swallowed, so a failed registration leaves the plan
		// untracked without telling the caller.
		try {
			sendPlanEvent(networkType);
			NetworkMonitor.addTrackerListener(settings);
		} catch (Exception e) {
			// ignored
		}
	}


	/**
	 * Only unregisters: it builds settings carrying the network type, the plan id of the currently
	 * stored plan type, this listener and the subscriber id, and removes the matching tracker
	 * listener. Because the id comes from the stored type, calling it before the stored type
	 * changes removes the old plan's tracker, as saveDataPlan does.
	 */
	public void sendPlanEvent(String networkType) {
		try {
			DataPlanSettings settings = new DataPlanSettings();
			settings.networkType = networkType;
			DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
			int plantype = dataPlanSettingsManager.getPlanType(networkType);
			settings.planId = (1 == plantype) ? 102 : 101;
			settings.listener = this;

			String subscriberId = dataPlanSettingsManager.findSubscriberId(networkType);
			settings.subscriberId = subscriberId;

			NetworkMonitor.removeTrackerListener(settings);
		} catch (Exception e) {
			// ignored
		}
	}


	/**
	 * Unregisters the one-day tracker (id 103) for this network; only network type, id, listener
	 * and subscriber id are set on the settings passed for removal.
	 */
	public void sendDataUpdateEvent(String networkType) {
		try {
			DataPlanSettings settings = new DataPlanSettings();
			settings.networkType = networkType;
			settings.planId = 103;
			settings.listener = this;

			String subscriberId = DataPlanSettingsManager.getInstance().findSubscriberId(networkType);
			settings.subscriberId = subscriberId;

			NetworkMonitor.removeTrackerListener(settings);
		} catch (Exception e) {
			// ignored
		}
	}


	/**
	 * Registers a tracker for today whose alert value is the remaining plan data spread over the
	 * remaining days including today. Example: 3,000 MB remaining with 10 days left gives an alert
	 * at 300 MB. A negative day count, which means no cycle end date, registers nothing.
	 */
	public void sendDailyUsageEvent(String networkType) {

		// Daily average usage is based on remaining data / remaining days,
		// monitored between the current date and the bill cycle end date.
		int daysRemainingForCurrentCycle = getDaysRemainingForCurrentCycle(networkType, true);

		if(0 <= daysRemainingForCurrentCycle) {

			// getMobileDataRemaining counts usage through the end of the cycle, so today's usage
			// so far already lowers this figure, unlike getPlanRemainingDaysUsage used for the
			// stored daily value.
			long dataRemainingInB = getMobileDataRemaining(networkType);
			double avgDailyUsageLimitInBytes = NumberRounder.safeDivide(dataRemainingInB, (long) daysRemainingForCurrentCycle);

			DataPlanSettings settings = new DataPlanSettings();
			settings.networkType = networkType;
			settings.maxAlertValue = (long) avgDailyUsageLimitInBytes;

			Calendar currCal =  Calendar.getInstance();
			// Start and end are both set to today's local date, so the tracked period is the
			// current day only; the fields are written into the billCycleInfo that the new
			// DataPlanSettings carries.
			settings.billCycleInfo.startDay = settings.billCycleInfo.endDay = currCal.get(Calendar.DATE);
			settings.billCycleInfo.startMonth = settings.billCycleInfo.endMonth = currCal.get(Calendar.MONTH);
			settings.billCycleInfo.startYear = settings.billCycleInfo.endYear = currCal.get(Calendar.YEAR);

			settings.planId = 103;
			settings.listener = this;

			String subscriberId = DataPlanSettingsManager.getInstance().findSubscriberId(networkType);
			settings.subscriberId = subscriberId;

			// No offset: the one-day tracker counts only usage from its own start, unlike the plan
			// tracker, which adds the stored actual start offset.
			settings.actualStartOffset = 0;

			try {
				// Unregister the already registered listener to reset the usage value.
				sendDataUpdateEvent(networkType);
				NetworkMonitor.addTrackerListener(settings);
			} catch (Exception e) {
				// ignored
			}
		}
	}


	// DataUsageListener implementation

	@Override
	public void onDataPlanChanged(DataPlanSettings settings) {
	}


	/**
	 * Both connection callbacks do nothing; the connectivity reaction in this class lives in
	 * handleNetworkChange.
	 */
	@Override
	public void onNetworkDisconnected(DataPlanSettings settings) {
	}


	@Override
	public void onNetworkConnected(DataPlanSettings settings) {
	}


	/**
	 * Stores the plan limit divided by the number of days in the whole cycle, which getStatus
	 * compares the current average against. Example: a 30-day cycle with a 3,000 MB limit stores
	 * 100 MB per day. Without both cycle dates it stores 0.
	 */
	public void calculateAndSaveIdealDailyUsage(String networkType) {
		if(LogHelper.enabled) {
			LogHelper.logMessage("NETWORK_MONITOR", 3, "calculateAndSaveIdealDailyUsage.");
		}

		DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
		Calendar startDate = getCycleStartDate(networkType);
		Calendar endDate = getCycleEndDate(networkType);
		double idealDailyUsage = 0;

		if((null != startDate) && (null != endDate)) {
			double dataUsageMaxAlertValue = dataPlanSettingsManager.getDataUsageMaxAlertValue(networkType);
			long daysInCurrBillCycle2 = DateUtils.daysBetween(startDate, endDate, true, true);
			idealDailyUsage = NumberRounder.safeDivide(dataUsageMaxAlertValue, daysInCurrBillCycle2);
		}

		dataPlanSettingsManager.setIdealDailyUsage(networkType, idealDailyUsage);
	}


	/**
	 * Sums received and sent bytes for the whole bill cycle as reported by
	 * NetworkMonitor.getSession, then adds the stored actual start offset for usage the plan
	 * counted before tracking. A blank network type or missing cycle returns 0.
	 */
	public long getPlanDataUsage(String networkType) {
		long planDataUsage = 0;

		if(StringUtils.isBlank(networkType)) {
			if(LogHelper.enabled) {
				LogHelper.logMessage("NETWORK_MONITOR", 5, "getPlanDataUsage::Invalid network type.");
			}
		} else {
			BillCycleInfo billCycleInfo = getBillCycleInfo(networkType);
			if(null == billCycleInfo) {
				if(LogHelper.enabled) {
					LogHelper.logMessage("NETWORK_MONITOR", 5, "getPlanDataUsage::Invalid bill cycle info.");
				}
			} else {
				UsageConfig usageConfig = new UsageConfig();
				usageConfig.networkType = networkType;

				// Set from date to beginning of the bill cycle start.
				Calendar fromDate = Calendar.getInstance();
				// Calendar.set with year, month and day keeps the current time of day, hence the
				// truncation to the start of the day.
				fromDate.set(billCycleInfo.startYear, billCycleInfo.startMonth, billCycleInfo.startDay);
				usageConfig.fromDate = DateUtils.truncateToDay(fromDate);		

				// Set to date to end of the bill cycle end.
				Calendar toDate = Calendar.getInstance();
				toDate.set(billCycleInfo.endYear, billCycleInfo.endMonth, billCycleInfo.endDay);
				// The end bound is rebuilt as a UTC calendar from the local date fields, the same
				// way the cycle end dates are built elsewhere in this class.
				usageConfig.toDate = NetworkMonitor.createUtcCalendar(toDate.get(Calendar.YEAR), toDate.get(Calendar.MONTH), toDate.get(Calendar.DATE));

				usageConfig.includeRx = true;
				usageConfig.includeTx = true;

				DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
				String subscriberId = dataPlanSettingsManager.findSubscriberId(networkType);
				usageConfig.subscriberId = subscriberId;

				DataUsage dataUsage = null;
				// A failed query is replaced by a new empty DataUsage so the method still returns
				// a value instead of throwing.
				try {
					dataUsage = NetworkMonitor.getSession(usageConfig);
				} catch (Exception e) {
					dataUsage = new DataUsage();
				}

				long dataUsageOffsetInBytes = (long) DataPlanSettingsManager.getInstance().getActualStartOffset(networkType);
				planDataUsage = dataUsage.getTotalBytes() + dataUsageOffsetInBytes;
				if(LogHelper.enabled) {
					LogHelper.logMessage("NETWORK_MONITOR", 1, "planDataUsage: " + planDataUsage);
				}
			}
		}

		return planDataUsage;
	}


	/**
	 * Plan limit minus cycle usage including the offset, clamped at 0. Example: a 2,000 MB limit
	 * with 2,100 MB used gives -100 MB, returned as 0.
	 */
	public long getMobileDataRemaining(String networkType) {
		long dataRemaining = 0;

		long mobileDataUsage = getPlanDataUsage(networkType);
		double maxAlertValueInB = DataPlanSettingsManager.getInstance().getDataUsageMaxAlertValue(networkType);
		dataRemaining = (long)maxAlertValueInB - mobileDataUsage;
		if(LogHelper.enabled) {
			LogHelper.logMessage("NETWORK_MONITOR", 1, "mobileDataUsage: " + mobileDataUsage + ", maxAlertValueInB: " + maxAlertValueInB);
		}

		if (dataRemaining < 0) {
			dataRemaining = 0;
		}

		return dataRemaining;
	}


	/**
	 * Counts days from now to the cycle end date through DateUtils.daysBetween, passing the
	 * inclusive flag through; the daily limit paths pass true and the message paths pass false.
	 * Returns -1 when there is no end date, and callers treat any negative value as no running
	 * plan.
	 */
	public int getDaysRemainingForCurrentCycle(String networkType, boolean inclusive) {
		if(LogHelper.enabled) {
			LogHelper.logMessage("NETWORK_MONITOR", 3, "In getDaysRemainingForCurrentCycle.");
		}

		Calendar fromDate = Calendar.getInstance();

		Calendar toDate = getCycleEndDate(networkType);
		if(null == toDate) {
			return -1;
		}

		int daysRemaining = (int)DateUtils.daysBetween(fromDate, toDate, inclusive, true);
		if(LogHelper.enabled) {
			LogHelper.logMessage("NETWORK_MONITOR", 1, "daysRemaining: " + daysRemaining);
		}

		return daysRemaining;
	}


	/**
	 * Plan type 1 derives the cycle from the stored start day and type 2 uses the stored cycle;
	 * any other type gives null, which getStatus turns into ok and calculateAndSaveIdealDailyUsage
	 * into 0. Start dates are built with createCalendar while end dates use createUtcCalendar.
	 */
	public Calendar getCycleStartDate(String networkType) {
		DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();

		BillCycleInfo billCycleInfo = null;
		if(1 == dataPlanSettingsManager.getPlanType(networkType)) {
			int startDay = dataPlanSettingsManager.getMonthlyPlanStartDay(networkType);
			billCycleInfo = BillCycleInfo.getBillCycle(startDay);
		} else if(2 == dataPlanSettingsManager.getPlanType(networkType)) {
			billCycleInfo = getBillCycleInfo(networkType);
		}

		Calendar startDate = null;
		if(null != billCycleInfo) {
			startDate = NetworkMonitor.createCalendar(billCycleInfo.startYear, billCycleInfo.startMonth, billCycleInfo.startDay);
		} 

		return startDate;
	}


	/**
	 * Same type selection as getCycleStartDate, but builds a UTC calendar from the end fields;
	 * null here makes getDaysRemainingForCurrentCycle return -1 and isNewCycleStarted return true.
	 */
	public Calendar getCycleEndDate(String networkType) {
		DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();

		BillCycleInfo billCycleInfo = null;
		if(1 == dataPlanSettingsManager.getPlanType(networkType)) {
			int startDay = dataPlanSettingsManager.getMonthlyPlanStartDay(networkType);
			billCycleInfo = BillCycleInfo.getBillCycle(startDay);
		} else if(2 == dataPlanSettingsManager.getPlanType(networkType)) {
			billCycleInfo = getBillCycleInfo(networkType);
		}

		Calendar endDate = null;
		if(null != billCycleInfo) {
			endDate = NetworkMonitor.createUtcCalendar(billCycleInfo.endYear, billCycleInfo.endMonth, billCycleInfo.endDay);
		} 

		return endDate;
	}


	/**
	 * Reads the notify flag from the plan notification settings; missing settings count as true.
	 */
	public boolean isDailyLimitNotified(String networkType) {
		DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
		NotificationSettings notificationSettings = dataPlanSettingsManager.getPlanNotificationSettings(networkType);

		boolean isNotified = (null != notificationSettings) ? notificationSettings.getNotifyOnUsageOver() : true;
		return isNotified;
	}


	/**
	 * Reads the notify flag from the daily notification settings; missing settings count as true.
	 */
	public boolean isDailyLimitAlerted(String networkType) {
		DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
		NotificationSettings notificationSettings = dataPlanSettingsManager.getDailyNotificationSettings(networkType);

		boolean isDailyLimitAlerted = (null != notificationSettings) ? notificationSettings.getNotifyOnUsageOver() : true;
		return isDailyLimitAlerted;
	}


	/**
	 * True only when status card settings exist and record the card as shown;
	 * checkAndShowStatusCard skips the card while this holds, and doResetOnDayChange clears it.
	 */
	public boolean isDataPlanOverAlerted(String networkType) {
		DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
		CardSettings cardSettings = dataPlanSettingsManager.getStatusCardSettings(networkType);

		boolean isDataPlanOverAlerted = (null == cardSettings) ? false : cardSettings.isCardDisplayed();
		return isDataPlanOverAlerted;
	}


	/**
	 * Writes into the daily-limit card settings, the same field isDailyLimitUpdated reads; nothing
	 * happens when those settings are missing.
	 */
	public void setDailyLimitNotified(String networkType, boolean isNotified) {
		DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
		CardSettings cardSettings = dataPlanSettingsManager.getUpdatedDailyLimitCardSettings(networkType);

		if(null != cardSettings) {
			cardSettings.setCardDisplayed(isNotified);
			dataPlanSettingsManager.setUpdatedDailyLimitCardSettings(networkType, cardSettings);
		}
	}


	/**
	 * calculateAndSetDailyUsageLimitValue skips its recalculation while this is true; missing
	 * settings read as false, so the recalculation then runs every time.
	 */
	public boolean isDailyLimitUpdated(String networkType) {
		DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
		CardSettings cardSettings = dataPlanSettingsManager.getUpdatedDailyLimitCardSettings(networkType);

		boolean isDailyLimitUpdated = (null == cardSettings) ? false : cardSettings.isCardDisplayed();
		return isDailyLimitUpdated;
	}


	/**
	 * Counterpart of isDataPlanOverAlerted; nothing is stored when status card settings are
	 * missing.
	 */
	public void setDataPlanOverNotified(String networkType, boolean isNotified) {
		DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
		CardSettings cardSettings = dataPlanSettingsManager.getStatusCardSettings(networkType);

		if(null != cardSettings) {
			cardSettings.setCardDisplayed(isNotified);
			dataPlanSettingsManager.setStatusCardSettings(networkType, cardSettings);
		}
	}


	/**
	 * Returns the timestamp kept in the daily-limit card settings, or 0 when they are missing;
	 * calculateAndSetDailyUsageLimitValue stores the current time here after each calculation.
	 */
	public long getAlertValue(String networkType) {
		DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
		CardSettings cardSettings = dataPlanSettingsManager.getUpdatedDailyLimitCardSettings(networkType);

		long alertValue = (null == cardSettings) ? 0 : cardSettings.getCardDisplayTimestamp();
		return alertValue;
	}


	/**
	 * Stores into the same card settings that setDailyLimitNotified uses, so the flag and the
	 * timestamp travel together.
	 */
	public void setAlertValue(String networkType, long alertValue) {
		DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
		CardSettings cardSettings = dataPlanSettingsManager.getUpdatedDailyLimitCardSettings(networkType);

		if(null != cardSettings) {
			cardSettings.setCardDisplayTimestamp(alertValue);
			dataPlanSettingsManager.setUpdatedDailyLimitCardSettings(networkType, cardSettings);
		}
	}


	/**
	 * Timestamp for the status card, set by checkAndShowStatusCard when it adds the card.
	 */
	public void setDataPlanAlertValue(String networkType, long alertValue) {
		DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
		CardSettings cardSettings = dataPlanSettingsManager.getStatusCardSettings(networkType);

		if(null != cardSettings) {
			cardSettings.setCardDisplayTimestamp(alertValue);
			dataPlanSettingsManager.setStatusCardSettings(networkType, cardSettings);
		}
	}


	/**
	 * clearSettings takes no network type, so the clear is not limited to one network.
	 */
	public void clearStore() {
		DataPlanSettingsManager.getInstance().clearSettings();
	}


	/**
	 * Stores a new plan and restarts tracking. For monthly plans the given start date supplies
	 * only a day of month, from which the cycle start and end are derived; custom plans keep both
	 * given dates. The user's already-used figure is turned into alreadyUsedData by subtracting
	 * what the tracker measured from cycle start until now.
	 */
	public void saveDataPlan(
			String networkType,
			int plantype,
			double maxAlertValue,
			int maxAlertValueUnit,
			double startOffsetValue, 
			int startOffsetUnit,
			boolean onPlanOverNotify,
			boolean onDataLimitNotify,
			Calendar startDate,
			Calendar endDate,
			int manualStartDay,
			String subscriberId,
			boolean showCards
			) {

		if(showCards) {
			// Cards are updated with the raw values, before a negative offset is clamped below.
			NetworkMonitorHelper.updateDataUsageCards(maxAlertValue, startOffsetValue);
		}

		// A negative offset means none was given; handleBillCycleChange passes -1 here.
		double startOffsetInBytes = (startOffsetValue < 0) ? 0 : startOffsetValue;
		// The save time ends the offset measurement window below and is stored with the settings.
		long startDateInMillis = System.currentTimeMillis();
		Calendar endPlanCal = Calendar.getInstance();
		endPlanCal.setTimeInMillis(startDateInMillis);

		Calendar cycleStartDate = startDate;
		if(2 == plantype) {
			// Custom plan: start and end dates are used as given.
		} else if(1 == plantype) {
			// Only the day of month is used: a start date on the 15th builds whatever cycle
			// BillCycleInfo.getBillCycle returns for day 15, and the passed endDate is replaced by
			// that cycle's end.
			int day = startDate.get(Calendar.DAY_OF_MONTH);

			BillCycleInfo billCycleInfo = BillCycleInfo.getBillCycle(day);
			cycleStartDate = NetworkMonitor.createCalendar(billCycleInfo.startYear, billCycleInfo.startMonth, billCycleInfo.startDay);
			endDate = NetworkMonitor.createUtcCalendar(billCycleInfo.endYear, billCycleInfo.endMonth, billCycleInfo.endDay);
		}

		double alreadyUsedData = 0;
		// Example: the user says 500 MB were already used and the tracker measured 350 MB between
		// cycle start and now, so 150 MB is passed on as alreadyUsedData. With an offset of -1 the
		// block is skipped and 0 is passed.
		if(startOffsetValue >= 0 && startOffsetInBytes >= 0) {
			alreadyUsedData = startOffsetInBytes - TrackerHelper.getInstance().getStartOffset(networkType, cycleStartDate, endPlanCal, subscriberId);
		}

		if(LogHelper.enabled) {
			LogHelper.logMessage("NETWORK_MONITOR", 1, "alreadyUsedData: " + alreadyUsedData + ", startOffSetValue: " + startOffsetValue + ", startOffsetValueInB: " + startOffsetInBytes);
		}

		DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
		// The old plan listener is removed while the stored plan type still belongs to it.
		sendPlanEvent(networkType);
		// The caller's startDate is stored, not cycleStartDate; for monthly plans only endDate was
		// replaced by the derived cycle end.
		dataPlanSettingsManager.updateSettings(networkType, plantype, maxAlertValue, maxAlertValueUnit, startOffsetValue, startOffsetUnit, onPlanOverNotify, onDataLimitNotify, startDate, endDate, alreadyUsedData, startDateInMillis, manualStartDay, subscriberId);

		// Cancels the daily limit alarm sets for previous day plan.
		NetworkMonitorHelper.cancelAlarmsFor(networkType);
		// Clears the daily usage reset together with the alarms, so nothing from the previous plan
		// fires after the new one starts.
		NetworkMonitorHelper.cancelDailyUsageReset(networkType);

		// Removes the one-day tracker, then the plan tracker again now that the new plan type is
		// stored, so an id that differs from the old one is cleared too before startDataPlan
		// registers fresh trackers.
		sendDataUpdateEvent(networkType);
		sendPlanEvent(networkType);

		NetworkMonitorHelper.cancelPromotionalCardReceiver();

		NetworkMonitorHelper.setSetDataPlanCardCount(-1);

		// Start the plan now if it is active, else schedule the start of the custom plan.
		if((1 == plantype) || (2 == plantype && NetworkMonitorHelper.isDataPlanCycleInProgress(getBillCycleInfo(networkType)))) {
			// Monthly plans always start now; a custom plan starts now only while today falls
			// inside its cycle, otherwise an alarm starts it later.
			startDataPlan(networkType);
		} else {
			// register custom data plan alarm
			NetworkMonitorHelper.registerCustomDataPlanReceiver(networkType);
		}

		// Formats the caller's start date and the possibly derived end date, so a monthly plan's
		// toast shows the chosen day and the computed cycle end.
		String startDateString = DateUtils.formatDate(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
		String endDateString = DateUtils.formatDate(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH));

		if(showCards) {
			// Display message.
			ToastUtils.showAlert(
					ResourceHelper.getFormattedString(DataPlanUtils.ResourceIds.du_msg_data_plan_set, new Object[]{startDateString, endDateString}),
					1
					);
		}

		// Inject the network stub card.
		ApplicationManager.getInstance().postEvent(39, NetworkCards.createNetworkCard(), 98);
	}


	/**
	 * Synchronized on the helper. The stored daily alert value is the data left before today
	 * divided by the days remaining including today; e.g. 2,800 MB left with 14 days gives 200 MB.
	 * After computing it sets the daily-limit-updated flag and timestamp, so later calls skip the
	 * work until doResetOnDayChange clears the flag.
	 */
	public synchronized void calculateAndSetDailyUsageLimitValue(String networkType) {

		if (LogHelper.enabled) {
			LogHelper.logMessage("NETWORK_MONITOR", 3, "In calculateAndSetDailyUsageLimitValue.");
		}

		if (isDailyLimitUpdated(networkType)) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("NETWORK_MONITOR", 3, "In DataPlanHelper::calculateAndSetDailyUsageLimitValue: daily limit already updated.");
			}
		} else {

			// build the average daily usage
			int daysRemainingForCurrentCycle = getDaysRemainingForCurrentCycle(networkType, true);
			// A negative day count means no cycle end date, and nothing is computed or flagged.
			if(0 <= daysRemainingForCurrentCycle) {

				// Counts usage only up to yesterday, so what is used today does not shrink today's
				// own limit; the tracker registered by sendDailyUsageEvent computes its alert
				// separately from usage through today.
				long remainingData = getPlanRemainingDaysUsage(networkType);
				double average = NumberRounder.safeDivide(remainingData, (long) daysRemainingForCurrentCycle);

				sendDailyUsageEvent(networkType);

				if (LogHelper.enabled) {
					LogHelper.logMessage("NETWORK_MONITOR", 1, "remainingData: " + remainingData + ", remainingDays: " + daysRemainingForCurrentCycle + ", average: " + average);
				}

				DataPlanSettingsManager.getInstance().setDailyDataUsageAlertValue(networkType, average);

				// A promotional card is added only while cycle usage is below the plan limit.
				if(!isDataPlanOver(networkType)) {

					if(LogHelper.enabled) {
						LogHelper.logMessage("NETWORK_MONITOR", 1, "In DataPlanHelper::calculateAndSetDailyUsageLimitValue: data plan is not over.");
					}

					NetworkMonitorHelper.addPromotionalCard(networkType);
				}

				// Flag and timestamp are stored only after a calculation, never for a negative day
				// count.
				setDailyLimitNotified(networkType, true);
				setAlertValue(networkType, System.currentTimeMillis());
			}
		}

	}


	/**
	 * Plan limit minus usage from cycle start through yesterday plus the stored start offset,
	 * clamped at 0. On the first day of the cycle no usage query is made and the whole limit is
	 * returned, which also leaves the start offset out. A missing cycle returns 0.
	 */
	public long getPlanRemainingDaysUsage(String networkType) {
		long dataRemainingInB = 0;

		BillCycleInfo billCycleInfo = getBillCycleInfo(networkType);
		if(null == billCycleInfo) {
			if(LogHelper.enabled) {
				LogHelper.logMessage("NETWORK_MONITOR", 5, "getPlanRemainingDaysUsage::Invalid bill cycle info.");
			}
		} else {

			double maxAlertValueInB = DataPlanSettingsManager.getInstance().getDataUsageMaxAlertValue(networkType);

			Calendar todayCal = Calendar.getInstance();
			// Exact match of today's day, month and year against the cycle start fields.
			if (todayCal.get(Calendar.DATE) == billCycleInfo.startDay && todayCal.get(Calendar.MONTH) == billCycleInfo.startMonth && todayCal.get(Calendar.YEAR) == billCycleInfo.startYear) {

				// First day of the cycle: the value from the plan settings is used.
				dataRemainingInB = (long) maxAlertValueInB;
			} else {
				UsageConfig usageConfig = new UsageConfig();
				usageConfig.networkType = networkType;

				// Set from date to beginning of the bill cycle start.
				Calendar fromDate = Calendar.getInstance();
				fromDate.set(billCycleInfo.startYear, billCycleInfo.startMonth, billCycleInfo.startDay);
				usageConfig.fromDate = DateUtils.truncateToDay(fromDate);		

				// Set to date to yesterday.
				todayCal.add(Calendar.DATE, -1);

				// Yesterday's local date becomes the UTC end bound, so today's traffic is
				// excluded.
				usageConfig.toDate = NetworkMonitor.createUtcCalendar(todayCal.get(Calendar.YEAR), todayCal.get(Calendar.MONTH), todayCal.get(Calendar.DATE));
				usageConfig.includeRx = true;
				usageConfig.includeTx = true;

				DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
				String subscriberId = dataPlanSettingsManager.findSubscriberId(networkType);
				usageConfig.subscriberId = subscriberId;

				DataUsage dataUsage = null;
				try {
					dataUsage = NetworkMonitor.getSession(usageConfig);
				} catch (Exception e) {
					// A failed query is replaced by an empty DataUsage so the method still
					// returns.
					dataUsage = new DataUsage();
				}

				long dataUsageOffsetInBytes = (long) DataPlanSettingsManager.getInstance().getActualStartOffset(networkType);
				long planDataUsage = dataUsage.getTotalBytes() + dataUsageOffsetInBytes;
				if (LogHelper.enabled) {
					LogHelper.logMessage("NETWORK_MONITOR", 1, "getPlanRemainingDaysUsage::planDataUsage: " + planDataUsage);
				}

				dataRemainingInB = (long)maxAlertValueInB - planDataUsage;
				if(LogHelper.enabled) {
					LogHelper.logMessage("NETWORK_MONITOR", 1, "getPlanRemainingDaysUsage::mobileDataUsage: " + dataUsage + ", maxAlertValueInB: " + maxAlertValueInB);
				}

				if (dataRemainingInB < 0) {
					dataRemainingInB = 0;
				}
			}
		}

		return dataRemainingInB;
	}


	/**
	 * Thin wrapper with the same effect as checkAndShowStatusCard.
	 */
	public void refreshStatusCard(String networkType) {
		checkAndShowStatusCard(networkType);
	}


	/**
	 * Adds the status card only when some plan exists, this network's cycle is running and the
	 * card was not already shown; the ok and good statuses add nothing. After adding it records
	 * the card as shown, with the current time.
	 */
	public void checkAndShowStatusCard(String networkType) {

		if(!hasDataPlan()) {
			if(LogHelper.enabled) {
				LogHelper.logMessage("NETWORK_MONITOR", 1, "Inside DataPlanHelper::checkAndShowStatusInformationCard: data plan is not set.");
			}
		} else if(!NetworkMonitorHelper.isDataPlanCycleInProgress(getBillCycleInfo(networkType))) {
			if(LogHelper.enabled) {
				LogHelper.logMessage("NETWORK_MONITOR", 1, "Inside DataPlanHelper::checkAndShowStatusInformationCard: data plan is not in progress.");
			}
		} else if(isDataPlanOverAlerted(networkType)) {
			if(LogHelper.enabled) {
				LogHelper.logMessage("NETWORK_MONITOR", 1, "In DataPlanHelper::checkAndShowStatusInformationCard: status card already shown.");
			}
		} else {
			String status = getStatus(networkType);

			if (NetworkMonitorConstants.overConsumed.equals(status) || NetworkMonitorConstants.underConsumed.equals(status) || NetworkMonitorConstants.exhausted.equals(status) || NetworkMonitorConstants.aborted.equals(status)) {
				NetworkMonitorHelper.addDataPlanCard(networkType);
				setDataPlanOverNotified(networkType, true);
				setDataPlanAlertValue(networkType, System.currentTimeMillis());
			}
		}
	}


	public boolean hasDataPlan() {
		DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
		// True if either the mobile or the wifi network has a plan, so a caller asking about one
		// network passes when only the other has a plan.
		boolean isPlanSet = dataPlanSettingsManager.isPlanSet("NETWORK_MOBILE") || dataPlanSettingsManager.isPlanSet("NETWORK_WIFI");
		return isPlanSet;
	}


	/**
	 * Compares cycle usage including the offset with the plan limit, and equal counts as over: a
	 * 1,000,000-byte limit with 1,000,000 bytes used gives true. Without cycle info usage is 0, so
	 * only a limit of 0 or below reports over.
	 */
	public boolean isDataPlanOver(String networkType) {
		boolean isDataPlanOver = true;

		long actualUsage = getPlanDataUsage(networkType);
		double maxAlertValueInB = DataPlanSettingsManager.getInstance().getDataUsageMaxAlertValue(networkType);

		if(LogHelper.enabled) {
			LogHelper.logMessage("NETWORK_MONITOR", 1, "actualUsage: " + actualUsage + ", maxAlertValueInB: " + maxAlertValueInB);
		}

		isDataPlanOver = (actualUsage >= maxAlertValueInB) ? true : false;
		return isDataPlanOver;
	}


	/**
	 * Processes a pending day or cycle change before registering receivers, so they start from
	 * updated state; the usage receiver is registered for every call, the daily limit receiver
	 * only for a network with a plan.
	 */
	public synchronized void handleAppStart(String networkType) {
		handleDateChange();

		NetworkMonitorHelper.registerDataUsageReceiver(networkType);

		DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
		boolean isPlanSet = dataPlanSettingsManager.isPlanSet(networkType);
		if(isPlanSet) {
			NetworkMonitorHelper.registerDailyUsageLimitReceiver(networkType);
		}
	}


	/**
	 * Checks exhausted first, then aborted, then rates the average daily usage so far as a
	 * percentage of the stored ideal daily usage. Example: 600 MB used over 4 days is 150 MB per
	 * day; against an ideal of 100 MB that is 150 percent, above usageThreshold100, so
	 * overConsumed.
	 */
	public String getStatus(String networkType) {
		String status;
		if(isDataPlanOver(networkType)) {
			status = NetworkMonitorConstants.exhausted;
		} else {
			// consider aborted only when the plan is not over.
			if(isDataPlanAborted()) {
				status = NetworkMonitorConstants.aborted;
			} else {
				double idealDailyUsage = DataPlanSettingsManager.getInstance().getIdealDailyUsage(networkType);
				double idealDailyUsageInB = idealDailyUsage;	// Internally, we consider byte as minimum unit.
				if(LogHelper.enabled) {
					LogHelper.logMessage("NETWORK_MONITOR", 1, "getStatus: idealDailyUsage in b: " + idealDailyUsageInB);
				}

				long dataUsageInB = getPlanDataUsage(networkType);

				if(LogHelper.enabled) {
					LogHelper.logMessage("NETWORK_MONITOR", 1, "mobileDataUsage: " + dataUsageInB);
				}

				Calendar currDate = Calendar.getInstance();
				Calendar startDate = getCycleStartDate(networkType);

				if(null == startDate) {
					status = NetworkMonitorConstants.ok;
				} else {
					// Current day is included, so the days count is inclusive.
					long currDays = DateUtils.daysBetween(startDate, currDate, true, true);
					if(LogHelper.enabled) {
						LogHelper.logMessage("NETWORK_MONITOR", 1, "getStatus: currentDays: " + currDays);
					}

					double currentAvgUsage = NumberRounder.safeDivide(dataUsageInB, currDays);

					// With an ideal of 0 this double division gives Infinity for any usage, which
					// lands in overConsumed, or NaN for zero usage, which fails every comparison
					// and lands in the final else.
					double ldoa = (currentAvgUsage * 100) / idealDailyUsageInB;
					if(LogHelper.enabled) {
						LogHelper.logMessage("NETWORK_MONITOR", 1, "getStatus: currentAvgUsage: " + currentAvgUsage + ", usageInPercent: " + ldoa);
					}

					// A - under consumed.
					if(ldoa <= NetworkMonitorConstants.usageThreshold40) {
						if(LogHelper.enabled) {
							LogHelper.logMessage("NETWORK_MONITOR", 1, "getStatus: UNDERCONSUMED : day = " + currDays + ", DataUsage = " + dataUsageInB + ", avgUsagein % = " + ldoa + "%");
						}

						status = NetworkMonitorConstants.underConsumed;
					}

					// B - ok.
					else if(NetworkMonitorConstants.usageThreshold41 <= ldoa && ldoa <= NetworkMonitorConstants.usageThreshold80) {
						if(LogHelper.enabled) {
							LogHelper.logMessage("NETWORK_MONITOR", 1, "getStatus: OK : day = " + currDays + ", DataUsage = " + dataUsageInB + ", avgUsagein % = " + ldoa + "%");
						}

						status = NetworkMonitorConstants.ok;
					}

					// C - good.
					else if(NetworkMonitorConstants.usageThreshold81 <= ldoa && ldoa <= NetworkMonitorConstants.usageThreshold100) {
						if(LogHelper.enabled) {
							LogHelper.logMessage("NETWORK_MONITOR", 1, "getStatus: GOOD: day = " + currDays + ", DataUsage = " + dataUsageInB + ", avgUsagein % = " + ldoa + "%");
						}

						status = NetworkMonitorConstants.good;
					}

					// D - over consumed, above the top limit.
					else if(ldoa > NetworkMonitorConstants.usageThreshold100) {
						if(LogHelper.enabled) {
							LogHelper.logMessage("NETWORK_MONITOR", 1, "getStatus: OVERCONSUMED : day = " + currDays + ", DataUsage = " + dataUsageInB + ", avgUsagein % = " + ldoa + "%");
						}

						status = NetworkMonitorConstants.overConsumed;
					} else {
						status = NetworkMonitorConstants.ok;
					}
				}
			}
		}

		return status;
	}


	/**
	 * Only on Android 6.0 and later with the tracker enabled, a plan set and monitoring running:
	 * the plan counts as aborted when usage stats permission is missing or when isSimPresent does
	 * not confirm the stored mobile subscriber id. It takes no network argument and always checks
	 * the mobile subscriber id.
	 */
	public boolean isDataPlanAborted() {
		boolean isAborted = false;

		// 6.0 and onwards.
		if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && TrackerPreference.getInstance().isTrackerEnabled()) {
			if(hasDataPlan() && NetworkMonitor.isMonitoring()) {
				// check usage stats permission.
				if(!NetworkMonitorHelper.hasUsageStatsPermission()) {
					isAborted = true;
				} else {
					DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
					String subscriberId = dataPlanSettingsManager.findSubscriberId("NETWORK_MOBILE");
					boolean isImsiReadable = NetworkMonitorHelper.isSimPresent(ApplicationManager.getAppContext(), subscriberId);
					if(!isImsiReadable) {
						isAborted = true;
					}
				}
			}
		}

		return isAborted;
	}


	/**
	 * Returns null when there is no cycle end date, when the plan is aborted but usage stats
	 * permission is missing, and for plan types other than 1 and 2; the day count here is not
	 * inclusive.
	 */
	public String getDataPlanStatusMessage(String networkType) {
		String message = null;
		if(LogHelper.enabled) {
			LogHelper.logMessage("NETWORK_MONITOR", 3, "In getDataUsedAndDaysRemainingInCurrentCycle");
		}

		long daysRemaining = getDaysRemainingForCurrentCycle(networkType, false);

		if(0 <= daysRemaining) {

			// An aborted plan overrides every type of plan, hence keep it separate.
			boolean isDataPlanAborted = getInstance().isDataPlanAborted();
			if(isDataPlanAborted) {
				if(NetworkMonitorHelper.hasUsageStatsPermission()) {
					message = ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_status_msg_data_plan_aborted);
				}
			} else {

				DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
				int planType = dataPlanSettingsManager.getPlanType(networkType);
				long dataRemaining = getMobileDataRemaining(networkType);

				if(LogHelper.enabled) {
					LogHelper.logMessage("NETWORK_MONITOR", 1, "planType: " + planType + ", daysRemaining: " + daysRemaining + ", dataRemaining: " + dataRemaining);
				}

				// Custom plans have three states: running, ended, and not yet started.
				if(2 == planType) {
					BillCycleInfo billCycleInfo = getBillCycleInfo(networkType);
					boolean inProgress = NetworkMonitorHelper.isDataPlanCycleInProgress(billCycleInfo);
					if(inProgress) {

						if(LogHelper.enabled) {
							LogHelper.logMessage("NETWORK_MONITOR", 1, "custom data plan is in progress.");
						}

						// dataRemaining is clamped at 0 by getMobileDataRemaining, so only 0
						// reaches this branch.
						if(dataRemaining <= 0) {
							if(LogHelper.enabled) {
								LogHelper.logMessage("NETWORK_MONITOR", 1, "custom data plan's max alert usage value is crossed.");
							}

							message = ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_notification_data_plan_exhausted);
						} else {
							if(LogHelper.enabled) {
								LogHelper.logMessage("NETWORK_MONITOR", 1, "custom data plan is going on and can use data.");
							}

							message = ResourceHelper.getFormattedString(DataPlanUtils.ResourceIds.du_status_msg, new Object[]{ByteSizes.formatBytesShort(dataRemaining), String.valueOf(daysRemaining)});
						}
					} else{

						// An ended custom plan is cleared as a side effect of building this
						// message: handleBillCycleChange with 101 clears the stored settings and
						// resets the day state.
						boolean isOver = NetworkMonitorHelper.isDataPlanOver(billCycleInfo);
						if(isOver) {
							if(LogHelper.enabled) {
								LogHelper.logMessage("NETWORK_MONITOR", 1, "custom data plan over.");
							}

							handleBillCycleChange(networkType, 101);

							message = ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_status_msg_data_plan_not_set);
						} else {
							if(LogHelper.enabled) {
								LogHelper.logMessage("NETWORK_MONITOR", 1, "custom data plan not yet started.");
							}

							// Start date fields come from the stored cycle and are formatted for
							// the "will start on" text.
							String startDateStr = DateUtils.formatDate(billCycleInfo.startYear, billCycleInfo.startMonth, billCycleInfo.startDay);
							message = ResourceHelper.getFormattedString(DataPlanUtils.ResourceIds.du_msg_custom_data_will_start_on, new Object[]{startDateStr});
						}
					}
				} else if(1 == planType) {
					// Monthly plans have no not-started state because their cycle is always
					// derived from the start day.
					if(dataRemaining <= 0) {
						if(LogHelper.enabled) {
							LogHelper.logMessage("NETWORK_MONITOR", 1, "monthly data plan's max alert usage value is crossed.");
						}

						message = ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_notification_data_plan_exhausted);
					} else {
						if(LogHelper.enabled) {
							LogHelper.logMessage("NETWORK_MONITOR", 1, "monthly data plan is going on and can use data.");
						}

						message = ResourceHelper.getFormattedString(DataPlanUtils.ResourceIds.du_status_msg, new Object[]{ByteSizes.formatBytesShort(dataRemaining), String.valueOf(daysRemaining)});
					}
				}
			}
		}

		return message;
	}


	/**
	 * Unlike getDataPlanStatusMessage it never clears settings: a non-monthly plan outside its
	 * running cycle reports not set once ended and not started otherwise. It returns null when the
	 * plan is aborted and usage stats permission is missing.
	 */
	public String getDataPlanCardMessage(String networkType) {
		String message;
		if(hasDataPlan()) {
			if(isDataPlanAborted()) {
				message = !NetworkMonitorHelper.hasUsageStatsPermission() ? null
						: ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_sub_text_plan_aborted_card);
			} else if(1 != DataPlanSettingsManager.getInstance().getPlanType(networkType)
					&& !NetworkMonitorHelper.isDataPlanCycleInProgress(getBillCycleInfo(networkType))) {
				message = NetworkMonitorHelper.isDataPlanOver(getBillCycleInfo(networkType))
						? ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_status_msg_data_plan_not_set)
						: ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_status_msg_data_plan_not_started);
			} else {
				long daysRemaining = getDaysRemainingForCurrentCycle(networkType, false);
				// A negative count means no cycle end date, reported the same as no plan.
				if(daysRemaining < 0) {
					message = ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_status_msg_data_plan_not_set);
				} else {
					long dataRemaining = getMobileDataRemaining(networkType);
					message = dataRemaining <= 0
							? ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_notification_data_plan_over)
							: ResourceHelper.getFormattedString(DataPlanUtils.ResourceIds.du_status_msg, new Object[]{ByteSizes.formatBytesShort(dataRemaining), Long.valueOf(daysRemaining)});
				}
			}
		} else {
			message = ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_status_msg_data_plan_not_set);
		}

		return message;
	}


	/**
	 * Usage from local midnight to the UTC calendar for today's date; on the first day of the
	 * cycle the stored start offset is added unless the sum is not positive. Example: 50 MB
	 * measured with an offset of -80 MB sums to -30 MB, so 50 MB is kept.
	 */
	public long getTodayDataUsage(String networkType) {
		Calendar today = Calendar.getInstance();
		UsageConfig usageConfig = new UsageConfig();
		usageConfig.networkType = networkType;
		usageConfig.fromDate = DateUtils.truncateToDay(today);
		usageConfig.toDate = Calendar.getInstance();
		usageConfig.toDate = NetworkMonitor.createUtcCalendar(usageConfig.toDate.get(Calendar.YEAR), usageConfig.toDate.get(Calendar.MONTH), usageConfig.toDate.get(Calendar.DATE));
		usageConfig.includeRx = true;
		usageConfig.includeTx = true;
		usageConfig.subscriberId = DataPlanSettingsManager.getInstance().findSubscriberId(networkType);

		DataUsage dataUsage;
		try {
			dataUsage = NetworkMonitor.getSession(usageConfig);
		} catch (Exception e) {
			// A failed query is replaced by an empty DataUsage so the method still returns.
			dataUsage = new DataUsage();
		}

		long todayUsage = dataUsage.getTotalBytes();
		Calendar startDate = getCycleStartDate(networkType);
		if(null != startDate) {
			// On the first day of the cycle the usage before the plan start is added.
			if(startDate.get(Calendar.DATE) == today.get(Calendar.DATE) && startDate.get(Calendar.MONTH) == today.get(Calendar.MONTH)
					&& startDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
				double actualStartOffset = DataPlanSettingsManager.getInstance().getActualStartOffset(networkType);
				if(todayUsage + actualStartOffset > 0.0) {
					todayUsage = (long) (todayUsage + actualStartOffset);
				}
			}

			// The clamp at 0 applies only when a cycle start exists.
			if(todayUsage < 0) {
				todayUsage = 0;
			}
		}

		return todayUsage;
	}


	/**
	 * For the mobile network with a running plan and SettingsUtil.isEnabledFor(4) true, re-shows
	 * whichever alert the user earlier answered with disconnect: the plan alert takes precedence
	 * and the daily alert is shown only when the plan alert does not qualify. The disconnected
	 * flag stays true, so this repeats on each later change until continue is chosen or
	 * doResetOnDayChange clears it.
	 */
	public synchronized void handleNetworkChange(String networkType) {
		if(LogHelper.enabled) {
			LogHelper.logMessage("NETWORK_MONITOR", 3, "Inside DataPlanHelper::handleNetworkChange.");
		}

		if(!hasDataPlan()) {
			if(LogHelper.enabled) {
				LogHelper.logMessage("NETWORK_MONITOR", 1, "DataPlanHelper::handleNetworkChange:Data plan is not set.");
			}
		} else if(!NetworkMonitorHelper.isDataPlanCycleInProgress(getBillCycleInfo(networkType))) {
			if(LogHelper.enabled) {
				LogHelper.logMessage("NETWORK_MONITOR", 1, "DataPlanHelper::handleNetworkChange: data plan is not in progress.");
			}
		} else if("NETWORK_MOBILE".equalsIgnoreCase(networkType) && SettingsUtil.isEnabledFor(4)) {

			DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
			NotificationSettings notificationSettings = dataPlanSettingsManager.getPlanNotificationSettings(networkType);
			NotificationSettings dailyNotificationSettings = dataPlanSettingsManager.getDailyNotificationSettings(networkType);

			// 1. If the user chosen to disable the mobile data connection, again show the notification in case user enables the settings. 
			if((null != notificationSettings) && notificationSettings.getNotifyOnUsageOver() && notificationSettings.getDisconnectedForUsageOver()) {
				NetworkMonitorHelper.showDataPlanOverNotification(networkType);
				// Writes back a flag that the condition above already found true, so the saved
				// settings keep it set.
				notificationSettings.setDisconnectedForUsageOver(true);

				dataPlanSettingsManager.setPlanNotificationSettings(networkType, notificationSettings);
			}

			// 2. If the daily limit alert is set to be shown. And user has already chosen to disable mobile data connection. Again show the daily limit alert.
			else if( (null != dailyNotificationSettings) && dailyNotificationSettings.getNotifyOnUsageOver() && dailyNotificationSettings.getDisconnectedForUsageOver()) {
				NetworkMonitorHelper.showDailyLimitNotification(networkType);
				// As with the plan alert, the daily flag stays set, so later network changes show
				// this alert again.
				dailyNotificationSettings.setDisconnectedForUsageOver(true);

				dataPlanSettingsManager.setDailyNotificationSettings(networkType, dailyNotificationSettings);
			}
		}
	}


	/**
	 * Works on the mobile network only, whatever the caller's network. There are three outcomes: a
	 * custom plan not yet started has its start alarm registered again, a finished cycle goes to
	 * handleBillCycleChange, and otherwise the day state is reset and the daily limit recomputed.
	 */
	public synchronized void handleDateChange() {
		if(LogHelper.enabled) {
			LogHelper.logMessage("NETWORK_MONITOR", 3, "In DataPlanHelper::handleDateChange.");
		}

		if(!hasDataPlan()) {
			if(LogHelper.enabled) {
				LogHelper.logMessage("NETWORK_MONITOR", 1, "Inside DataPlanHelper::handleDateChange: data plan is not set.");
			}
		}  else {
			// True both when the cycle end has passed and when there is no end date at all.
			boolean isCycleStarted = isNewCycleStarted("NETWORK_MOBILE");

			int planType = DataPlanSettingsManager.getInstance().getPlanType("NETWORK_MOBILE");
			if((2 == planType) && !isCycleStarted && !NetworkMonitorHelper.isDataPlanCycleInProgress(getBillCycleInfo("NETWORK_MOBILE"))) {
				if(LogHelper.enabled) {
					LogHelper.logMessage("NETWORK_MONITOR", 1, "Inside DataPlanHelper::handleDateChange: custom data plan is not in progress.");
				}

				// Only a custom plan that has not ended gets a start alarm here.
				boolean isOver = NetworkMonitorHelper.isDataPlanOver(getBillCycleInfo("NETWORK_MOBILE"));
				if(!isOver) {
					if(LogHelper.enabled) {
						LogHelper.logMessage("NETWORK_MONITOR", 1, "Registering alarm to start custom data plan.");
					}

					NetworkMonitorHelper.registerCustomDataPlanReceiver("NETWORK_MOBILE");
				}
			} else if(isCycleStarted) {
				// Maps the stored type to the id handleBillCycleChange expects: 102 moves a
				// monthly plan forward and 101 clears the settings.
				int dataPlanType = (1 == planType) ? 102 : 101;

				if(LogHelper.enabled) {
					LogHelper.logMessage("NETWORK_MONITOR", 1, "In DataPlanHelper::handleDateChange:bill cycle changed.");
				}

				handleBillCycleChange("NETWORK_MOBILE", dataPlanType);
			} else {
				if(LogHelper.enabled) {
					LogHelper.logMessage("NETWORK_MONITOR", 1, "In DataPlanHelper::handleDateChange:normal day change.");
				}

				// Reset must come first so the daily-limit-updated flag is cleared and the
				// recalculation below is not skipped.
				doResetOnDayChange("NETWORK_MOBILE");

				calculateAndSetDailyUsageLimitValue("NETWORK_MOBILE");
			}
		}
	}


	/**
	 * Clears the daily-limit-updated and status-card flags and the alert and disconnected marks of
	 * both notification records, so each card and alert can fire again, then cancels the daily
	 * alarms.
	 */
	public synchronized void doResetOnDayChange(String networkType) {

		if(LogHelper.enabled) {
			LogHelper.logMessage("NETWORK_MONITOR", 3, "In DataPlanHelper::doResetOnDayChange");
		}
		setDailyLimitNotified(networkType, false);
		setDataPlanOverNotified(networkType, false);

		DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
		NotificationSettings settings = dataPlanSettingsManager.getDailyNotificationSettings(networkType);

		if(null != settings) {
			settings.setAlertNotified(false);
			settings.setDisconnectedForUsageOver(false);
			dataPlanSettingsManager.setDailyNotificationSettings(networkType, settings);
		}

		settings = dataPlanSettingsManager.getPlanNotificationSettings(networkType);
		if(null != settings) {
			settings.setAlertNotified(false);
			settings.setDisconnectedForUsageOver(false);
			dataPlanSettingsManager.setPlanNotificationSettings(networkType, settings);
		}

		// Reset the daily usage alarms.
		NetworkMonitorHelper.cancelAlarmsFor(networkType);
		NetworkMonitorHelper.cancelDailyUsageReset(networkType);
	}


	/**
	 * Moves a monthly plan to its next bill cycle, or clears an ended custom plan.
	 */
	public synchronized void handleBillCycleChange(String networkType, int planId) {

		// remove data update listener
		DataPlanSettings settings = new DataPlanSettings();
		// Only the one-day tracker (id 103) is removed here; for a monthly plan saveDataPlan
		// removes and replaces the plan tracker.
		settings.planId = 103;
		settings.networkType = networkType;

		String subscriberId = DataPlanSettingsManager.getInstance().findSubscriberId(networkType);
		settings.subscriberId = subscriberId;

		// Removal failures are ignored so the cycle change still goes ahead.
		try {
			NetworkMonitor.removeTrackerListener(settings);
		} catch (Exception e) {
			// ignored
		}

		DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();

		if(102 == planId) {

			int plantype = dataPlanSettingsManager.getPlanType(networkType);
			int maxAlertValueUnit = dataPlanSettingsManager.getDataUsageMaxAlertValueUnit(networkType);
			double maxAlertValue = dataPlanSettingsManager.getDataUsageMaxAlertValue(networkType);
			int manualStartDay = dataPlanSettingsManager.getMonthlyPlanStartDay(networkType);
			NotificationSettings dailyNotificationSettings = dataPlanSettingsManager.getDailyNotificationSettings(networkType);
			NotificationSettings planNotificationSettings = dataPlanSettingsManager.getPlanNotificationSettings(networkType);

			// These reads assume both notification records exist.
			boolean planOverNotify = planNotificationSettings.getNotifyOnUsageOver();
			boolean dailyPlanNotify = dailyNotificationSettings.getNotifyOnUsageOver();

			BillCycleInfo billCycleInfo = getBillCycleInfo(networkType);
			// The next cycle starts the day after the current end: an end on the 14th gives a
			// start on the 15th.
			Calendar startCal = NetworkMonitor.createCalendar(billCycleInfo.endYear, billCycleInfo.endMonth, billCycleInfo.endDay);
			startCal.set(Calendar.DATE, startCal.get(Calendar.DATE) + 1);

			// Only the day of month of that new start goes into getBillCycle, and the end date
			// comes from the cycle it builds.
			billCycleInfo = BillCycleInfo.getBillCycle(startCal.get(Calendar.DATE));
			Calendar endCal = NetworkMonitor.createUtcCalendar(billCycleInfo.endYear, billCycleInfo.endMonth, billCycleInfo.endDay);

			if(LogHelper.enabled) {
				LogHelper.logMessage("NETWORK_MONITOR", 1, "In DataPlanHelper::handleBillCycleChange:new plan Start date: " + startCal.get(Calendar.DATE) + "/" + (startCal.get(Calendar.MONTH) + 1) + "/" + startCal.get(Calendar.YEAR));
			}

			if(LogHelper.enabled) {
				LogHelper.logMessage("NETWORK_MONITOR", 1, "In DataPlanHelper::handleBillCycleChange:new plan End date: " + endCal.get(Calendar.DATE) + "/" + (endCal.get(Calendar.MONTH) + 1) + "/" + endCal.get(Calendar.YEAR));
			}

			subscriberId = dataPlanSettingsManager.findSubscriberId(networkType);

			// Passes -1 as the offset so saveDataPlan stores no already-used data, and false so no
			// cards or toast are shown.
			saveDataPlan(networkType, plantype, maxAlertValue, maxAlertValueUnit, -1, 2, planOverNotify, dailyPlanNotify, startCal, endCal, manualStartDay, subscriberId, false);
		} else if(101 == planId) {

			if(LogHelper.enabled) {
				LogHelper.logMessage("NETWORK_MONITOR", 1, "custom plan over handleBillcyclechange");
			}

			// just clear the setting and reset the day state.
			dataPlanSettingsManager.clearSettings();
			doResetOnDayChange(networkType);
		}
	}


	/**
	 * True when there is no end date, or when DateUtils.daysBetween, not counting inclusively,
	 * finds today more than zero days past the end date.
	 */
	public boolean isNewCycleStarted(String networkType) {
		Calendar endDate = getCycleEndDate(networkType);
		Calendar today = Calendar.getInstance();
		boolean isNewCycleStarted = (null == endDate) || (DateUtils.daysBetween(endDate, today, false, true) > 0) ? true : false;
		return isNewCycleStarted;
	}


	// DataUsageListener implementation

	/**
	 * Called when the end of the tracked period is reached.
	 */
	@Override
	public void onUsageUpdated(DataPlanSettings settings) {
		if(LogHelper.enabled) {
			LogHelper.logMessage("NETWORK_MONITOR", 1, "DPHelper:onDataPlanOver:planId: " + settings.planId + ", billCycleInfo: " + settings.billCycleInfo.toString());
		}

		// The finished listener is removed first so the handlers below can register fresh trackers
		// for the next period.
		try {
			NetworkMonitor.removeTrackerListener(settings);
		} catch (Exception e) {
			// ignored
		}

		// Id 103 is the one-day tracker from sendDailyUsageEvent, so its end means a new day.
		if(103 == settings.planId ) {
			
			// similar to on date change
			handleDateChange();
		} else {
			// Ids 101 and 102 come from the plan tracker and reach handleBillCycleChange
			// unchanged.
			handleBillCycleChange(settings.networkType, settings.planId);
		}
	}


	/**
	 * Called when the alert value of the tracked period is reached.
	 */
	@Override
	public void onDataChanged(DataPlanSettings settings) {
		// don't show limit alert or data plan over alert if alerts are disabled. Its checked in inside function.
		if(103 == settings.planId) {
			// Daily alerts are suppressed once the whole plan is over, leaving only the plan-over
			// alert.
			if(!isDataPlanOver(settings.networkType)) {
				showDailyLimitAlert(settings.networkType);
			}
		} else {
			// Any id other than 103 is treated as the plan tracker's alert.
			showDataPlanOverAlert(settings.networkType);
		}
	}


	/**
	 * Shows the daily alert only when SettingsUtil.isEnabledFor(4) holds, the notify flag is set
	 * and the alert has not been shown yet; the alertNotified mark stops repeats until
	 * doResetOnDayChange clears it.
	 */
	private void showDailyLimitAlert(String networkType) {
		if(SettingsUtil.isEnabledFor(4)) {

			DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
			NotificationSettings notificationSettings = dataPlanSettingsManager.getDailyNotificationSettings(networkType);
			if((null != notificationSettings) && notificationSettings.getNotifyOnUsageOver() && !notificationSettings.getAlertNotified()) {
				NetworkMonitorHelper.showDailyLimitNotification(networkType);
				notificationSettings.setAlertNotified(true);
				dataPlanSettingsManager.setDailyNotificationSettings(networkType, notificationSettings);
			}
		}
	}


	/**
	 * Same once-until-reset rule as showDailyLimitAlert, applied to the plan notification
	 * settings.
	 */
	private void showDataPlanOverAlert(String networkType) {
		if(SettingsUtil.isEnabledFor(4)) {

			DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
			NotificationSettings notificationSettings = dataPlanSettingsManager.getPlanNotificationSettings(networkType);
			if((null != notificationSettings) && notificationSettings.getNotifyOnUsageOver() && !notificationSettings.getAlertNotified()) {
				NetworkMonitorHelper.showDataPlanOverNotification(networkType);
				notificationSettings.setAlertNotified(true);
				dataPlanSettingsManager.setPlanNotificationSettings(networkType, notificationSettings);
			}
		}
	}


	/**
	 * On Android 6.0 and later with the tracker enabled and a plan set: fills in a blank mobile
	 * subscriber id from getImsi, then, while monitoring runs, either flushes data and cancels
	 * notification 13 when the SIM matches and the network is connected, or calls
	 * cancelCustomPlanAlarm when the SIM does not match.
	 */
	public synchronized void refreshDataPlanState() {

		// 6.0 and onwards.
		if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && TrackerPreference.getInstance().isTrackerEnabled() && hasDataPlan()) {
			DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();

			// Fill in the subscriber id if it is missing.
			if(StringUtils.isBlank(dataPlanSettingsManager.findSubscriberId("NETWORK_MOBILE"))) {
				String subscriberId = NetworkMonitorHelper.getImsi();
				// A blank IMSI is not stored, so the id stays blank and the check runs again on
				// the next call.
				if(!StringUtils.isBlank(subscriberId)) {
					dataPlanSettingsManager.setSubscriberId("NETWORK_MOBILE", subscriberId);
				}
			}

			if(NetworkMonitor.isMonitoring()) {
				ApplicationManager applicationManager = ApplicationManager.getInstance();
				boolean isImsiReadable = NetworkMonitorHelper.isSimPresent(ApplicationManager.getAppContext(), DataPlanSettingsManager.getInstance().findSubscriberId("NETWORK_MOBILE"));

				if(isImsiReadable) {
					// Flush the data when the SIM is available and the network is connected.
					if(NetworkUtil.isConnected(applicationManager.getAppContext())) {
						try {
							NetworkMonitor.flushData();
						} catch (Exception e) {
							// ignored
						}
						
						// hide the data plan aborted notification.
						NotificationHelper.cancelNotification(applicationManager.getAppContext(), 13);
					}

					// Runs whenever the SIM matches, whether or not the network is connected.
					NetworkMonitorHelper.hideDataPlanSettings();
				} else {
					// SIM is not available, so stop monitoring the data plan.
					cancelCustomPlanAlarm();
				}
			}
		}
	}


	/**
	 * No alarm is cancelled here: the plan aborted card is shown when usage stats permission is
	 * granted, dashboard card 13 is removed, and the tracker is asked to refresh its data, with
	 * failures ignored.
	 */
	public void cancelCustomPlanAlarm() {

		if(NetworkMonitorHelper.hasUsageStatsPermission()) {
			NetworkMonitorHelper.showPlanAbortedCard();
		}

		// cancel the data plan aborted card.
		DashboardCardManager.getInstance().removeCard(13);

		try {
			NetworkMonitor.refreshData();
		} catch (Exception e) {
			// ignored
		}
	}
}
