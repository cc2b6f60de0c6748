/*
 * Maps CoreApplicationInfo objects to rows of the appDetails table and back, through the database
 * that RapidScanDatabase hands out. Each write method catches any exception, logs it when logging
 * is enabled and returns -1, so callers only see numbers. save combines update and insert into one
 * upsert keyed by package name.
 */
package com.bratavio.sdk.rapidscan;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;

final class RapidScanDbController {

    public static Cursor queryAppList(final boolean showSystemApp) {
        String selection = null;
        String[] selectionArgs = null;
        Cursor appList = null;

        // When system apps are hidden, only rows stored with isSystemApp 0 match; otherwise no
        // filter is applied.
        if (!showSystemApp) {
            selection = "isSystemApp=?";
            selectionArgs = new String[]{String.valueOf(0)};
        }

        try {
            // The first argument asks for distinct rows and every column is returned; a failure
            // leaves the cursor null, so callers check for it.
            appList = RapidScanDatabase.getDatabase().query(true, "appDetails", null,
                    selection, selectionArgs, null, null, null, null);
        } catch (Exception e) {
            if (LogHelper.enabled)
                LogHelper
                        .logWithStackTrace(
                                "RAPID_SCAN_SDK",
                                Log.WARN,
                                "RapidScanDbController: getApplicationList()",
                                e, true);
        }

        return appList;
    }

    public static long insert(final CoreApplicationInfo app) {
        long status;

        try {
            status = RapidScanDatabase.getDatabase().insert("appDetails", toContentValues(app));
        } catch (Exception e) {
            status = -1;
            if (LogHelper.enabled)
                LogHelper.logWithStackTrace(
                        "RAPID_SCAN_SDK",
                        Log.WARN,
                        "RapidScanDbController: insert()",
                        e, true);
        }
        return status;
    }

    /**
     * Returns the count of rows matching the package name, 0 when none match, or -1 on error.
     */
    private static int update(final CoreApplicationInfo app) {
        int status;
        final String whereClause = "packageName=?";
        final String[] whereArgs = new String[]{app.getPackageName()};

        try {
            status = RapidScanDatabase.getDatabase().update("appDetails", toContentValues(app),
                    whereClause, whereArgs);
        } catch (Exception e) {
            if (LogHelper.enabled)
                LogHelper.logWithStackTrace(
                        "RAPID_SCAN_SDK",
                        Log.WARN,
                        "RapidScanDbController: update()",
                        e, true);
            status = -1;
        }

        return status;
    }

    public static long delete(final String packageName) {
        long status;
        final String whereClause = "packageName=?";
        final String[] whereArgs = new String[]{packageName};

        try {
            status = RapidScanDatabase.getDatabase().delete("appDetails", whereClause,
                    whereArgs);
        } catch (Exception e) {
            if (LogHelper.enabled)
                LogHelper.logWithStackTrace(
                        "RAPID_SCAN_SDK",
                        Log.WARN,
                        "RapidScanDbController: delete()",
                        e, true);
            status = -1;
        }

        return status;
    }

    /**
     * Update is tried first; when it changes no row (0) or fails (-1), an insert is tried, and
     * only an insert error gives false. For example, a package with no row gets 0 from update and
     * is then inserted.
     */
    public static boolean save(final CoreApplicationInfo app) {
        if (update(app) <= 0)
            if (insert(app) < 0)
                return false;
            else
                return true;
        else
            return true;
    }

    /**
     * Booleans are stored as 1 or 0, which matches fromCursor treating only 1 as true and the
     * isSystemApp filter in queryAppList.
     */
    private static ContentValues toContentValues(final CoreApplicationInfo app) {
        final ContentValues values = new ContentValues();
        values.put("packageName", app.getPackageName());
        values.put("versionCode", app.getVersionCode());
        values.put("scanStatus",
                app.isScanned() ? 1 : 0);
        values.put("isSystemApp",
                app.isSystemApp() ? 1 : 0);
        values.put("installationTime",
                app.getInstallationTime());

        return values;
    }

    /**
     * Reads the current row by column name, so column order does not matter; the cursor must
     * already be positioned on a row.
     */
    public static CoreApplicationInfo fromCursor(Cursor c) {
        return new CoreApplicationInfo(c.getString(c
                .getColumnIndex("packageName")),
                c.getInt(c.getColumnIndex("versionCode")),
                (c.getInt(c.getColumnIndex("scanStatus")) == 1) ? true
                        : false,
                (c.getInt(c.getColumnIndex("isSystemApp")) == 1) ? true
                        : false,
                c.getLong(c.getColumnIndex("installationTime")));
    }

}
