package com.bratavio.sdk.contactsvault;

import android.database.Cursor;

import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;

/**
 * Thin wrappers over PrivateCallLogDatabase. Only getPrivateCallDetails adds logic, turning rows
 * into entries.
 */
final class PrivateCallLogDatabaseController {

    /**
     * It marks call entities for specified uid as read in the PrivateCalls table.
     * Returns -1 if any error has occurred, or the number of updated rows on success.
     */
    public static int markAsRead(String uid) {
        return PrivateCallLogDatabase.markAsRead(uid);
    }

    /**
     * It inserts new call entry in the PrivateCalls table. It keeps up to 200 call entries
     * per uid; when that count is reached, the oldest entry for the uid is deleted first.
     * Returns -1 if any error has occurred, or the row number of the newly inserted item on success.
     *
     * The function will return -1 if the oldest entry could not be deleted when the limit is reached.
     */
    public static long addCallEntry(VaultEntry.CallLogEntry callLogEntry) {
        return PrivateCallLogDatabase.addCallEntry(callLogEntry);
    }

    /**
     * It deletes the private call entries from the PrivateCalls table for the
     * specified uid. Returns -1 if any error has occurred, or number of deleted rows on success.
     *
     */
    public static int deleteCallLogs(String uid) {
        return PrivateCallLogDatabase.deleteCallLogs(uid);
    }

    /**
     * It deletes all the private call entries from the PrivateCalls table.
     * Returns -1 if any error has occurred, or number of deleted rows on success.
     */
    public static int deleteAllCallLogs() {
        return PrivateCallLogDatabase.deleteAllCallLogs();
    }

    /**
     * It creates an arrayList of CallLogEntry from the call logs of the PrivateCalls table
     * corresponding to the specified uid. Returns null if any error occurs.
     */
    public static ArrayList<VaultEntry.CallLogEntry> getPrivateCallDetails(String uid) {
        Cursor cursor = null;
        ArrayList<VaultEntry.CallLogEntry> callLogList = null;
        try {
            // This method owns the cursor and closes it in the finally block. A blank uid gives a
            // null cursor, so the result is null.
            cursor = PrivateCallLogDatabase.getCallLogs(uid);
            if (cursor == null) {
                return null;
            }

            // A uid with no rows gives an empty list. This is distinct from null, which means a
            // blank uid or an error.
            callLogList = new ArrayList<>();

            // List order follows the cursor, newest call first.
            while (cursor.moveToNext()) {
                String number = cursor.getString(cursor.getColumnIndex("number"));

                // Any stored value other than 1 is read as unread.
                boolean isRead = cursor.getInt(cursor.getColumnIndex("read")) == 1;
                long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                int callType = cursor.getInt(cursor.getColumnIndex("type"));

                VaultEntry.CallLogEntry logEntry
                        = (new VaultEntry(uid, number, callType, isRead, timestamp, duration)).callLogEntry;

                callLogList.add(logEntry);
            }

            //return the list of call log entry
            return callLogList;
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("ContactsVaultSdk", 5,
                        "PrivateCallLogDatabaseController : getPrivateCallDetails : ", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * It inserts all the call entries represented by the array of call list in
     * the PrivateCalls table.
     */
    public static void addCallEntries(final ArrayList<VaultEntry.CallLogEntry> callLogList) {
        // Each insert may evict that uid's oldest entry, so adding many entries keeps at most 200
        // per uid. Return values are ignored: null elements and failed inserts are skipped
        // silently. A null list throws.
        for (VaultEntry.CallLogEntry callLogEntry : callLogList) {
            addCallEntry(callLogEntry);
        }
        return;
    }

    /**
     * It returns an integer that corresponds to the current number of unread missed
     * calls for the specified uid. Returns the count on success and -1 on failure.
     */
    public static int getUnreadCallCount(String uid) {
        return PrivateCallLogDatabase.getUnreadCallCount(uid);
    }

    /**
     * It returns an integer that corresponds to the current number of call log entries stored in the
     * PrivateCalls table. Returns the count on success and -1 on failure.
     */
    public static int getPrivateCallLogCount() {
        return PrivateCallLogDatabase.getPrivateCallLogCount();
    }

    /**
     * It fetches the timestamp of the most recent private call log from the PrivateCalls table
     * corresponding to the specified uid. Returns the timestamp on success, 0 if there is none or
     * an error occurs, and -1 for a blank uid.
     */
    public static long getLatestPrivateCallTimeStamp(String uid) {
        return PrivateCallLogDatabase.getLatestPrivateCallTimeStamp(uid);
    }

}
