package com.bratavio.platform.optimization.appusage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;

/**
 * To get,add and delete uninstalled apps details from DB
 */
public class UninstalledAppsDb {

    public static void createTable(){ 
       
        DatabaseWrapper mDatabase = OptDbHelper.getInstance().getDatabase();
        // There is no key or UNIQUE constraint, so the same package can be stored in several rows.
        // The dates are stored as long values.
        final String CREATE_TABLE ="create table if not exists UninstalledApplications(appName text, appPackageName text, appInstalledDate long, appUninstalledDate long );"; 
        mDatabase.execSQL(CREATE_TABLE);
    }
    
    /**
     * To add uninstalled app details in DB
     * @param appInfo details of the uninstalled app
     * @return rowId each app will be inserted as separate row and this row id will be returned to caller
     */
    public static long insertUninstalledApp(PrefsFileInfo appInfo){
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1,"Add uninstalled apps details in DB " +appInfo);
        }
        
        ContentValues contentValues=new ContentValues();
        // The fields of PrefsFileInfo are reused for the columns: path goes to appName, name to
        // appPackageName, lastModified to the installed date and size to the uninstalled date.
        // getUninstalledApps passes them back to the constructor in this same order, so both
        // places must change together.
        contentValues.put("appName", appInfo.getPath());
        contentValues.put("appPackageName", appInfo.getName());
        contentValues.put("appInstalledDate", appInfo.getLastModified());
        contentValues.put("appUninstalledDate", appInfo.getSize());

        // Unlike the other methods here, this one has no try/catch, so any exception from the
        // database reaches the caller.
        return OptDbHelper.getInstance().getDatabase().insert("UninstalledApplications", contentValues);
    }
    
    /**
     * To get all uninstalled app details from DB
     * @return all apps details., if it is null it will return empty ArrayList
     */
    public static ArrayList<PrefsFileInfo> getUninstalledApps(){

        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1,"get uninstalled apps from DB");
        }
        
        ArrayList<PrefsFileInfo> uninstalledApps;
        try{
            DatabaseWrapper mDatabase=OptDbHelper.getInstance().getDatabase();
            PrefsFileInfo pkgname;
            // The first argument is true, so the query is DISTINCT. Rows that are identical in
            // every column come back once.
            Cursor cursor=mDatabase.query(true, "UninstalledApplications", null, null, null, null, null, null, null);
            
            if(null==cursor){
                if (LogHelper.enabled) {
                    LogHelper.logMessage("OPTIMIZATION", 5,"Error getting uninstalled apps from DB");
                }
                return  uninstalledApps=new ArrayList<PrefsFileInfo>(0);
            }
            
            // The list is sized from the cursor's row count so it does not grow while the rows are
            // added.
            uninstalledApps=new ArrayList<PrefsFileInfo>(cursor.getCount());
            
            while(cursor.moveToNext()){
                String appName=cursor.getString(cursor.getColumnIndex("appName"));
                String appPackageName=cursor.getString(cursor.getColumnIndex("appPackageName"));
                long installedDate=cursor.getLong(cursor.getColumnIndex("appInstalledDate"));
                long uninstalledDate=cursor.getLong(cursor.getColumnIndex("appUninstalledDate"));
                
                pkgname=new PrefsFileInfo(appName, appPackageName, installedDate, uninstalledDate);
                uninstalledApps.add(pkgname);
            }
            
            cursor.close();
            
            return uninstalledApps;
         }
         catch(Exception ex){
             if (LogHelper.enabled) {
                 LogHelper.logMessage("OPTIMIZATION", 5,"Error getting uninstalled apps from DB");
             }
         }       
        // Any exception ends here, so an empty list can mean either no stored rows or a failed
        // read.
        return uninstalledApps=new ArrayList<PrefsFileInfo>(0);
    }
    
    /**
     * To remove one uninstalled app details from DB
     * @param packageName --- package name of uninstalled app
     * @return  number of rows that were deleted, -1 on failure
     */
    public static long removeUninstalledApp(String packageName){
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1,"Remove uninstalled app from DB for packagename: "+packageName);
        }        
        long rowId=-1;
        try{
            // Every row with this package name is deleted, not only one. If an exception occurs it
            // is swallowed and -1 is returned.
            rowId=OptDbHelper.getInstance().getDatabase().delete("UninstalledApplications", "appPackageName=?", new String[]{packageName});            
        }
        catch(Exception ex){            
        }
        
        return rowId;
    }

    /**
     * To remove all uninstalled app details from DB
     * 
     * @return number of rows that were deleted, -1 on failure
     */
    public static long removeAllUninstalledApps(){
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1,"Remove all uninstalled app from DB");            
        }
        long rowId=-1;
        try{
            // A null where clause deletes every row in the table. The return value is the number
            // of rows removed, or -1 if an exception occurs.
            rowId=OptDbHelper.getInstance().getDatabase().delete("UninstalledApplications", null, new String[]{});
        }
        catch(Exception ex){            
        }
        return rowId;
    }
    
    /**
     * This function copies the UninstalledApplications table from the given
     * backup database
     * 
     * @param context  Application context
     * @param backupDb Database to copy the table from
     */
    public static void copyTable(Context context, DatabaseWrapper backupDb) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "OptUninstalledAppsDb: Copying table UninstalledApplications");
        }
        try {
            DatabaseWrapper mDatabase = OptDbHelper.getInstance().getDatabase();
            mDatabase.copyTable(context, backupDb, "UninstalledApplications", true);
        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 5, "OptUninstalledAppsDb: Error copying table: UninstalledApplications");
            }
        }

    }    
}
