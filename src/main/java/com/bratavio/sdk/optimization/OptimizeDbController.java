/*
 * Keeps one shared DatabaseWrapper for the optimization code in a lazily created singleton, and
 * RespawningAppsDb reaches that database through getInstance().getDatabase(). createDatabase opens
 * the database once and registers this object as its listener. When the database is first created,
 * onCreate stores the wrapper and creates the respawning-apps table. getDatabase returns null
 * until one of these has stored a wrapper.
 */
package com.bratavio.sdk.optimization;

import android.content.Context;
import android.util.Log;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

final class OptimizeDbController implements DatabaseWrapper.DatabaseListener {
	public static OptimizeDbController getInstance() {
		if (instance == null) {
			instance = new OptimizeDbController();
		}
		return instance;
	}

	public DatabaseWrapper createDatabase(final Context context) {
		if (LogHelper.enabled) {
			LogHelper.logMessage(LOG_PREFIX, Log.DEBUG, "OptimizeDbController: createDatabase");
		}

		// Once a wrapper exists, later calls return it and ignore their context; if the
		// constructor throws, the warning is logged, null is returned and the next call tries
		// again.
		if (database == null) {
			try {
				database = new DatabaseWrapper(context, DATABASE_NAME, DATABASE_VERSION, this);
			} catch (final Exception ex) {
				if (LogHelper.enabled) {
					LogHelper.logWithThrowable(LOG_PREFIX, Log.WARN, "OptimizeDbController: createDatabase", ex);
				}
			}
		}
		return database;
	}

	public DatabaseWrapper getDatabase() {
		return database;
	}

	// --------------- DatabaseListener Callbacks --------------- //

	@Override
	public void onCreate(final DatabaseWrapper db) {
		if (LogHelper.enabled) {
			LogHelper.logMessage(LOG_PREFIX, Log.DEBUG, "OptimizeDbController: onDbCreate");
		}

		// Stored before createTable because that call reads the database back through
		// getInstance().getDatabase(), which would otherwise still be null here.
		database = db;
		RespawningAppsDb.createTable();
	}

	/**
	 * With DATABASE_VERSION at 1 there is no older schema to migrate.
	 */
	@Override
	public void onUpgrade(final DatabaseWrapper db, final int oldVersion, final int newVersion) {
		// nothing to do on upgrade
	}

	// --------------- Declarations --------------- //

	private static OptimizeDbController instance;

	private OptimizeDbController() {
	}

	private static final String LOG_PREFIX = "OptimizationSdk";

	private static final String DATABASE_NAME = "optimizationSdk.db";
	private static final int DATABASE_VERSION = 1;

	private DatabaseWrapper database;
}
