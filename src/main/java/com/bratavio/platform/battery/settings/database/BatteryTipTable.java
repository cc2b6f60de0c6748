/*
 * Stores battery tips in the BatteryTips table and picks the next one to show. Every method
 * fetches the wrapper from BatteryDbHelper at call time, so initialize must run first. Failures
 * are swallowed and reported as -1 or null rather than thrown. getNextTip reads the least-shown
 * row and then writes a higher show count and the current time back to it, so repeated calls cycle
 * through the tips.
 */
package com.bratavio.platform.battery.settings.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

class BatteryTipTable {

    static void createTable() {
        try {
            DatabaseWrapper db = BatteryDbHelper.getDbHelper();
            db.execSQL("create table if not exists BatteryTips( id integer primary key AUTOINCREMENT, tipTitle text, tipDescription text, numberOfTimesShown long, timestampWhenShown long, extra text );");
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("BATTERY", Log.WARN, "BatteryTipDatabase: createTable() exception="+e);
            }
        }
    }

    static long insert(BatteryTip batteryTip) {
        // -1 is returned when the insert throws, including when the database was never initialized
        // and getDbHelper returns null.
        long returnVal = -1;
        String title = batteryTip.getTitle();
        String description = batteryTip.getDescription();
        // each column is filled from its matching getter
        long numberOfTimesShown = batteryTip.getNumberOfTimesShown();
        long timeWhenShown = batteryTip.getTimestampWhenShown();

        ContentValues values = new ContentValues();
        values.put("tipTitle", title);
        values.put("tipDescription", description);
        values.put("numberOfTimesShown", numberOfTimesShown);
        values.put("timestampWhenShown", timeWhenShown);

        try {
            // The id column is filled by AUTOINCREMENT, and the extra column is left empty.
            returnVal = BatteryDbHelper.getDbHelper().insert("BatteryTips", values);
        } catch (Exception e) {
            //error in inserting
        }
        return returnVal;
    }

    static BatteryTip getNextTip() {
        String title = "";
        String description = "";
        long numberOfTimesShown = 0;
        long timeWhenShown = 0;
        int id = -1;
        BatteryTip returnVal = null;

        // This string is the ordering argument rather than a query. The ascending count puts the
        // least-shown tip first, and SQL leaves the order of tied rows unspecified.
        String query = "numberOfTimesShown asc"; //fetch tip with minimum number of times shown

        Cursor cursor = null;
        try {
            // No selection is given, so all rows are returned in that order and only the first is
            // read.
            cursor = BatteryDbHelper.getDbHelper().query(true, "BatteryTips", null, null, null, null, null, query, null);
            if (cursor == null) {
                return returnVal;
            }
        } catch (Exception e) {
            return returnVal;
        }

        if (cursor.moveToNext()) {
            id = cursor.getInt(cursor.getColumnIndex("id"));
            title = cursor.getString(cursor.getColumnIndex("tipTitle"));
            description = cursor.getString(cursor.getColumnIndex("tipDescription"));
            numberOfTimesShown = cursor.getLong(cursor.getColumnIndex("numberOfTimesShown"));
            timeWhenShown = cursor.getLong(cursor.getColumnIndex("timestampWhenShown"));
        }

        cursor.close();

        // With an empty table the id stays -1, so null is returned and nothing is updated.
        if (id != -1) {
            returnVal = new BatteryTip(title, description, numberOfTimesShown, timeWhenShown);
            // A tip shown 2 times is stored as 3 with the current time, but the returned object
            // still carries 2 and the old timestamp.
            updateTimesShown(id, (numberOfTimesShown + 1), System.currentTimeMillis());
        }

        return returnVal;
    }

    private static long updateTimesShown(int id, long numberOfTimesShown, long timeWhenShown) {
        long returnVal = -1;

        try {
            // The where clause built from the row id limits the update to the single tip just
            // read.
            String clause = "id=" + id;
            ContentValues values = new ContentValues();
            values.put("numberOfTimesShown", numberOfTimesShown);
            values.put("timestampWhenShown", timeWhenShown);

            returnVal = BatteryDbHelper.getDbHelper().update("BatteryTips", values, clause);
        } catch (Exception e) {
            //error in updating number of times shown
        }
        return returnVal;
    }

    static long deleteAll() {
        long returnVal = -1;
        try {
            // A null where clause removes every row. The result is the wrapper's delete result, or
            // -1 if the call throws.
            returnVal = BatteryDbHelper.getDbHelper().delete("BatteryTips", null, new String[0]);
        } catch (Exception e) {
            //error in deleting tips
        }
        return returnVal;
    }
}
