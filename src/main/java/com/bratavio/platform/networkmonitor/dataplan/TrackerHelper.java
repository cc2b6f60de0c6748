package com.bratavio.platform.networkmonitor.dataplan;

import android.os.Build;
import android.util.Log;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.format.size.NumberRounder;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.networkmonitor.NetworkMonitorConstants;
import com.bratavio.platform.networkmonitor.handler.NetworkMonitorHelper;
import com.bratavio.platform.networkmonitor.dataplan.model.TrackerPreference;
import com.bratavio.sdk.networkmonitor.DataUsage;
import com.bratavio.sdk.networkmonitor.NetworkMonitor;
import com.bratavio.sdk.networkmonitor.UsageConfig;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class TrackerHelper {

	private static final String LOG_TAG = "NETWORK_MONITOR";

	private static TrackerHelper instance;
	
	private TrackerHelper(){
	}
	
	public static TrackerHelper getInstance(){

		if(instance == null){
			instance = new TrackerHelper();		
		}
		return instance;
	}
	
	/**
	 * Dropping the instance makes the next getInstance call create a new one.
	 */
	public static void clearInstance(){
		
		instance = null;
	}
	/**
	 * Method to enable tracker from the user.
	 */
	public void enableTracker(){
		
		if(LogHelper.enabled){
			LogHelper.logMessage(LOG_TAG, Log.DEBUG, "TrackerHelper::enableTracker.");
		}
		
		//Set the preferences.
		TrackerPreference.getInstance().setTrackerEnabled(true);
		
		ApplicationManager.getInstance().setVolume(13);
	}
	
	
	/**
	 * Method to disable tracker from the user.
	 */
	public void disableTracker(){
		
		if(LogHelper.enabled){
			LogHelper.logMessage(LOG_TAG, Log.DEBUG, "TrackerHelper::disableTracker.");
		}
		
		//Set the preferences.
		TrackerPreference.getInstance().setTrackerEnabled(false);
		
		ApplicationManager.getInstance().setLevel(13);
	}
	
	/**
	 * Event handling when tracker is enabled
	 */
	public void onTrackerEnable(){
		
		if(LogHelper.enabled){
			LogHelper.logMessage(LOG_TAG, Log.DEBUG, "TrackerHelper::onTrackerEnable.");
		}
		
		//Set the preferences.
		TrackerPreference.getInstance().setTrackerEnabled(true);
	}
	
	/**
	 * Event handling when tracker is disabled
	 */
	public void onTrackerDisable(){
		
		if(LogHelper.enabled){
			LogHelper.logMessage(LOG_TAG, Log.DEBUG, "TrackerHelper::onTrackerDisable.");
		}
		
		//hide the card.
		NetworkMonitorHelper.hideDataPlanSettings();
				
		NetworkMonitorHelper.scheduleDailyUsageReset();
				
		//Reset the data usage.
		DataPlanHelper.getInstance().doResetOnDayChange("NETWORK_MOBILE");
				
		//Stop the monitoring
		try {
			// Any failure while stopping is ignored, so the preference and stored plan values
			// below are still cleared.
			NetworkMonitor.stopMonitoring();
		} catch (Exception e) {
			// should not be here
		}
				
		NetworkMonitorHelper.scheduleDailyUsageReceiver();
				
		//Set the preferences.
		TrackerPreference.getInstance().setTrackerEnabled(false);
				
		//clear the stored values for data plan
		DataPlanHelper.getInstance().clearStore();
	}
		
	/**
	 * Gets the total data usage for the specified network type
	 * @param networkType
	 */
	public long getTotalDataUsage(String networkType){
		
		DataUsage dataUsage;
		long dataUsed = 0;

		// Set up a new configuration for retrieving usage between start date and end Date.
		UsageConfig config = new UsageConfig();
		config.networkType = networkType;
		
		config.includeRx = true;
		config.includeTx = true;
		
		config.toDate = Calendar.getInstance();
		// The end date is a UTC calendar built from the local year, month and day, so the range
		// ends on the local calendar date.
		config.toDate = NetworkMonitor.createUtcCalendar(config.toDate.get(Calendar.YEAR), config.toDate.get(Calendar.MONTH), config.toDate.get(Calendar.DAY_OF_MONTH));

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

			// set the fromDate to null to get usage from the start of installation
			config.fromDate = null;

			try {
				dataUsage = NetworkMonitor.getSession(config);
			} catch (Exception exp) {
				dataUsage = new DataUsage();
			}

			dataUsed = dataUsage.getTotalBytes();
			
			if (LogHelper.enabled) {
				LogHelper.logMessage(LOG_TAG, 1, "getTotalDataUsageTillDate::dataUsed: " + dataUsed);
			}
			
		} else {

			config.fromDate = Calendar.getInstance();
			// Going back 29 days and counting today gives a 30-day window. For example, the 30th
			// of a month starts on the 1st.
			config.fromDate.add(Calendar.DATE, -29); // 30 days data to be shown
			config.fromDate = DateUtils.truncateToDay(config.fromDate);
			final List<String> supportedImsis = NetworkMonitorHelper.getSupportedImsiList(ApplicationManager.getAppContext());
			
			// Usage is summed per supported SIM. An empty list returns 0, and a failed SIM falls
			// back to a fresh DataUsage instead of aborting the sum.
			for (String imsi : supportedImsis) {
				config.subscriberId = imsi;

				try {
					dataUsage = NetworkMonitor.getSession(config);
				} catch (Exception exp) {
					dataUsage = new DataUsage();
				}

				dataUsed += dataUsage.getTotalBytes();
			}
		}
		
		return dataUsed;
	}	
	
	
	/**
	 * Registers the promotional card receiver again while the data plan card count is valid and below the limit
	 */
	public void retryIfNeeded() {
		int displayCount = NetworkMonitorHelper.getSetDataPlanCardCount();
		// A count of -1 never re-registers. Only counts 0 to 2 register the receiver again.
		if(-1 != displayCount && displayCount < 3){

			NetworkMonitorHelper.registerPromotionalCardReceiver();
		}
	}

	/**
	 * Function to record the number of times the data plan notification is displayed
	 */
	public void recordLaunch() {
        NetworkMonitorHelper.showNetworkMonitorCard();
        // The count is raised before retryIfNeeded runs, so the check sees the new value. For
        // example, a count of 2 becomes 3 and the receiver is not registered again.
        NetworkMonitorHelper.setSetDataPlanCardCount((NetworkMonitorHelper.getSetDataPlanCardCount() + 1));
        //reset the stored usage level
        EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "F1PrefNetworkMonitor",
                NetworkMonitorConstants.usageLevel40, 0L);
        retryIfNeeded();
	}
	
	/**
	 * Gets the daily average data usage for the specified network type
	 * 
	 * @param networkType The type of network to get the daily average
	 */
	public double getDailyAverageUsage(String networkType){
		
		double average;
		// The long byte total is widened to double for the division below.
		double dataUsedTill = getTotalDataUsage(networkType);
		long diffDays;

		if (LogHelper.enabled) {
			LogHelper.logMessage(LOG_TAG, 1, ("TrackerHelper::getDailyAverageUsage:dataUsedTill " + dataUsedTill));
		}
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

			Calendar trackerActivationDate = null;
			
			try {
				trackerActivationDate = NetworkMonitor.parseDate(networkType);
			} catch (Exception exp) {
				// leave as null if exception on reading value
			}

			// If we do not have the activation time, then use a fallback value
			if (trackerActivationDate == null) {

				trackerActivationDate = Calendar.getInstance();

				try {
					long activationTime = NetworkMonitor.getCurrentTimeMillis();
					trackerActivationDate.setTimeInMillis(activationTime);
				} catch (Exception exp) {

					// Leave the date as today according to the timezone
				}
			}

			diffDays = DateUtils.daysBetween(trackerActivationDate, Calendar.getInstance(), true, true);

		} else {

			UsageConfig config = new UsageConfig();
			config.toDate = Calendar.getInstance();
			config.toDate = NetworkMonitor.createUtcCalendar(config.toDate.get(Calendar.YEAR), config.toDate.get(Calendar.MONTH), config.toDate.get(Calendar.DAY_OF_MONTH));
									
			Calendar tempCal = Calendar.getInstance();
			// Setting DATE below 1 relies on the lenient Calendar rolling back into the previous
			// month. For example, the 5th minus 29 lands on a day in the previous month.
			tempCal.set(Calendar.DATE, (tempCal.get(Calendar.DATE) - 29));
			config.fromDate = DateUtils.truncateToDay(tempCal);
			
			config.networkType = networkType;
			config.includeRx = true;
			config.includeTx = true;
			config.subscriberId = NetworkMonitorHelper.getSimIdentifier();
			config.usageType = 2;
			
			// get the timeline map
			TreeMap<Long, DataUsage> timelineUsage;
			
			try {
				timelineUsage = NetworkMonitor.getTimeline(config);
			} catch (Exception exp) {
				timelineUsage = new TreeMap<>();
			}
					
			// The TreeMap iterates keys in ascending order, so the first entry with positive bytes
			// is the earliest day with usage. If every entry is zero, tempCal keeps the start of
			// the 30-day window.
			if (!timelineUsage.isEmpty()) {
				// start from the first day with usage, else keep the start of the 30 day window
				for (Long timeStampMillis : timelineUsage.keySet()) {
					
					DataUsage dataUsage = timelineUsage.get(timeStampMillis);
					
					if(dataUsage.getTotalBytes() <= 0) {
						continue;
					}
					
					tempCal = Calendar.getInstance();
					tempCal.setTimeInMillis(timeStampMillis);
					break;
				}
			// no timeline data, start one week before
			} else {
				tempCal = Calendar.getInstance();
				tempCal.add(Calendar.DATE, -7);
			}
			diffDays = DateUtils.daysBetween(tempCal, Calendar.getInstance(), true, true);
		}

		if (LogHelper.enabled) {
			LogHelper.logMessage(LOG_TAG, 1, ("TrackerHelper::getDailyAverageUsage:numberOfDays " + diffDays));
		}
		
		// A zero or negative day span yields an average of 0 instead of dividing by it.
		if(diffDays <= 0){
			average = 0;
		} else {
			average = NumberRounder.safeDivide(dataUsedTill, diffDays);

			if (LogHelper.enabled) {
				LogHelper.logMessage(LOG_TAG, 1, ("TrackerHelper::getDailyAverageUsage:average " + average));
			}
		}

		return average;
	}
	
	/**
	 * Method which returns the usage percentage for both mobile and wifi networks
	 * 
	 * @return Usage percentage for mobile and wifi networks
	 */
	public HashMap<String, String> getUsagePercentages(){

		DataUsage mobileDataUsage;
		DataUsage wiFiDataUsage;
		
		// If the activation time cannot be read, the range starts today.
		Calendar trackerActivationDate = Calendar.getInstance();
		
		try {
			long activationTime = NetworkMonitor.getCurrentTimeMillis();
			trackerActivationDate.setTimeInMillis(activationTime);
		} catch (Exception exp) {
			// Leave the date as today according to the timezone
		}

		// Set up a new configuration for retrieving usage
		UsageConfig usageConfig = new UsageConfig();
		usageConfig.networkType = "NETWORK_MOBILE";
		usageConfig.fromDate = DateUtils.truncateToDay(trackerActivationDate);
		Calendar cal = Calendar.getInstance();
		usageConfig.toDate = NetworkMonitor.createUtcCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		usageConfig.includeRx = true;
		usageConfig.includeTx = true;
		
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

				mobileDataUsage = NetworkMonitor.getSession(usageConfig);
			} else {

				// Only rx and tx bytes are accumulated across SIMs into this fresh object.
				mobileDataUsage = new DataUsage();
				final List<String> supportedImsis = NetworkMonitorHelper.getSupportedImsiList(ApplicationManager.getAppContext());
				
				for (String imsi : supportedImsis) {
					usageConfig.subscriberId = imsi;

					final DataUsage mobileDataUsageForSim = NetworkMonitor.getSession(usageConfig);
					mobileDataUsage.rxBytes += mobileDataUsageForSim.rxBytes;
					mobileDataUsage.txBytes += mobileDataUsageForSim.txBytes;
				}
			}
		} catch (Exception exp) {
			mobileDataUsage = new DataUsage();
		}
		
		// Set up a new configuration for retrieving usage
		usageConfig.networkType = "NETWORK_WIFI";
		// The subscriber ID from the last SIM in the mobile loop is cleared so the Wi-Fi query is
		// not filtered by a SIM.
		usageConfig.subscriberId = null;
		
		try {
			wiFiDataUsage = NetworkMonitor.getSession(usageConfig);
		} catch (Exception exp) {
			wiFiDataUsage = new DataUsage();
		}
		
		long dataUsed = mobileDataUsage.getTotalBytes();
		long wifiUsed = wiFiDataUsage.getTotalBytes();
		
		double mobilePercentage = 0.0d;
		double wifiPercentage = 0.0d;
		
		if ((dataUsed + wifiUsed) > 0){
			mobilePercentage = (dataUsed*100.0)/(dataUsed+wifiUsed);
			wifiPercentage = (wifiUsed*100.0)/(dataUsed+wifiUsed);
		} 
		
		// Flooring the mobile share and ceiling the Wi-Fi share keeps the two whole numbers
		// summing to 100 whenever there is usage. For example, 33.3 and 66.7 become 33 and 67.
		// With no usage on either network, both stay 0.
		mobilePercentage = Math.floor(mobilePercentage);
		wifiPercentage = Math.ceil(wifiPercentage);

		HashMap<String, String> usageHash = new HashMap<>();
		usageHash.put("NETWORK_MOBILE", String.valueOf((int)mobilePercentage));
		usageHash.put("NETWORK_WIFI", String.valueOf((int)wifiPercentage));
		
		return usageHash;
	}
	
	/**
	 * This method returns the total usage for the given network and number of days
	 * 
	 * @param networkType The type of network for which the usage is required
	 * @param numberOfDays The number of days for which the usage is needed
	 */
	public double getUsageForDays(String networkType, int numberOfDays, String subscriberId) {
		
		DataUsage dataUsage;

		UsageConfig config = new UsageConfig();
		config.networkType = networkType;
		Calendar today = Calendar.getInstance();
		config.toDate = NetworkMonitor.createUtcCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		// Going back numberOfDays - 1 keeps today inside the range. For example, 7 days ending on
		// the 10th start on the 4th, and 1 day covers only today.
		today.set(Calendar.DATE, (today.get(Calendar.DATE) - (numberOfDays - 1)));
		config.fromDate = DateUtils.truncateToDay(today);
		
		config.includeRx = true;
		config.includeTx = true;
		
		config.subscriberId = subscriberId;
		
		try {
			dataUsage = NetworkMonitor.getSession(config);
		} catch (Exception exp) {
			dataUsage = new DataUsage();
		}
		
		// The byte count is returned widened to double.
		return dataUsage.getTotalBytes();
	}

	/**
	 * This function will return true if the start offset for the plan is available for future reference
	 * @param planStartDate PlanStartDate
	 * @param subscriberId SIM Id
	 */
	public boolean isStartOffsetAvailable(Calendar planStartDate, String subscriberId) {
		boolean isStartOffsetAvailable = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			long startOffset = getStartOffset("NETWORK_MOBILE", planStartDate, Calendar.getInstance(), subscriberId);
			// From Marshmallow on, the offset counts as available only when there is positive
			// usage between the plan start and now.
			isStartOffsetAvailable = (startOffset > 0);

		} else {

			// get the currentTimeMillis
			long trackerActivationTime;

			try {
				trackerActivationTime = NetworkMonitor.getCurrentTimeMillis();
			} catch (Exception exp) {
				// If the activation time cannot be read, the method reports the offset as
				// unavailable.
				return isStartOffsetAvailable;
			}

			Calendar trackerActivationDate = Calendar.getInstance();
			trackerActivationDate.setTimeInMillis(trackerActivationTime);
			// Before Marshmallow, the offset counts as available only when the plan starts at or
			// after the tracker activation time.
			isStartOffsetAvailable = (planStartDate.compareTo(trackerActivationDate) >= 0);

			if (LogHelper.enabled) {
				LogHelper.logMessage(LOG_TAG, 1, ("isStartOffsetAvailable: " + isStartOffsetAvailable + ", trackerActivationDate: " 
														+ trackerActivationDate.toString() + ", planStartDate: " + planStartDate.toString()));
			}
		}

		return isStartOffsetAvailable;
	}

	
	/**
	 * Gets the start offset for the specified network type
	 * 
	 * @param networkType The type of network to get the start offset 
	 */
	public long getStartOffset(String networkType, Calendar planStartDate, Calendar planEndDate, String subscriberId) {
		long offset = 0;
		
		// A start date after the end date is an empty range, so the offset stays 0 without
		// querying.
		if (planStartDate.compareTo(planEndDate) <= 0) {

			UsageConfig config = new UsageConfig();
			config.networkType = networkType;
			config.fromDate = DateUtils.truncateToDay(planStartDate);
			config.toDate = NetworkMonitor.createUtcCalendar(planEndDate.get(Calendar.YEAR), planEndDate.get(Calendar.MONTH), planEndDate.get(Calendar.DAY_OF_MONTH));
			config.includeRx = true;
			config.includeTx = true;
			config.subscriberId = subscriberId;

			DataUsage dataUsage;
			
			try {
				dataUsage = NetworkMonitor.getSession(config);
			} catch (Exception exp) {
				dataUsage = new DataUsage();
			}

			offset = dataUsage.getTotalBytes();

			// Negative totals are clamped so the offset is never below 0.
			if(offset < 0) {
				offset = 0;
			}
		}

		if (LogHelper.enabled) {
			LogHelper.logMessage(LOG_TAG, 1, ("startOffset: " + offset));
		}
		
		return offset;
	}
	

	public void handleLicenseOneTimeEvent() {
		if (LogHelper.enabled) {
			LogHelper.logMessage(LOG_TAG, Log.DEBUG, "In handleLicenseOneTimeEvent.");
		}

		NetworkMonitorHelper.registerPromotionalCardReceiver();
	}
	
	public void onProductDeactivation(){

		if(LogHelper.enabled){
			
			LogHelper.logMessage(LOG_TAG, Log.DEBUG, "TrackerHelper::onProductDeactivation.");
		}
		
		NetworkMonitorHelper.scheduleDailyUsageReceiver();
		
		// The whole network monitor preference file is cleared before the data plan store.
		EncryptedPrefs.clear(ApplicationManager.getAppContext(), "F1PrefNetworkMonitor");
		
		//clear the stored values for data plan
		DataPlanHelper.getInstance().clearStore();
	}
}
