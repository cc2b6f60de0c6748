/*
 * Ties battery monitoring to the app lifecycle callbacks. onResume and onPause prepare the battery
 * database. onExit registers a broadcast receiver for battery and power intents, two event
 * listeners and a deep link listener, and onEnter undoes those registrations. onEvent resets
 * controller flags once per calendar day and applies a pending app invite for the battery card.
 * The static lastDay is the state shared by the constructor, onEvent and onEnter, while onDestroy
 * wipes the module's preferences and database and onSize rebuilds the tips table.
 */
package com.bratavio.platform.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.SizeListener;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.Section;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.BatteryCard;
import com.bratavio.platform.battery.receivers.BatteryStatusReceiver;
import com.bratavio.platform.battery.settings.database.BatteryDbHelper;
import com.bratavio.platform.battery.settings.database.BatteryTipsDbController;
import com.bratavio.platform.battery.settings.BatteryController;
import com.bratavio.platform.battery.settings.BatteryNotifier;
import com.bratavio.platform.battery.settings.BatterySettingsController;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.appinvite.AppInvite;
import com.bratavio.sdk.appinvite.AppInviteManager;
import com.bratavio.sdk.appinvite.DeepLinkListener;

import java.util.Calendar;
import java.util.Date;

public class BatteryService implements AppStateListener,
		Section,
		EventListener,
		SizeListener,
		DeepLinkListener {

	/* to listen for battery changes */
	private BroadcastReceiver batteryReceiver;
	/* to know if it's a new day */
	private static Date lastDay;
	
	/**
	 * Each construction overwrites the static lastDay with today's truncated date, so all
	 * instances share one day marker.
	 */
	public BatteryService() {
		lastDay = currentDate();
	}

	@Override
	public void onResume() {
		if (LogHelper.enabled) LogHelper.logMessage("BATTERY", Log.DEBUG, "BatteryService: onInitialize()");
		// The database helper is initialized first, then the controller's initial values are
		// reset, in that order.
		BatteryDbHelper.initialize(ApplicationManager.getAppContext());
		BatteryController.resetInitialValues();
	}


	@Override
	public void onPause() {
		if (LogHelper.enabled) LogHelper.logMessage("BATTERY", Log.DEBUG, "BatteryService: onFirstRun()");
		BatteryDbHelper.initialize(ApplicationManager.getAppContext());
		BatteryTipsDbController.initializeDatabase();
		// This event 6 registration stays until onEvent handles code 93, which removes it again.
		ApplicationManager.getInstance().addListener(6, this, 0);
	}


	@Override
	public void onDestroy() {
		if (LogHelper.enabled) LogHelper.logMessage("BATTERY", Log.DEBUG, "BatteryService: onDeinitialize()");
		Context context = ApplicationManager.getAppContext();
		
		/** PREFERENCES **/
		// Clear the shared preferences of the module
		EncryptedPrefs.clear(context, "PREF_BATTERY_SETTINGS");
		EncryptedPrefs.clear(context, "PREF_BATTERY_TIME");
		
		// Delete database
		BatteryDbHelper.deleteDatabase(context);
	}

	@Override
	public void onSize(int oldVersion, int newVersion) {
		if (LogHelper.enabled) LogHelper.logMessage("BATTERY", Log.DEBUG, "BatteryService: onUpgrade(old,new)");
		
		// Recreate database
		BatteryTipsDbController.dropTable();
		// The tips table is dropped before the helper is initialized and the tips database
		// rebuilt; oldVersion and newVersion are never read, so every call rebuilds.
		BatteryDbHelper.initialize(ApplicationManager.getAppContext());
		BatteryTipsDbController.initializeDatabase();
	}

	@Override
	public void onExit() {
		if (LogHelper.enabled) LogHelper.logMessage("BATTERY", Log.DEBUG, "BatteryService: start()");
		try {
			// The receiver is created only once and kept in the field, so a repeated onExit reuses
			// it and onEnter can unregister that same instance.
			if(null == batteryReceiver)
				batteryReceiver = new BatteryStatusReceiver();
			
			IntentFilter batteryFilter = new IntentFilter();
			batteryFilter.addAction("android.intent.action.BATTERY_CHANGED");
			batteryFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
			batteryFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
			ApplicationManager.getAppContext().registerReceiver(batteryReceiver, batteryFilter);
			
			// The value 925 must match the one passed to removeListener in onEnter; event 28
			// drives the day check in onEvent, while 65 has no case there and falls to default.
			ApplicationManager.getInstance().addListener(28, this, 925);
			
			ApplicationManager.getInstance().addListener(65, this, 0);
			
			/** Registering to Deep Linking Events **/
			AppInviteManager.registerDeepLinkListener("BATTERY", this);
		} catch (Exception e) {
			// A failure in any step above is only logged, so the steps after the failing one are
			// skipped without the caller being told.
			if (LogHelper.enabled) LogHelper.logWithThrowable("BATTERY", Log.WARN, "BatteryService: start() Exception ", e);
		}
	}

	@Override
	public void onEnter() {
		try {
			if (LogHelper.enabled) LogHelper.logMessage("BATTERY", Log.DEBUG, "BatteryService: stop()()");
			
			// Hide the battery notifications
			BatteryNotifier.cancelBatteryNotifications();
			
			/* unschedule the events registered in start() */
			ApplicationManager.getInstance().removeListener(28, this, 925);
			// Removal uses the same codes and values as the registration in onExit; the lastDay
			// reset below makes the next event 28 reset flags whatever the date.
			ApplicationManager.getInstance().removeListener(65, this, 0);
			
			// Unregister battery receiver
			if(null != batteryReceiver)
				ApplicationManager.getAppContext().unregisterReceiver(batteryReceiver);
			
			/* reset the lastDay on stop */
			lastDay = null;
		} catch (Exception e) {
			if (LogHelper.enabled) LogHelper.logWithThrowable("BATTERY", Log.WARN, "BatteryService: stop() Exception ", e);
		}
	}

	@Override
	public int onEvent(int event, Object data) {
		switch (event) {
		case 28:
			if (LogHelper.enabled) LogHelper.logMessage("BATTERY", Log.DEBUG, "BatteryService: day changed event received");
			Date today = currentDate();
			// Both dates are truncated to midnight, so after() is true only once the calendar day
			// has advanced: lastDay day N and today day N leave the flags alone, today day N+1
			// resets them once and moves lastDay to N+1, and a null lastDay from onEnter always
			// resets.
			if(lastDay == null || today.after(lastDay)) {
				/* day changed, event received */
				BatteryController.resetFlags();
				lastDay = today;
			}
			break;
			
		case 93:
			if (LogHelper.enabled) LogHelper.logMessage("BATTERY", 1, "BatteryService: license one time event received");
			Context context = ApplicationManager.getAppContext();
			try {
				/* process this only if the app invite deep link is for the battery card */
				AppInvite invite = AppInviteManager.getPendingInvite(context);
				// Only an invite whose deep link equals the battery card link is consumed; any
				// other invite stays pending, and a matching one stores its own profile name.
				if ((invite != null) && invite.getDeepLink().equals(BatteryCard.getBatteryDeepLink())) {
					BatterySettingsController.setThrottleEnabled(true);
					BatterySettingsController.setThrottleProfileName(invite.getProfileName());
					
					/* clear invite */
					AppInviteManager.clearPendingInvite(context);
					BatteryCard.refreshBatteryCard();
				}
			} catch (Exception e) {
				// Only the message is logged here, not the exception itself.
				if (LogHelper.enabled) LogHelper.logMessage("BATTERY", Log.WARN, "BatteryService: Exception while processing app invite");
			}
			// The event 6 listener from onPause is removed whether or not an invite matched or an
			// exception occurred, so this case is processed once per registration.
			ApplicationManager.getInstance().removeListener(6, this, 0);
			break;

		default:
			break;
		}
		// Every event, handled or not, returns 2.
		return 2;
	}

	/**
	 * Function to get the current date
	 * */
	private Date currentDate() {
		// Truncating to the start of the day lets onEvent compare values by calendar day only.
		return DateUtils.truncateToDay(Calendar.getInstance()).getTime();
	}

	// Handles the deep link events
	@Override
	public void onDeepLinkEvent(String deepLinkUrl) {
		if (LogHelper.enabled) LogHelper.logMessage("BATTERY", Log.DEBUG, "BatteryService: onDeepLinkEvent()" + deepLinkUrl);
		Context context = ApplicationManager.getAppContext();
		// Unlike the invite path in onEvent, a direct battery deep link sets the profile name to
		// an empty string and then brings the app forward with the launch intent; a null URL
		// throws inside the try and is only logged.
		try {
			/* only process the battery card refresh if the deep link is for the battery card */
			if (deepLinkUrl.equals(BatteryCard.getBatteryDeepLink())) {
				BatterySettingsController.setThrottleEnabled(true);
				BatterySettingsController.setThrottleProfileName("");
				BatteryCard.refreshBatteryCard();
				/** bring to foreground the application **/
				context.startActivity(ToastUtils.getLaunchIntent(context));
			}
		} catch (Exception e) {
			if (LogHelper.enabled) LogHelper.logMessage("BATTERY", Log.WARN, "BatteryService: Exception while processing app invite");
		}
	}
}
