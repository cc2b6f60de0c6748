/*
 * Stores blocked-call records in a BlockedCalls SQLite table obtained from DatabaseHelper, and
 * reads them back on their own or merged with a BlockedSms table. Every method that touches the
 * database goes through getDatabase, which throws until that database exists, so the SDK's
 * database must be set up first. Numbers are matched by suffix: an input is normalized and
 * prefixed with "%" for a LIKE, either as a bound argument or spliced into raw SQL after
 * escapeQuotes. Most SQLite errors are caught and logged, and the method then returns its default
 * (-1, false, null or 0). getLatestCallLogEntry reads the device call log instead, together with
 * the duration kept by CallReceiver.
 */
package com.bratavio.sdk.callblock.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.provider.CallLog;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.NumberUtils;
import com.bratavio.lib.system.telephony.call.CallLogUtil;
import com.bratavio.lib.system.telephony.contact.ContactLookup;
import com.bratavio.sdk.blocker.CallBlockerSdk;
import com.bratavio.sdk.blocker.BlockEntries.BlockedCallRecord;
import com.bratavio.sdk.blocker.BlockEntries.CallHistoryEntry;
import com.bratavio.sdk.blocker.BlockEntries.CallLogEntry;
import com.bratavio.sdk.callblocker.receiver.CallReceiver;
import com.bratavio.sdk.callblock.util.QueryBuilder;

import java.util.ArrayList;

public class CallHistoryHelper {

	/**
	 * Schema for the table. read is a 0/1 flag: insertRecord writes 0 and markCallsAsRead writes
	 * 1. getBlockedHistory and getAllHistory both single out the reason value 2.
	 */
	public static String createTableSql = "create table if not exists BlockedCalls ( number text, timestamp long,reason int,read int, dispName text )";

	/**
	 * Throws instead of returning null, so callers never dereference a missing database. Callers
	 * that do not catch IllegalStateException pass it on.
	 */
	private static DatabaseWrapper getDatabase() {
		DatabaseWrapper database = DatabaseHelper.getDatabase();
		if (database != null) {
			return database;
		} else {
			throw new IllegalStateException(
					"Block Call Database is not initialized.");
		}
	}

