/*
 * Reacts to Android battery-change broadcasts. onBatteryChanged splits each intent into a charging
 * path and a discharging path, and each path drives notifications, dashboard cards, device-setting
 * restores and charge or discharge statistics. Many steps are guarded by one-shot flags in
 * BatterySettingsController (standby, low alert, optimization, full charge alert, power saving
 * paused, boost), so an action fires once and stays quiet until a reset method clears its flag.
 * Plugging in runs resetAllState, which re-arms the discharge-side alerts, while
 * resetAutoSaveState and resetChargingFlags re-arm the charging-side ones. updateUI pushes
 * refreshed state to the sub-menu card, an app event and quick settings.
 */
package com.bratavio.platform.battery.settings;

import android.content.Intent;
import android.os.BatteryManager;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.BatteryCard;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.QuickSettingsNotifications;
import com.bratavio.platform.battery.BatteryPermissions;
import com.bratavio.platform.battery.BatteryResources;
import com.bratavio.platform.battery.ui.BatteryUIHelper;
import com.bratavio.platform.battery.ui.PowerSavingTask;
import com.bratavio.platform.dashboard.PrivacyTypes;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;

/**
 * Has no fields; all state it reads and changes lives in BatterySettingsController, BatteryMonitor
 * and the UI and notifier helpers.
 */
public class BatteryController {
	private static void resetChargingTimes(){
		BatteryMonitor.resetChargingTimes();
	}
	
	private static void resetDischargingTimes(){
		BatteryMonitor.resetDischargingTimes();
	}
	
	/**
	 * Despite the parameter names, callers pass the current time in milliseconds first and the
	 * battery percent second; a new charging-mode monitor is built on each call.
	 */
	private static void recordChargeStats(long batPer, long batLevel){
		BatteryMonitor chargingStatsMonitor = new BatteryMonitor(true);
		chargingStatsMonitor.monitorChargeStats(batPer, batLevel);
	}
	
	/**
	 * Same argument order as recordChargeStats, but on a discharging-mode monitor.
	 */
	private static void recordDischargeStats(long batPer, long batLevel){
		BatteryMonitor dischargingStatsMonitor = new BatteryMonitor(false);
		dischargingStatsMonitor.monitorDischargeStats(batPer, batLevel);
	}
	
	private static void showLowCards(){
		// Removing before adding means each call in the 30–60 and 60+ bands refreshes the status
		// card rather than only adding it.
		BatteryUIHelper.removeStatusCard();
		BatteryUIHelper.addStatusCard();
	}
	
	private static void executeCriticalAlgorithm(){
		// The standby flag limits this to one run per discharge, until resetAllState sets it back
		// to false.
		if(!BatterySettingsController.isStandbyAllowed()){
			if(LogHelper.enabled)
				LogHelper.logMessage("BATTERY", 1,"BatteryController: critical not shown & permission granted,execute critical algo");
				// Only the log call above depends on LogHelper.enabled; this and the following
				// lines run whenever the standby check passes, whatever their indentation
				// suggests.
				BatteryNotifier.cancelCriticalChargeNotification();
				BatteryNotifier.notifyBatteryLow();
				BatteryUIHelper.removeWallpaperCard();
				BatteryUIHelper.addWallpaperCard();
				BatterySettingsController.setStandbyAllowed(true);
				addLowCard();
		}
	}
	
	/**
	 * The low card is always removed, then re-added only while auto saving has not yet run and
	 * write-settings permission is granted, so after auto saving it stays gone.
	 */
	private static void addLowCard(){
		BatteryUIHelper.removeLowCard();
		if(!BatterySettingsController.isLowBatteryAlertEnabled()&& BatteryController.isAutoSaveEnabled())
			BatteryUIHelper.addLowCard();
		else
			if(LogHelper.enabled)
				LogHelper.logMessage("BATTERY", 3,"BatteryController: powerSavingDone in auto or permission not granted,hence not adding low card");
	}
	
