/*
 * Stores and reads per-uid call entries in the PrivateCalls table through the shared helper from
 * ContactVaultDbHelper.getDbHelper(). Inserts go through addCallEntry. It first counts the uid's
 * rows with isMaxLimitReached and, at 200 or more, evicts the uid's oldest entry with
 * deleteOldestCallEntry before inserting. Each method that touches the table catches exceptions,
 * logs them only when LogHelper.enabled is set, and returns a sentinel: -1 for counts and row ids,
 * null for the call-log cursor, and 0 for the latest timestamp. getCallLogs hands its open cursor
 * to the caller, while the other queries close their cursors in finally blocks.
 */
package com.bratavio.sdk.contactsvault;

import android.content.ContentValues;
import android.database.Cursor;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.logging.LogHelper;

/**
 * Holds no state; every method is static and works directly on the PrivateCalls table.
 */
final class PrivateCallLogDatabase {

    public static long addCallEntry(VaultEntry.CallLogEntry callLogEntry) {
        // A null entry yields -1 before any table access, so nothing is counted, evicted or
        // inserted.
        if(callLogEntry==null)
            return -1;

        final String uid = callLogEntry.getUid();

        //limit check
        if (isMaxLimitReached(uid)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("ContactsVaultSdk", 5, "PrivateCallLogDatabase: addCallEntry : Limit reached");
            }
            // If eviction removes nothing or fails (-1), the new entry is dropped rather than
            // growing past the limit. A blank uid never reaches this branch, because
            // isMaxLimitReached returns false for it.
            if(deleteOldestCallEntry(uid)<=0) {
                return -1;
            }
        }

        ContentValues values = new ContentValues();
        // A blank uid is still inserted, without any limit check.
        values.put("uid", callLogEntry.getUid());
        values.put("number", callLogEntry.getPhoneNumber());
        values.put("timestamp", callLogEntry.getTimestamp());
        values.put("duration", callLogEntry.getDuration());
        values.put("type", callLogEntry.getCallType());

        // only missed calls (type 3) keep their read state
        if (callLogEntry.getCallType() == 3) {
            if(callLogEntry.isRead()) {
                values.put("read", 1);
            }
            else {
                values.put("read", 0);
            }
        } else {
            // other call types are always stored as read
            values.put("read", 1);
        }

