/*
 * Keeps a per-package respawn count and an ignored flag in one table of the database held by
 * OptimizeDbController. incrementRespawnCount inserts or increments a row, resetRespawnCount
 * zeroes an existing one, and getTopRespawningApps returns the highest-counting installed packages
 * that are not ignored, deleting rows for packages no longer installed. Each method catches its
 * own exceptions and only logs them, so callers never see a failure. The database must have been
 * created first; until then getDatabase returns null and every operation fails into its catch
 * block.
 */
package com.bratavio.sdk.optimization;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;

final class RespawningAppsDb {
	public static void createTable() {
		// The three %s slots take the name, count and ignored columns in that order.
		String sQuery = String.format(FMT_CREATE_TABLE, FIELD_APP_NAME,
				FIELD_APP_RESPAWN_COUNT, FIELD_APP_IGNORED);
		if (LogHelper.enabled) {
			LogHelper.logMessage(LOG_PREFIX, Log.DEBUG, "OptRespawningAppsDb: createTable: " + sQuery);
		}
		try {
			getDatabase().execSQL(sQuery);
		} catch (final Exception ex) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable(LOG_PREFIX, Log.WARN, "OptRespawningAppsDb: createTable", ex);
			}
		}
	}

	public static void copyTable(final Context context, final DatabaseWrapper source) {
		try {
			getDatabase().copyTable(context, source, TABLE_NAME, true);
		} catch (final Exception ex) {
			if (LogHelper.enabled) {
				LogHelper.logMessage(LOG_PREFIX, Log.WARN, "OptRespawningAppsDb: copyTable");
			}
		}
	}

	public static void incrementRespawnCount(final String sPackageName) {
		if (LogHelper.enabled) {
			LogHelper.logMessage(LOG_PREFIX, Log.DEBUG, "OptRespawningAppsDb: incrementRespawnCount : " + sPackageName);
		}

		try {
			final RespawningApp app = getRespawningApp(sPackageName);
			// A lookup failure also returns null, so it is treated as a new app; the UNIQUE name
			// column still rejects a second row for the same package. A new row starts at count 1
			// with ignored false, and an ignored app keeps its count, e.g. 3 stays 3, while a
			// non-ignored one goes from 3 to 4.
			if (app == null) {
				final RespawningApp newApp = new RespawningApp(sPackageName);
				newApp.respawnCount++;
				insertRespawningApp(newApp);
			} else if (!app.ignored) {
				app.respawnCount++;
				updateRespawningApp(app);
			}
		} catch (final Exception ex) {
			if (LogHelper.enabled) {
				LogHelper.logMessage(LOG_PREFIX, Log.WARN, "OptRespawningAppsDb: incrementRespawnCount");
			}
		}
	}

	public static void resetRespawnCount(final String sPackageName) {
		try {
			final RespawningApp app = getRespawningApp(sPackageName);
			// A package with no row is not added, and the ignored flag is written back unchanged.
			if (app != null) {
				app.respawnCount = 0;
				updateRespawningApp(app);
			}
		} catch (final Exception ex) {
			if (LogHelper.enabled) {
				LogHelper.logMessage(LOG_PREFIX, Log.WARN, "OptRespawningAppsDb: resetRespawnCount");
			}
		}
	}

	public static ArrayList<String> getTopRespawningApps(final Context context, final int nMaxCount) {
		// nMaxCount must not be negative: this constructor runs outside the try and would throw.
		final ArrayList<String> result = new ArrayList<String>(nMaxCount);
		Cursor cursor = null;
		try {
			// No limit is passed, so rows are read in descending count order until nMaxCount names
			// are collected. For example, with nMaxCount 2 and rows p=9 (uninstalled), q=5, r=4,
			// the row for p is deleted and the result is [q, r]. If an exception occurs, whatever
			// was collected so far is returned.
			cursor = getDatabase().query(true, TABLE_NAME, null, FIELD_APP_IGNORED + "==0", null, null, null, FIELD_APP_RESPAWN_COUNT + " DESC", null);
			if (cursor != null) {
				while (cursor.moveToNext() && result.size() < nMaxCount) {
					final RespawningApp app = RespawningApp.fromCursor(cursor);
					if (!ApplicationUtils.isAppInstalled(context, app.packageName)) {
						removeEntry(app.packageName);
						continue;
					}
					result.add(app.packageName);
				}
			}
		} catch (final Exception ex) {
			if (LogHelper.enabled) {
				LogHelper.logMessage(LOG_PREFIX, Log.WARN, "OptRespawningAppsDb: getTopRespawningApps");
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	private static RespawningApp getRespawningApp(final String sPackageName) {
		Cursor cursor = null;
		try {
			// Because the name column is UNIQUE, at most one row matches.
			cursor = getDatabase().query(true, TABLE_NAME, null, FIELD_APP_NAME + "=?", new String[] { sPackageName }, null, null, null, null);
			if ((cursor != null) && cursor.moveToNext()) {
				return RespawningApp.fromCursor(cursor);
			}
		} catch (final Exception ex) {
			if (LogHelper.enabled) {
				LogHelper.logMessage(LOG_PREFIX, Log.WARN, "OptRespawningAppsDb: getRespawningApp");
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static void insertRespawningApp(final RespawningApp app) {
		try {
			getDatabase().insert(TABLE_NAME, app.toContentValues());
		} catch (final Exception ex) {
			if (LogHelper.enabled) {
				LogHelper.logMessage(LOG_PREFIX, Log.WARN, "OptRespawningAppsDb: insertRespawningApp");
			}
		}
	}

	private static void updateRespawningApp(final RespawningApp app) {
		try {
			// All three columns are rewritten, keyed by the package name.
			getDatabase().update(TABLE_NAME, app.toContentValues(), FIELD_APP_NAME + "=?", app.packageName);
		} catch (final Exception ex) {
			if (LogHelper.enabled) {
				LogHelper.logMessage(LOG_PREFIX, Log.WARN, "OptRespawningAppsDb: updateRespawningApp");
			}
		}
	}

	private static void removeEntry(final String sPackageName) {
		try {
			getDatabase().delete(TABLE_NAME, FIELD_APP_NAME + "=?", new String[] { sPackageName });
		} catch (final Exception ex) {
			if (LogHelper.enabled) {
				LogHelper.logMessage(LOG_PREFIX, Log.WARN, "OptRespawningAppsDb: removeEntry");
			}
		}
	}

	private static DatabaseWrapper getDatabase() {
		return OptimizeDbController.getInstance().getDatabase();
	}

	// --------------- Declarations --------------- //

	private static final String LOG_PREFIX = "OptimizationSdk";

	private static final String TABLE_NAME = "OptRespawningApps";
	private static final String FIELD_APP_NAME = "a";
	private static final String FIELD_APP_RESPAWN_COUNT = "b";
	private static final String FIELD_APP_IGNORED = "c";
	/**
	 * Existing tables are left as they are, so onCreate can run this without losing data.
	 */
	private static final String FMT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( %s TEXT NOT NULL UNIQUE, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0 );";

	public static class RespawningApp {
		public int respawnCount = 0;
		public boolean ignored = false;
		public String packageName;

		/**
		 * Used by fromCursor, which fills in every field itself.
		 */
		private RespawningApp() {
		}

		public RespawningApp(final String sPackageName) {
			this();
			packageName = sPackageName;
		}

		public ContentValues toContentValues() {
			final ContentValues values = new ContentValues();
			values.put(FIELD_APP_NAME, packageName);
			values.put(FIELD_APP_RESPAWN_COUNT, respawnCount);
			// The boolean is read back in fromCursor as any nonzero integer.
			values.put(FIELD_APP_IGNORED, ignored);
			return values;
		}

		@Override
		public String toString() {
			return "RespawningApp {" +
					"package name = " + packageName +
					", respawn count = " + respawnCount +
					", ignored = " + ignored + '}';
		}

		/**
		 * Reads the row the cursor currently points at, so the caller must have moved it onto a
		 * row; both queries here select all columns, so every lookup by column name finds its
		 * column.
		 */
		public static RespawningApp fromCursor(final Cursor cursor) {
			final RespawningApp app = new RespawningApp();
			app.packageName = cursor.getString(cursor.getColumnIndex(FIELD_APP_NAME));
			app.respawnCount = cursor.getInt(cursor.getColumnIndex(FIELD_APP_RESPAWN_COUNT));
			app.ignored = (cursor.getInt(cursor.getColumnIndex(FIELD_APP_IGNORED)) != 0);
			return app;
		}
	}
}
