/*
 * Owns the one process-wide handle to the safe box database, in a static field that GenuineAppsDb
 * reads through getDb(). open builds the handle once and returns false only if construction
 * throws. onCreate creates the table on a fresh file. delete removes the file and clears the
 * handle, so a later open starts over.
 */
package com.bratavio.platform.safebox.backend.genuineapps;

import android.content.Context;
import android.util.Log;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

public class SafeBoxDbHelper implements DatabaseWrapper.DatabaseListener{
    
    private static DatabaseWrapper db = null;

    public static boolean open(Context context){
        boolean result = true;
        // When a handle already exists, this returns true and leaves the existing handle as it is.
        if(null == db){
            try {
                db = new DatabaseWrapper(context, 
                            "QhSafeBox.db", 
                            1, new SafeBoxDbHelper());
            } catch (Exception e) {
                if(LogHelper.enabled){
                    LogHelper.logMessage("SAFE_BOX", Log.WARN, "SafeBoxDbHelper: createDb() exception:" + e );
                }
                result = false;
            }
        }
        return result;
    }
    
    static DatabaseWrapper getDb() {
        return db;
    }
    
    public static void delete(Context context) {
        if(null != context) {
           context.deleteDatabase("QhSafeBox.db"); 
        }
        db = null;
    }



    @Override
    public void onCreate(DatabaseWrapper database) {
        if(LogHelper.enabled){
            LogHelper.logMessage("SAFE_BOX", Log.DEBUG, "SafeBoxDbHelper: onDbCreate()");
        }
        // Stored here as well, so that createTable, which reads getDb(), sees this database even
        // before open has assigned the field.
        db = database;
        GenuineAppsDb.createTable();
    }

    @Override
    public void onUpgrade(DatabaseWrapper database, int oldVersion, int newVersion) {
    }

   
}
