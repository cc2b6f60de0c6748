/*
 * Keeps, in one SQLite table named GenuineApps, the packages the safe box treats as genuine, each
 * with a display name. It reaches the database through the shared handle in SafeBoxDbHelper.
 * createTable is run from the helper's onCreate. The read and write methods fetch getDb() on each
 * call and return false, null or nothing when it is null. addApps writes a batch inside one
 * transaction, isGenuine tests membership, getApps and getPackageNames read the table back, and
 * count empties it.
 */
package com.bratavio.platform.safebox.backend.genuineapps;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.safebox.backend.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class GenuineAppsDb {

    public static void createTable(){
        try {
            // packageName is UNIQUE, so the table holds at most one row per package, and "if not
            // exists" lets this run against an existing file without error.
            SafeBoxDbHelper.getDb().execSQL("create table if not exists GenuineApps( "
                            + "appName TEXT NOT NULL, "
                            + "packageName TEXT NOT NULL UNIQUE "
                            + " );");
        } catch (Exception e) {
            if(LogHelper.enabled){
                LogHelper.logMessage("SAFE_BOX", Log.WARN, "GenuineAppsDb: createTable() exception=" + e);
            }
        }
    }


    public static void addApps(List<AppInfo> apps) {
        // One ContentValues is reused for every row; both keys are overwritten on each pass, so no
        // value carries over from the previous app.
        ContentValues values = new ContentValues(2);
        DatabaseWrapper db = SafeBoxDbHelper.getDb();
        
        if(null != db) {
            db.beginTransaction();
            try {
                for(AppInfo info : apps) {
                    values.put("packageName", info.getPackageName());
                    values.put("appName", info.getAppName());
                    db.insert("GenuineApps", values); 
                }
                // Reached only if every insert returned without throwing; endTransaction in
                // finally closes the transaction in both cases.
                db.setTransactionSuccessful();
            } catch(Exception e) {
                if(LogHelper.enabled){
                    LogHelper.logMessage("SAFE_BOX", Log.WARN, 
                            "GenuineAppsDb: addToGenuineList() Exception:" + e);
                }
            } finally {
                db.endTransaction();
            }
        }
    }
    
    public static boolean isGenuine(String packageName) {
        boolean isGenuine = false;
        DatabaseWrapper db = SafeBoxDbHelper.getDb();
        if (null != db) {
            // Only the row count is used: false when the database or cursor is null, otherwise
            // true if at least one row has this package name.
            Cursor cursor = db.query(true, "GenuineApps", null, 
                    "packageName=?", 
                    new String[] { packageName }, null, null, null, null);

            if(null != cursor) {
                isGenuine = (cursor.getCount() > 0);
                cursor.close();
            }
        }
        
        return isGenuine;
    }
    
    
    /**
     * Returns null when the database is not open or the query gives no cursor, and an empty list
     * when the table has no rows; apps come back sorted by name ignoring case, so "alpha" comes
     * before "Beta".
     */
    public static ArrayList<AppInfo> getApps() {
        DatabaseWrapper db = SafeBoxDbHelper.getDb();
        ArrayList<AppInfo> apps = null;
        String packageName = null;
        String appName = null;
        
        if (null != db) {
            Cursor cursor = db.query(true, "GenuineApps", null, null, null, null, null,
                    "appName COLLATE NOCASE ASC", null);

            if (null != cursor) {
                apps = new ArrayList<AppInfo>();
                while(cursor.moveToNext()) {
                    packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                    appName = cursor.getString(cursor.getColumnIndex("appName"));
                    apps.add(new AppInfo(appName, packageName));
                }
                cursor.close();
            }
        }

        return apps;
    }
    
    
    public static ArrayList<String> getPackageNames() {
        DatabaseWrapper db = SafeBoxDbHelper.getDb();
        ArrayList<String> piRecords = null;

        if (null != db) {
            // Only packageName is projected, so column 0 is that value; no order is requested.
            Cursor cursor = db.query(true, "GenuineApps", new String[] {"packageName"}, 
                    null, null, null, null, null, null);

            if (null != cursor) {
                piRecords = new ArrayList<String> ();
                while (cursor.moveToNext()) {
                    piRecords.add(cursor.getString(0));
                }
                cursor.close();
            }
        }
        return piRecords;
    }

    // Deletes every row of the table; returns the number of rows removed, or -1 on failure.
    public static long count() {
        long count = -1;

        try {
            // A null database also ends in the catch, because the call throws there, and the
            // method then returns -1.
            count = SafeBoxDbHelper.getDb().delete("GenuineApps", null, new String [] {});
        } catch (Exception e) {
        }
        return count;
    }

}
