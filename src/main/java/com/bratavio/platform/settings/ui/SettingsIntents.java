/*
 * Static helpers for the settings feature that build Intents and post notifications. Text parsing
 * turns localized day and AM/PM strings into numbers from resource arrays, and toTimeMillis takes
 * the AM/PM code that parseTimeType produces. The intruder notification combines two broadcast
 * actions (share, delete) carrying the image path with a content intent from
 * createIntruderGalleryIntent, which puts the gallery on top of a dashboard-then-menu back stack.
 * The reset-PIN notification builds the same stack over the change-password screen from
 * createSettingsIntent.
 */
package com.bratavio.platform.settings.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.FileProvider;

import com.bratavio.lib.share.ShareInfo;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.activities.ScrMenuActivity;
import com.bratavio.platform.antitheft.util.GalleryIntruderUtil;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.notification.NotificationAction;
import com.bratavio.platform.notification.NotificationData;
import com.bratavio.platform.settings.R;
import com.bratavio.platform.settings.ui.activities.ScrEnterPasswordHome;
import com.bratavio.platform.settings.ui.activities.ScrGlobalSettings;
import com.bratavio.platform.settings.ui.forgotpin.ChangePasswordFragment;
import com.bratavio.platform.utils.ResourceHelper;

import java.io.File;
import java.util.ArrayList;

public class SettingsIntents {

	// *****************************************************************************************
	// Methods

	/**
	 * Converts hour and minutes to milliseconds
	 * 
	 * @param hour of day
	 * @param minute of hour
	 * @param timeTypeValue 0-AM and 1-PM
	 * @return milliseconds since midnight
	 */
	public static long toTimeMillis(int hour, int minute, int timeTypeValue) {

		// Worked cases: (3, 30, 1) becomes 15:30; (12, 0, 1) stays 12 because this guard needs
		// hour < 12; (12, 15, 0) becomes 0:15 on the next line; a timeTypeValue of -1 from a
		// failed parseTimeType leaves the hour unchanged.
		if (1 == timeTypeValue && hour < 12) {
			// Convert PM time to 24 hour format
			hour += 12;
		}

		// Convert 12 AM time to 24 hour format
		hour = (0 == timeTypeValue && 12 == hour) ? 0 : hour;

		return DateUtils.hoursMinutesToMillis(hour, minute);
	}

	/**
	 * Parses the day text and returns a numerical value for the day.
	 * 
	 * @param day
	 * @return Number value for day
	 */
	public static int parseDayNumber(String day) {
		// -1 is the result for a blank input, empty or mismatched resource arrays, or a name that
		// matches no entry.
		int dayValue = -1;

		// The do/while(false) runs once and acts as a block that each check can leave early with
		// break.
		do {

			if (StringUtils.isBlank(day)) {
				break;
			}

			String[] dayNamesTexts = ResourceHelper
					.getStringArray(R.array.daysNameList);
			if (dayNamesTexts.length <= 0) {
				break;
			}

			int[] dayNumbers = ResourceHelper
					.getIntArray(R.array.daysNumberList);
			if (dayNumbers.length <= 0) {
				break;
			}

			// The two arrays are parallel, the name at index i mapping to the number at index i,
			// so differing lengths are treated as no result.
			if (dayNamesTexts.length != dayNumbers.length) {
				break;
			}

			for (int i = 0; i < dayNamesTexts.length; i++) {
				// Matching ignores case, and if the name list holds duplicates the first match
				// wins.
				if (day.equalsIgnoreCase(dayNamesTexts[i])) {
					dayValue = dayNumbers[i];
					break;
				}
			}

			break;
		} while (false);

		return dayValue;
	}

	/**
	 * Parses the time type text and returns a numeric value for the time type.
	 * 
	 * @param timeType
	 * @return Value for time type
	 */
	public static int parseTimeType(String timeType) {
		// Returns 0 for the localized AM text, 1 for PM and -1 otherwise; these are the
		// timeTypeValue codes toTimeMillis handles.
		int timeTypeValue = -1;

		do {

			if (StringUtils.isBlank(timeType)) {
				break;
			}

			String timeTypeAM = ResourceHelper
					.getStringResource(R.string.time_type_am);
			// AM is tested first, so if both resources held the same text the result would be 0.
			if (timeTypeAM.equalsIgnoreCase(timeType)) {
				timeTypeValue = 0;
				break;
			}

			String timeTypePM = ResourceHelper
					.getStringResource(R.string.time_type_pm);
			if (timeTypePM.equalsIgnoreCase(timeType)) {
				timeTypeValue = 1;
				break;
			}

			break;
		} while (false);

		return timeTypeValue;
	}