	private static void executeFullChargeAlgorithm(){
		// The paused flag limits the full notification to one per charge; processBatteryPercent
		// clears it when a new charging percent of 99 is recorded, and resetChargingFlags clears
		// it too.
		if(BatterySettingsController.canAutoSave()&& !BatterySettingsController.isPowerSavingPaused()){
			if(LogHelper.enabled)
				LogHelper.logMessage("BATTERY", 1,"BatteryController:executeBatteryFullAlgorithm()(): play full charge,set full shown=true");
			BatteryNotifier.notifyBatteryFull();
			BatterySettingsController.setPowerSavingPaused(true);
		}
	}
	
	private static void showChargingTimeLeft(){
		int batLev = DeviceInfo.getBatteryLevel(ApplicationManager.getAppContext());
		// A negative level is treated as unknown and no toast is shown; a blank estimate, returned
		// when the stored average is not positive, is skipped as well.
		if(batLev >= 0){
			String timeToCharge = getTimeToFullString(batLev);
			if(!StringUtils.isBlank(timeToCharge))
				ToastUtils.showStatus(ResourceHelper.getFormattedString(BatteryResources.Strings.msg_charging_time_left, new Object[]{timeToCharge}), 1);
		}
	}
	
	private static void resetDeviceSettingsOnCharging(){
		try{
			// Each of brightness and timeout is restored only while its reset flag is still false.
			// Exceptions are logged and swallowed, so execChargingAlgo goes on with its later
			// steps.
			if(BatteryController.isAutoSaveEnabled()){
				if(LogHelper.enabled)
					LogHelper.logMessage("BATTERY", 1,"BatteryController:resetDeviceSettingsOnCharging(): isRestoreBrightness="+!BatteryUIHelper.brightnessReset+" isRestoreTimeout="+!BatteryUIHelper.timeoutReset);
				if(!BatteryUIHelper.brightnessReset)
					BatteryUIHelper.resetBrightness();
				if(!BatteryUIHelper.timeoutReset)
					BatteryUIHelper.resetTimeout();
			}
		}catch(Exception e){
			if(LogHelper.enabled)
				LogHelper.logMessage("BATTERY", 5,"BatteryController: resetDeviceSettingsOnCharging(): Exception: "+e);
		}
	}
	
	private static void showChargingOverlay(){
		// The charging screen is shown from a new thread whose exceptions are only logged, so this
		// returns at once and a failure never reaches the caller.
		Thread chargeOverlayThread = new Thread(new Runnable(){
			@Override
			public void run(){
				try{
					BatteryUIHelper.showChargingScreen();
				}
				catch (Exception e) {
					if(LogHelper.enabled)
						LogHelper.logMessage("BATTERY", 5,"BatteryController:showChargingOverlay(): Exception:"+e);
				}
			}
		});
		chargeOverlayThread.start();
	}
	
	
	private static void execChargingAlgo(){
		// The full charge alert flag makes this body run once per charging session, until
		// resetAutoSaveState clears it. Order: restore device settings, show overlay and time left
		// if auto save is allowed, then wipe discharge-side state.
		if(!BatterySettingsController.isFullChargeAlertEnabled()){
			if(LogHelper.enabled)
				LogHelper.logMessage("BATTERY", 1,"BatteryController: execChargingAlgo() reset values. remove cards");
			resetDeviceSettingsOnCharging();
			if(BatterySettingsController.canAutoSave()){
				showChargingOverlay();
				showChargingTimeLeft();
			}
			resetAllState();
			BatterySettingsController.setFullChargeAlertEnabled(true);
		}
	}
	
