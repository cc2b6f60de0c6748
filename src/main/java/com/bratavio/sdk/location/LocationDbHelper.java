/*
 * Owns the single DatabaseWrapper for the location store and listens to it. createDatabase opens
 * antitheft.db at version 1 once, and getDatabase opens it lazily with the context held by
 * LocationSdk. When the wrapper reports a new database, onCreate stores it and builds the
 * LocationDB table through LocationDatabase.
 */
package com.bratavio.sdk.location;

import android.content.Context;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

class LocationDbHelper implements DatabaseWrapper.DatabaseListener {

    private static LocationDbHelper instance;
    private DatabaseWrapper database;

    public static LocationDbHelper getInstance() {
	if (instance == null) {
	    instance = new LocationDbHelper();
	}
	return instance;
    }

    private LocationDbHelper() {
    }

    public DatabaseWrapper createDatabase(Context context) {
        if (LogHelper.enabled)
            LogHelper.logMessage("CAT_LOCATION", 3, "LocationDbHelper :createDatabase ");
        // A wrapper that already exists is reused. If construction throws, the field stays null,
        // null is returned, and the next call tries again.
        if (database == null) {
            try {
                database = new DatabaseWrapper(context, "antitheft.db", 1, this);
            } catch (Exception e) {
                if (LogHelper.enabled)
                    LogHelper.logMessage("CAT_LOCATION", 1, "LocationDbHelper :createDatabase :Error creating database");
            }
        }
        return database;
    }

    public DatabaseWrapper getDatabase() {
        if (database == null) {
            // Uses the context stored by LocationSdk, which is set only by initialize,
            // requestLocation or setContext.
            createDatabase(LocationSdk.getContext());
        }
        return database;
    }

    @Override
    public void onCreate(DatabaseWrapper db) {
        if (LogHelper.enabled)
            LogHelper.logMessage("CAT_LOCATION", 3, "LocationDbHelper :onDbCreate ");
        // Stored before createTable runs, because createTable reads the database through
        // getDatabase, which would otherwise start creation again.
        database = db;
        LocationDatabase.getInstance().createTable();
    }

    @Override
    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
        // No schema change is made on upgrade; the two versions are only logged.
        if (LogHelper.enabled)
            LogHelper.logMessage("CAT_LOCATION", 1, "LocationDbHelper :onDbUpgrade oldVersion: " + oldVersion + " newVersion: " + newVersion);
    }

}
