/*
 * Keeps one process-wide DatabaseWrapper for scan.db in a static field. createDatabase fills that
 * field once, and getDatabase hands it to the store classes. Building the wrapper registers a new
 * instance of this class as its listener. The onCreate callback on that instance stores the
 * wrapper and runs the table DDL, so createDatabase must be called with a Context before
 * getDatabase returns anything other than null.
 */
package com.bratavio.platform.scan.database.store;

import android.content.Context;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

public class ScanDbController implements DatabaseWrapper.DatabaseListener {
   private static DatabaseWrapper database;

   /**
    * Does nothing if a wrapper already exists. If the constructor throws, the field stays null and
    * the next call tries again.
    */
   public static void createDatabase(Context context) {
      if (LogHelper.enabled) {
         LogHelper.logMessage("SCANNER", 1, "ScanDbController: createDatabase()");
      }

      if (database == null) {
         try {
            database = new DatabaseWrapper(context, "scan.db", 1, new ScanDbController());
         } catch (Exception e) {
            if (LogHelper.enabled) {
               LogHelper.logMessage("SCANNER", 5, "ScanDbController: createDatabase()");
            }
         }
      }

   }

   /**
    * Returns null until createDatabase succeeds. ScheduleScanDb calls through this without a null
    * check and relies on its own catch blocks.
    */
   public static DatabaseWrapper getDatabase() {
      return database;
   }

   @Override
   public void onCreate(DatabaseWrapper db) {
      if (LogHelper.enabled) {
         LogHelper.logMessage("SCANNER", 1, "ScanDbController: onDbCreate()");
      }

      // The wrapper calls back before its constructor returns, so keep the instance here for createTables()
      database = db;
      this.createTables();
   }

   @Override
   public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
      if (LogHelper.enabled) {
         LogHelper.logMessage("SCANNER", 1, "ScanDbController: onDbUpgrade()");
      }

   }

   /**
    * Each if not exists statement leaves an existing table and its rows untouched. Reads the
    * static field that onCreate has just set.
    */
   private void createTables() {
      database.execSQL("create table if not exists ScanEvents (eventId INTEGER PRIMARY KEY,type_id INTEGER,report_for TEXT,virusFound TEXT,detectedVirus TEXT,fileName TEXT,actionTaken INTEGER,version TEXT,virusDatabase NUMERIC,timestamp NUMERIC,appName text,appIcon text,threatType integer);");
      database.execSQL("create table if not exists ScanTypes (status NUMERIC,total_skipped NUMERIC,timeStamp NUMERIC,virusDatabase NUMERIC,version TEXT,end_time NUMERIC,scan_type NUMERIC,start_time NUMERIC,threats_detected NUMERIC,total_deleted NUMERIC,total_quarantined NUMERIC,total_repaired NUMERIC,total_scanned NUMERIC,eventId INTEGER PRIMARY KEY,eventSource int DEFAULT 0,isReportSentToServer int DEFAULT 0);");
      database.execSQL("create table if not exists VirusProtectionReports (eventId INTEGER PRIMARY KEY,timestamp INTEGER,version TEXT,virusDatabase TEXT,type INTEGER,virus TEXT,location TEXT,action INTEGER,eventSource int DEFAULT 0);");
      database.execSQL("create table if not exists ScanSchedules ( uuid text, frequency integer, scanType integer, state integer, date integer, hourOfDay integer, minute integer, day integer );");
      database.execSQL("create table if not exists ScheduleScanData (uuid text, data text );");
   }

   public static void deleteDatabase(Context context) {
      if (LogHelper.enabled) {
         LogHelper.logMessage("SCANNER", 1, "ScanDbController: deleteDatabase()");
      }

      // Removes the file by name through the Context; the static field is not reset here.
      context.deleteDatabase("scan.db");
   }
}