	/**
	 * Used on entering charging to clear the discharge-side cards, notifications and one-shot
	 * flags, re-arming critical, low, auto-saving and boost alerts for the next discharge. The low
	 * card is kept while the throttle flag is set.
	 */
	public static void resetAllState(){
		BatteryUIHelper.removeStatusCard();
		if(!BatterySettingsController.isThrottleEnabled())
			BatteryUIHelper.removeLowCard();
		BatteryUIHelper.removeWallpaperCard();
		BatteryNotifier.cancelCriticalChargeNotification();
		BatteryNotifier.cancelLowBatteryNotification();
		BatteryNotifier.cancelAutoSavingNotification();
		BatterySettingsController.setOptimizationActive(false);
		BatterySettingsController.setStandbyAllowed(false);
		BatterySettingsController.setLowBatteryAlertEnabled(false);
		BatterySettingsController.setBoostEnabled(false);
	}
	
	private static void executeAutoSavingAlgorithm(){
		// The low-alert flag set below stops this from running again until resetAllState or
		// resetInitialValues clears it.
		if(!BatterySettingsController.isLowBatteryAlertEnabled() && BatteryController.isAutoSaveEnabled()){
			ToastUtils.showStatus(ResourceHelper.getStringResource(BatteryResources.Strings.msg_battery_auto_save_activated), 1);
			if(LogHelper.enabled)
				LogHelper.logMessage("BATTERY", 1,"BatteryController: executeAutoSavingAlgorithm(): show toast, remove notifi,cards,reset values");
			BatteryNotifier.cancelCriticalChargeNotification();
			BatteryNotifier.cancelLowBatteryNotification();
			BatteryNotifier.notifyAutoSaving();
			BatteryUIHelper.removeStatusCard();
			BatteryUIHelper.removeLowCard();
			BatterySettingsController.setOptimizationActive(true);
			BatterySettingsController.setStandbyAllowed(false);
			BatterySettingsController.setLowBatteryAlertEnabled(true);
			// The task gets a single false argument, and power saving states are reset right after
			// execute returns; both happen only on the first run per discharge.
			PowerSavingTask powerSaving = new PowerSavingTask();
			powerSaving.execute(new Boolean [] {false});
			BatterySettingsController.resetPowerSavingStates();
			String analyticsAction =  ResourceHelper.getStringResource(BatteryResources.Strings.analytics_battery_auto_saving_activated);
			AnalyticsTracker.getInstance().sendEvent("Battery", "Functionality", analyticsAction, null);
		}
		else
		if(LogHelper.enabled)
			LogHelper.logMessage("BATTERY", 3,"BatteryController: executeAutoSavingAlgorithm(): already done/perm no granted so returning");
	}
	
	private static void processBatteryPercent(long batteryLevel){
		boolean isPowerProfileChanged=true;
		// The stored value is the last recorded percent, despite the getter's name. A repeated
		// percent is skipped only when the profile is already Charging, so the first charging
		// broadcast after discharging at the same percent is still recorded.
		long prevBatteryPercent = BatterySettingsController.getLastPowerSavedTime();
		if(batteryLevel==prevBatteryPercent && BatterySettingsController.getPowerProfileName().equalsIgnoreCase("Charging"))
			isPowerProfileChanged = false;
		if(isPowerProfileChanged){
			if(LogHelper.enabled)
				LogHelper.logMessage("BATTERY", 1,"BatteryController: new battery% ="+batteryLevel+" prev battery% ="+prevBatteryPercent);
			BatterySettingsController.setLastPowerSavedTime(batteryLevel);
			// batteryLevel is already whole, so rounding leaves it unchanged: e.g. dropping from
			// 100 back to 99 records 99, clears the paused flag and lets the full notification
			// fire on the next full event.
			int roundedNewLevel = Math.round(batteryLevel);
			if(roundedNewLevel==99)
				BatterySettingsController.setPowerSavingPaused(false);
			recordChargeStats(System.currentTimeMillis(), batteryLevel);
			BatterySettingsController.setPowerProfileName("Charging");
			updateUI();
		}
	}
	
