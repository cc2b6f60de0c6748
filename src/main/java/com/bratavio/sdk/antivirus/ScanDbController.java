/*
 * Owns the single static DatabaseWrapper for "antivirusSdk.db", version 1, which holds the SDK's
 * tables. createDatabase opens it once, and this class, acting as the wrapper's listener, builds
 * the four tables in onCreate; ExclusionListDb reaches the wrapper through getDatabase.
 * deleteDatabase removes the file and clears the field so a fresh wrapper can be opened.
 * copyLegacyData moves three tables from another database into this one, so createDatabase must
 * have succeeded first.
 */
package com.bratavio.sdk.antivirus;

import android.content.Context;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

class ScanDbController implements DatabaseWrapper.DatabaseListener {
    private static DatabaseWrapper database = null;

    public static void createDatabase(Context context) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 1, "ScanDbController: createDatabase()");
        }
        if (database == null) {
            try {
                // A failure here is only logged and leaves database null, so getDatabase returns
                // null until a later call succeeds.
                database = new DatabaseWrapper(context, "antivirusSdk.db", 1, new ScanDbController());
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("AntivirusSDK", 5, "ScanDbController: createDatabase()", e);
                }
            }
        }
    }

    /**
     * Returns null before createDatabase succeeds and after deleteDatabase.
     */
    public static DatabaseWrapper getDatabase() {
        return database;
    }

    @Override
    public void onCreate(DatabaseWrapper databaseWrapper) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 1, "ScanDbController: onDbCreate()");
        }
        // createTables works on the static field, so the field is set here from the callback's
        // wrapper rather than relying on the assignment in createDatabase.
        database = databaseWrapper;
        createTables();
    }

    @Override
    public void onUpgrade(DatabaseWrapper databaseWrapper, int i, int i2) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 1, "ScanDbController: onDbUpgrade()");
        }
    }

    /**
     * Each statement uses "if not exists", so on a database that already has a table, that table
     * and its columns stay unchanged. ExclusionList's type and data columns are the ones
     * ExclusionListDb reads and writes.
     */
    private void createTables() {
        database.execSQL("create table if not exists Vulnerabilities (identifier TEXT,name TEXT,vulnerabilityId TEXT,vulnerabilityScore INTEGER,type INTEGER,isTrusted INTEGER);");
        database.execSQL("create table if not exists ThreatsDB (id integer primary key autoincrement, threatType integer not null, foundIn integer not null, resolution integer not null, actionTaken integer, location text not null, virusName text not null, virusType integer, timestamp long not null, scanId integer, applicationThreatName text, applicationThreatPackageName text, eventSource integer, virusDbVersion text, virusDbDate long ); ");
        database.execSQL("create table if not exists QuarantineFiles (newfilename TEXT,oldfilename TEXT,lastmodifiedtime INTEGER,backuptime INTEGER,encryptionkey TEXT,encryptedfilehash TEXT,originalfilesize INTEGER,filepermission INTEGER,reason INTEGER,malware TEXT);");
        database.execSQL("create table if not exists ExclusionList ( type integer, data text );");
    }

    public static void deleteDatabase(Context context) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 1, "ScanDbController: deleteDatabase()");
        }
        context.deleteDatabase("antivirusSdk.db");
        // Clearing the field lets the next createDatabase open a new wrapper; otherwise its null
        // check would keep the old one.
        database = null;
    }

    /**
     * Copies QuarantineFiles, ThreatsDB and Vulnerabilities from databaseWrapper into the
     * controller's database, dropping each table from the source after its copy; ExclusionList is
     * not moved.
     */
    public static void copyLegacyData(Context context, DatabaseWrapper databaseWrapper) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 3, "ScanDbController: copyLegacyData()");
        }
        // Returns without copying until createDatabase has succeeded and a source database is
        // given.
        if (database == null || databaseWrapper == null) {
            return;
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 3, "ScanDbController: copyLegacyData() : start copy tables");
        }
        // Each table has its own try, so a failure on one is logged and the next is still tried.
        // Because the DROP follows copyTable, a table whose copy throws stays in the source.
        try {
            database.copyTable(context, databaseWrapper, "QuarantineFiles", true);
            databaseWrapper.execSQL("DROP TABLE IF EXISTS QuarantineFiles");
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", 5, "ScanDbController: copyLegacyData()", e);
            }
        }
        try {
            database.copyTable(context, databaseWrapper, "ThreatsDB", true);
            databaseWrapper.execSQL("DROP TABLE IF EXISTS ThreatsDB");
        } catch (Exception e2) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", 5, "ScanDbController: copyLegacyData()", e2);
            }
        }
        try {
            database.copyTable(context, databaseWrapper, "Vulnerabilities", true);
            databaseWrapper.execSQL("DROP TABLE IF EXISTS Vulnerabilities");
        } catch (Exception e3) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", 5, "ScanDbController: copyLegacyData()", e3);
            }
        }
    }
}