	// Doubles double quotes so the value stays inside a double-quoted SQL literal.
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("\"", "\"\"");
	}

	/**
	 * Sets read=1 on every row whose number ends with the normalized input, and returns the update
	 * count, or -1 when SQLite throws. Input that isValidNumber rejects is matched as given.
	 * Example: if the input normalizes to 5550100, the pattern "%5550100" marks both "+15550100"
	 * and "5550100".
	 */
	public static int markCallsAsRead(String number) {
		ContentValues values = null;
		String phoneNumber = null;
		if (NumberUtils.isValidNumber(number)) {
			phoneNumber = NumberUtils.extractNumber(number).trim();
			phoneNumber = NumberUtils.normalizeNumber(phoneNumber);
		} else {
			phoneNumber = number;
		}

		// Only a leading wildcard is added, so stored numbers that carry extra prefix digits still
		// match.
		phoneNumber = "%" + phoneNumber;
		values = new ContentValues(1);
		values.put("read", 1);
		int rowsUpdated = -1;
		try {
			rowsUpdated = getDatabase().update(
					"BlockedCalls",
					values,
					"number like ? ", phoneNumber);
		} catch (SQLiteException e) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER_SDK", 1,
						"Exception in call history: " + e.getLocalizedMessage());
			}
		}

		if (LogHelper.enabled) {
			LogHelper.logMessage("CALL_BLOCKER_SDK", 1,
					"Updated Rows: " + rowsUpdated);
		}

		return rowsUpdated;
	}

	/**
	 * Each new row starts unread (read=0). An insert failure is only logged, and the caller gets
	 * no result. getDatabase sits outside the try, so an uninitialized database still throws.
	 */
	public static void insertRecord(String number, String displayName,
			long timeStamp, int reason) {
		DatabaseWrapper database = getDatabase();

		ContentValues values = new ContentValues(5);
		values.put("number", number);
		values.put("dispName", displayName);
		values.put("timestamp", timeStamp);
		values.put("reason", reason);
		values.put("read", 0);
		long rowId = -1;
		try {
			rowId = database.insert("BlockedCalls", values);
		} catch (SQLiteException e) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER_SDK", 1,
						"Exception in call history: " + e.getLocalizedMessage());
			}
		}

		if (LogHelper.enabled)
			LogHelper.logMessage("CALL_BLOCKER_SDK", 3,
					"Added record Id: " + rowId);
	}

	/**
	 * Deletes the rows whose number appears in the quoted list that QueryBuilder turns into an IN
	 * clause. Returns true only when at least one row went away; a SQLite failure leaves
	 * deletedRows at -1 and so gives false.
	 */
	public static boolean deleteCalls(String[] numberArray) {
		boolean result = true;
		String whereClause = null;

		if (LogHelper.enabled)
			LogHelper.logMessage("CALL_BLOCKER_SDK", 3,
					"Deleting call history for:" + numberArray);

		whereClause = QueryBuilder.buildInClause("number",
				QueryBuilder.toQuotedList(numberArray));

		long deletedRows = -1;
		try {
			deletedRows = getDatabase().delete("BlockedCalls", whereClause,
					null);
		} catch (SQLiteException e) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER_SDK", 1,
						"Exception in removing call: " + e.getLocalizedMessage());
			}
		}
		if (deletedRows <= 0) {
			result = false;
		}

		return result;

	}

	/**
	 * Reports the read flag of the newest matching row (timestamp desc). A null cursor or no rows
	 * counts as read, so a number with no history never looks unread. Any exception, including
	 * getDatabase's IllegalStateException, is caught and gives false.
	 */
	public static boolean isNumberRead(String number) {
		// Stays false when the lookup itself fails.
		boolean isRead = false;
		String selection = null;
		String phoneNumber = null;

		try {
			if (NumberUtils.isValidNumber(number)) {
				phoneNumber = NumberUtils.extractNumber(number).trim();
				phoneNumber = NumberUtils.normalizeNumber(phoneNumber);
			} else {
				phoneNumber = number;
			}

			phoneNumber = "%" + phoneNumber;

			selection = "number like ? ";

			Cursor queryCursor = getDatabase().query(false,
					"BlockedCalls",
					new String[] { "read" },
					selection, new String[] { phoneNumber }, null, null,
					"timestamp desc", null);

			if (queryCursor == null) {
				isRead = true;

				if (LogHelper.enabled)
					LogHelper.logMessage("CALL_BLOCKER_SDK", 1,
							"Records not present for: " + phoneNumber);
				return isRead;
			}

			if (queryCursor.moveToFirst()) {
				isRead = queryCursor.getInt(0) != 0;

				if (LogHelper.enabled) {
					LogHelper.logMessage("CALL_BLOCKER_SDK", 1,
							"Records read status: " + queryCursor.getInt(0));
				}
			} else {
				isRead = true;
				if (LogHelper.enabled) {
					LogHelper.logMessage("CALL_BLOCKER_SDK", 1,
							"Records read status: 1");
				}
			}

			queryCursor.close();
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER_SDK", 1,
						"Records read status exception " + e.getMessage());
			}
		}

		return isRead;
	}

	/**
	 * Merges timestamps from both tables, newest first. Because UNION drops duplicate rows, a call
	 * and an SMS with the same timestamp appear once. Returns null when there are no rows or the
	 * query fails.
	 */
	public static long[] getCallAndSmsTimes(boolean isCallSms, String number) {
		long callSmsTimeArray[] = null;
		String callSelection = null;
		String smsSelection = null;
		String selectionArgs = null;

		String phoneNumber = escapeQuotes(NumberUtils.normalizeNumber(number));

		// The pattern is placed straight into the SQL text, so escapeQuotes keeps a double quote
		// inside the number from ending the literal.
		selectionArgs = " like\"%" + phoneNumber + "\"";

		callSelection = "SELECT timestamp FROM BlockedCalls where number"
				+ selectionArgs;

		smsSelection = "SELECT timestamp FROM BlockedSms where sourceAddress"
				+ selectionArgs;

		selectionArgs = callSelection + " UNION " + smsSelection
				+ " ORDER BY timestamp DESC";

		if (LogHelper.enabled) {
			LogHelper.logMessage("CALL_BLOCKER_SDK", 3,
					"Get history using number: " + selectionArgs);
		}

		Cursor queryCursor = null;
		try {
			queryCursor = getDatabase().rawQuery(selectionArgs,
					(String[]) null);
		} catch (SQLiteException e) {
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("CALL_BLOCKER_SDK", 1,
						"Exception for fetching all call sms times details: ",
						e);
		}

		if (queryCursor != null) {
			if (queryCursor.moveToFirst()) {
				// The array is sized from getCount, so the loop below fills exactly that many
				// slots before isAfterLast turns true.
				callSmsTimeArray = new long[queryCursor.getCount()];

				int iter = 0;
				queryCursor.moveToFirst();
				while (!queryCursor.isAfterLast()) {
					callSmsTimeArray[iter] = queryCursor.getLong(0);
					queryCursor.moveToNext();
					iter++;
				}
				queryCursor.close();
			} else {
				queryCursor.close();
			}
		}
		
		return callSmsTimeArray;
	}

	/**
	 * When isCallSms is true the filter is "reason=2", otherwise "reason<>2". The number is
	 * widened by ContactLookup to its related numbers, and each one is suffix-matched in both
	 * tables. rawQuery is not wrapped in a try here, so a SQLiteException reaches the caller. The
	 * returned list is empty when nothing matches.
	 */
	public static ArrayList<CallHistoryEntry> getBlockedHistory(
			boolean isCallSms, String number) {
		ArrayList<CallHistoryEntry> retVec = new ArrayList<CallHistoryEntry>();
		String selectionArgs = "reason" + ((isCallSms ? "=" : "<>")) + 2;

		String[] relNumbers = ContactLookup.getContactNumbers(
				CallBlockerSdk.getContext(), number);
		String uidSelectionArgs = buildNumberQuery("number", relNumbers);
		String smsSelectionArgs = buildNumberQuery(" sourceAddress ",
				relNumbers);

		String callSelection = "SELECT timestamp,number FROM BlockedCalls where "
				+ selectionArgs + " AND " + uidSelectionArgs;

		String smsSelection = "SELECT timestamp, sourceAddress  FROM BlockedSms where "
				+ selectionArgs + " AND " + smsSelectionArgs;

		selectionArgs = callSelection + " UNION " + smsSelection
				+ " ORDER BY timestamp DESC";

		if (LogHelper.enabled) {
			LogHelper.logMessage("CALL_BLOCKER_SDK", 3,
					"Get history using uid: " + selectionArgs);
		}

		// The ORDER BY on the UNION keeps the list newest first, whichever table a row came from.
		Cursor queryCursor = getDatabase().rawQuery(selectionArgs,
				(String[]) null);
		int iter = 0;
		if (queryCursor != null) {
			if (queryCursor.moveToFirst()) {
				while (!queryCursor.isAfterLast()) {
					long timeStamp = queryCursor.getLong(0);
					String callNumber = queryCursor.getString(1);
					retVec.add(new CallHistoryEntry(timeStamp, callNumber));
					queryCursor.moveToNext();
					iter++;
				}
			}
			queryCursor.close();
		}

		return retVec;
	}

	/**
	 * Joins one LIKE term per number with OR and wraps them in parentheses. Example with
	 * normalized inputs 111 and 222: " ( number like "%111" OR number like "%222"  ) ". Returns
	 * null when the array is null or empty.
	 */
	private static String buildNumberQuery(String key, String[] relNumbers) {
		String selection = null;

		if (relNumbers != null && relNumbers.length > 0) {
			StringBuilder relationNumberBuilder = new StringBuilder();
			relationNumberBuilder.append(" ( ");
			for (int iter = 0; iter < relNumbers.length; iter++) {
				String phoneNumber = escapeQuotes(NumberUtils
						.normalizeNumber(relNumbers[iter]));
				String argsNumber = " like \"%" + phoneNumber + "\"";
				relationNumberBuilder.append(key + argsNumber + " OR ");
			}
			// The trailing OR is the last one appended, so lastIndexOf finds it. Removing just
			// those two characters leaves only spaces before the closing parenthesis.
			int orIndex = relationNumberBuilder.lastIndexOf("OR");
			relationNumberBuilder.delete(orIndex, orIndex + 2);
			relationNumberBuilder.append(" ) ");
			selection = relationNumberBuilder.toString();

			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER_SDK", 1,
						"Query for numbers: " + relationNumberBuilder.toString());
			}
		} else {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER_SDK", 1,
						"Wrong inputs for query.");
			}
		}
		return selection;
	}

	/**
	 * Returns the newest timestamp for the suffix-matched number across both tables. The result is
	 * 0 when there are no rows or the query fails.
	 */
	public static long getLastRecordTime(String number) {
		String selectionArgs = null;
		long time = 0;

		String phoneNumber = escapeQuotes(NumberUtils.normalizeNumber(number));

		selectionArgs = " like \"%" + phoneNumber + "\"";

		String isCallSelection = "SELECT timestamp FROM BlockedCalls where number"
				+ selectionArgs + " ";
		String smsSelection = "SELECT timestamp FROM BlockedSms where sourceAddress"
				+ selectionArgs;
		selectionArgs = isCallSelection + " UNION " + smsSelection
				+ " ORDER BY timestamp DESC";

		if (LogHelper.enabled) {
			LogHelper.logMessage("CALL_BLOCKER_SDK", 1,
					"Query for RecordTime: " + selectionArgs);
		}

		Cursor queryCursor = null;
		try {
			queryCursor = getDatabase().rawQuery(selectionArgs,
					(String[]) null);
		} catch (SQLiteException e) {
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("CALL_BLOCKER_SDK", 1,
						"Exception for fetching time details: ", e);
		}

		if (queryCursor != null) {
			if (queryCursor.moveToFirst()) {
				time = queryCursor.getLong(0);
			}
			queryCursor.close();
		}
		
		return time;
	}

	/**
	 * Produces one record per distinct number string from both tables, with that number's latest
	 * timestamp, newest first. SMS sourceAddress is aliased to number so the GROUP BY merges calls
	 * and messages. Differently formatted strings for the same number stay in separate groups.
	 * With MAX, SQLite takes the bare reason column from the row that holds the maximum timestamp.
	 * Returns null when the cursor is null.
	 */
	public static ArrayList<BlockedCallRecord> getAllHistory() {
		ArrayList<BlockedCallRecord> records = null;
		String query01 = "  SELECT MAX(result.timestamp) AS timestamp, result.number , result.reason"
				+ " FROM ( SELECT timestamp, number, reason FROM BlockedCalls"
				+ " UNION SELECT timestamp, sourceAddress AS number , reason FROM BlockedSms"
				+ " ) AS result GROUP BY result.number"
				+ " ORDER BY MAX(result.timestamp) DESC";

		if (LogHelper.enabled) {
			LogHelper.logMessage("CALL_BLOCKER_SDK", 3,
					"Get history query: " + query01);
		}

		Cursor queryCursor;
		queryCursor = getDatabase().rawQuery(query01, (String[]) null);

		if (queryCursor == null) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER_SDK", 3,
						"No records present.");
			}
		} else {
			// On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
			// skipped and an empty list is returned.
			queryCursor.moveToFirst();

			if (LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER_SDK", 3,
						"Total records: " + queryCursor.getCount());
			}

			int elementIndex = 0;
			records = new ArrayList<BlockedCallRecord>(queryCursor.getCount());
			while (!queryCursor.isAfterLast()) {
				BlockedCallRecord record = new BlockedCallRecord();

				record.setTimestamp(queryCursor.getLong(0));
				record.setNumber(queryCursor.getString(1));

				// A row is flagged blocked only when its reason equals 2. The column is read as a
				// string and parsed.
				record.setBlocked(2 == Integer.parseInt(queryCursor.getString(2)));

				if (LogHelper.enabled) {
					LogHelper.logMessage("CALL_BLOCKER_SDK", 3,
							"Record:" + queryCursor.getString(1) + " :: "
									+ queryCursor.getLong(0) + " : "
									+ Integer.parseInt(queryCursor.getString(2)));
				}

				records.add(elementIndex, record);
				queryCursor.moveToNext();
				elementIndex++;
			}
			queryCursor.close();

		}

		return records;

	}

	/**
	 * Reads the call log newest _id first and looks only at its first row. It returns an entry
	 * when that call is not outgoing, CallReceiver.callDuration is at most 40, and the logged
	 * duration is 0. Anything else gives null, as does an exception such as a failed parseInt. The
	 * cursor is closed in finally, even on the early returns.
	 */
	public static CallLogEntry getLatestCallLogEntry() {
		CallLogEntry returnValue = null;
		
		Cursor cursor = null;
		try {
			cursor = CallLogUtil.query(CallBlockerSdk.getContext(), null, null, null, "_id DESC ");
			if(cursor == null || !cursor.moveToFirst()) {
				if(LogHelper.enabled) {
					LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Call log data empty.");
				}
				return null;
			}
			
			int size = cursor.getCount();
			if(LogHelper.enabled) {
				LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Call log size: "+size+":"+1);
			}
			// Only the most recent call log entry is checked.
			size = (size >= 1 ? 1 : size);
			
			for(int iter = 0; iter < size; iter++) {
				int indexCallDuration = cursor.getColumnIndex(CallLog.Calls.DURATION);
				String callDuration = indexCallDuration > -1 ? cursor.getString(indexCallDuration) : null;
				
				int indexCallId = cursor.getColumnIndex(CallLog.Calls._ID);
				String callId = indexCallId > -1 ? cursor.getString(indexCallId) : null;
				
				int indexCallType = cursor.getColumnIndex(CallLog.Calls.TYPE);
				String callType = indexCallType > -1 ? cursor.getString(indexCallType) : null;
				
				int indexCallNumber = cursor.getColumnIndex(CallLog.Calls.NUMBER);
				String callNumber = indexCallNumber > -1 ? cursor.getString(indexCallNumber) : null;
				
				if(LogHelper.enabled) {
					LogHelper.logMessage("CALL_BLOCKER_SDK", 1, "Record: Type= "+callType+", Duration= "+callDuration);
				}
				
				// Example: an incoming row with DURATION "0" and a receiver duration of 12 returns
				// an entry. With DURATION "5" it yields null, except on the manufacturers below.
				boolean isValidType = (Integer.parseInt(callType) != CallLog.Calls.OUTGOING_TYPE);
				boolean isValidDuration = (CallReceiver.callDuration <= 40);
				
				if(isValidType && isValidDuration) {
					int duration = Integer.parseInt(callDuration);
					// On these two manufacturers the duration is forced to 0, so a row qualifies
					// once the type and receiver-duration checks pass.
					if("lenovo".equalsIgnoreCase(DeviceInfo.getManufacturer()) ||	"Meizu".equalsIgnoreCase(DeviceInfo.getManufacturer())) {
						duration = 0;
					}
					
					if(duration == 0) {
						return new CallLogEntry(callId, callNumber, callDuration, callType);
					}
				}
				
				cursor.moveToNext();
			}
			
		} catch (Exception e) {
			if(LogHelper.enabled) {
				LogHelper.logWithThrowable("CALL_BLOCKER_SDK", 1, "Call log exception", e);
			}
			returnValue = null;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return returnValue;
	}
}