        try {
            // On success this is the new row id; an exception falls through to the -1 below.
            return ContactVaultDbHelper.getDbHelper().insert("PrivateCalls", values);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("ContactsVaultSdk", 5, "PrivateCallLogDatabase: addCallEntry : Exception", e);
            }
        }
        return -1;
    }

    /**
     * Counts the uid's rows and reports whether they number 200 or more. A blank uid, a null
     * cursor or a query failure all report false, so the caller inserts without evicting. The sort
     * order has no effect on the count.
     */
    private static boolean isMaxLimitReached(String uid) {

        if (StringUtils.isBlank(uid)) {
            return false;
        }

        final String COLUMNS[] = {"number"};
        final String whereArgs[] = {uid};
        Cursor cursor = null;
        try {

            cursor = ContactVaultDbHelper.getDbHelper().query(false, "PrivateCalls", COLUMNS,
                    "uid =?", whereArgs, null, null,
                    "timestamp desc", null);

            if (cursor == null) {
                return false;
            }

            // Example: with 199 rows this is false and the insert makes 200; the next insert sees
            // 200, so the oldest entry is evicted first.
            return cursor.getCount() >= 200;

        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("ContactsVaultSdk", 5, "isMaxLimitReached : Exception", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Sets read to 1 on every row of the uid, whatever its call type, and returns the number of
     * rows updated. A blank uid or an error gives -1.
     */
    public static int markAsRead(String uid) {
        if (StringUtils.isBlank(uid)) {
            return -1;
        }

        final ContentValues values = new ContentValues(1);
        values.put("read", 1);

        try {
            return ContactVaultDbHelper.getDbHelper().update("PrivateCalls",
                    values, "uid=?", uid);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("ContactsVaultSdk", 5, "markAsRead : Exception", e);
            }
        }
        return -1;
    }

    public static int deleteCallLogs(String uid) {
        if (StringUtils.isBlank(uid)) {
            return -1;
        }
        int numRowsDeleted = -1;
        try {
            // Returns the number of rows removed for this uid. The variable stays -1 if the delete
            // throws.
            numRowsDeleted = ContactVaultDbHelper.getDbHelper().delete("PrivateCalls",
                    "uid=?", new String[]{uid});
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("ContactsVaultSdk", 5, "deleteCallLogs : Exception", e);
            }
        }
        return numRowsDeleted;
    }

    public static int deleteAllCallLogs() {
        try {
            // A null where clause removes every row for every uid, not just one uid's rows.
            return ContactVaultDbHelper.getDbHelper().delete("PrivateCalls", null,
                    new String[]{});
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("ContactsVaultSdk", 5, "deleteAllCallLogs : Exception", e);
            }
        }
        return -1;
    }

    /**
     * Returns the uid's rows newest first with the columns that
     * PrivateCallLogDatabaseController.getPrivateCallDetails reads back. The caller owns the
     * cursor and must close it. A blank uid or a query error gives null.
     */
    public static Cursor getCallLogs(String uid) {
        if (StringUtils.isBlank(uid)) {
            return null;
        }
        final String COLUMNS[] =
                {
                        "number",
                        "timestamp",
                        "read",
                        "duration",
                        "type",
                };

        final String whereArgs[] = {uid};
        try {
            return ContactVaultDbHelper.getDbHelper().query(false, "PrivateCalls", COLUMNS,
                    "uid=?", whereArgs,
                    null, null, "timestamp desc", null);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("ContactsVaultSdk", 5, "getCallLogs : Exception", e);
            }
        }
        return null;
    }

    /**
     * Reads the uid's timestamps in ascending order and deletes by the first one. Returns the
     * number of rows deleted, or -1 for a blank uid, a null cursor, no rows or an error.
     */
    private static int deleteOldestCallEntry(String uid) {
        if (StringUtils.isBlank(uid)) {
            return -1;
        }

        final String COLUMNS[] =
                {
                        "timestamp", // column for time stamp is requested
                };

        final String whereArgs[] = {uid};
        Cursor cursor = null;
        try {

            cursor = ContactVaultDbHelper.getDbHelper().query(false, "PrivateCalls", COLUMNS,
                    "uid =?",     // uid is matched.
                    whereArgs, null, null,
                    "timestamp ASC", null);                            // sort by time stamp, ascending order

            if (cursor == null) {
                return -1;
            }

            // An empty result skips the delete and falls to -1, which makes addCallEntry drop its
            // new entry.
            if (cursor.moveToFirst()) {
                final int columnName = cursor.getColumnIndex("timestamp");
                long timestamp = cursor.getLong(columnName);         // time stamp of the oldest call entry is stored
                // Every row of this uid with exactly that timestamp is deleted. Two entries with
                // the same oldest timestamp are therefore both removed, leaving 199 rows after the
                // next insert.
                return ContactVaultDbHelper.getDbHelper().delete("PrivateCalls",
                        "uid=? AND timestamp=?", new String[]{uid,
                                String.valueOf(timestamp)});
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("ContactsVaultSdk", 5, "deleteOldestCallEntry : Exception", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Counts the uid's rows with read 0 and type 3. Because addCallEntry stores read as 1 for
     * every other type, only missed calls can match. A blank uid or an error gives -1.
     */
    public static int getUnreadCallCount(String uid) {
        if (StringUtils.isBlank(uid))
            return -1;

        final String whereArgs[];
        final String COLUMNS[] = {"uid"};
        // unread (0) missed (3) calls
        whereArgs = new String[]{uid,
                String.valueOf(0),
                String.valueOf(3)
        };

        Cursor cursor = null;
        try {
            cursor = ContactVaultDbHelper.getDbHelper().query(false, "PrivateCalls", COLUMNS,
                    "uid = ? AND read = ? AND type =? ", whereArgs,
                    null, null, null, null);

            if (cursor == null) {
                return -1;
            }
            //return cursor count as we just need ids of unread calls to be placed in a cursor
            return cursor.getCount();
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("ContactsVaultSdk", 5, "getUnreadCallCount : Exception", e);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return -1;
    }

    /**
     * Counts rows across all uids, not for a single one. A null cursor or an error gives -1.
     */
    public static int getPrivateCallLogCount() {
        final String COLUMNS[] = {"uid"};
        Cursor cursor = null;

        try {
            cursor = ContactVaultDbHelper.getDbHelper().query(false, "PrivateCalls", COLUMNS,
                    null, null, null, null, null, null);

            if (cursor == null) {
                return -1;
            }
            return cursor.getCount();
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("ContactsVaultSdk", 5, "getPrivateCallLogCount : Exception", e);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return -1;
    }

    /**
     * Returns the newest timestamp for the uid. It gives 0 when the uid has no rows or on any
     * error, so callers cannot tell an empty log from a failure. A blank uid alone gives -1.
     */
    public static long getLatestPrivateCallTimeStamp(String uid) {
        // Starting at 0 makes an empty result return 0.
        long timestamp = 0;
        Cursor cursor = null;
        if (StringUtils.isBlank(uid)) {
            return -1;
        }
        final String COLUMNS[] =
                {
                        "timestamp"
                };

        final String whereArgs[] = {uid};

        try {
            cursor = ContactVaultDbHelper.getDbHelper().query(false, "PrivateCalls",
                    /*columns to return*/COLUMNS, "uid=?",
                    whereArgs, null, null,
                    "timestamp desc",
                    "1");
            if (cursor == null) {
                return timestamp;
            }

            if (cursor.moveToFirst()) {
                int columnName = cursor.getColumnIndex("timestamp");
                timestamp = cursor.getLong(columnName);
            }
            return timestamp;
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("ContactsVaultSdk", 5, "getLatestPrivateCallTimeStamp : Exception", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }
}
