/*
 * Holds one process-wide DatabaseWrapper for the call-block database file, which initialize
 * creates lazily and getDatabase hands out. The wrapper calls back onCreate to build the tables.
 * reset drops those tables, closes the handle, clears the static and deletes the file, so
 * initialize must run again before the database can be used.
 */
package com.bratavio.sdk.callblock.database;

import android.content.Context;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.blocker.keyword.SmsDao;

public class DatabaseHelper implements DatabaseWrapper.DatabaseListener {
	/**
	 * Shared by every caller in the process; null until initialize succeeds, and null again after
	 * reset.
	 */
	private static DatabaseWrapper database;

	public static void initialize(final Context applicationContext) {
		if (database == null) {
			try {
				database = new DatabaseWrapper(applicationContext, "callblock.db", 1, new DatabaseHelper());
			} catch (Exception e) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("CALL_BLOCKER_SDK", 5, "Creating database failed");
				}
			}
		}
	}

	public static DatabaseWrapper getDatabase() {
		return database;
	}

	/**
	 * Runs when the wrapper creates the database; the four tables defined here use if not exists,
	 * and BlackList and WhiteList key on uid, so each uid holds one entry.
	 */
	@Override
	public void onCreate(final DatabaseWrapper db) {
		db.execSQL(CallHistoryHelper.createTableSql);
		db.execSQL(SmsDao.CREATE_TABLE_SQL);

		db.execSQL("create table if not exists BlockedKeywords ( keywords text not null) ");

		db.execSQL("create table if not exists BlockedSeries ( series text not null, startsWith int,isCallBlock int,isSmsBlock int )");

		db.execSQL("create table if not exists BlackList ( uid text not null primary key, type int,isCallBlock int, isSmsBlock int )");

		db.execSQL("create table if not exists WhiteList ( uid text not null primary key, type int )");

	}

	@Override
	public void onUpgrade(DatabaseWrapper db, int oldVerson, int newVersion) {

	}

	public static void reset(final Context context) {
		if (database != null) {
			database.execSQL("drop table BlockedCalls");

			database.execSQL("drop table BlockedSms");

			database.execSQL("drop table BlockedKeywords");

			database.execSQL("drop table BlockedSeries");

			database.execSQL("drop table BlackList");

			database.execSQL("drop table WhiteList");

			database.close();
		}
		// Cleared even when no handle was open, so the next initialize opens a new file once
		// deleteDatabase has removed the old one.
		database = null;
		final boolean ret = context.deleteDatabase("callblock.db");
		if (LogHelper.enabled) {
			LogHelper.logMessage("CALL_BLOCKER_SDK", 3, "Reset Call Block DB: " + ret);
		}
	}

}
