/*
 * Reads and writes scan schedules and their string lists in the tables ScanDbController creates,
 * fetching the shared wrapper on every call. Schedules are rows in ScanSchedules keyed by uuid.
 * Each schedule's strings are separate ScheduleScanData rows under the same uuid. Database calls
 * sit in catch blocks that log, and methods with a result then return -1 or a null Cursor, which
 * also covers a database never created.
 */
package com.bratavio.platform.scan.database.store;

import android.content.ContentValues;
import android.database.Cursor;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.scan.database.schedule.ScanSchedule;
import com.bratavio.platform.utils.AbstractEntity;

import java.util.ArrayList;
import java.util.Iterator;

public class ScheduleScanDb {
   /**
    * Builds one ScanSchedules row: uuid from getKey(), frequency from getStatus(), state 1 or 0
    * from isEnabled(), and date, hourOfDay, minute and day from getLevel(), getAttempts(),
    * getErrors() and getPriority(). Returns -1 on null input or failure.
    */
   public static long addSchedule(ScanSchedule schedule) {
      long result = -1L;
      if (LogHelper.enabled) {
         LogHelper.logMessage("SCANNER", 3, "ScheduleScanDb: addSchedule()");
      }

      if (schedule != null) {
         try {
            ContentValues values = new ContentValues();
            values.put("uuid", schedule.getKey());
            values.put("frequency", schedule.getStatus());
            values.put("scanType", schedule.getScanType());
            int state;
            if (schedule.isEnabled()) {
               state = 1;
            } else {
               state = 0;
            }

            values.put("state", state);
            values.put("date", schedule.getLevel());
            values.put("hourOfDay", schedule.getAttempts());
            values.put("minute", schedule.getErrors());
            values.put("day", schedule.getPriority());
            // ScanSchedules has no unique constraint, so reusing a uuid adds a second row.
            long insertResult = ScanDbController.getDatabase().insert("ScanSchedules", values);
            if (LogHelper.enabled) {
               LogHelper.logMessage("SCANNER", 1, "ScheduleScanDb: addSchedule() : scheduleInsertResult: " + insertResult);
            }

            result = insertResult;
         } catch (Exception e) {
            if (LogHelper.enabled) {
               LogHelper.logWithThrowable("SCANNER", 5, "ScheduleScanDb: addSchedule() : ", e);
            }
         }
      }

      return result;
   }

   /**
    * Returns how many rows matched the entity key, or -1 on null or failure. ScheduleScanData rows
    * stay until removeData runs.
    */
   public static int removeSchedule(AbstractEntity entity) {
      if (LogHelper.enabled) {
         LogHelper.logMessage("SCANNER", 3, "ScheduleScanDb: removeSchedule() : " + entity);
      }

      if (entity != null) {
         try {
            return ScanDbController.getDatabase().delete("ScanSchedules", "uuid=?", new String[]{entity.getKey()});
         } catch (Exception e) {
            if (LogHelper.enabled) {
               LogHelper.logWithThrowable("SCANNER", 3, "ScheduleScanDb: removeSchedule() : ", e);
            }
         }
      }

      return -1;
   }

   /**
    * Queries all rows and columns. The caller must close the Cursor and handle null.
    */
   public static Cursor getAllSchedules() {
      Cursor noCursor = null;
      if (LogHelper.enabled) {
         LogHelper.logMessage("SCANNER", 3, "ScheduleScanDb: getAllSchedules()");
      }

      try {
         return ScanDbController.getDatabase().query(false, "ScanSchedules", null, null, null, null, null, null, null);
      } catch (Exception e) {
         if (LogHelper.enabled) {
            LogHelper.logWithThrowable("SCANNER", 5, "ScheduleScanDb: getAllSchedules()", e);
         }

         return noCursor;
      }
   }

   /**
    * A blank uuid or a null list skips everything, and an empty list writes nothing. Duplicate
    * items give duplicate rows.
    */
   public static void addScheduleData(String uuid, ArrayList<String> data) {
      if (LogHelper.enabled) {
         LogHelper.logMessage("SCANNER", 3, "ScheduleScanDb: addScheduleData()");
      }

      if (!StringUtils.isBlank(uuid) && data != null) {
         ContentValues values = new ContentValues();
         values.put("uuid", uuid);
         Iterator<String> iterator = data.iterator();

         while(iterator.hasNext()) {
            String item = iterator.next();

            try {
               // Only data changes each pass while uuid stays. A failing insert is logged and the
               // loop goes on, so if the second of three items fails, rows for the first and third
               // remain.
               values.put("data", item);
               ScanDbController.getDatabase().insert("ScheduleScanData", values);
            } catch (Exception e) {
               if (LogHelper.enabled) {
                  LogHelper.logWithThrowable("SCANNER", 5, "ScheduleScanDb: addScheduleData()", e);
               }
            }
         }
      }

   }

   /**
    * Selects only the data column. Returns null for a blank uuid or a failed query.
    */
   public static Cursor getData(String uuid) {
      Cursor noCursor = null;
      if (LogHelper.enabled) {
         LogHelper.logMessage("SCANNER", 3, "ScheduleScanDb: getData()");
      }

      if (StringUtils.isBlank(uuid)) {
         return noCursor;
      } else {
         String[] columns = new String[]{"data"};
         String[] selectionArgs = new String[]{uuid};

         try {
            return ScanDbController.getDatabase().query(false, "ScheduleScanData", columns, "uuid=?", selectionArgs, null, null, null, null);
         } catch (Exception e) {
            if (LogHelper.enabled) {
               LogHelper.logWithThrowable("SCANNER", 5, "ScheduleScanDb: getData()", e);
            }

            return noCursor;
         }
      }
   }

   /**
    * Returns 0 when no rows match, and -1 for a blank uuid or a failed delete.
    */
   public static long removeData(String uuid) {
      long result = -1L;
      if (LogHelper.enabled) {
         LogHelper.logMessage("SCANNER", 3, "ScheduleScanDb: removeData()");
      }

      if (!StringUtils.isBlank(uuid)) {
         String[] selectionArgs = new String[]{uuid};

         try {
            result = ScanDbController.getDatabase().delete("ScheduleScanData", "uuid=?", selectionArgs);
            return result;
         } catch (Exception e) {
            if (LogHelper.enabled) {
               LogHelper.logWithThrowable("SCANNER", 5, "ScheduleScanDb: removeData()", e);
            }
         }
      }

      return result;
   }
}