	private static void processDischargePercent(long batteryLevel){
		boolean isPowerProfileChange=true;
		// Mirrors processBatteryPercent for the Discharging profile, without the 99 check.
		long prevBatteryPercent = BatterySettingsController.getLastPowerSavedTime();
		if(batteryLevel==prevBatteryPercent && BatterySettingsController.getPowerProfileName().equalsIgnoreCase("Discharging"))
			isPowerProfileChange= false;
		if(isPowerProfileChange){
			if(LogHelper.enabled)
				LogHelper.logMessage("BATTERY", 1,"BatteryController: new battery% ="+batteryLevel+" prev battery% ="+prevBatteryPercent);
			BatterySettingsController.setLastPowerSavedTime(batteryLevel);
			recordDischargeStats(System.currentTimeMillis(), batteryLevel);
			BatterySettingsController.setPowerProfileName("Discharging");
			updateUI();
		}
	}
	
	private static void checkAutoSaveAlert(int batteryLevel){
		// The stored count serves as a percent threshold. With 20: at 22% a one-time warning toast
		// shows, guarded by the boost flag, and at 20% or less auto saving runs, guarded by the
		// low alert flag.
		int triggers = BatterySettingsController.getNoOfTimesPowerSaved();
		if(batteryLevel<=triggers){
			executeAutoSavingAlgorithm();
		}
		int defaultInvalid = Math.round(batteryLevel);
		// Exact equality: a drop that skips triggers+2, e.g. from 23 to 21 with threshold 20,
		// shows no warning.
		if(defaultInvalid==triggers+2){
		if(!BatterySettingsController.isBoostEnabled()){
			ToastUtils.showStatus(ResourceHelper.getStringResource(BatteryResources.Strings.msg_battery_auto_save_alert), 1); 
			BatterySettingsController.setBoostEnabled(true);
			}
		}
	}
	
	/**
	 * Refreshes three places in turn: a freshly built card as event 39, event 28 with no payload,
	 * then the current description to quick settings.
	 */
	public static void updateUI(){
		if(LogHelper.enabled)
			LogHelper.logMessage("BATTERY", 3,"BatteryController: updateUI(): updating sub-menu,QS and cards");
		updateSubMenuCards();
		ApplicationManager.getInstance().postEvent(28, null, 99);
		String desc = BatteryCard.getBatteryDescription();
		QuickSettingsNotifications.notifyStringChange(desc);
	}
	
	public static void updateAutoSaveCounter(){
		// Runs only while auto saving is supported and auto power saving is off. The stored value
		// is getAutoSavingPerc plus one, wrapping past 5 to 0: 2 gives 3, 5 gives 0. The card
		// check re-reads getAutoSavingPerc after the store.
		if(BatterySettingsController.isAutoSavingSupported()&& !BatterySettingsController.isAutoPowerSavingEnabled()){
			int numberTimesPowerSaved = BatterySettingsController.getAutoSavingPerc() + 1;
			if(numberTimesPowerSaved>5)
				numberTimesPowerSaved = 0;
			BatterySettingsController.setNoOfTimesPowerSaved(numberTimesPowerSaved);
			int percentage = BatterySettingsController.getAutoSavingPerc();
			if(percentage>=5)
				BatteryUIHelper.addAutoCard();
		}
	}
	
	public static String getTimeToFullString(int bat){
		// Returns an empty string when the stored average is zero or negative, so callers test
		// with isBlank, as showChargingTimeLeft does.
		String timetoFullString = "";
		long timeToFull = BatteryMonitor.computeStoredAvgChargeTime(bat);
		if(timeToFull>0)
			timetoFullString = formatDuration(timeToFull);
		return timetoFullString;
	}
	
	public static String getTimeToEmptyString(int bat){
		String timetoEmptyString = "";
		long timeToEmpty = BatteryMonitor.computeStoredAvgDischargeTime(bat);
		if(timeToEmpty>0)
			timetoEmptyString = formatDuration(timeToEmpty);
		return timetoEmptyString;
	}
	