	/**
	 * Creates the intent for starting the global settings screen.
	 * 
	 * @return Intent
	 */
	public static Intent createGlobalSettingsIntent() {
		Intent scrGlobalSetting = null;

		Bundle args = new Bundle();
		// Event source 1 marks this launch route; createSettingsIntent puts 3 under the same key.
		args.putInt("KEY_EVENT_SOURCE", 1);

		scrGlobalSetting = new Intent(ApplicationManager.getAppContext(), ScrGlobalSettings.class);
		// NEW_TASK is required because the intent is built on the application context, which has
		// no task of its own; SINGLE_TOP reuses the screen if it is already on top.
		scrGlobalSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		scrGlobalSetting.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		scrGlobalSetting.putExtra("EXTRA_FRAGMENT_ARGS", args);

		return scrGlobalSetting;
	}

	/**
	 * This method will post notification for intruder image found on the device.
	 */
	public static void showIntruderNotification(String intruderImagePath) {

		// Nothing is posted unless SettingsUtil.isDeviceSecured() returns true.
		boolean isIntersted = SettingsUtil.isDeviceSecured();

		if (LogHelper.enabled) {
			LogHelper.logMessage("SETTINGS", 1,
					"isNotificationEnabled: " + isIntersted);
		}

		if (isIntersted) {
			NotificationData notificationData = new NotificationData();
			// The same value 27000 also serves as the request code of all three PendingIntents
			// built for this notification.
			notificationData.setNotificationId(27000);
			notificationData.setOngoing(false);
			notificationData
					.setTitle(ResourceHelper
							.getStringResource(R.string.notification_title_intruder_found));
			notificationData
					.setText(ResourceHelper
							.getStringResource(R.string.msg_notify_title_found_device_qhintruder));

			// Create share intent action
			NotificationAction notificationAction = new NotificationAction();
			notificationAction
					.setTitle(ResourceHelper
							.getStringResource(R.string.found_device_intruder_share_btn));
			notificationAction.setIcon(R.drawable.ic_share);
			Intent intent = new Intent("com.bratavio.settings.ACTION_DEVICE_INTRUDER_IMAGE_SHARE");
			intent.putExtra("KEY_DEVICE_INTRUDER_IMAGE_PATH", intruderImagePath);

			Context context = ApplicationManager.getAppContext();
			// Both broadcasts use request code 27000, but their different actions keep them
			// separate PendingIntents; FLAG_CANCEL_CURRENT replaces an earlier one with the same
			// action, so the path extra always comes from the latest call.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					27000, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			notificationAction.setActionIntent(pendingIntent);
			notificationData.addAction(notificationAction);

			// Create delete intent action
			notificationAction = new NotificationAction();
			notificationAction
					.setTitle(ResourceHelper
							.getStringResource(R.string.found_device_intruder_delete_btn));
			notificationAction.setIcon(R.drawable.ic_delete_white);
			intent = new Intent("com.bratavio.settings.ACTION_DEVICE_INTRUDER_IMAGE_DELETE");
			intent.putExtra("KEY_DEVICE_INTRUDER_IMAGE_PATH", intruderImagePath);
			pendingIntent = PendingIntent.getBroadcast(context,
					27000, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			notificationAction.setActionIntent(pendingIntent);
			notificationData.addAction(notificationAction);

			notificationData.setFlags(Notification.FLAG_AUTO_CANCEL);
			// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded
			// as an image.
			notificationData.setLargeIcon(BitmapFactory.decodeFile(intruderImagePath));
			notificationData
					.setTicker(ResourceHelper
							.getStringResource(R.string.msg_notify_title_found_device_qhintruder));

			PendingIntent contentIntent = createIntruderGalleryIntent();
			// If no gallery intent is available nothing is posted, even though both actions were
			// already built.
			if (contentIntent != null) {
				notificationData.setContentIntent(contentIntent);
				// Private visibility hides the notification's content on a secure lock screen.
				notificationData.setVisibility(Notification.VISIBILITY_PRIVATE);
				NotificationHelper.showNotification(context, notificationData);
			}
		}

	}

	/**
	 * @return PendingIntent for gallery activity
	 */
	private static PendingIntent createIntruderGalleryIntent() {

		PendingIntent pendingIntent = null;
		Intent intent = GalleryIntruderUtil.createGalleryIntent();
		// A null gallery intent gives a null result, which makes showIntruderNotification post
		// nothing.
		if (intent == null) {
			return pendingIntent;
		}

		// These extras point the gallery at the ".Device" folder, set its title and mark it as
		// password-protected.
		intent.putExtra("keyFolder", ".Device");
		intent.putExtra("keyScreenTitle", ResourceHelper.getStringResource(R.string.gs_device_intruder_gallery_title));
		intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Intent intentMenu = new Intent(ApplicationManager.getAppContext(),
				ScrMenuActivity.class);
		intentMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentMenu.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		Intent intentDashboard = new Intent(ApplicationManager.getAppContext(),
				ScrDashboard.class);
		intentDashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentDashboard.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(ApplicationManager
				.getAppContext());
		// Order sets the back stack: Back from the gallery goes to the menu, then to the
		// dashboard.
		taskStackBuilder.addNextIntent(intentDashboard);
		taskStackBuilder.addNextIntent(intentMenu);
		taskStackBuilder.addNextIntent(intent);
		// Request code 27000 matches the broadcast actions, but an activity PendingIntent is a
		// separate kind from a broadcast one, so neither cancels the other.
		pendingIntent = taskStackBuilder.getPendingIntent(
				27000,
				PendingIntent.FLAG_CANCEL_CURRENT);

		return pendingIntent;
	}

	/**
	 * Creates share intent which can be used to share intruder image.
	 * 
	 * @param imagePath Intruder image path.
	 * 
	 * @return Share intent.
	 */
	public static Intent createShareIntruderIntent(String imagePath) {
		Intent intent = null;
		final Context context = ApplicationManager.getAppContext();

		ArrayList<Uri> attachmentUriList = new ArrayList<Uri>();
		int sdkVersion = android.os.Build.VERSION.SDK_INT;

		Uri fileUri = null;
		if (sdkVersion < Build.VERSION_CODES.N) {
			fileUri = Uri.parse("file://" + imagePath);
		} else {
			// The authority must match a FileProvider declared as <package>.provider, and the file
			// must lie inside one of its configured paths or getUriForFile throws
			// IllegalArgumentException.
			String fileProviderAuthority = context.getPackageName()
					+ ".provider";
			File myAttachment = new File(imagePath);
			fileUri = FileProvider.getUriForFile(context, fileProviderAuthority,
					myAttachment);
		}
		attachmentUriList.add(fileUri);

		// Package prefixes excluded from the share chooser
		ArrayList<String> packagePrefixList = new ArrayList<String>();
		packagePrefixList.add("com.bratavio.");

		ShareInfo shareInfo = new ShareInfo();
		shareInfo.subject = ResourceHelper
				.getStringResource(R.string.title_found_device_intruder);
		shareInfo.title = ResourceHelper
				.getStringResource(R.string.msg_send_log_share_via);
		shareInfo.contentType = "image/*";
		// ACTION_SEND_MULTIPLE takes a list of URIs, which is why the single image is wrapped in
		// attachmentUriList.
		shareInfo.action = Intent.ACTION_SEND_MULTIPLE;
		shareInfo.exclusiveFilterList = packagePrefixList;
		shareInfo.uris = attachmentUriList;

		intent = UiUtils.createChooserIntent(context, shareInfo);

		return intent;
	}

	/**
	 * @param context
	 * @return Intent for starting the ScrChangePassword
	 */
	public static Intent createSettingsIntent(final Context context) {
		Intent intent = null;

		do {
			// A null context yields a bare Intent with no target rather than null, so callers can
			// still set flags on the result.
			if (null == context) {
				intent = new Intent();
				break;
			}

			Bundle args = new Bundle();
			args.putInt("KEY_EVENT_SOURCE", 3);
			intent = new Intent(context, BaseActionBarActivity.class);
			intent.putExtra("EXTRA_FRAGMENT_NAME", ChangePasswordFragment.class.getName());
			intent.putExtra("EXTRA_FRAGMENT_ARGS", args);

			break;
		} while (false);

		return intent;
	}

	/**
	 * @param context
	 * @return Intent for starting the EnterPassword Activity
	 */
	public static Intent createEnterPasswordIntent(Context context) {
		Intent nextScreenIntent = new Intent(context, ScrEnterPasswordHome.class);
		// No FLAG_ACTIVITY_NEW_TASK is added, so a caller starting this from a non-Activity
		// context has to add it.
		nextScreenIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return nextScreenIntent;
	}

	/**
	 * @param context
	 * @param permissionsArrayList
	 * @return Intent to start the permission wizard with the permission arraylist, or null if
	 * the list is empty
	 */
	public static Intent createFragmentIntent(Context context,
			ArrayList<String> permissionsArrayList) {
		Intent permissionIntent = null;
		// A null or empty list returns null, so callers must check the result before starting it.
		if (null != permissionsArrayList && permissionsArrayList.size() > 0) {
			permissionIntent = PermissionUtil.createWizardIntent(context);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY,
					permissionsArrayList);
			permissionIntent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
		}
		return permissionIntent;
	}

