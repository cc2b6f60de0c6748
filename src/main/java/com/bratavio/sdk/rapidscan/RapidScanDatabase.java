/*
 * Keeps one process-wide DatabaseWrapper for file rapidScan.db at schema version 1 in a static
 * field. createDatabase builds the wrapper once and passes a new instance of this class as its
 * listener; onCreate stores the wrapper it is given and creates the appDetails table, keyed by
 * package name. getDatabase returns the cached wrapper, which is null before createDatabase
 * succeeds and after deleteDatabase succeeds.
 */
package com.bratavio.sdk.rapidscan;

import android.content.Context;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

final class RapidScanDatabase implements DatabaseWrapper.DatabaseListener {
	private static DatabaseWrapper database;

	public static DatabaseWrapper createDatabase(final Context mContext) {

		if (LogHelper.enabled)
			LogHelper.logMessage("RAPID_SCAN_SDK",
					1,
					"RapidScanDatabase: createDatabase()");

		if (database == null) {
			try {
				database = new DatabaseWrapper(mContext,
						"rapidScan.db",
						1, new RapidScanDatabase());
			} catch (Exception e) {
				if (LogHelper.enabled) {
					LogHelper.logWithStackTrace("RAPID_SCAN_SDK",
							5,
							"RapidScanDatabase: createDatabase() : Error creating database",
							e,
							true);
					// With logging on this returns null at once; with logging off it falls through
					// to the field, which the failed constructor never assigned, so callers get
					// null either way.
					return null;
				}
			}
		}
		return database;
	}

	public static boolean deleteDatabase(final Context mContext) {
		boolean isDeleted = mContext.deleteDatabase("rapidScan.db");
		if (isDeleted) {
			if (LogHelper.enabled)
				LogHelper.logMessage("RAPID_SCAN_SDK",
						1,
						"RapidScanDatabase: deleteDatabase() : DB deleted successfully");
			// The cache is cleared only when the file was deleted, so the next createDatabase
			// builds a new wrapper; if deletion fails, the old wrapper stays cached.
			database = null;
		}
		return isDeleted;
	}

	public static DatabaseWrapper getDatabase() {
		return database;
	}

	@Override
	public void onCreate(final DatabaseWrapper db) {
		if (LogHelper.enabled)
			LogHelper.logMessage("RAPID_SCAN_SDK",
					1,
					"RapidScanDatabase: onDbCreate()");
		// Stored before execSQL, so the table is created through the wrapper handed to this
		// callback.
		database = db;

		StringBuilder bufferAppDetail = new StringBuilder();
		bufferAppDetail.append("create table if not exists appDetails (");
		// The package name is the primary key, so each app has at most one row.
		bufferAppDetail.append("packageName text primary key , ");
		bufferAppDetail.append("versionCode integer, ");
		bufferAppDetail.append("scanStatus integer, ");
		bufferAppDetail.append("isSystemApp integer, ");
		bufferAppDetail.append("installationTime long );");
		database.execSQL(bufferAppDetail.toString());
	}

	/**
	 * Does nothing, so a higher version number leaves the existing table as it is.
	 */
	@Override
	public void onUpgrade(final DatabaseWrapper db, final int oldVersion, final int newVersion) {
	}

}
