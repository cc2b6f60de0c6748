/*
 * Stores and reads quarantine records as rows of the QuarantineFiles table, reaching it through
 * ScanDbController.getDatabase() on every call. Each row is looked up by newfilename, the
 * quarantined copy's name, and also holds the original path and size, times, key, hash,
 * permissions, reason and malware name. Rows are found either by newfilename or by the pair of
 * original path and original size. updateTime refreshes backuptime for that pair, so the age-based
 * getOldFileNames and deleteOldEntries skip it until the cutoff catches up. Missing rows come back
 * as null or an empty array rather than an exception.
 */
package com.bratavio.sdk.antivirus;

import android.content.ContentValues;
import android.database.Cursor;

import com.bratavio.lib.logging.LogHelper;

class QuarantineFileDb {

    /**
     * oldfilename takes getOldFilePath and originalfilesize takes getOldFileSize; getNewFileName
     * and updateTime later match on that pair. The method returns whatever the database wrapper's
     * insert reports.
     */
    public static long addQuarantineEntry(final QuarantineEntry entry) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 3,
                    "QuarantineFileDb: addQuarantineEntry()");
        }
        ContentValues values = new ContentValues();

        values.put("newfilename", entry.getNewFileName());
        values.put("oldfilename", entry.getOldFilePath());
        values.put("lastmodifiedtime",
                entry.getLastModifiedTime());
        values.put("backuptime", entry.getBackupTime());
        values.put("encryptionkey", entry.getEncryptionKey());
        values.put("encryptedfilehash",
                entry.getEncryptedFileHash());
        values.put("originalfilesize",
                entry.getOldFileSize());
        values.put("filepermission",
                entry.getFilePermissions());
        values.put("reason", entry.getReason());
        values.put("malware", entry.getMalwareName());

        return ScanDbController.getDatabase().insert(
                "QuarantineFiles", values);

    }

    /**
     * Deletes by newfilename, passed as a bound argument so names containing quotes need no
     * escaping, and returns the wrapper's delete result.
     */
    public static long deleteQuarantineEntry(final String quarantineFileName) {

        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 3,
                    "QuarantineFileDb: deleteQuarantineEntry()");
        }
        return ScanDbController.getDatabase().delete(
                "QuarantineFiles",
                "newfilename=?",
                new String[] { quarantineFileName });

    }

    /**
     * The cutoff is inclusive and absolute, in the same unit as "backuptime". updateTime writes
     * System.currentTimeMillis() there, so ten days back is now minus 864,000,000 ms.
     */
    public static long deleteOldEntries(final long tenDaysBefore) {

        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 3,
                    "QuarantineFileDb: deleteOldEntries()");
        }
        return ScanDbController.getDatabase().delete(
                "QuarantineFiles",
                "backuptime<=?",
                new String[] { Long.toString(tenDaysBefore) });

    }

    /**
     * Provide the QuarantineEntry for the respective newFileName
     * 
     * @param newFileName
     *            -Filename of the quarantined file
     * @return QuarantineEntry object of the Quarantined File
     */
    public static QuarantineEntry getQuarantineEntry(
            final String newFileName) {

        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 3,
                    "QuarantineFileDb: QuarantineEntry()");
        }
        Cursor cursor = null;
        try {
            // A distinct query with nine requested columns, the ones the constructor below reads.
            // newfilename is not fetched because the argument itself is reused.
            cursor = ScanDbController.getDatabase().query(true,
                    "QuarantineFiles", new String[] {
                            "oldfilename",
                            "lastmodifiedtime",
                            "backuptime",
                            "encryptionkey",
                            "encryptedfilehash",
                            "originalfilesize",
                            "filepermission",
                            "reason",
                            "malware" },
                    "newfilename=?",
                    new String[] { newFileName }, null, null, null, null);

            // A null cursor and no matching row give the same result, null, so callers cannot tell
            // them apart.
            if (cursor == null || !cursor.moveToFirst()) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(
                            "AntivirusSDK",
                            3,
                            "QuarantineFileDb: QuarantineEntry() : null cursor");
                }
                return null;
            }

            // Arguments follow the constructor's order: new name, old path, last-modified time,
            // backup time, key, hash, original size, permissions, reason (read as int) and malware
            // name. Reordering either side silently swaps values of the same type, such as the two
            // times. Only the first matching row is used.
            return new QuarantineEntry(newFileName, cursor.getString(cursor
                    .getColumnIndex("oldfilename")),
                    cursor.getLong(cursor
                            .getColumnIndex("lastmodifiedtime")),
                    cursor.getLong(cursor
                            .getColumnIndex("backuptime")),
                    cursor.getString(cursor
                            .getColumnIndex("encryptionkey")),
                    cursor.getString(cursor
                            .getColumnIndex("encryptedfilehash")),
                    cursor.getLong(cursor
                            .getColumnIndex("originalfilesize")),
                    cursor.getLong(cursor
                            .getColumnIndex("filepermission")),
                    cursor.getInt(cursor
                            .getColumnIndex("reason")), cursor
                            .getString(cursor
                                    .getColumnIndex("malware")));
        } catch (final Exception e) {
            // Any exception while querying or reading becomes null, and the finally block still
            // closes the cursor.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Provide all File Names in Quarantine Database, sorted by backup time,
     * most recent first
     * 
     * @return String Array of file names present in Quarantine
     */
    public static String[] getAllFileNames() {

        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 3,
                    "QuarantineFileDb: getAllFileNames()");
        }
        // Distinct over newfilename alone, so a duplicated name appears once, newest backuptime
        // first. This query sits outside any try, so an exception here reaches the caller.
        final Cursor cursor = ScanDbController.getDatabase().query(true,
                "QuarantineFiles",
                new String[] { "newfilename" }, null,
                null, null, null, "backuptime desc", null);

        if (cursor == null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(
                        "AntivirusSDK",
                        3,
                        "QuarantineFileDb: getAllFileNames() : null cursor");
            }
            return new String[0];
        }

        // The array is sized from getCount and filled by stepping the cursor once per row. With
        // zero rows the loop never runs and an empty array is returned.
        final int count = cursor.getCount();
        final String[] list = new String[count];
        cursor.moveToFirst();
        for (int i = 0; i < count; i++) {
            list[i] = cursor.getString(cursor
                    .getColumnIndex("newfilename"));
            cursor.moveToNext();
        }

        cursor.close();
        return list;

    }

    /**
     * Provide the File Names in Quarantine Database whose backup time is less
     * than or equal to the given time, most recent first
     * 
     * @return String Array of file names present in Quarantine backed up at or
     *         before the given time
     */
    public static String[] getOldFileNames(final long tenDays) {

        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 3,
                    "QuarantineFileDb: getOldFileNames()");
        }
        Cursor cursor = null;
        // Starts empty so that an exception before the count is known still yields an empty
        // result.
        String[] list = new String[0];
        try {

            // Uses the same inclusive cutoff as deleteOldEntries, so the names listed here are
            // the rows that call would remove for that time.
            cursor = ScanDbController.getDatabase().query(true,
                    "QuarantineFiles",
                    new String[] { "newfilename" },
                    "backuptime<=?",
                    new String[] { Long.toString(tenDays) }, null, null,
                    "backuptime desc", null);

            if (cursor == null) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AntivirusSDK", 3,
                            "QuarantineFileDb: getOldFileNames() : null cursor");
                }
                return new String[0];
            }

            final int count = cursor.getCount();
            // The array is allocated before any row is read, so a failure partway leaves nulls in
            // the unread slots. With 5 rows and a failure on the third, entries 0 and 1 hold names
            // and entries 2 to 4 are null.
            list = new String[count];
            cursor.moveToFirst();

            for (int i = 0; i < count; i++) {
                list[i] = cursor.getString(cursor
                        .getColumnIndex("newfilename"));
                cursor.moveToNext();
            }

        } catch (final Exception e) {
            // return whatever has been read so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Provide File Name of Quarantine File based on the earlier file name and
     * the original file size
     * 
     * @return New File name in Quarantine, or null if none is found
     */

    public static String getNewFileName(final String oldPath,
            final long originalFileSize) {
        Cursor cursor = null;
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 3,
                    "QuarantineFileDb: getNewFileName()");
        }
        try {
            // Matches on both original path and original size, with the size bound as its decimal
            // string. No order is requested, so when several rows match, whichever row the cursor
            // returns first is used.
            cursor = ScanDbController
                    .getDatabase()
                    .query(true,
                            "QuarantineFiles",
                            new String[] { "newfilename" },
                            "oldfilename=? AND originalfilesize=?",
                            new String[] { oldPath,
                                    Long.toString(originalFileSize) }, null,
                            null, null, null);

            // A null cursor, no matching row, and any exception (in the catch below) all return
            // null.
            if (cursor == null || !cursor.moveToFirst()) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(
                            "AntivirusSDK",
                            3,
                            "QuarantineFileDb: getNewFileName() : null cursor");
                }
                return null;
            }
            return cursor.getString(cursor
                    .getColumnIndex("newfilename"));
        } catch (final Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Sets backuptime to now on every row matching the original path and size, then returns the
     * wrapper's update result. A row backed up 11 days ago falls under a ten-day cutoff; after
     * this call it is not selected again until ten more days pass. The two where arguments go as
     * varargs in placeholder order.
     */
    public static long updateTime(final String oldPath,
            final long originalFileSize) {

        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 3,
                    "QuarantineFileDb: updateTime()");
        }
        // Capacity 1 because only backuptime changes; every other column keeps its value.
        final ContentValues updated_time_values = new ContentValues(1);
        updated_time_values.put("backuptime",
                System.currentTimeMillis());

        return ScanDbController.getDatabase().update(
                "QuarantineFiles",
                updated_time_values,
                "oldfilename=? AND originalfilesize=?", oldPath,
                Long.toString(originalFileSize));
    }
}
