/*
 * Sorts phone numbers into integer codes that getDndMessage turns into messages, and counts
 * private SMS and their distinct senders. The counts live in the "PrivateSmsSharedPreference"
 * file, which clearPrivateSmsState resets. handleSmsEntry records the sender and then calls
 * showNotification, which raises the SMS count before building its text. The notification texts
 * are therefore built from counts that already include the new message and sender. Vault SMS and
 * call-log entries are also posted as application events. Notifications use ids 4000 (private SMS)
 * and 4001 (limit reached), and clearNotifications cancels both.
 */
package com.bratavio.platform.privacyprotection.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.PhoneNumberUtils;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.NumberUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.CallBlockCard;
import com.bratavio.platform.settings.MainSettings;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.notification.NotificationData;
import com.bratavio.platform.privacyprotection.R;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.contactsvault.VaultEntry;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;

import java.util.HashSet;
import java.util.Set;

/**
 * Helper methods for privacy protection: number classification, private SMS counters and notifications.
 */
public class PrivacyProtectionHelper {

	// hold a last sender Number
	public static String lastSenderNumber = null;
	    /**
	     * Adds the requested count to the vault's current contact count and reports the limit once
	     * the sum reaches 50: 45 stored plus 5 new gives 50 and returns true, while 45 plus 4
	     * gives 49 and returns false.
	     */
	    public static boolean isPrivateContactLimitReached(int countContacts) {
	        int count = ContactsVaultSdk.getContactCount();
	        int totalNumbers = count + countContacts;
	        if (LogHelper.enabled)
	            LogHelper.logMessage("PRIVACY PROTECTION", 1, "PrivacyProtectionHelper : isPrivateContactLimitReached() : old count : " + count + " count: " + countContacts);

	        if ( totalNumbers < 50)
	            return false;
	        return true;

	    }


	/**
	 * Checks run in a fixed order and the first match wins: a blank number keeps 1, fewer than 3
	 * trimmed characters gives 6, more than 20 gives 2, a non-global format gives 5, a vault
	 * contact gives 4, and a blocked number gives 3. A number in both the vault and the call-block
	 * list therefore gets 4. A valid number found in neither also stays 1. Only the length test
	 * trims; the later checks receive the number as passed.
	 */
	public static int classifyNumber(String phoneNumber) {
		int returnIndex = 1;

		// check for null or empty Number
		if (!StringUtils.isBlank(phoneNumber)) {

			// check for valid phone Number format of number
			int getPhoneNumberLength = phoneNumber.trim().length();

			if (LogHelper.enabled)
				LogHelper.logMessage("PRIVACY PROTECTION", 1,
						"Phone Number : " + phoneNumber.trim() + " Phone number length:  "
								+ getPhoneNumberLength);

			final int minNumberLength = 3, maxNumberLength = 20;

			if (getPhoneNumberLength < minNumberLength) {
				returnIndex = 6;
			}
			else if (getPhoneNumberLength > maxNumberLength) {
				returnIndex = 2;
			} else if (!PrivacyProtectionHelper.isGlobalNumber(phoneNumber)) {
				// Invalid format of Number (not following the ITU standard)
				returnIndex = 5;
			} else if (ContactsVaultSdk.hasContact(phoneNumber)) {
				// If Private Number, Present in PP Whitelist
				returnIndex = 4;
			} else if (PrivacyProtectionHelper.isBlockedByCallBlock(phoneNumber)) {
				// If Number is existing in Call Block Blacklist
				returnIndex = 3;
			}
		}

		return returnIndex;
	}

	/**
	 * Normalizes the number before the global-format test, and returns false on blank input
	 * without calling the formatter.
	 */
	public static boolean isGlobalNumber(String number) {
		if (StringUtils.isBlank(number)) {
			return false;
		}
		return PhoneNumberUtils.isGlobalPhoneNumber(NumberUtils
				.normalizeNumber(number));
	}

	/**
	 * Checks if provided number is a Black list number
	 *
	 * @param phoneNumber
	 * @return true if number is a Black list number else false
	 */

	private static boolean isBlockedByCallBlock(String phoneNumber) {
		// Blank input returns false without consulting the call-block list.
		if (StringUtils.isBlank(phoneNumber)) {
			return false;
		}
		return CallBlockCard.isNumberBlocked(phoneNumber);
	}

