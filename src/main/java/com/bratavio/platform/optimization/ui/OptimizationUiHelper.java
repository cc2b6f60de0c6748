/*
 * Drives the optimization module's dashboard cards, their notifications, the settings and
 * dashboard screens, and a rotating list of tips. Four cards, with ids 33, 34, 36 and 69, are
 * mutually exclusive: each add method removes the other three through DashboardCardManager before
 * adding its own. The uninstall apps (35) and respawning apps (73) cards are added and removed
 * independently. Every add sends an analytics event. Only the device awesome card posts a
 * notification here; the other cancel methods just clear notifications 15001, 15002, 15003 and
 * 15005 by id.
 */
package com.bratavio.platform.optimization.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.notification.NotificationData;
import com.bratavio.platform.optimization.R;
import com.bratavio.platform.optimization.settings.OptimizationSettings;
import com.bratavio.platform.optimization.ui.activities.ScrOptSettings;
import com.bratavio.platform.optimization.ui.optimizenow.AutoOptimizeCard;
import com.bratavio.platform.optimization.ui.optimizenow.DeviceAwesomeCard;
import com.bratavio.platform.optimization.ui.optimizenow.OptimizeNowCard;
import com.bratavio.platform.optimization.ui.optimizenow.RespawningAppsCard;
import com.bratavio.platform.optimization.ui.optimizenow.StatusCard;
import com.bratavio.platform.optimization.ui.optimizenow.UninstallAppsCard;
import com.bratavio.platform.utils.ToastUtils;

public class OptimizationUiHelper {
	/**
	 * Created lazily on the first getInstance call; the synchronized getter makes concurrent first
	 * calls share one instance.
	 */
	private static OptimizationUiHelper instance = null;

	public static synchronized OptimizationUiHelper getInstance() {
		if (instance == null) {
			instance = new OptimizationUiHelper();
		}
		return instance;
	}

	public void openSettings(Context context) {
		Intent settingsIntent = new Intent(context, ScrOptSettings.class);
		// NEW_TASK lets this start from a non-Activity context such as a service. CLEAR_TOP
		// finishes any activities above an existing ScrOptSettings in the task.
		settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(settingsIntent);
	}

