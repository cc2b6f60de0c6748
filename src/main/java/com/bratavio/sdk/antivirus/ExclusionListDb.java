/*
 * Stores, deletes and lists exclusion entries in the ExclusionList table of the database that
 * ScanDbController holds. Each entry pairs a type number with a data string. Every method catches
 * its exceptions and logs them when LogHelper.enabled is set, then reports failure as -1 or a null
 * Cursor.
 */
package com.bratavio.sdk.antivirus;

import android.content.ContentValues;
import android.database.Cursor;

import com.bratavio.lib.logging.LogHelper;

class ExclusionListDb {
    /**
     * Returns the insert result, or -1 when anything throws. That includes the case where
     * ScanDbController.createDatabase has not succeeded and getDatabase is still null.
     */
    public static long addExcludedEntry(int i, String str) {
        long j = -1;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("data", str);
            contentValues.put("type", Integer.valueOf(i));
            j = ScanDbController.getDatabase().insert("ExclusionList", contentValues);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", 5, "ExclusionListDbaddExcludedEntry()", e);
            }
        }
        return j;
    }

    public static long removeExcludedEntry(int i, String str) {
        long j = -1;
        try {
            // A row is removed only when both type and data match, and both values go in as bound
            // arguments; the result is what delete returns, or -1 on failure.
            j = ScanDbController.getDatabase().delete("ExclusionList", "type=? and data=?", new String[]{String.valueOf(i), str});
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", 5, "ExclusionListDbremoveExcludedEntry()", e);
            }
        }
        return j;
    }

    public static Cursor getAllExcludedEntries(int... iArr) {
        Cursor cursor;
        String str = null;
        // Builds an OR of type tests: for types {1, 3} the selection is "type=1 OR type=3". A null
        // array keeps the selection null, so no condition is passed; an empty array leaves it as
        // an empty string.
        if (iArr != null) {
            str = "";
            for (int i = 0; i < iArr.length; i++) {
                if (i == 0) {
                    str = str + "type=" + iArr[i];
                } else {
                    str = str + " OR type=" + iArr[i];
                }
            }
        }
        try {
            // The caller owns the returned Cursor and must close it. It is null when the query
            // throws.
            cursor = ScanDbController.getDatabase().query(true, "ExclusionList", null, str, null, null, null, null, null);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", 5, "ExclusionListDbgetAllExcludedEntries()", e);
            }
            cursor = null;
        }
        return cursor;
    }
}
