package com.bratavio.platform.optimization.appusage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

/**
 * This class is responsible for handling database operation for app usage counts
 *
 */
public class LeastUsedAppsDb {

    /**
     * This method is responsible for creating database table for app usage counts
     */
    public static void createTable() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "LeastUsedAppsDb: Creating database");
        }
        try {
            DatabaseWrapper mDatabase = OptDbHelper.getInstance().getDatabase();
            // Column a holds the package name and b its use count. UNIQUE on a allows at most one
            // row per package, which the read-then-write in incrementUsageCount relies on. Any
            // failure is only logged, never thrown.
            mDatabase.execSQL("CREATE TABLE IF NOT EXISTS OptLeastUsedApps ( a TEXT NOT NULL UNIQUE, b INTEGER DEFAULT 0 );");
        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("OPTIMIZATION", 5, "LeastUsedAppsDb: Error creating table", ex);
            }
        }
    }

    /**
     * This method will return use count of given package. If package is not
     * found,it will return zero
     *
     * @param packageName Given package name
     * @return Count for given package
     */
    public static long getUsageCount(String packageName) {
        long appCount = 0;
        Cursor cursor = null;
        try {
            DatabaseWrapper mDatabase = OptDbHelper.getInstance().getDatabase();
            cursor = mDatabase.query(true, "OptLeastUsedApps", null, "a=?",
                    new String[]{packageName}, null, null, null, null);
            if (null == cursor) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("OPTIMIZATION", 5, "LeastUsedAppsDb: Got null cursor in app usage count for package=" + packageName);
                }
                return appCount;
            }
            // Only the first row is read. The UNIQUE constraint on a means there can be no second
            // row.
            if (cursor.moveToNext()) {
                appCount = cursor.getLong(cursor.getColumnIndex("b"));
                if (LogHelper.enabled) {
                    LogHelper.logMessage("OPTIMIZATION", 1, "LeastUsedAppsDb: App count: " + appCount);
                }
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("OPTIMIZATION", 5, "LeastUsedAppsDb: No entry found for package name: " + packageName);
                }
            }

        } catch (Exception ex) {
            // A missing row, a null cursor and an exception all give 0, so callers cannot tell
            // "never used" from "read failed".
            appCount = 0;
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("OPTIMIZATION", 5,
                        "LeastUsedAppsDb: Error in getting App count for package name: " + packageName, ex);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return appCount;
    }

    /**
     * This method will increase use count for given package
     *
     * @param packageName Given package for which count needs to increased
     */
    public static void incrementUsageCount(String packageName) {
        // The new count comes from a separate read, so the read and the write are not atomic. For
        // example, a stored 4 becomes 5 and is written by update. A stored 0 or a missing row
        // becomes 1.
        long appCount = getUsageCount(packageName);
        appCount++;
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1,
                    "LeastUsedAppsDb: Increasing count for package name: " + packageName + " , count: " + appCount);
        }
        try {
            DatabaseWrapper mDatabase = OptDbHelper.getInstance().getDatabase();
            long returnValue = -1;
            ContentValues usageInfo = new ContentValues();
            usageInfo.put("a", packageName);
            usageInfo.put("b", appCount);

            // If new record is to be added then insert else update
            if (appCount == 1) {
                returnValue = mDatabase.insert("OptLeastUsedApps", usageInfo);
            } else {
                returnValue = mDatabase.update("OptLeastUsedApps", usageInfo, "a=?", packageName);
            }

            // The same -1 check covers both the insert path and the update path.
            if (returnValue == -1) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("OPTIMIZATION", 5,
                            "LeastUsedAppsDb: Failed to insert count for package: " + packageName);
                }
            }

        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("OPTIMIZATION", 1,
                        "LeastUsedAppsDb: Error inserting count for package: " + packageName, ex);
            }
        }
    }

    /**
     * This function copies the OptLeastUsedApps table from the given backup
     * database
     *
     * @param context  Application context
     * @param backupDb Database to copy the table from
     */
    public static void copyTable(Context context, DatabaseWrapper backupDb) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "LeastUsedAppsDb: Copying table OptLeastUsedApps");
        }
        try {
            DatabaseWrapper mDatabase = OptDbHelper.getInstance().getDatabase();
            mDatabase.copyTable(context, backupDb, "OptLeastUsedApps", true);
        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("OPTIMIZATION", 5, "LeastUsedAppsDb: Error copying table: OptLeastUsedApps", ex);
            }
        }

    }

}