	/**
	 * Takes a code from classifyNumber. Code 5, and any other code including 1, falls through to
	 * the invalid-number message.
	 */
	public static String getDndMessage(int dndType) {
		int msgResID;
		switch (dndType) {
		case 6:
			msgResID = R.string.phone_msg_dnd_number_short;
			break;
		case 2:
			msgResID = R.string.phone_msg_dnd_number_long;
			break;
		case 3:
			msgResID = R.string.phone_lbl_dnd_present_in_blacklist;
			break;
		case 4:
			msgResID = R.string.phone_lbl_dnd_present_in_pp_list;
			break;
		case 5:
		default:
			msgResID = R.string.phone_lbl_dnd_invalid_number;
			break;
		}
		return ResourceHelper.getStringResource(msgResID);
	}

	/**
	 * All counter methods share one preferences file. commit writes synchronously, so a
	 * getPrivateSmsCount that follows sees the new value.
	 */
	public static void setPrivateSmsCount(int privateSmsCount) {

			SharedPreferences prefs = ApplicationManager.getAppContext()
					.getSharedPreferences(
							"PrivateSmsSharedPreference",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(
					"KEY_PRIVATE_SMS_COUNT",
							privateSmsCount);
			editor.commit();
	}

	private static int getPrivateSmsCount() {
			SharedPreferences prefs = ApplicationManager.getAppContext()
					.getSharedPreferences(
							"PrivateSmsSharedPreference",
							Context.MODE_PRIVATE);

			// Returns 0 when no count has been stored yet, or after clearPrivateSmsState.
			int countSms = prefs
					.getInt("KEY_PRIVATE_SMS_COUNT",
							0);

			return countSms;
		}

	public static void clearPrivateSmsState() {
		//clears the Private Sms counter and the set of private senders

			SharedPreferences prefs = ApplicationManager.getAppContext()
					.getSharedPreferences(
							"PrivateSmsSharedPreference",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// Clearing the whole file removes both the SMS count and the private-sender set.
			editor.clear();
			editor.commit();
	}

	public static void addPrivateSender(String sender) {

		if(!StringUtils.isBlank(sender)){

			SharedPreferences prefs = ApplicationManager.getAppContext()
					.getSharedPreferences(
							"PrivateSmsSharedPreference",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();

			// copy: the set returned by getStringSet must not be modified
			Set<String> senderSet = new HashSet<String>(prefs.getStringSet("PrivateSenderCount", new HashSet<String>()));

			senderSet.add(sender);
			editor.putStringSet("PrivateSenderCount", senderSet);
			editor.commit();
		}
	}

	private static int getPrivateSenderCount() {


				SharedPreferences prefs = ApplicationManager.getAppContext()
						.getSharedPreferences(
								"PrivateSmsSharedPreference",
								Context.MODE_PRIVATE);


				Set<String> senderSet = prefs.getStringSet("PrivateSenderCount", new HashSet<String>());

				// The size of the stored set is the number of distinct senders recorded since the
				// last clear.
				return senderSet.size();//number of sender
	}


	public static void showNotification()
	{
		if (LogHelper.enabled) {
			LogHelper.logMessage("PRIVACY PROTECTION", 3, "PrivacyProtectionHelper : showNotification()");
		}

		// The count is incremented and committed before the texts are built, so a third message
		// shows 3 rather than 2.
		int countSms = getPrivateSmsCount();

		//increment the count and show the notification.

		setPrivateSmsCount(countSms+1);


		NotificationData privateSmsNotificationdata = new NotificationData();
		privateSmsNotificationdata.setNotificationId(4000);
		privateSmsNotificationdata.setText(buildNotificationText());
		privateSmsNotificationdata.setTitle(ResourceHelper.getStringResource(R.string.lbl_Notification_title));
		privateSmsNotificationdata.setTicker(buildPrivateSmsText());
		privateSmsNotificationdata.setGroupingSubTitle(ResourceHelper.getStringResource(R.string.lbl_Notification_title));
		privateSmsNotificationdata.setGroupingSubText(buildNotificationText());
		privateSmsNotificationdata.setPriority(3);

		// The notification always uses id 4000, the same id that clearNotifications cancels.
		NotificationHelper.showNotificationWithCode(ApplicationManager.getAppContext(),
				privateSmsNotificationdata, (short) 0);

	}

	private static String buildNotificationText() {
				Context context = ApplicationManager.getAppContext();

				// The plural forms are chosen by quantity: 3 messages from 2 senders selects the
				// plural for 3 and the plural for 2, and the template receives the SMS count
				// followed by both strings.
				String quantityStringBlockSms = context.getResources().getQuantityString(R.plurals.phone_lbl_dnd_blocked_message, getPrivateSmsCount());
				String quantityStringContacts = context.getResources().getQuantityString(R.plurals.phone_lbl_dnd_pp_private_numbers, getPrivateSenderCount());

				return String.format(ResourceHelper.getStringResource(R.string.phone_msg_notif_dnd_private_sms_description), getPrivateSmsCount(), quantityStringBlockSms, quantityStringContacts);
	}



	/**
	 * Takes the same arguments as buildNotificationText but formats them into the ticker template.
	 */
	private static String buildPrivateSmsText() {
		Context context = ApplicationManager.getAppContext();

		String quantityStringBlockSms = context.getResources().getQuantityString(R.plurals.phone_lbl_dnd_blocked_message, getPrivateSmsCount());
		String quantityStringContacts = context.getResources().getQuantityString(R.plurals.phone_lbl_dnd_pp_private_numbers, getPrivateSenderCount());


		return String.format(ResourceHelper.getStringResource(R.string.msg_notification_private_sms), getPrivateSmsCount(), quantityStringBlockSms, quantityStringContacts);
	}

	public static void handleSmsEntry(final VaultEntry.SmsEntry smsEntry) {

		if (smsEntry!=null) {
			// Only entries of type 1 can raise a notification. If lastSenderNumber is null, equals
			// returns false and the notification is shown.
			if( smsEntry.getSmsType() == 1){ // show notification only incoming sms
				String senderphoneNumber =  smsEntry.getPhoneNumber(); //show notification when sender is different

				if (MainSettings.getInstance().getFlag(6) && !senderphoneNumber.equals(lastSenderNumber)) {
					// Recording the sender before showNotification means the sender count in the
					// text already includes this sender.
					addPrivateSender(senderphoneNumber);

					showNotification();
				}

			}

			// Every non-null entry is posted with code 62, whether or not a notification was
			// shown.
			ApplicationManager.getInstance().postEvent(10, smsEntry, 62);

		}



	}

	public static void handleCallLogEntry(final VaultEntry.CallLogEntry callLogEntry) {

		// Posts the entry with code 63 and then sends the vault broadcast.
		ApplicationManager.getInstance().postEvent(10, callLogEntry, 63);
		Context context = ApplicationManager.getAppContext();
		sendVaultNotificationBroadcast(context);

	}


	public static void notifyMaxLimitReached() {
		showNotificationMaxLimitReached();
	}

	/**
	 * Shows Notification if max limit of Messages Reached
	 */
	public static void showNotificationMaxLimitReached() {
		if (LogHelper.enabled)
			LogHelper.logMessage("PRIVACY PROTECTION", 3,
					"PrivacyProtectionHelper : showNotificationMaxLimitReached");
		// Flag 6 gates this notification, as it does the private-SMS one in handleSmsEntry. When
		// the flag is off, nothing is shown.
		if (MainSettings.getInstance().getFlag(6)) {
			// notification
			NotificationData smsNoti = new NotificationData();
			// The description string serves as ticker, text and grouping subtext. Id 4001 is the
			// second id that clearNotifications cancels.
			smsNoti.setNotificationId(4001);
			final String strSMSNotif = ResourceHelper.getStringResource(R.string.msg_notification_private_sms_max_limit_reached_description);
			smsNoti.setTitle(ResourceHelper.getStringResource(R.string.msg_notification_private_sms_max_limit_reached_title));
			smsNoti.setTicker(strSMSNotif);
			smsNoti.setText(strSMSNotif);
			
			smsNoti.setGroupingSubTitle(ResourceHelper.getStringResource(R.string.msg_notification_private_sms_max_limit_reached_title));
			smsNoti.setGroupingSubText(strSMSNotif);

			NotificationHelper.showNotificationWithCode(
					ApplicationManager.getAppContext(), smsNoti,
					(short) 0);
		}
	}

	public static void clearNotifications() {
		Context context = ApplicationManager.getAppContext();

		NotificationHelper.cancelNotification(context, 4000);
		NotificationHelper.cancelNotification(context, 4001);

	}

	private static void sendVaultNotificationBroadcast(Context context) {
		// On devices before Lollipop the broadcast is skipped entirely.
		if (DeviceInfo.isLollipopOrLater()) {
			Intent intent = new Intent("VAULT_NOTIFICATION_LISTENER_SERVICE");
			context.sendBroadcast(intent);
		}

	}
}
