package com.bratavio.sdk.networkmonitor;

import android.content.Context;

import com.bratavio.lib.database.DatabaseWrapper;

/**
 * Holds the tracker database that records usage below Android M (the NetworkMonitorDB table of
 * NetworkMonitorDbSchema). initialize opens it once; getDatabase is only valid after that.
 */
class LegacyTrackerHelper {
    private static final String DATABASE_NAME = "NetworkMonitor.db";
    private static LegacyTrackerHelper instance = null;
    private final DatabaseWrapper database;

    private LegacyTrackerHelper(Context context) {
        database = new DatabaseWrapper(context, DATABASE_NAME, 1, new NetworkMonitorDbSchema());
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new LegacyTrackerHelper(context.getApplicationContext());
        }
    }

    public static LegacyTrackerHelper getInstance() {
        return instance;
    }

    public static DatabaseWrapper getDatabase() {
        return instance.database;
    }

    /**
     * Appends the rows of the given table of an older database to the tracker's table of the same name.
     */
    public void importLegacyData(Context context, DatabaseWrapper legacyDatabase, String table, boolean insertIntoExisting) {
        database.copyTable(context, legacyDatabase, table, insertIntoExisting);
    }

    /**
     * Deletes every recorded usage row.
     */
    public static void clearUsageData(Context context) {
        initialize(context);
        getDatabase().delete("NetworkMonitorDB", null);
    }

    /**
     * Closes and deletes the tracker database; the next initialize creates it anew.
     */
    public static synchronized void clearLegacyTracking(Context context) {
        if (instance != null) {
            instance.database.close();
            instance = null;
        }
        context.deleteDatabase(DATABASE_NAME);
    }
}