	private static String formatDuration(long duration){
		String timeString = "";
		// duration is in milliseconds; seconds are dropped and each unit appears only when
		// non-zero, so anything under a minute yields an empty string. Example: 93,780,000 ms is 1
		// day, 2 h and 3 min.
		long minutes = (duration/(1000 * 60)%60);
		long hours = (duration/(1000 * 60 * 60)%24);
		long days = (duration/(1000 * 60 * 60 * 24));
		if(days>0)
			timeString = days+ResourceHelper.getStringResource(BatteryResources.Strings.lbl_battery_days);
		if(hours>0){
			if(!StringUtils.isBlank(timeString))
				timeString	= timeString + " ";
			timeString = timeString+hours+ResourceHelper.getStringResource(BatteryResources.Strings.lbl_battery_hrs);
		}
		if(minutes>0){
			if(!StringUtils.isBlank(timeString))
				timeString	= timeString + " ";
			timeString = timeString+minutes+ResourceHelper.getStringResource(BatteryResources.Strings.lbl_battery_mins);
			}
		try{
		// Keep at most the two largest units
		String[] timeParts = timeString.split(" ");
		// For the example, with labels holding no spaces, three parts exist and the text after the
		// last space is cut, leaving days and hours; 1 day 0 h 5 min gives two parts, which are
		// kept.
		if(timeParts.length>2){
			int lastIndex = timeString.lastIndexOf(" ");
			String tmpStr = timeString.substring(0, lastIndex);
			if(!StringUtils.isBlank(tmpStr))
				timeString = tmpStr;
		}
		}catch (Exception e) {
			if(LogHelper.enabled)
				LogHelper.logMessage("BATTERY", 1, "BatteryController: convertTimeToString Exception:"+e);
		}
		return timeString;
	}
	private static void updateSubMenuCards() {
		// The card is built anew on each call and cast to PrivacyTypes before being posted.
		PrivacyTypes batteryCard = (PrivacyTypes) BatteryCard.createCard(); 
		ApplicationManager.getInstance().postEvent(39, batteryCard, 98);
	}
	
	static void resetUi(){
		BatteryUIHelper.removeAutoCard();
	}
	
	/**
	 * True only when the check returns exactly one result and it is granted; a null or differently
	 * sized result counts as not granted.
	 */
	static boolean isChargingCardEnabled(){
		boolean isSystemAlertPermissionGranted = false;
		boolean[] permissionStatus = PermissionUtil.checkPermissions(ApplicationManager.getAppContext(), BatteryPermissions.systemAlertWindowPermissions);
		if(permissionStatus != null && permissionStatus.length == 1 && permissionStatus[0])
			isSystemAlertPermissionGranted = true;
		return isSystemAlertPermissionGranted;
	}
	
	/**
	 * Same single-result rule for write-settings permission, which gates the low card, brightness
	 * and timeout restores and auto saving.
	 */
	public static boolean isAutoSaveEnabled(){
		boolean isWriteSettingsGranted = false;
		boolean[] writeSettingsStatus = PermissionUtil.checkPermissions(ApplicationManager.getAppContext(), BatteryPermissions.writeSettingsPermissions);
		if(writeSettingsStatus != null && writeSettingsStatus.length == 1 && writeSettingsStatus[0])
			isWriteSettingsGranted = true;
		return isWriteSettingsGranted;
	}
	
	/**
	 * Clearing these lets showLowCards run again in the 30–60 and 60+ bands and lets resetAllState
	 * remove the low card.
	 */
	public static void resetFlags(){
		BatterySettingsController.setAdaptiveModeEnabled(false);
		BatterySettingsController.setScreenDimmingEnabled(false);
		BatterySettingsController.setThrottleEnabled(false);
	}
	
	public static void resetChargingFlags(){
		// Re-arms the full charge notification in executeFullChargeAlgorithm.
		BatterySettingsController.setPowerSavingPaused(false);
		updateUI();
	}
	
