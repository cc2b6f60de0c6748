/*
 * Holds one process-wide DatabaseWrapper for "battery.db" at version 1, which initialize creates
 * and deleteDatabase clears. The class is also the wrapper's listener. Its onCreate stores the
 * wrapper and creates the tips table through BatteryTipsDbController, and the BatteryTipTable
 * methods then reach the database only through getDbHelper.
 */
package com.bratavio.platform.battery.settings.database;

import android.content.Context;
import android.util.Log;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

public class BatteryDbHelper implements DatabaseWrapper.DatabaseListener {
    private static DatabaseWrapper dbHelper;

    public static void initialize(Context context) {
        // Only the first successful call creates the wrapper. If the constructor throws, the field
        // stays null, getDbHelper returns null, and the table methods end up in their own catch
        // blocks.
        if (dbHelper == null) {
            try {
                dbHelper = new DatabaseWrapper(context, "battery.db", 1, new BatteryDbHelper());
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("BATTERY", Log.WARN, "BatteryDbHelper: createDb() exception:" + e);
                }
            }
        }
    }

    /**
     * return battery db helper
     *
     * @return battery db helper object
     */
    public static DatabaseWrapper getDbHelper() {
        return dbHelper;
    }

    @Override
    public void onCreate(DatabaseWrapper db) {
        // The field is set here as well, so table creation can reach the wrapper through
        // getDbHelper even if onCreate runs before the assignment in initialize completes.
        dbHelper = db;
        BatteryTipsDbController.createTable();
    }

    @Override
    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
    }

    public static void deleteDatabase(Context context) {
        context.deleteDatabase("battery.db");
        // Clearing the field lets the next initialize call open a new file instead of reusing a
        // wrapper for the deleted database.
        dbHelper = null;
    }
}
