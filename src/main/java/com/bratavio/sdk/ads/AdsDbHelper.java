/*
 * Keeps per-ad-unit event counts in a local SQLite table, one row per ad unit. Each record method
 * first inserts a row for the unit, then raises one counter column by one with an UPDATE that
 * binds the unit string as a parameter. The UNIQUE adunit column keeps that first insert from
 * adding a second row for a unit already present. The table is created in onCreate, which
 * DatabaseWrapper reaches through this listener.
 */
package com.bratavio.sdk.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

class AdsDbHelper implements DatabaseWrapper.DatabaseListener {

    private DatabaseWrapper database;

    AdsDbHelper(Context context) {
        // Opens "AdsDb.sql" at version 1 and registers this object to receive onCreate and
        // onUpgrade.
        database = new DatabaseWrapper(context, "AdsDb.sql", 1, this);
    }

    @Override
    public void onCreate(DatabaseWrapper db) {
        try {
            // Counter columns default to 0, so a row inserted with only adunit starts every count
            // at zero.
            db.execSQL("CREATE TABLE AdsStats( _id INTEGER PRIMARY KEY AUTOINCREMENT, adunit VARCHAR(100) UNIQUE, times_opened INTEGER DEFAULT (0), times_closed INTEGER DEFAULT (0), times_failed_load INTEGER DEFAULT (0), times_left_app INTEGER DEFAULT (0), times_loaded INTEGER DEFAULT (0))");
        } catch (Exception e) {
            // A creation failure is logged at WARN under the ADS tag and not rethrown.
            LogHelper.logWithThrowable("ADS", Log.WARN, "Error while creating DB", e);
        }
    }

    @Override
    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {

    }

    /**
     * The insert makes sure a row exists, because the UPDATE matches nothing for an unknown unit;
     * e.g. the first open of unit "x" inserts a row of zeros and then sets times_opened to 1, and
     * a second open leaves the row alone and sets it to 2.
     */
    void recordOpened(String adUnit) {
        if (database != null) {
            insertAdUnit(adUnit);
            // The UPDATE goes through rawQuery; the returned cursor is stepped once and closed so
            // it is not left open.
            Cursor cursor = database.rawQuery("UPDATE AdsStats SET times_opened=times_opened + 1 where adunit = ?", new String[]{adUnit});
            if (cursor != null) {
                cursor.moveToFirst();
                cursor.close();
            }
        }
    }

    /**
     * Same insert-then-increment steps as recordOpened, applied to times_closed.
     */
    void recordClosed(String adUnit) {
        if (database != null) {
            insertAdUnit(adUnit);
            Cursor cursor = database.rawQuery("UPDATE AdsStats SET times_closed=times_closed + 1 where adunit = ?", new String[]{adUnit});
            if (cursor != null) {
                cursor.moveToFirst();
                cursor.close();
            }
        }
    }

    /**
     * Same steps, applied to times_failed_load.
     */
    void recordFailedLoad(String adUnit) {
        if (database != null) {
            insertAdUnit(adUnit);
            Cursor cursor = database.rawQuery("UPDATE AdsStats SET times_failed_load=times_failed_load + 1 where adunit = ?", new String[]{adUnit});
            if (cursor != null) {
                cursor.moveToFirst();
                cursor.close();
            }
        }
    }

    /**
     * Same steps, applied to times_left_app.
     */
    void recordLeftApp(String adUnit) {
        if (database != null) {
            insertAdUnit(adUnit);
            Cursor cursor = database.rawQuery("UPDATE AdsStats SET times_left_app=times_left_app + 1 where adunit = ?", new String[]{adUnit});
            if (cursor != null) {
                cursor.moveToFirst();
                cursor.close();
            }
        }
    }

    /**
     * Same steps, applied to times_loaded.
     */
    void recordLoaded(String adUnit) {
        if (database != null) {
            insertAdUnit(adUnit);
            Cursor cursor = database.rawQuery("UPDATE AdsStats SET times_loaded=times_loaded + 1 where adunit = ?", new String[]{adUnit});
            if (cursor != null) {
                cursor.moveToFirst();
                cursor.close();
            }
        }
    }

    /**
     * Inserts a row holding only the unit name, so the other columns take their defaults; for a
     * unit already present the UNIQUE constraint rejects the row and the existing counts stay as
     * they are.
     */
    private void insertAdUnit(String adUnit) {
        ContentValues values = new ContentValues(1);

        values.put("adunit", adUnit);

        database.insert("AdsStats", values);
    }
}