	public static void resetAutoSaveState(){
		// Clearing the full charge alert flag lets execChargingAlgo run its one-time body again on
		// the next charging broadcast.
		BatteryNotifier.cancelBatteryFullNotification();
		BatterySettingsController.setFullChargeAlertEnabled(false);
		updateUI();
	}
	
	public static void onBatteryChanged(Intent intent){
		// Missing extras default to -1. Percent is level over scale times 100, e.g. level 45 and
		// scale 50 give 90.0. Status FULL counts as charging.
		int batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		float batteryLevel = level/(float)scale;
		float batteryPercent = batteryLevel * 100 ;
		boolean isCharging = batteryStatus==BatteryManager.BATTERY_STATUS_CHARGING || batteryStatus==BatteryManager.BATTERY_STATUS_FULL;
		if(isCharging){
			boolean isBatteryFull = (batteryStatus==BatteryManager.BATTERY_STATUS_FULL);
			int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			// AC and wireless map to throttle level 1, USB to 2, discharging to 3; any other plug
			// value ends processing here, with no stats or UI update for that broadcast.
			if (plugType== BatteryManager.BATTERY_PLUGGED_AC ||plugType==BatteryManager.BATTERY_PLUGGED_WIRELESS)
				BatterySettingsController.setThrottleLevel(1);
			else if(plugType==BatteryManager.BATTERY_PLUGGED_USB)
				BatterySettingsController.setThrottleLevel(2);
			else{
				if(LogHelper.enabled)
					LogHelper.logMessage("BATTERY", 5,"BatteryController: processBatteryChangeEvent(): not valid plug type..returning "+plugType);
				return;
			}
			// Full status or a percent above 99 triggers the full alert; charging steps and stats
			// still run afterwards.
			if(isBatteryFull || batteryPercent>99)
				executeFullChargeAlgorithm();
			execChargingAlgo();
			// The cast truncates, so 99.6 is recorded as 99.
			processBatteryPercent((long)batteryPercent);
		}else{
			BatterySettingsController.setThrottleLevel(3);
			if(BatterySettingsController.isAutoSavingSupported()){
				// The auto save check runs before the bands and independently of them.
				if(BatterySettingsController.isAutoPowerSavingEnabled())
					checkAutoSaveAlert((int)batteryPercent);
				// Bands are tested in order, so each percent hits one: 10 or less critical, up to
				// 30 low card, under 60 status card unless screen dimming is set, 60 and above
				// status card unless adaptive mode is set.
				if(batteryPercent<=10)
					executeCriticalAlgorithm();
				else if(batteryPercent<=30){
					// The optimization flag makes the low card show only once per discharge, until
					// resetAllState or resetInitialValues clears it.
					if(!BatterySettingsController.isOptimizationActive()){
						addLowCard();
						BatterySettingsController.setOptimizationActive(true);
					}
					}
				else if(batteryPercent<60){
					if(!BatterySettingsController.isScreenDimmingEnabled())
						showLowCards();
					}
				else if(batteryPercent>=60){
					if(!BatterySettingsController.isAdaptiveModeEnabled())
						showLowCards();
				}
			}
			// Discharge stats are recorded even when auto saving is unsupported.
			processDischargePercent((long)batteryPercent);
		}
	}
	
	/**
	 * Clears stored charge and discharge times, charge stats and the low alert and optimization
	 * flags; standby, boost and the charging-side flags stay as they are.
	 */
	public static void resetInitialValues(){
		resetChargingTimes();
		resetDischargingTimes();
		BatterySettingsController.setLowBatteryAlertEnabled(false);
		BatterySettingsController.setOptimizationActive(false);
		BatteryMonitor.clearChargeStats();
		if(LogHelper.enabled)
			LogHelper.logMessage("BATTERY", 3,"BatteryController: resetInitialValues(): resetting values: chargingTimes,dischargingTimes,low,auto,initial triggers");
	}
	
}
