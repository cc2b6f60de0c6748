/*
 * Keeps one shared handle to the location store. The first getInstance call opens the database
 * through LocationDbHelper and caches its wrapper. createTable defines the LocationDB table of
 * traces, and copyTable hands that table to the wrapper's copy routine.
 */
package com.bratavio.sdk.location;

import android.content.Context;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

public class LocationDatabase {
    private static DatabaseWrapper database;
    private static LocationDatabase instance = null;

    private LocationDatabase() {
	// Opens the database with the context stored in LocationSdk, so a context must be set
	// first.
	LocationDbHelper.getInstance().createDatabase(
		LocationSdk.getContext());
	database = LocationDbHelper.getInstance().getDatabase();
    }

    /**
     * Built on the first call and returned unchanged afterwards, so the stored context is read
     * only once here.
     */
    public static LocationDatabase getInstance() {
	if (instance == null) {
	    instance = new LocationDatabase();
	}
	return instance;
    }

    public void createTable() {
	// Uses create if not exists, so a second call on an existing table changes nothing.
	final String createTable = "create table if not exists "
		+ "LocationDB"
		+ " (id integer primary key AUTOINCREMENT," + "latitude text,"
		+ "longitude text," + "mcc text," + "mnc text,"
		+ "traceDateInMillisec integer default 0," + "isCellLocation bool"
		+ ");";
	LocationDbHelper.getInstance().getDatabase().execSQL(createTable);
    }

    public void copyTable(Context context, DatabaseWrapper db) {
	if (LogHelper.enabled)
	    LogHelper.logMessage("CAT_LOCATION",
		    1,
		    "LocationDatabase: Copying table LocationDB");
	// Any failure is logged and dropped, and the caller gets no signal.
	try {
	    LocationDbHelper.getInstance()
		    .getDatabase()
		    .copyTable(context, db,
			    "LocationDB", true);
	} catch (Exception e) {
	    if (LogHelper.enabled)
		LogHelper.logMessage("CAT_LOCATION", 5,
			"LocationDatabase: Error copying table: LocationDB");
	}
    }
}