	public void openDashboard(Context context) {
		// Any exception from building or starting the launch intent is only logged, so a failed
		// launch does not reach the caller.
		try {
			Intent intent = ToastUtils.getLaunchIntent(context);
			context.startActivity(intent);
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("OPTIMIZATION", 5, "OptimizationUiHelper: Error launching dashboard", e);
			}
		}
	}

	/*Optimize Now Card | Start*/
	public void addOptimizeNowCard(Context context) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("OPTIMIZATION", 1, "OptimizationUiHelper: Adding optimize now card");
		}
		AnalyticsTracker.getInstance().sendEvent("Optimization", "Card Operations", "Added OptimizeNow card", null);
		// Clearing the other three exclusive cards first keeps at most one of 33, 34, 36 and 69 on
		// the dashboard. Removing 69 also cancels its ongoing notification.
		removeAutoOptimizeCard(context);
		removeStatusCard(context);
		removeDeviceAwesomeCard(context);
		DashboardCardManager.getInstance().addCard(OptimizeNowCard.class, 33);
		// The static flag on OptimizeNowCard is cleared each time the card is added, so a true
		// value left from an earlier card does not carry over.
		OptimizeNowCard.optimizationDone = false;
	}

	public void removeOptimizeNowCard(Context context) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("OPTIMIZATION", 1, "OptimizationUiHelper: Removing optimize now card");
		}
		DashboardCardManager.getInstance().removeCard(33);
	}

	public void cancelOptimizeNowNotification(Context context) {
		NotificationHelper.cancelNotification(context, 15001);
	}
	/*Optimize Now Card | End*/

	/*Time to Auto-Optimize Card | Start*/
	public void addAutoOptimizeCard(Context context) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("OPTIMIZATION", 1, "OptimizationUiHelper: Adding auto optimize card");
		}
		AnalyticsTracker.getInstance().sendEvent("Optimization", "Card Operations", "Added AutoOptimize card", null);
		removeOptimizeNowCard(context);
		removeStatusCard(context);
		removeDeviceAwesomeCard(context);
		DashboardCardManager.getInstance().addCard(AutoOptimizeCard.class, 34);
	}

	public void removeAutoOptimizeCard(Context context) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("OPTIMIZATION", 1, "OptimizationUiHelper: Removing auto optimize card");
		}
		DashboardCardManager.getInstance().removeCard(34);
	}

	public void cancelAutoOptimizeNotification(Context context) {
		NotificationHelper.cancelNotification(context, 15002);
	}

	public boolean isAutoOptimizeCardAdded(Context context) {
		// Only the auto optimize card has a presence check here; it queries DashboardCardManager
		// by id 34.
		return DashboardCardManager.getInstance().containsCard(34);
	}
	/*Time to Auto-Optimize Card | End*/

	/*Status Card | Start*/
	public void addStatusCard(Context context) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("OPTIMIZATION", 1, "OptimizationUiHelper: Adding Status card");
		}
		AnalyticsTracker.getInstance().sendEvent("Optimization", "Card Operations", "Added Status card", null);
		removeOptimizeNowCard(context);
		removeAutoOptimizeCard(context);
		removeDeviceAwesomeCard(context);
		DashboardCardManager.getInstance().addCard(StatusCard.class, 36);
	}

	public void removeStatusCard(Context context) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("OPTIMIZATION", 1, "OptimizationUiHelper: Removing status card");
		}
		DashboardCardManager.getInstance().removeCard(36);
	}
	/*Status Card | End*/

	/*Uninstall Apps Card | Start*/
	public void addUninstallAppsCard(Context context) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("OPTIMIZATION", 1, "OptimizationUiHelper: Adding uninstall apps card");
		}
		AnalyticsTracker.getInstance().sendEvent("Optimization", "Card Operations", "Added UninstallApps card", null);
		// Unlike the four exclusive cards, this one removes nothing else and can sit beside any of
		// them.
		DashboardCardManager.getInstance().addCard(UninstallAppsCard.class, 35);
	}

	public void removeUninstallAppsCard(Context context) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("OPTIMIZATION", 1, "OptimizationUiHelper: Removing uninstall apps card");
		}
		DashboardCardManager.getInstance().removeCard(35);
	}

	public void cancelUninstallAppsNotification(Context context) {
		NotificationHelper.cancelNotification(context, 15003);
	}
	/*Uninstall Apps Card | End*/

	/*Device is Awesome Card | Start*/
	public void addDeviceAwesomeCard(Context context) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("OPTIMIZATION", 1, "OptimizationUiHelper: Adding Device is awesome card");
		}

		removeOptimizeNowCard(context);
		removeStatusCard(context);
		removeAutoOptimizeCard(context);
		DashboardCardManager.getInstance().addCard(DeviceAwesomeCard.class, 69);
		// Posted after the card is added. removeDeviceAwesomeCard cancels it again, which happens
		// whenever any of the other three exclusive cards is added.
		showDeviceAwesomeNotification(context);
		AnalyticsTracker.getInstance().sendEvent("Optimization", "Card Operations", "Added Device is awesome card", null);
	}

	public void removeDeviceAwesomeCard(Context context) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("OPTIMIZATION", 1, "OptimizationUiHelper: Removing Device is awesome card");
		}
		DashboardCardManager.getInstance().removeCard(69);
		// The notification is ongoing and cannot be swiped away by the user, so it has to be
		// cancelled together with its card.
		cancelDeviceAwesomeNotification(context);
	}

	public void showDeviceAwesomeNotification(Context context) {
		// When SettingsUtil reports index 1 disabled, nothing is posted and only a log line is
		// written. The card itself is still added by addDeviceAwesomeCard.
		if (!SettingsUtil.isEnabledFor(1)) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("OPTIMIZATION", 5, "OptimizationUiHelper: Optimization Notification is disabled");
			}
		} else {
			NotificationData notificationData = new NotificationData();
			// Id 15004 must match cancelDeviceAwesomeNotification so the ongoing notification can
			// be cleared.
			notificationData.setNotificationId(15004);
			notificationData.setOngoing(true);
			notificationData.setTitle(context.getString(R.string.opt_notification_device_awesome_title));
			notificationData.setText(context.getString(R.string.opt_notification_device_awesome_subtitle));
			notificationData.setPriority(69);
			NotificationHelper.showNotificationWithCode(context, notificationData, (short) 1);
		}
	}

	public void cancelDeviceAwesomeNotification(Context context) {
		NotificationHelper.cancelNotification(context, 15004);//ongoing notification
	}
	/*Device is Awesome Card | End*/

	/*Respawning Apps Card | Start*/
	public void addRespawningAppsCard(Context context) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("OPTIMIZATION", 1, "OptimizationUiHelper: Adding respawning apps card");
		}
		AnalyticsTracker.getInstance().sendEvent("Optimization", "Card Operations", "Added Respawning apps card", null);
		DashboardCardManager.getInstance().addCard(RespawningAppsCard.class, 73);
	}

	public void removeRespawningAppsCard(Context context) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("OPTIMIZATION", 1, "OptimizationUiHelper: Removing respawning apps card");
		}
		DashboardCardManager.getInstance().removeCard(73);
	}

	public void cancelRespawningAppsNotification(Context context) {
		NotificationHelper.cancelNotification(context, 15005);
	}
	/*Respawning Apps Card | End*/

	public Tip getNextTip(Context context) {
		// tips and tips_desc are parallel arrays: the title and description at the same index form
		// one tip, so the description array must be at least as long as the titles.
		String[] tips = context.getResources().getStringArray(R.array.opt_tips);
		String[] tips_desc = context.getResources().getStringArray(R.array.opt_tips_description);
		int tipsReaded = OptimizationSettings.getTipsIndex(context);
		// Cycle through the tips, wrapping back to the first one
		int next = (tipsReaded + 1) % tips.length;
		// The stored value is the index of the last tip shown, so each call advances one step and
		// saves it. With 5 tips and a stored 4, next is (4 + 1) % 5 = 0. An empty tips array makes
		// the modulo throw ArithmeticException.
		OptimizationSettings.setTipsIndex(context, next);
		Tip tip = new Tip();
		tip.title = tips[next];
		tip.description = tips_desc[next];
		return tip;
	}

	public static boolean isPreNougat() {
		// Nougat is API level 24, so this is true on API 23 and below.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
	}

	/**
	 * Plain holder filled by getNextTip. toString joins title and description with " : " and
	 * prints "null" for an unset field.
	 */
	public static class Tip {
		public String title;
		public String description;

		@Override
		public String toString() {
			return title + " : " + description;
		}
	}
}
