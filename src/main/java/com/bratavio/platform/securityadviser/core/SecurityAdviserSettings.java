/*
 * Checks ten device settings, numbered 0 to 9, against a secure or insecure rule, and drives the
 * Security Adviser dashboard cards, notifications and scheduled jobs built on those checks.
 * isSettingSecure is the single check; the card lists, the counter and the change detection all
 * loop over getSettingCount and drop index 9 where storage encryption is not enabled.
 * saveLastSettings writes a boolean snapshot that hasSettingsChanged and hasSettingChangedForCard
 * later compare against live values. Job 601 is tied to the stored KEY_SA_END_TIME and the flag-21
 * off card, and job 602 repeats the insecure-setting check at 09:00 or 15:00. The only in-memory
 * state is the static Bluetooth receiver.
 */
package com.bratavio.platform.securityadviser.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.jobscheduler.TaskRequest;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.device.SystemUtil;
import com.bratavio.lib.device.SystemUtil.BluetoothUtil;
import com.bratavio.lib.device.SystemUtil.MobileDataUtil;
import com.bratavio.lib.device.SystemUtil.WifiUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.antitheft.util.AntitheftUtil;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.ScanUtil;
import com.bratavio.platform.antitheft.util.SecurityAdviserMenu;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.notification.NotificationData;
import com.bratavio.platform.securityadviser.SecurityAdviserResources;
import com.bratavio.platform.securityadviser.receivers.BluetoothStateReceiver;
import com.bratavio.platform.securityadviser.receivers.SecurityAdvisorAlarmEventReceiver;
import com.bratavio.platform.securityadviser.services.SecurityAdviserGcmTaskService;
import com.bratavio.platform.securityadviser.services.SecurityAdviserJobSchedulerService;
import com.bratavio.platform.securityadviser.ui.cards.SecurityAdviserCard;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SecurityAdviserSettings {

	/**
	 * Holds the one registered Bluetooth receiver, or null when none is registered. The register
	 * and unregister methods below use its nullness to avoid registering twice or unregistering a
	 * receiver that was never registered.
	 */
	private static BluetoothStateReceiver bluetoothReceiver = null;

	/**
	 * Registers for BluetoothAdapter.ACTION_STATE_CHANGED on the application context only when no
	 * receiver is held, so repeated calls leave exactly one registration.
	 */
	public static void registerBluetoothReceiver() {
		if (bluetoothReceiver == null) {
			bluetoothReceiver = new BluetoothStateReceiver();
			IntentFilter filter = new IntentFilter(
					BluetoothAdapter.ACTION_STATE_CHANGED);

			ApplicationManager.getAppContext().registerReceiver(bluetoothReceiver,
					filter);
		}
	}

	/**
	 * Unregisters only a receiver that is held, then clears the field in every case, so a later
	 * registerBluetoothReceiver call creates and registers a fresh receiver.
	 */
	private static void unregisterBluetoothReceiver() {
		if (bluetoothReceiver != null) {
			ApplicationManager.getAppContext().unregisterReceiver(
					bluetoothReceiver);
		}
		bluetoothReceiver = null;
	}

	public static void stopBluetoothMonitoring() {
		unregisterBluetoothReceiver();
	}

	/**
	 * Reads the same canApply(21) flag as hasOffCard. addOffCard and addInsecureSettingsCard
	 * branch on it in opposite directions.
	 */
	public static boolean isOffCardActive() {
		return (ApplicationManager.getInstance().canApply(21));
	}

	/**
	 * Switches the off card between its two states and then posts event 39 with the dashboard menu
	 * item in either branch. Turning it on calls setVolume(21), removes card 9 and cancels job
	 * 601. Turning it off schedules job 601, clears the related cards and calls setLevel(21).
	 */
	public static void onOffCardToggled(boolean setActive, int menuId) {

		if (setActive) {

			ApplicationManager.getInstance().setVolume(21);
			if (LogHelper.enabled)
				LogHelper
						.logMessage(
								"SECURITY ADVISER",
								1,
								"Event received to remove Security Advisor Off card");
			DashboardCardManager.getInstance().removeCard(9);
			cancelPromoCardAlarm();
		} else {
			scheduleSettingsAlarm();
			removeDashboardCards();
			ApplicationManager.getInstance().setLevel(21);
		}
		ApplicationManager.getInstance().postEvent(
				39,
				SecurityAdviserMenu.getDashboardMenuItem(),
				98);
	}

	/**
	 * Removes the fixed set of dashboard card ids 59, 64, 10, 60, 61 and 62 when the off card is
	 * turned off.
	 */
	private static void removeDashboardCards() {

		DashboardCardManager.getInstance().removeCard(59);

		DashboardCardManager.getInstance().removeCard(64);

		DashboardCardManager.getInstance().removeCard(10);

		DashboardCardManager.getInstance().removeCard(60);
		DashboardCardManager.getInstance().removeCard(61);
		DashboardCardManager.getInstance().removeCard(62);
	}

	public static boolean hasOffCard() {
		return (ApplicationManager.getInstance().canApply(21));
	}

	/**
	 * Display data for one setting card, where cardId is the setting index from 0 to 9. The
	 * three-argument constructor leaves actionLabel null, which is the form getSettingCard
	 * produces for secure settings. The four-argument form, used by getListSettingCard, adds the
	 * button label.
	 */
	public static class SettingCard {
		public int cardId;
		public String title;
		public String description;
		public String actionLabel;

		public SettingCard(int id, String title, String description, String action) {
			this.cardId = id;
			this.title = title;
			this.description = description;
			this.actionLabel = action;
		}

		public SettingCard(int id, String title, String description) {
			this.cardId = id;
			this.title = title;
			this.description = description;
		}
	}

	/**
	 * Builds the card for a setting that is already secure, using the title string and the
	 * "info_secure" message. Any id outside 0 to 9 matches no case and returns null, and the order
	 * of cases 8 and 7 does not affect the result.
	 */
	public static SettingCard getSettingCard(int settingId) {
		SettingCard card = null;
		switch (settingId) {
		case 0:
			card = new SettingCard(
					settingId,
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_title_sa_screen_lock),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_screen_lock_info_secure));
			break;
		case 1:
			card = new SettingCard(
					settingId,
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_title_sa_usb_debugging),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_usb_debugging_info_secure));
			break;
		case 2:
			card = new SettingCard(
					settingId,
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_title_sa_unknown_app_resources),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_unknown_app_resources_info_secure));
			break;
		case 3:
			card = new SettingCard(
					settingId,
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_title_sa_wifi),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_wifi_info_secure));
			break;
		case 4:
			card = new SettingCard(
					settingId,
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_title_sa_bluetooth),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_bluetooth_info_secure));
			break;
		case 5:
			card = new SettingCard(
					settingId,
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_title_sa_account_sync),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_accounts_sync_info_secure));
			break;
		case 6:
			card = new SettingCard(
					settingId,
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_title_sa_hotspot_tethering),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_hotspot_teathering_info_secure));
			break;

		case 8:
			card = new SettingCard(
					settingId,
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_title_sa_antitheft),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_antitheft_info_secure));
			break;
		case 7:
			card = new SettingCard(
					settingId,
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_title_sa_virus_protection),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_virus_protection_info_secure));
			break;
		case 9:
			card = new SettingCard(
					settingId,
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_title_sa_encryption),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_encryption_info_secure));
			break;
		}
		return card;
	}

	/**
	 * Builds the card for an insecure setting. It uses the same title as getSettingCard, the plain
	 * "info" message, and the shared sa_list_btn label as its action. Ids outside 0 to 9 return
	 * null.
	 */
	public static SettingCard getListSettingCard(int settingId) {
		SettingCard card = null;
		switch (settingId) {
		case 0:
			card = new SettingCard(
					settingId,
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_title_sa_screen_lock),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_screen_lock_info),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.sa_list_btn));
			break;
		case 1:
			card = new SettingCard(
					settingId,
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_title_sa_usb_debugging),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_usb_debugging_info),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.sa_list_btn));
			break;
		case 2:
			card = new SettingCard(
					settingId,
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_title_sa_unknown_app_resources),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_unknown_app_resources_info),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.sa_list_btn));
			break;
		case 3:
			card = new SettingCard(
					settingId,
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_title_sa_wifi),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_wifi_info),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.sa_list_btn));
			break;
		case 4:
			card = new SettingCard(
					settingId,
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_title_sa_bluetooth),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_bluetooth_info),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.sa_list_btn));
			break;
		case 5:
			card = new SettingCard(
					settingId,
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_title_sa_account_sync),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_accounts_sync_info),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.sa_list_btn));
			break;
		case 6:
			card = new SettingCard(
					settingId,
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_title_sa_hotspot_tethering),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_hotspot_teathering_info),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.sa_list_btn));
			break;
		case 8:
			card = new SettingCard(
					settingId,
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_title_sa_antitheft),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_antitheft_info),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.sa_list_btn));
			break;
		case 7:
			card = new SettingCard(
					settingId,
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_title_sa_virus_protection),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_virus_protection_info),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.sa_list_btn));
			break;
		case 9:
			card = new SettingCard(
					settingId,
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_title_sa_encryption),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_encryption_info),
					ResourceHelper
							.getStringResource(SecurityAdviserResources.Strings.sa_list_btn));
			break;
		}
		return card;
	}

	/**
	 * Collects the cards of every secure setting in index order. Index 9 is left out entirely when
	 * storage encryption is unavailable, so the list can hold at most nine or ten entries
	 * depending on the device.
	 */
	public static List<SettingCard> getSecureSettingCards() {
		ArrayList<SettingCard> list = new ArrayList<SettingCard>();
		SettingCard card;
		for (int i = 0; i < getSettingCount(); i++) {
			// the encryption setting (index 9) only counts where storage encryption is available
			if (i == 9) {
				if (!SystemUtil.isStorageEncryptionEnabled(ApplicationManager
						.getAppContext())) {
					continue;
				}
			}
			if (isSettingSecure(i)) {
				card = getSettingCard(i);
				list.add(card);
			}
		}
		return list;
	}

	/**
	 * Collects the insecure settings in index order, mirroring getSecureSettingCards with the same
	 * index-9 filter, so a setting lands in exactly one of the two lists when nothing changes
	 * between the calls.
	 */
	public static List<SettingCard> getInsecureSettingCards() {

		// Pauses 50 ms before reading any setting. An interrupt during the pause is caught and the
		// method carries on.
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
		}
		ArrayList<SettingCard> list = new ArrayList<SettingCard>();
		for (int i = 0; i < getSettingCount(); i++) {
			if (i == 9) {
				if (!SystemUtil.isStorageEncryptionEnabled(ApplicationManager
						.getAppContext())) {
					continue;
				}
			}
			if (!isSettingSecure(i)) {
				if (LogHelper.enabled) {
					LogHelper.logMessage(
							"SECURITY ADVISER",
							1, "Insecure Setting Object Added " + i);
				}
				list.add(getListSettingCard(i));
			}
		}
		return list;
	}

	/**
	 * Fixed number of settings. Every loop, the switch tables (cases 0 to 9) and the size of the
	 * array written by saveLastSettings depend on this value staying 10.
	 */
	public static int getSettingCount() {
		return 10;
	}

	/**
	 * Setting 3 counts as safe when no Wi-Fi network is connected at all. When one is connected,
	 * the result comes from WifiUtil.isCurrentNetworkConfigured.
	 */
	public static boolean isWifiSettingSafe() {
		if (WifiUtil
				.isWifiNetworkConnected(ApplicationManager.getAppContext())) {
			return WifiUtil
					.isCurrentNetworkConfigured(ApplicationManager
							.getAppContext());

		}
		return true;
	}

	/**
	 * Returns the Intent that opens the screen for fixing a setting, or null when the method fixed
	 * the setting itself. Callers must check for null before starting an activity. For most ids
	 * that lead to a screen, a long toast with a hint is shown before the Intent is returned. An
	 * id outside 0 to 9 returns the blank Intent created here.
	 */
	public static Intent getSettingIntent(int settingId) {
		Intent intent = new Intent();
		String text = "";
		switch (settingId) {
		case 0:
			// Setting 0 targets the system lock-type chooser activity directly by component name,
			// not through a Settings action.
			intent.setComponent(new ComponentName("com.android.settings",
					"com.android.settings.ChooseLockGeneric"));
			text = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.phone_toast_sa_screen_lock);
			ToastUtils.makeToast(text, Toast.LENGTH_LONG);
			break;
		case 1:
			intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
			text = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.phone_toast_sa_usb_debugging);
			ToastUtils.makeToast(text, Toast.LENGTH_LONG);
			break;
		case 2:
			intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
			text = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.phone_toast_sa_unknown_app_resources);
			ToastUtils.makeToast(text, Toast.LENGTH_LONG);
			break;
		case 3:
			// Setting 3 is handled in place by turning Wi-Fi off, so no screen is opened and null
			// is returned.
			WifiUtil.setWifiEnabled(
					ApplicationManager.getAppContext(), false);
			text = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.phone_toast_sa_wifi);
			ToastUtils.makeToast(text, Toast.LENGTH_LONG);
			intent = null;
			break;
		case 4:
			// Setting 4 is handled the same way: Bluetooth is switched off directly and null is
			// returned.
			BluetoothUtil.setBluetoothEnabled(false);
			text = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.phone_toast_sa_bluetooth);
			ToastUtils.makeToast(text, Toast.LENGTH_LONG);
			intent = null;
			break;
		case 5:
			// Setting 5 flips master sync to the opposite of its current value instead of forcing
			// it off, and shows no toast. Calling it twice restores the original state.
			MobileDataUtil.setMasterSyncEnabled(!MobileDataUtil
					.isMasterSyncEnabled());
			intent = null;
			break;
		case 6:
			// Devices whose manufacturer reports "lenovo", compared case-insensitively, use a
			// vendor tether settings activity. All other devices use the stock TetherSettings
			// activity.
			String vendor = DeviceInfo.getManufacturer();
			if (vendor.equalsIgnoreCase("lenovo")) {
				intent.setClassName("com.lenovo.android.settings.tether",
						"com.lenovo.android.settings.tether.TetherSettings");
			} else {
				intent.setClassName("com.android.settings",
						"com.android.settings.TetherSettings");
			}
			text = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.phone_toast_sa_hotspot_tethering);
			ToastUtils.makeToast(text, Toast.LENGTH_LONG);
			break;
		// Settings 8 and 7 open no screen from here, so null is returned without a toast.
		case 8:
			intent = null;
			break;
		case 7:
			intent = null;
			break;
		case 9:
			text = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.phone_toast_sa_encryption);
			ToastUtils.makeToast(text, Toast.LENGTH_LONG);
			// Setting 9 keeps the blank Intent created at the top and points it at the system
			// encryption settings activity.
			intent.setComponent(new ComponentName("com.android.settings",
					"com.android.settings.Settings$CryptKeeperSettingsActivity"));

			break;
		}
		return intent;
	}

	/**
	 * Reports whether one setting is currently in its secure state, starting from true so that
	 * each case only has to flip it. Settings 1, 2, 4, 5 and 6 are insecure when the related
	 * feature is on. Settings 0, 3, 7 and 9 copy a positive check directly. Any other id,
	 * including negatives and 10, counts as insecure.
	 */
	public static boolean isSettingSecure(int settingId) {
		boolean isSecure = true;
		switch (settingId) {
		case 0:
			isSecure = DeviceInfo.isPinLockActive(ApplicationManager
					.getAppContext());
			break;
		case 1:
			if (SystemUtil.isAdbEnabled(ApplicationManager.getAppContext())) {
				isSecure = false;
			}
			break;
		case 2:
			if (SystemUtil.isInstallNonMarketAppsEnabled(ApplicationManager
					.getAppContext())) {
				isSecure = false;
			}
			break;
		case 3:
			isSecure = isWifiSettingSafe();
			break;
		case 4:
			if (BluetoothUtil.isBluetoothEnabled()) {
				isSecure = false;
			}
			break;
		case 5:
			if (MobileDataUtil.isMasterSyncEnabled()) {
				isSecure = false;
			}
			break;
		case 6:

			if (SystemUtil.isTetheringActive(ApplicationManager.getAppContext())) {
				isSecure = false;
			}
			break;
		// Setting 8 takes its value from isWifiSettingOn, which reads canApply(3).
		case 8:
			isSecure = isWifiSettingOn();
			break;
		case 7:
			isSecure = isVirusProtectionEnabled();
			break;
		case 9:
			isSecure = SystemUtil.isStorageEncryptionActive(ApplicationManager
					.getAppContext());
			break;
		default:
			isSecure = false;
			break;
		}
		return isSecure;
	}

	/**
	 * Localised display name of a setting. An id outside 0 to 9 leaves the empty string as the
	 * result.
	 */
	public static String getSettingName(int settingId) {
		String name = "";
		switch (settingId) {
		case 0:
			name = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.sa_screen_lock);
			break;
		case 1:
			name = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.sa_usb_debugging);
			break;
		case 2:
			name = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.sa_unknown_app);
			break;
		case 3:
			name = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.sa_wifi);
			break;
		case 4:
			name = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.sa_bluetooth);
			break;
		case 5:
			name = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.sa_Accont_sync);
			break;
		case 6:

			name = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.sa_hotspot);
			break;
		case 8:
			name = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.sa_antitheft);
			break;
		case 7:
			name = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.sa_virus_protection);
			break;
		case 9:
			name = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.sa_encryption);
			break;

		}
		return name;
	}

	/**
	 * Analytics label of a setting, taken from the "ga_" string resources. Like getSettingName, it
	 * returns an empty string for ids outside 0 to 9.
	 */
	public static String getSettingAnalyticsName(int settingId) {
		String name = "";
		switch (settingId) {
		case 0:
			name = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.ga_sa_screen_lock);
			break;
		case 1:
			name = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.ga_sa_usb_debugging);
			break;
		case 2:
			name = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.ga_sa_unknown_app);
			break;
		case 3:
			name = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.ga_sa_wifi);
			break;
		case 4:
			name = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.ga_sa_bluetooth);
			break;
		case 5:
			name = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.ga_sa_Accont_sync);
			break;
		case 6:

			name = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.ga_sa_hotspot);
			break;
		case 8:
			name = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.ga_sa_antitheft);
			break;
		case 7:
			name = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.ga_sa_virus_protection);
			break;
		case 9:
			name = ResourceHelper
					.getStringResource(SecurityAdviserResources.Strings.ga_sa_encryption);
			break;

		}
		return name;

	}

	/**
	 * Reads canApply(3). isSettingSecure uses this value for setting 8.
	 */
	public static boolean isWifiSettingOn() {
		return (ApplicationManager.getInstance().canApply(3));
	}

	public static void enableSecurityAdviserFeature() {
		AntitheftUtil.setAntitheftConfigured(true);
	}

	/**
	 * Shows the "antitheft enabled" status toast only when AntitheftUtil.launchAntitheftOrBlock
	 * returns true for the given context.
	 */
	public static void showAccountsAntitheftEnabled(Context context) {
		if (AntitheftUtil.launchAntitheftOrBlock(context, true)) {
			ToastUtils.showStatusById(
					SecurityAdviserResources.Strings.phone_msg_sa_accounts_antitheft_enable, Toast.LENGTH_SHORT);
		}
	}

	public static boolean isVirusProtectionEnabled() {
		return ScanUtil
				.isAntiVirusProtectionEnabled();
	}

	/**
	 * Turns antivirus protection on and shows the status toast only when ScanUtil reports that the
	 * change succeeded.
	 */
	public static void showAccountsScanEnabled(Context context) {
		if (ScanUtil.setAntiVirusProtectionEnabled(true,
				context)) {
			ToastUtils.showStatusById(
					SecurityAdviserResources.Strings.phone_msg_sa_accounts_scan_eabled, Toast.LENGTH_SHORT);
		}
	}

	public static void enablePromoCard() {

		ScanUtil.setScanProtection(true);
	}

	/**
	 * Writes a snapshot of all ten secure flags, indexed by setting id, for the change checks
	 * below. Unlike the card builders, it records index 9 even on devices without storage
	 * encryption. While encryption is marked as skipped, index 9 is stored as true without being
	 * checked.
	 */
	public static void saveLastSettings() {
		if (LogHelper.enabled)
			LogHelper.logMessage(
					"SECURITY ADVISER",
					3, "Store last security settings ");
		boolean[] settingsArray = new boolean[SecurityAdviserSettings
				.getSettingCount()];

		boolean isEncryptionSkipped = AdviserSettings.isEncryptionSkipped();
		boolean encryptionVal;
		for (int i = 0; i < SecurityAdviserSettings.getSettingCount(); i++) {
			if (i == 9) {
				if (isEncryptionSkipped) {
					encryptionVal = true;
				} else {
					encryptionVal = isSettingSecure(i);
				}
				settingsArray[i] = encryptionVal;
			} else {
				settingsArray[i] = isSettingSecure(i);
			}
		}

		AdviserSettings.setStoredSettings(settingsArray);
	}

	/**
	 * Compares live values with the snapshot from saveLastSettings and stops at the first
	 * difference. The stored array must have at least getSettingCount entries, or indexing it
	 * throws ArrayIndexOutOfBoundsException. Index 9 is skipped where storage encryption is not
	 * enabled, matching the card lists.
	 */
	public static boolean hasSettingsChanged() {
		boolean settingsChanged = false;

		if (LogHelper.enabled)
			LogHelper.logMessage(
					"SECURITY ADVISER", 3,
					"begin : isSettingChanged ");
		boolean[] storedSettingsArray = AdviserSettings.getStoredSettings();

		for (int i = 0; i < SecurityAdviserSettings.getSettingCount(); i++) {

			if ((i == 9)
					&& (!SystemUtil
							.isStorageEncryptionEnabled(ApplicationManager
									.getAppContext()))) {
				continue;
			}
			// Building this log line calls isSettingSecure a second time, so with logging on, each
			// setting is read twice in one pass.
			if (LogHelper.enabled)
				LogHelper
						.logMessage(
								"SECURITY ADVISER",
								1, "isSettingChanged " + i + " : "
										+ isSettingSecure(i) + ":"
										+ storedSettingsArray[i]);

			if (isSettingSecure(i) != (storedSettingsArray[i])) {
				settingsChanged = true;
				break;
			}

		}
		return settingsChanged;

	}

	/**
	 * Checks a single setting against the snapshot. cardId is used directly as the array index and
	 * passed to isSettingSecure, so it must be within 0 to 9. No encryption or skip filtering is
	 * applied here.
	 */
	public static boolean hasSettingChangedForCard(int cardId) {
		boolean settingsChangedForCard = false;

		boolean[] storedSettingsArray = AdviserSettings.getStoredSettings();

		if (LogHelper.enabled)
			LogHelper.logMessage(
					"SECURITY ADVISER", 3,
					"begin : isSettingChanged for card "
							+ getSettingName(cardId));

		if (isSettingSecure(cardId) != (storedSettingsArray[cardId])) {
			settingsChangedForCard = true;

		}

		return settingsChangedForCard;
	}

	/**
	 * Rebuilds job 601 from the end time that scheduleSettingsAlarm stored. With no stored time
	 * (the default 0), nothing happens. If the time has already passed, the off card is added at
	 * once. Otherwise the job waits out the remainder. For example, an end time one hour from now
	 * gives a delay of 3,600,000 ms.
	 */
	public static void scheduleEndTimeAlarm() {
		long endTime = EncryptedPrefs.getLong(ApplicationManager.getAppContext(),
				"Mobsec",
				"KEY_SA_END_TIME", Long.valueOf(0L));
		if (endTime > 0) {
			long startTime = Calendar.getInstance().getTimeInMillis();

			if (startTime > endTime) {

				if (LogHelper.enabled) {
					LogHelper
							.logMessage(
									"SECURITY ADVISER",
									3,
									"Adding card time is already over");
				}
				addOffCard();
			} else {

				long delay = endTime - startTime;
				if (LogHelper.enabled)
					LogHelper
							.logMessage(
									"SECURITY ADVISER",
									1,
									"Set alarm for : Time :"
											+ (new Date(endTime))
											+ "," + "schedule for " + delay);

				// A delay of exactly 0, when the end time equals the current millisecond,
				// schedules nothing and adds no card.
				if (delay > 0) {

					// Reuses job id 601 and the same scheduler component as scheduleSettingsAlarm
					// and cancelPromoCardAlarm, so this request stands for that same job and
					// cancelPromoCardAlarm can remove it.
					TaskRequest task = new TaskRequest(
							601,
							getSchedulerComponent(ApplicationManager
									.getAppContext()));
					task.setMinLatencyMillis(delay);
					task.setPersisted(true);
					task.setNetworkType(JobSchedulerCompat.SCHEDULER_MODE_PRIMARY);
					task.setRequiresCharging(false);
					task.setRequiresDeviceIdle(false);
					JobSchedulerCompat.scheduleJob(
							ApplicationManager.getAppContext(), task);
				}
			}
		}
	}

	/**
	 * Posts the open Wi-Fi warning only when SettingsUtil.isEnabledFor(13) and hasOffCard are both
	 * true. The given SSID is appended after " : " to both the text and the grouped sub-text.
	 */
	public static void showOpenWifiNotification(String ssid1) {
		if (!(SettingsUtil.isEnabledFor(13) && hasOffCard())) {
			return;
		}

		if (LogHelper.enabled) {
			LogHelper
					.logMessage(
							"SECURITY ADVISER",
							3,
							"Security Adviser : Show OpenWifi Notification ");
		}
		NotificationData notificationData = new NotificationData();

		// 6001 is also the PendingIntent request code and the id that cancelOpenWifiNotification
		// cancels, so all three must stay the same.
		notificationData.setNotificationId(6001);
		notificationData
		.setText(ResourceHelper
				.getStringResource(SecurityAdviserResources.Strings.sa_wifi_notif_desc)
				+ " : "
				+ ssid1);
		notificationData
				.setTitle(ResourceHelper
						.getStringResource(SecurityAdviserResources.Strings.sa_wifi_notif_title));
		notificationData
				.setTicker(ResourceHelper
						.getStringResource(SecurityAdviserResources.Strings.sa_wifi_notif_title));
		notificationData
				.setGroupingSubTitle(ResourceHelper
						.getStringResource(SecurityAdviserResources.Strings.sa_wifi_notif_title));
		notificationData
				.setGroupingSubText(ResourceHelper
						.getStringResource(SecurityAdviserResources.Strings.sa_wifi_notif_desc)
						+ " : "
						+ ssid1);
		notificationData.setOngoing(true);
		notificationData.setPriority(10);
		Intent intent = new Intent(ApplicationManager.getAppContext(),
				SecurityAdvisorAlarmEventReceiver.class);

		intent.setAction("com.bratavio.platform.ui.sa.ACTION_OPEN_WIFI_SETTING");
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 6001 before making
		// a new one. Tapping the notification broadcasts ACTION_OPEN_WIFI_SETTING to
		// SecurityAdvisorAlarmEventReceiver.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				ApplicationManager.getAppContext(),
				6001,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		notificationData.setFlags(Notification.FLAG_AUTO_CANCEL);
		if (pendingIntent != null) {
			notificationData.setContentIntent(pendingIntent);
		}
		NotificationHelper.showNotification(ApplicationManager.getAppContext(),
				notificationData);
	}

	public static void cancelOpenWifiNotification() {
		NotificationHelper.cancelNotification(ApplicationManager.getAppContext(),
				6001);
	}

	/**
	 * Schedules job 601 for the 09:00:00 point computed by DateUtils from the argument 7, and
	 * stores that end time under KEY_SA_END_TIME so scheduleEndTimeAlarm can rebuild the job
	 * later. The time is stored before scheduling, so the preference and the job stay paired.
	 */
	public static void scheduleSettingsAlarm() {

		final int hour = 9;
		final int minute = 0;
		final int second = 0;
		long endTime = 0;

		long startTime = DateUtils.millisUntil(7, hour, minute,
				second);
		endTime = DateUtils.getTimeAfterDays(7, hour, minute,
				second);

		if (LogHelper.enabled)
			LogHelper.logMessage(
					"SECURITY ADVISER",
					1, "Set alarm for : Time :" + (new Date(endTime))
							+ "," + "schedule for " + startTime);

		// When DateUtils reports no positive wait, the delay is recomputed from the stored end
		// time and the current clock. If that is still zero or negative, the method returns before
		// storing anything or scheduling a job.
		if (startTime <= 0) {

			startTime = endTime - Calendar.getInstance().getTimeInMillis();
			if (startTime <= 0) {
				return;
			}
		}

		EncryptedPrefs.putLong(ApplicationManager.getAppContext(),
				"Mobsec",
				"KEY_SA_END_TIME", Long.valueOf(endTime));
		TaskRequest task = new TaskRequest(
				601,
				getSchedulerComponent(ApplicationManager.getAppContext()));
		task.setMinLatencyMillis(startTime);
		task.setPersisted(true);
		task.setNetworkType(JobSchedulerCompat.SCHEDULER_MODE_PRIMARY);
		task.setRequiresCharging(false);
		task.setRequiresDeviceIdle(false);
		JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(),
				task);

	}

	/**
	 * Cancels job 601. The request is rebuilt with the same id and component as when it was
	 * scheduled so that the scheduler can match it.
	 */
	private static void cancelPromoCardAlarm() {
		if (LogHelper.enabled)
			LogHelper.logMessage(
					"SECURITY ADVISER",
					3, "cancelSecurityAdviserPromoCardEvent");
		TaskRequest task = new TaskRequest(
				601,
				getSchedulerComponent(ApplicationManager.getAppContext()));
		JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(),
				task);

	}

	/**
	 * Chooses the service that runs the jobs: the GCM task service below API 21 (Lollipop), and
	 * the JobScheduler service from API 21 on. Scheduling and cancelling both call this, so a job
	 * is always cancelled through the same component it was scheduled with.
	 */
	private static ComponentName getSchedulerComponent(Context context) {
		ComponentName mScheduler;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			mScheduler = new ComponentName(context,
					SecurityAdviserGcmTaskService.class);
		} else {
			mScheduler = new ComponentName(context,
					SecurityAdviserJobSchedulerService.class);
		}
		return mScheduler;
	}

	public static void addOffCard() {

		if (LogHelper.enabled) {
			LogHelper.logMessage(
					"SECURITY ADVISER",
					3, "SecurityAdviser :add SA OFF Card");
		}
		// No card is added while flag 21 is set or while the adviser card (9) is already shown. When one
		// is added, scheduleSettingsAlarm sets the next check seven days out.
		if (isOffCardActive()
				|| DashboardCardManager.getInstance()
						.containsCard(9)) {
			return;
		}
		if (LogHelper.enabled) {
			LogHelper
					.logMessage(
							"SECURITY ADVISER",
							1,
							"Event received to add Security Advisor Card");
		}
		DashboardCardManager.getInstance().addCard(SecurityAdviserCard.class,
				9);

		SecurityAdviserSettings.scheduleSettingsAlarm();

	}

	/**
	 * Schedules job 602 for the next check slot. Only the hour and minute are reset, so the
	 * current seconds and milliseconds carry over. For example, at 10:30:20 the target is
	 * 15:00:20, a delay of 16,200,000 ms. At 20:10 the target is 09:00 the next day.
	 */
	public static void scheduleInsecureSettingAlarm() {

		Calendar c = Calendar.getInstance();
		Date currentDate = new Date();
		c.setTime(currentDate);
		c.add(Calendar.DATE, 0);

		long startTime;
		int hour = c.get(Calendar.HOUR_OF_DAY);

		// next slot: 15:00 during the day, otherwise 09:00
		if (hour >= 9 && hour < 15) {
			c.set(Calendar.HOUR_OF_DAY, 15);
		} else if (hour < 9) {
			c.set(Calendar.HOUR_OF_DAY, 9);
		} else {
			c.add(Calendar.DATE, 1);
			c.set(Calendar.HOUR_OF_DAY, 9);

		}
		c.set(Calendar.MINUTE, 0);

		hour = c.get(Calendar.HOUR_OF_DAY);

		startTime = c.getTimeInMillis() - System.currentTimeMillis();

		if (startTime > 0) {
			if (LogHelper.enabled) {
				LogHelper.logMessage(
						"SECURITY ADVISER",
						3, "processInsecureSettingCardEvent"
				+ " Time :" + hour + ":" + startTime);
			}

			TaskRequest task = new TaskRequest(
					602,
					getSchedulerComponent(ApplicationManager.getAppContext()));
			task.setMinLatencyMillis(startTime);

			// This end time, five minutes after the start, is only written to the log and is not
			// passed to the task.
			long endTime = startTime + 300000L;

			if (LogHelper.enabled) {
				LogHelper.logMessage(
						"SECURITY ADVISER",
						3, "processInsecureSettingCardEvent"
								+ " Time :" + hour + ":" + startTime + ":"
								+ endTime);
			}
			task.setPersisted(true);
			task.setNetworkType(JobSchedulerCompat.SCHEDULER_MODE_PRIMARY);
			task.setRequiresCharging(false);
			task.setRequiresDeviceIdle(false);

			JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(),
					task);

		}

	}

	/**
	 * Cancels job 602 by rebuilding the request with the same id and component, but only when
	 * DeviceInfo.isLollipopOrLater is true. On older devices the call only logs.
	 */
	public static void cancelInsecureSettingAlarm() {

		if (LogHelper.enabled)
			LogHelper.logMessage(
					"SECURITY ADVISER",
					3, "cancelInsecuritySettingsCardEvent");

		if (DeviceInfo.isLollipopOrLater()) {

			TaskRequest task = new TaskRequest(
					602,
					getSchedulerComponent(ApplicationManager.getAppContext()));

			JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(),
					task);

		}
	}

	public static void addInsecureSettingsCard() {
		if (LogHelper.enabled) {
			LogHelper
					.logMessage(
							"SECURITY ADVISER",
							3,
							"SecurityAdviser :addInsecureSettingsCard");
		}
		// This is the reverse of addOffCard: it needs flag 21 set and the adviser card (9) not shown, and each
		// successful run reschedules job 602.
		if (!isOffCardActive()
				|| DashboardCardManager.getInstance()
						.containsCard(9)) {
			return;
		}

		if (LogHelper.enabled) {
			LogHelper
					.logMessage(
							"SECURITY ADVISER",
							1,
							"Event received to add Security Advisor Card");
		}

		// Evaluates the cards first and then resets the monitor's algorithm state. Once both run,
		// job 602 is scheduled again for the next slot.
		SecurityAdviserMonitor.getInstance().evaluateCards();
		SecurityAdviserMonitor.getInstance().resetAlgorithmState();
		scheduleInsecureSettingAlarm();

	}

	/**
	 * Intent for the main system Settings screen. FLAG_ACTIVITY_NEW_TASK lets it be started from a
	 * non-activity context such as the application context.
	 */
	public static Intent getSystemSettingsIntent() {
		Intent intent = new Intent();

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Settings.ACTION_SETTINGS);
		return intent;
	}

	/**
	 * Counts insecure settings with the same index-9 filter as getInsecureSettingCards, so while
	 * the settings are unchanged the count equals the size of that list.
	 */
	public static int countInsecureSettings() {

		int incureSettingCount = 0;
		for (int i = 0; i < getSettingCount(); i++) {
			if (i == 9) {
				if (!SystemUtil.isStorageEncryptionEnabled(ApplicationManager
						.getAppContext())) {
					continue;
				}
			}
			boolean isSecure = isSettingSecure(i);

			if (!isSecure) {
				incureSettingCount++;
				if (LogHelper.enabled) {
					LogHelper.logMessage(
							"SECURITY ADVISER",
							1, "count: " + incureSettingCount + " index : " + i);
				}
			}
		}
		return incureSettingCount;
	}
}