	/**
	 * @param intent
	 * @param requestedPermissionsArray
	 * @return true if any one of the permission is denied
	 */
	public static boolean anyFlagFalse(Intent intent, ArrayList<String> requestedPermissionsArray) {
		boolean isPermDenied = false;
		// The intent must carry the status array under PERMISSION_STATUS_KEY; the loop stops at
		// the first false entry, and an empty array gives false.
		final boolean[] checkStatus = intent
				.getBooleanArrayExtra(PermissionUtil.PERMISSION_STATUS_KEY);
		for (boolean i : checkStatus) {
			if (!i) {
				isPermDenied = true;
				break;
			}
		}
		return isPermDenied;
	}

	/**
	 * Posts the reset PIN notification.
	 * 
	 * @param context context used to post the notification.
	 */
	public static void showResetPinNotification(Context context) {

		NotificationData notificationData = new NotificationData();
		notificationData.setNotificationId(50000);
		// Marked ongoing together with FLAG_AUTO_CANCEL below, so it stays until the user taps it.
		notificationData.setOngoing(true);
		notificationData.setText(ResourceHelper
				.getStringResource(R.string.msg_gs_notification_reset_pin));
		notificationData.setTitle(ResourceHelper.getStringResource(R.string.app_name));

		Intent intentScrChangePassword = SettingsIntents.createSettingsIntent(context);
		// setFlags replaces whatever flags createSettingsIntent set (it sets none); NEW_TASK is
		// needed because the stack is launched from a notification.
		intentScrChangePassword.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentScrChangePassword.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		Intent intentMenu = new Intent(ApplicationManager.getAppContext(),
				ScrMenuActivity.class);
		intentMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentMenu.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		Intent intentDashboard = new Intent(ApplicationManager.getAppContext(),
				ScrDashboard.class);
		intentDashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentDashboard.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(ApplicationManager
				.getAppContext());
		// Same stack shape as the intruder gallery: dashboard, then menu, with the change-password
		// screen on top.
		taskStackBuilder.addNextIntent(intentDashboard);
		taskStackBuilder.addNextIntent(intentMenu);
		taskStackBuilder.addNextIntent(intentScrChangePassword);
		// Request code and notification id are both 50000, apart from the intruder notification's
		// 27000.
		PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(
				50000,
				PendingIntent.FLAG_CANCEL_CURRENT);
		notificationData.setContentIntent(pendingIntent);

		notificationData.setFlags(Notification.FLAG_AUTO_CANCEL);
		notificationData
				.setTicker(ResourceHelper
						.getStringResource(R.string.msg_gs_notif_ticker_reset_pin));

		// Posting goes through context.getApplicationContext(), so context must be non-null here
		// even though createSettingsIntent accepts null.
		NotificationHelper.showNotification(context.getApplicationContext(), notificationData);
	}

}
