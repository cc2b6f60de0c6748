package com.bratavio.sdk.contactsvault;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.NumberUtils;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.call.CallLogUtil;
import com.bratavio.lib.system.telephony.sms.SmsProvider;
import com.bratavio.lib.system.telephony.sms.SmsProvider.SmsContent;
import com.bratavio.sdk.contactsvault.VaultEntry.CallLogEntry;
import com.bratavio.sdk.contactsvault.VaultEntry.SmsEntry;

import java.util.ArrayList;

/*
 * This is Content Provider Wrapper class responsible for performing various
 * operations like getting contactID, logs from system, inserting and deleting
 * logs to system
 */
final class ContentProviderWrapper {

	/**
	 * Brief : Fetches contact ID from given Phone number. Uses Phone Lookup 
	 * content filter uri.
	 * 
	 * @param context
	 *            - application context
	 * @param phoneNumber
	 *            - input phone number
	 * 
	 * @return Contact ID from phone number
	 */
	public static String getContactID(Context context, String phoneNumber) {
		// An empty string, not null, is returned for a blank number, no match or an error.
		String contactID = "";
		if (StringUtils.isBlank(phoneNumber)) {
			return contactID;
		}
		Cursor phone = null;
		String columns[] = new String[] {
				ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup._ID };
		try {
			Uri uri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNumber));
			phone = context.getContentResolver().query(uri, columns, null,
					null, null);
			if (phone == null) {
				return contactID;
			}
			// Only the first lookup row is used when several contacts share the number.
			if (phone.moveToFirst()) {
				int contactIdColumnIndex = phone.getColumnIndexOrThrow(
						ContactsContract.PhoneLookup._ID);
				contactID = phone.getString(contactIdColumnIndex);
			}
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("ContactsVaultSdk",
						Log.WARN, "ContentProviderWrapper: " +
							"getContactID : Exception", e);
			}
		} finally {
			if (phone != null) {
				phone.close();
			}
		}
		return contactID;
	}

	/**
	 * Brief : Fetches Profile pic Uri of a contact from the provided 
	 * contactID.
	 * 
	 * @param context
	 *            - application context
	 * @param contactID
	 *            - contact ID to search DB with
	 * 
	 * @return Profile pic Uri of a contact
	 */
	public static Uri getContactProfilePicUri(Context context, String contactID) {
		Uri uri = null;
		if (StringUtils.isBlank(contactID)) {
			return uri;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					ProviderUris.contactsUri, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID +
					" = ?", new String[] { contactID }, null);
			if (cursor == null) {
				return uri;
			}
			// PHOTO_ID is checked only for presence. The returned URI is built from the contact
			// ID, so a non-numeric ID ends in the catch block and yields null, as does a missing
			// column.
			if (cursor.moveToNext()) {
				int columnIndex = cursor.getColumnIndex(
						ContactsContract.CommonDataKinds.Phone.PHOTO_ID);
				if (!cursor.isNull(columnIndex)) {
					uri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI,
							Long.parseLong(contactID));
				}
			}
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("ContactsVaultSdk",
						Log.WARN, "ContentProviderWrapper: " +
								"getContactProfilePicUri : Exception: ", e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return uri;
	}

	/**
	 * Brief : retrieve call logs entries matching given phoneNumber
	 * 
	 * @param context
	 *            - the application context
	 * @param accountName
	 *            - Account name of the user
	 * @param phoneNumber
	 *            - user's phone. number
	 * 
	 * @return the list of call log entries for the given phone number or null
	 */
	public static ArrayList<CallLogEntry> getCallLog(Context context,
			String accountName, String phoneNumber) {
		ArrayList<CallLogEntry> callLogEntries = null;
		if (StringUtils.isBlank(phoneNumber)) {
			return callLogEntries;
		}
		Cursor callLogcursor = null;
		try {
			final String phoneNumber10Digits = PhoneNumberUtils
					.extractNetworkPortion(phoneNumber);
			// Every call log row is read and filtered here by suffix rather than by a selection on
			// the query.
			callLogcursor = CallLogUtil.query(context, null, null, null, null);
			if (callLogcursor == null) {
				return callLogEntries;
			}
			callLogEntries = new ArrayList<CallLogEntry>();
			while (callLogcursor.moveToNext()) {
				String number = callLogcursor
						.getString(callLogcursor
								.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
				number = PhoneNumberUtils.extractNetworkPortion(number);
				String last8digits = getLast8Digits(number);
				String lastdigits = getLast8Digits(phoneNumber10Digits);
				// Both sides are reduced to their network portion and then compared on the last 8
				// characters, so differently formatted numbers can match. For example, "+91
				// 98765-43210" becomes "+919876543210", whose tail is "76543210". Numbers shorter
				// than 8 characters must match in full.
				if (lastdigits.equals(last8digits)) {
					final int callTypeNumber =
							callLogcursor.getInt(callLogcursor
							.getColumnIndex(android.provider.CallLog.Calls.TYPE));
					 final long lastCallTime =
							callLogcursor.getLong(callLogcursor
							.getColumnIndex(android.provider.CallLog.Calls.DATE));
					final long duration =
							callLogcursor.getLong(callLogcursor
							.getColumnIndex(android.provider.CallLog.Calls.DURATION));
					final int readInt =
							callLogcursor.getInt(callLogcursor
							.getColumnIndex(android.provider.CallLog.Calls.NEW));
					// A NEW value of 1 means not yet seen, so every other value counts as read;
					// restoreCallLogs writes the inverse mapping.
					final boolean read = readInt != 1;
					// Each entry stores the caller's number rather than the number on the row, so
					// all returned entries carry the same number.
					final String phoneNumber10 = PhoneNumberUtils
							.extractNetworkPortion(phoneNumber);
					final VaultEntry callLogEntry =
							new VaultEntry(accountName, phoneNumber10,
							callTypeNumber, read, lastCallTime, duration);
					callLogEntries.add(callLogEntry.callLogEntry);
				}
			}
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("ContactsVaultSdk", Log.WARN,
						"ContentProviderWrapper: getCallLog : Exception ", e);
			}
			// Any failure discards the partly filled list. Callers get null for a blank number, a
			// null cursor or an error, and an empty list only when nothing matched.
			return null;
		} finally {
			if (callLogcursor != null) {
				callLogcursor.close();
			}
		}
		return callLogEntries;
	}

	/**
	 * Brief : delete call log entries matching given phoneNumber
	 * 
	 * @param context
	 *            - the application context
	 * @param phoneNumber
	 *            - user's phone number
	 * 
	 * @return true if deleted; otherwise false
	 */
	public static boolean deleteCallLogs(Context context, String phoneNumber) {
		boolean isDeleted = false;
		if (StringUtils.isBlank(phoneNumber)) {
			return isDeleted;
		}
		Cursor callLogcursor = null;
		try {
			// Deletes by id the rows getCallLog imports: those whose network portion ends in the
			// same last 8 characters, however the log formats the number. false is returned for a
			// blank number, an exception or when no row was deleted.
			final String lastdigits = getLast8Digits(PhoneNumberUtils.extractNetworkPortion(phoneNumber));
			callLogcursor = CallLogUtil.query(context, null, null, null, null);
			while (callLogcursor.moveToNext()) {
				if (lastdigits.equals(getLast8Digits(PhoneNumberUtils.extractNetworkPortion(callLogcursor.getString(
						callLogcursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER)))))) {
					isDeleted |= CallLogUtil.delete(context, android.provider.CallLog.Calls._ID + "=?", new String[] {
							callLogcursor.getString(callLogcursor.getColumnIndex(android.provider.CallLog.Calls._ID))});
				}
			}
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("ContactsVaultSdk",
						Log.WARN, "ContentProviderWrapper: " +
							"deleteCallLogs : " + phoneNumber, e);
			}
		} finally {
			if (callLogcursor != null) {
				callLogcursor.close();
			}
		}
		return isDeleted;
	}

	/**
	 * Brief : insert CallLog entries for given number
	 * 
	 * @param context
	 *            - the application Context
	 * @param callLogEntry
	 *            - the call log entry to be inserted
	 * 
	 * @return true if inserted; otherwise false
	 */
	public static boolean restoreCallLogs(Context context,
			CallLogEntry callLogEntry) {
		boolean isInserted = false;

		if (callLogEntry != null) {
			final ContentValues inputCalllogValues = new ContentValues();
			// The number is stored as its network portion, so formatting characters such as spaces
			// and dashes are dropped.
			inputCalllogValues.put(android.provider.CallLog.Calls.NUMBER,
					PhoneNumberUtils.extractNetworkPortion(callLogEntry
							.getPhoneNumber()));
			inputCalllogValues.put(android.provider.CallLog.Calls.DATE,
					callLogEntry.getTimestamp());
			inputCalllogValues.put(android.provider.CallLog.Calls.DURATION,
					callLogEntry.getDuration());
			inputCalllogValues.put(android.provider.CallLog.Calls.TYPE,
					callLogEntry.getCallType());
			// The cached name is left empty rather than copied from the entry.
			inputCalllogValues.put(android.provider.CallLog.Calls.CACHED_NAME,
					"");

			if (callLogEntry.isRead()) {
				inputCalllogValues.put(android.provider.CallLog.Calls.NEW, 0);
			} else {
				inputCalllogValues.put(android.provider.CallLog.Calls.NEW, 1);
			}

			try {
				isInserted = CallLogUtil.insert(context, inputCalllogValues);
			} catch (Exception e) {

				if (LogHelper.enabled) {
					LogHelper.logMessage("ContactsVaultSdk",
							Log.WARN, "ContentProviderWrapper: " +
								"restoreCallLogs : Exception : " + e);
				}
			}
		}
		return isInserted;
	}

	/**
	 * Brief : Retrieve SMS logs for given phone Number
	 * 
	 * @param context
	 *            - application context
	 * @param strAccountName
	 *            - Account to which the retrieved SMS logs are associated
	 *            with
	 * @param phoneNumber
	 *            - phone number for which the SMS logs should be retrieved
	 * 
	 * @return the list of SMS log entries for the given phone number or null
	 */
	public static ArrayList<SmsEntry> getSMSLogs(Context context,
			String strAccountName, String phoneNumber) {
		ArrayList<SmsEntry> smsEntries = null;

		if (StringUtils.isBlank(phoneNumber)) {
			return smsEntries;
		}

		Cursor smsCursor = null;
		try {
			int threadId = getSmsThreadId(context, phoneNumber);
			// Both -1 (no one-to-one thread) and 0 end here with null; only a single thread's
			// messages are ever returned.
			if (threadId <= 0) {
				return smsEntries;
			}

			final String selection = "thread_id" + "=" + threadId;
			final String[] projection = new String[] { "date", "type",
					"body", "read", "_id" };
			// Rows come back newest first by date.
			smsCursor = context.getContentResolver()
					.query(ProviderUris.smsUri, projection, selection, null,
					"date COLLATE LOCALIZED DESC");
			if (smsCursor == null) {
				return smsEntries;
			}

			smsEntries = new ArrayList<SmsEntry>();
			while (smsCursor.moveToNext()) {
				final int smsTypeField =
						smsCursor.getInt(smsCursor
								.getColumnIndex("type"));
				final long smsDateField =
						smsCursor.getLong(smsCursor
								.getColumnIndex("date"));
				final String smsBodyField =
						smsCursor.getString(smsCursor
								.getColumnIndex("body"));
				final int smsReadField =
						smsCursor.getInt(smsCursor
								.getColumnIndex("read"));
				// This value is the message row _id, not a thread ID, despite the variable name.
				final int smsThreadId =
						smsCursor.getInt(smsCursor
								.getColumnIndex("_id"));
				boolean isUnReadSms = false;

				final int smsUnRead = 1;
				if (smsReadField == smsUnRead) {
					isUnReadSms = true;
				}

				String smsPhoneNumber = phoneNumber;

				if (NumberUtils.needsNetworkPortion(phoneNumber)) {
					smsPhoneNumber = PhoneNumberUtils
							.extractNetworkPortion(phoneNumber);
				}

				final VaultEntry vaultSmsEntry =
						new VaultEntry(strAccountName, smsPhoneNumber,
								smsTypeField, isUnReadSms, smsDateField,
								smsThreadId, smsBodyField);
				smsEntries.add(vaultSmsEntry.smsEntry);
			}
		} catch (Exception e) {

			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("ContactsVaultSdk",
						Log.WARN, "ContentProviderWrapper: getSMSLogs :"
								+ " ", e);
			}
			return null;
		} finally {
			if (smsCursor != null) {
				smsCursor.close();
			}
		}
		return smsEntries;
	}

	/* This function returns true if the thread is a group conversation */
	private static boolean isGroupThread(Context context, int threadId) {
		boolean isGroup = false;

		// check if thread has 1 different address, otherwise it's a group
		final ArrayList<String> uidNumbers =
				getUniqueNumberFromThreadId(context, threadId);

		// A null result, meaning the query failed, is treated as a group so that the thread is
		// skipped. An empty list, meaning no non-blank addresses, also falls to the else branch
		// and counts as a group.
		if (uidNumbers == null) {
			isGroup = true;
		} else if (uidNumbers.size() == 1) {
			// A single stored address that itself holds several numbers separated by ";" or ","
			// still marks a group thread.
			isGroup = hasMultipleAddresses(uidNumbers.get(0));
		} else {
			isGroup = true;
		}

		return isGroup;
	}

	/* This function returns the thread ID for provided phone number */
	private static int getSmsThreadId(Context context, String phoneNumber) {
		int smsthreadId = -1;
		if (StringUtils.isBlank(phoneNumber)) {
			return smsthreadId;
		}
		final ArrayList<Integer> threadIds =
				getSmsThreadIdsFromNumber(context, phoneNumber);
		if (threadIds == null) {
			return smsthreadId;
		}
		// The first thread that is not a group thread wins, in the provider's row order; -1 means
		// no such thread exists.
		for (int threadId : threadIds) {

			if (!isGroupThread(context, threadId)) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("ContactsVaultSdk", 1,
							"ContentProviderWrapper: getSmsThreadId : threadId = "
									+ threadId);
				}
				return threadId;
			}
		}
		return smsthreadId;
	}

	/* This function returns the thread IDs list for the provided phone number */
	private static ArrayList<Integer> getSmsThreadIdsFromNumber(Context context,
			String phoneNumber) {
		if (StringUtils.isBlank(phoneNumber)) {
			return null;
		}
		final String selection = ContactsVaultController.buildPhoneQuery(phoneNumber,
				"address");
		Cursor smscursor = null;
		try {
			// DISTINCT is placed inside the projection so that the provider's generated SELECT
			// collapses repeated thread IDs; this depends on the provider copying projection
			// strings into the SQL unchanged.
			final String[] projection = new String[] { "DISTINCT thread_id" };
			smscursor = context.getContentResolver().query(
					ProviderUris.smsUri, projection, selection,
					null, null);
			if (smscursor == null) {
				return null;
			}
			// A cursor with no rows yields null, the same as a failure, so callers cannot tell the
			// two apart.
			if (smscursor.getCount() > 0) {
				ArrayList<Integer> threadIds = new ArrayList<Integer>();
				while (smscursor.moveToNext()) {
					final int threadId =
							smscursor
									.getInt(smscursor
											.getColumnIndex("thread_id"));
					threadIds.add(threadId);
				}
				if (LogHelper.enabled) {
					LogHelper
							.logMessage("ContactsVaultSdk", 1,
									"ContentProviderWrapper: "
											+ "getSmsThreadIdsFromNumber : threadIds = "
											+ threadIds);
				}
				return threadIds;
			}
		} catch (Exception e) {

			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("ContactsVaultSdk",
						Log.WARN, "ContentProviderWrapper: "
									+ "getSmsThreadIdsFromNumber : ", e);
			}

		} finally {
			if (smscursor != null) {
				smscursor.close();
			}
		}
		return null;
	}

	/* This function returns unique addresses for a thread id */
	private static ArrayList<String> getUniqueNumberFromThreadId(Context context,
			int threadId) {
		ArrayList<String> uidNumbers = null;
		Cursor smscursor = null;
		final String selection = "thread_id" + "=" + String.valueOf(threadId);
		try {
			final String[] projection =
					new String[] { "DISTINCT address" };
			smscursor = context.getContentResolver().query(
					ProviderUris.smsUri, projection, selection,
					null, null);
			if (smscursor != null) {
				uidNumbers = new ArrayList<String>();
				while (smscursor.moveToNext()) {
					final String address =
							smscursor
									.getString(smscursor
											.getColumnIndex("address"));
					if (!StringUtils.isBlank(address)) {
						boolean isDuplicateNumber = false;
						for (final String existingNumber : uidNumbers) {
							// Duplicates are judged with PhoneNumberUtils.compare, so two formats
							// of the same number count as one address and the thread stays
							// one-to-one.
							if (PhoneNumberUtils.compare(address,
									existingNumber)) {
								isDuplicateNumber = true;
								break;
							}
						}
						if (!isDuplicateNumber) {
							uidNumbers.add(address);
						}
					}
				}
			}
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("ContactsVaultSdk",
					Log.WARN, "ContentProviderWrapper: "
						+ "getUniqueNumberFromThreadId : Exception ", e);
			}
			return null;
		} finally {
			if (smscursor != null) {
				smscursor.close();
			}
		}
		return uidNumbers;
	}

	/**
	 * Brief : Check if the given phone number has more that one phone number
	 * separated by , or ;
	 * 
	 * @param phoneNumber
	 *            - a phone number in string format
	 * 
	 * @return true, if the given phone number has more that one phone number
	 * separated by , or ; otherwise false
	 */
	private static boolean hasMultipleAddresses(String phoneNumber) {
		boolean hasMultipleAddresses = false;

		if (StringUtils.isBlank(phoneNumber)) {
			return hasMultipleAddresses;
		}
		hasMultipleAddresses = phoneNumber.contains(";")
					|| phoneNumber.contains(",");
		return hasMultipleAddresses;
	}

	/**
	 * Brief : deletes SMS corresponding to the provided phone number
	 * 
	 * @param context
	 *            - application context
	 * @param phoneNumber
	 *            - The phone number
	 * 
	 * @return Number of rows affected
	 */
	public static int deleteSMSLogs(Context context, String phoneNumber) {
		int nDeleted = -1;
		if (StringUtils.isBlank(phoneNumber)) {
			return nDeleted;
		}
		// -1 is returned only for a blank number. From here on, 0 means that either no thread was
		// found or nothing was deleted.
		nDeleted = 0;
		try {
			int threadID = getSmsThreadId(context, phoneNumber);
			if (threadID != -1) {
				final String selection = "thread_id" + "=" + threadID;
				nDeleted = context.getContentResolver().delete(
						ProviderUris.smsUri, selection, null);
			}
			// The return value counts only the thread deletion above; rows removed by the
			// manufacturer-specific and by-number deletions below are not added to it.
			if (android.os.Build.MANUFACTURER.equals("samsung")) {
				deleteSmsLogsForSamsung(context, phoneNumber);
			}
			// A SecurityException from the dual-SIM check or the by-number deletion is caught
			// here, so the thread deletion count above is still returned.
			try {
				TelephonyInfo telephonyInfo =
						TelephonyInfo.getInstance(context);
				if (!telephonyInfo.isDualSimPref()) {
					deleteSmsByNumber(context, phoneNumber);
				}
			} catch (SecurityException e) {

				if (LogHelper.enabled) {
					LogHelper.logWithThrowable("ContactsVaultSdk", 
							Log.WARN, "" +
								"ContentProviderWrapper: deleteSMSLogs : " +
								"Exception: ", e);
				}
			}
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("ContactsVaultSdk",
						Log.WARN, "ContentProviderWrapper: deleteSMSLogs : "
								+ "Exception: " + phoneNumber, e);
			}
		}
		return nDeleted;
	}

	/**
	 * Brief : deletes SMS logs from the Samsung specific logs uri
	 * corresponding to the provided phone number
	 * 
	 * @param context
	 *            - application context
	 * @param phoneNumber
	 *            - The phone number
	 * 
	 * @return Number of rows affected
	 */
	private static int deleteSmsLogsForSamsung(Context context,
			String phoneNumber) {
		int nDeleted = -1;
		if (StringUtils.isBlank(phoneNumber)) {
			return nDeleted;
		}
		try {
			final String addressQuery =
					ContactsVaultController.buildPhoneQuery(phoneNumber, "number");
			// The address clause is wrapped in parentheses so that any OR it contains cannot bind
			// more loosely than the AND on logtype.
			final String selection =
					"(" + addressQuery + ")" + " AND logtype" + " = "
							+ "300";
			nDeleted = context.getContentResolver().delete(
					ProviderUris.logsUri, selection, null);

		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("ContactsVaultSdk",
						Log.WARN, "ContentProviderWrapper: "
								+ "deleteSmsLogsForSamsung : Exception : ", e);
			}
		}
		return nDeleted;
	}

	/**
	 * Brief : deletes SMS corresponding to the provided id from the specified
	 * phone number
	 * 
	 * @param context
	 *            - application context
	 * @param phoneNumber
	 *            - phone number of the SMS
	 * @param id
	 *            - The SMS Id
	 * 
	 * @return a non zero integer if the specified sms is deleted otherwise 0
	 */
	public static int deleteSMS(Context context, String phoneNumber, int id) {
		Cursor cursor = null;
		int deleted = 0;
		try {
			// Get the thread ID of the SMS
			final String selection = "_id = " + id;
			cursor =
					context.getContentResolver().query(
							ProviderUris.smsUri,
							new String[] { "thread_id" },
							selection, null, null);
			// A positive count gates both manufacturer-specific follow-ups below.
			deleted = SmsProvider.deleteSmsById(context, id);
			
			// For karbonn devices re-insert the last message of the thread
			// and delete the original one
			if (deleted > 0 && android.os.Build.MANUFACTURER.equals("Karbonn")) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("ContactsVaultSdk", Log.DEBUG,
							"ContentProviderWrapper: deleteSMS : Karbonn Device");

				}
				// Returning here still closes the cursor in the finally block.
				if (cursor == null) {
					return deleted;
				}
				if (cursor.moveToNext()) {
					final int threadID =
							cursor.getInt(cursor.getColumnIndex("thread_id"));
					if (LogHelper.enabled) {
						LogHelper.logMessage("ContactsVaultSdk", Log.DEBUG,
								"ContentProviderWrapper: deleteSMS "
										+ ": Thread ID: " + " " + threadID);
					}
					insertAndDeleteSms(context, threadID);
				}
			}
			if (deleted > 0 && android.os.Build.MANUFACTURER.equals("samsung")) {
				deleteLatestSmsLogForSamsung(context, phoneNumber);
			}
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("ContactsVaultSdk", Log.WARN,
						"ContentProviderWrapper: deleteSMS", e);
			}
			// Any exception reports 0, even if deleteSmsById had already removed the row.
			deleted = 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return deleted;
	}

	/**
	 * Insert and delete sms, used for karbonn devices only
	 * 
	 * @param context
	 *            - application context
	 * @param threadID
	 *            - thread whose latest message is re-inserted
	 */
	private static void insertAndDeleteSms(Context context, int threadID) {
		Cursor smsQueryCursor = null;
		final String sSelection = "thread_id = " + threadID;
		try {
			smsQueryCursor =
					context.getContentResolver().query(
							ProviderUris.smsUri, null,
							sSelection, null, "_id desc");
			if (smsQueryCursor == null) {
				return;
			}
			// Only the row with the highest _id in the thread is copied. service_center is blanked
			// and the other copied columns keep their values.
			if ((smsQueryCursor.getCount() > 0) &&
					smsQueryCursor.moveToNext()) {

				String sPhoneNumber =
						smsQueryCursor.getString(smsQueryCursor
								.getColumnIndex("address"));
				String sMessageBody =
						smsQueryCursor.getString(smsQueryCursor
								.getColumnIndex("body"));
				long lTimeinMillisField =
						smsQueryCursor.getLong(smsQueryCursor
								.getColumnIndex("date"));
				int nSmsType =
						smsQueryCursor.getInt(smsQueryCursor
								.getColumnIndex("type"));
				int nSMSReadField =
						smsQueryCursor.getInt(smsQueryCursor
								.getColumnIndex("read"));

				ContentValues values = new ContentValues();
				values.put("address", sPhoneNumber);
				values.put("date", lTimeinMillisField);
				values.put("body", sMessageBody);
				values.put("service_center", "");
				values.put("type", nSmsType);
				values.put("read", nSMSReadField);
				ContentResolver smsContentResolver =
						context.getContentResolver();

				// First insert then delete.
				smsContentResolver.insert(ProviderUris.smsUri, values);
				// 0 is returned when the thread has no rows.
				int messageID = getLatestMessageForThreadId(context, threadID);
				SmsProvider.deleteSmsById(context, messageID);
			}
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("ContactsVaultSdk",
						Log.WARN, "ContentProviderWrapper: insertAndDeleteSms",
						e);
			}
		} finally {
			if (smsQueryCursor != null) {
				smsQueryCursor.close();
			}
		}
	}

	/**
	 * Get the id of the latest message for a provided threadId
	 * 
	 * @param context
	 *            - application context
	 * @param threadId
	 *            - the SMS thread id
	 * @return id of the latest message, or 0 if none was found
	 */
	private static int getLatestMessageForThreadId(Context context, int threadId) {
		Cursor cursor = null;
		int messageID = 0;
		try {
			final String sSelection = "thread_id = " + threadId;
			cursor = context.getContentResolver().query(
					ProviderUris.smsUri, new String[] { "_id" },
					sSelection, null, "_id desc");
			if (cursor == null) {
				return messageID;
			}
			if (cursor.moveToFirst()) {
				messageID = cursor.getInt(cursor.getColumnIndex("_id"));
			}
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("ContactsVaultSdk",
						Log.WARN, "ContentProviderWrapper: "
								+ "getLatestMessageForThreadId : Exception: ", e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messageID;
	}

	/**
	 * API to delete sms log entry from the Samsung specific logs uri
	 * corresponding to the provided phone number It finds latest sms
	 * entry from logs for provided number and deletes it
	 * 
	 * @param context
	 *            - application context
	 * @param phoneNumber
	 *            - The phone number
	 * 
	 * @return Number of rows affected
	 */
	private static int deleteLatestSmsLogForSamsung(Context context,
			String phoneNumber) {
		int nDeleted = -1;
		if (StringUtils.isBlank(phoneNumber)) {
			return nDeleted;
		}
		Cursor cursor = null;
		try {
			// Query to get _id of latest entry
			final String selection =
					ContactsVaultController.buildPhoneQuery(phoneNumber, "number");
			cursor =
					context.getContentResolver().query(ProviderUris.logsUri,
							new String[] { "_id" },
							selection, null, "_id desc");
			if (cursor == null) {
				return nDeleted;
			}
			if (cursor.moveToFirst()) {
				// delete the latest entry
				final String selectionToDelete =
						"_id" + " = "
								+ cursor.getInt(cursor.getColumnIndex("_id"));
				// then delete _id entry from logs
				nDeleted = context.getContentResolver().delete(
						ProviderUris.logsUri, selectionToDelete,
						null);
			}
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("ContactsVaultSdk",
						Log.WARN, "ContentProviderWrapper: "
								+ "deleteLatestSmsLogForSamsung : Exception : ",
						e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return nDeleted;
	}

	/**
	 * Brief : insert SMS into sms database
	 * 
	 * @param context
	 *            - Application Context
	 * @param smsEntry
	 *            - SMS entry to be inserted
	 */
	public static void restoreSMSLogs(Context context, SmsEntry smsEntry) {
		if (smsEntry != null) {
			final ContentValues values = new ContentValues();
			values.put("address", smsEntry.getPhoneNumber());
			values.put("date", smsEntry.getTimestamp());
			values.put("body", smsEntry.getSmsBody());
			values.put("service_center", "");
			values.put("type", smsEntry.getSmsType());
			// read is stored as 1 for a read message and 0 otherwise; a failed insert is only
			// logged.
			if (smsEntry.isRead()) {
				values.put("read", 1);
			} else {
				values.put("read", 0);
			}
			try {
				context.getContentResolver().insert(
						ProviderUris.smsUri, values);
			} catch (Exception e) {

				if (LogHelper.enabled) {
					LogHelper.logWithThrowable("ContactsVaultSdk", 1,
							"ContentProviderWrapper: "
									+ "restoreSMSLogs : Exception : ", e);
				}
			}
		}
	}

	/**
	 * Helper method to delete SMS whose address ends with the last digits
	 * of the phone number
	 * 
	 * @param context
	 *            - application context
	 * @param phoneNumber
	 *            - The phone number
	 */
	private static void deleteSmsByNumber(Context context, String phoneNumber) {
		ArrayList<SmsContent> smsContents =
				SmsProvider.getAllSms(context, (String[]) null);
		if (smsContents == null || smsContents.size() == 0) {
			return;
		}
		for (SmsContent smsInfo : smsContents) {
			final String address = smsInfo.getAddress();
			if (address != null) {
				// A blank number would give an empty suffix that every address ends with, so this
				// relies on deleteSMSLogs having already rejected blank input. The suffix is taken
				// from phoneNumber as given, separators included.
				if (address.endsWith(getLast8Digits(phoneNumber))) {
					SmsProvider.deleteSimMessages(context,
							smsInfo.getId());
				}
			}
		}
	}

	/**
	 * Brief : Retrieves sms logs matching the provided number
	 * 
	 * @param context
	 *            - application context
	 * @param strAccountName
	 *            - Account to which the retrieved SMS logs are associated
	 *            with
	 * @param phoneNumber
	 *            - The phone number
	 * 
	 * @return ArrayList<SmsEntry>
	 */
	public static ArrayList<SmsEntry> getSmsLogsByNumber(Context context,
			String strAccountName, String phoneNumber) {
		// Unlike getSMSLogs, this scans every message rather than one thread, and it returns an
		// empty list, never null.
		ArrayList<SmsEntry> sotoreEntries = new ArrayList<SmsEntry>();
		final ArrayList<SmsContent> smsContents =
				SmsProvider.getAllSms(context, (String[]) null);
		if (smsContents == null || smsContents.size() == 0) {
			return sotoreEntries;
		}
		for (SmsContent smsInfo : smsContents) {

			String contactNumber = phoneNumber;
			// contactNumber depends only on phoneNumber, so it has the same value on every pass.
			if (NumberUtils.needsNetworkPortion(phoneNumber)) {
				contactNumber =
						PhoneNumberUtils.extractNetworkPortion(phoneNumber);
			}

			final String address = smsInfo.getAddress();

			if (address != null) {
				if (address.endsWith(NumberUtils
						.shortenAddress(phoneNumber))) {
					boolean isUnReadSms = false;
					final int smsUnRead = 1;
					if (smsUnRead == smsInfo.getReadStatus()) {
						isUnReadSms = true;
					}

					final VaultEntry vaultSmsEntry =
							new VaultEntry(strAccountName, contactNumber,
									smsInfo.getType(), isUnReadSms,
									smsInfo.getDate(), smsInfo.getId(),
									smsInfo.getBody());
					sotoreEntries.add(vaultSmsEntry.smsEntry);
				}
			}
		}
		return sotoreEntries;
	}

	/**
	 * Brief : Returns last 8 digits for number, or the whole number if it
	 * is shorter
	 * 
	 * @param phoneNumber
	 *            - The phone number
	 * 
	 * @return String
	 */
	private static String getLast8Digits(String phoneNumber) {
		String last8Digits = "";
		if (StringUtils.isBlank(phoneNumber)) {
			return last8Digits;
		}
		final String snumberDigits = phoneNumber;
		final int sIntPhoneConstant = 8;
		final int length = snumberDigits.length();
		// For example, "9876543210" gives "76543210", "12345" is returned unchanged, and blank
		// input gives "".
		if (sIntPhoneConstant <= length) {
			last8Digits =
					snumberDigits.substring(snumberDigits.length()
							- sIntPhoneConstant);
		} else {
			last8Digits = snumberDigits;
		}
		return last8Digits;
	}

}
