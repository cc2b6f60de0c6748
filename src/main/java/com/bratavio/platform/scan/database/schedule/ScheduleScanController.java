/*
 * Stores scan schedules in ScheduleScanDb and turns them into scheduled jobs or battery-event
 * registrations. addSchedule and removeSchedule keep a schedule's row and, for scan types 2 and 4,
 * its data-name rows in step. getScheduleList rebuilds ScanSchedule objects from those rows, and
 * the presence check, start-up, teardown and re-registration after a run all read from it.
 * registerSchedule works out the next trigger for a time-based schedule and passes it to
 * AntiVirusController under job id 530 with a shared pending intent, which unregisterSchedule
 * reuses to cancel. Two encrypted preference values are shared: a flag that a schedule was ever
 * added, and the last on-charging execution time.
 */
package com.bratavio.platform.scan.database.schedule;

import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.scan.antivirus.AntiVirusController;
import com.bratavio.platform.scan.database.store.ScheduleScanDb;
import com.bratavio.platform.scan.receivers.ScheduleScanAlarmReceiver;
import com.bratavio.platform.utils.ScheduledAlarmNotifier;
import com.bratavio.platform.utils.AbstractEntity;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleScanController {
  /**
   * A return of -1 from the insert counts as failure, and then no data names are written. The used
   * flag is still set in that case, because setScheduleScanUsed runs whatever the insert returned.
   */
  public static void addSchedule(ScanSchedule scanSchedule) {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScheduleScanController: addSchedule()");
    }
    //add schedule
    long l = ScheduleScanDb.addSchedule(scanSchedule);

    //add schedule's data for scan types 2 and 4
    if (((scanSchedule.getScanType() == 2) || (scanSchedule.getScanType() == 4)) &&
        (-1L != l))
    {
      ArrayList dataNames = scanSchedule.getDataNames();
      if ((dataNames != null) && (!dataNames.isEmpty())) {
        // Data rows are keyed by the schedule's key, which is the uuid that getScheduleList later
        // uses to read them back.
        ScheduleScanDb.addScheduleData(scanSchedule.getKey(), dataNames);
      }
    }
    setScheduleScanUsed();
  }

  /**
   * Data rows are deleted only for scan types 2 and 4, and only when the schedule delete did not
   * return -1, so a failed delete leaves the data rows in place.
   */
  public static void removeSchedule(ScanSchedule scanSchedule)
  {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScheduleScanController: removeSchedule()");
    }
    int i = ScheduleScanDb.removeSchedule(scanSchedule);

    if (((scanSchedule.getScanType() == 2) || (scanSchedule.getScanType() == 4)) &&
        (-1 != i)) {
      ScheduleScanDb.removeData(scanSchedule.getKey());
    }
  }

  /**
   * Returns null when the database gives no cursor, and an empty list when it gives a cursor with
   * no rows. Callers check for null before iterating.
   */
  public static ArrayList<ScanSchedule> getScheduleList()
  {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScheduleScanController: getScheduleList()");
    }
    ArrayList<ScanSchedule> schedules = null;

    Cursor cursor = ScheduleScanDb.getAllSchedules();
    if (cursor != null)
    {
      schedules = new ArrayList();

      while (cursor.moveToNext()) {

        String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
        int frequency = cursor.getInt(cursor.getColumnIndex("frequency"));
        int scanType = cursor.getInt(cursor.getColumnIndex("scanType"));
        int state = cursor.getInt(cursor.getColumnIndex("state"));
        int date = cursor.getInt(cursor.getColumnIndex("date"));
        int hourOfDay = cursor.getInt(cursor.getColumnIndex("hourOfDay"));
        int minute = cursor.getInt(cursor.getColumnIndex("minute"));
        int day = cursor.getInt(cursor.getColumnIndex("day"));

        ScanSchedule sch = new ScanSchedule(uuid);
        // The frequency column becomes the status, which registerSchedule and isSchedulePresent
        // switch on: 0 to 4 in their cases.
        sch.setStatus(frequency);
        sch.setScanType(scanType);

        // Any stored state other than 1 reads back as disabled.
        sch.setEnabled(state == 1);

        // The date column becomes the level, which registerSchedule uses as the day of the month
        // for status 3.
        sch.setLevel(date);

        // The hourOfDay and minute columns are held as attempts and errors, and day as priority.
        // registerSchedule reads them back as hour, minute and day of week, so these setters must
        // stay paired with those getters.
        sch.setAttempts(hourOfDay);
        sch.setErrors(minute);
        sch.setPriority(day);

        // Data names are loaded only for the scan types that addSchedule stores them for. An empty
        // result leaves the schedule's data names unset rather than set to an empty list.
        if ((scanType == 2) || (scanType == 4)) {
          ArrayList dataNames = getScheduleData(uuid);
          if ((dataNames != null) && (!dataNames.isEmpty())) {
            sch.setDataNames(dataNames);
          }
        }
        schedules.add(sch);

      }
      cursor.close();
    }
    return schedules;
  }

  /**
   * Returns null if there is no cursor, and otherwise the data column of each row for this uuid,
   * possibly empty.
   */
  private static ArrayList<String> getScheduleData(String uuid)
  {
    ArrayList dataNames = null;

    Cursor cursor = ScheduleScanDb.getData(uuid);
    if (cursor != null) {
      dataNames = new ArrayList();
      while (cursor.moveToNext()) {
        dataNames.add(cursor.getString(cursor.getColumnIndex("data")));
      }
      cursor.close();
    }
    return dataNames;
  }

  /**
   * Matches the given schedule against every stored one with the same status and returns true on
   * the first match. Status 0 matches on status alone. Status 1 compares hour and minute (attempts
   * and errors). Status 2 compares only the day of week (priority), and status 3 only the day of
   * month (level), so the time is not compared for those. Fortnightly and unknown statuses never
   * match. The stored list is read again on each call.
   */
  public static boolean isSchedulePresent(ScanSchedule scanSchedule)
  {
    ArrayList<ScanSchedule> list = getScheduleList();
    if (list == null) {
      return false;
    }
    for (ScanSchedule schedule : list) {
      if (schedule.getStatus() != scanSchedule.getStatus()) {
        continue;
      }
      boolean present = true;
      if (schedule.getStatus() == 0) {
        return present;
      }

      switch (schedule.getStatus()) {
        case 1:
          present = (schedule.getAttempts() == scanSchedule.getAttempts()) &&
                  (schedule.getErrors() == scanSchedule.getErrors());

          if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScheduleScanController: isSchedulePresent ONCE_A_DAY " + present);
          }

          break;
        case 2:
          present = schedule.getPriority() == scanSchedule.getPriority();
          if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScheduleScanController: isSchedulePresent ONCE_A_WEEK " + present);
          }
          break;
        case 3:
          present = schedule.getLevel() == scanSchedule.getLevel();
          if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScheduleScanController: isSchedulePresent ONCE_A_MONTH " + present);
          }
          break;
        case 4:
          if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScheduleScanController: isSchedulePresent ONCE_A_FORTNIGHT ");
          }
          // falls through: a fortnightly schedule never counts as present
        default:
          present = false;
          break;
      }

      if (present) {
        return present;
      }
    }
    return false;
  }

  public static boolean isScheduleScanUsed() {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScheduleScanController: isScheduleScanUsed()");
    }
    // Returns false until addSchedule has run once.
    return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_SCHEDULE_SCAN_USED", false);
  }

  /**
   * Only addSchedule sets this flag, and nothing in this class ever clears it.
   */
  private static void setScheduleScanUsed() {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScheduleScanController: setScheduleScanUsed()");
    }
    EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_SCHEDULE_SCAN_USED", true);
  }

  /**
   * Registers every stored schedule. Nothing happens if the list cannot be read.
   */
  public static void initializeScheduledScans()
  {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScheduleScanController: initializeScheduledScans()");
    }
    ArrayList<ScanSchedule> list = getScheduleList();
    if (list != null)
      for (ScanSchedule schedule : list)
        registerSchedule(schedule);
  }

  /**
   * Unregisters every stored schedule. Because they all share job id 530 and one pending intent,
   * each time-based one cancels the same job.
   */
  public static void deinitializeScheduledScans()
  {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScheduleScanController: deinitializeScheduledScans()");
    }
    ArrayList<ScanSchedule> list = getScheduleList();
    if (list != null)
      for (ScanSchedule schedule : list)
        unregisterSchedule(schedule);
  }

  /**
   * A state code of 1 means a time-based schedule. A state code of 2 means a battery-event
   * schedule. Any other state code, or a null schedule, is ignored.
   */
  public static void registerSchedule(ScanSchedule scan)
  {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 1, "registerSchedule()");
    }
    if (scan != null) {
      // time-based schedule
      if (1 == scan.getStateCode()) {
        long delay = 0L;
        long triggerTime = 0L;

        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        // Seconds and milliseconds are zeroed so the alarm lands on the minute. now was read before
        // this, so the "already passed" checks compare against the real current time.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        switch (scan.getStatus()) {
          case 0:
            break;
          case 1:
            calendar.set(Calendar.HOUR_OF_DAY, scan.getAttempts());
            calendar.set(Calendar.MINUTE, scan.getErrors());
            // If today's time has passed, the target moves to tomorrow. At 10:30:00 with a 09:15
            // schedule, the target is tomorrow 09:15, so delay = 81,900,000 ms (22 h 45 min).
            if (now - calendar.getTimeInMillis() > 0L) {
              calendar.add(Calendar.DATE, 1);
            }
            triggerTime = calendar.getTimeInMillis();
            delay = triggerTime - now;
            break;
          case 2:
            // Setting DAY_OF_WEEK moves the date within the calendar's current week. If that
            // moment has already passed, a fixed 7 days in milliseconds is added. On a Wednesday
            // at 10:00, a Monday 09:00 schedule that lands on this week's Monday is in the past,
            // so the trigger becomes the next Monday at 09:00.
            calendar.set(Calendar.DAY_OF_WEEK, scan.getPriority());
            calendar.set(Calendar.HOUR_OF_DAY, scan.getAttempts());
            calendar.set(Calendar.MINUTE, scan.getErrors());
            if (now - calendar.getTimeInMillis() > 0L) {
              triggerTime = calendar.getTimeInMillis() + 604800000L;
            }
            else
              triggerTime = calendar.getTimeInMillis();
            delay = triggerTime - now;
            break;
          case 3:
            // For a level of 15, checked on the 20th, the 15th of this month has passed, so the
            // target moves to the 15th of next month.
            calendar.set(Calendar.DAY_OF_MONTH, scan.getLevel());
            calendar.set(Calendar.HOUR_OF_DAY, scan.getAttempts());
            calendar.set(Calendar.MINUTE, scan.getErrors());
            if (now - calendar.getTimeInMillis() > 0L) {
              calendar.add(Calendar.MONTH, 1);
            }
            triggerTime = calendar.getTimeInMillis();
            delay = triggerTime - now;
            break;
          case 4:
            // Works like the weekly case, but a passed target moves forward by 14 days
            // (1,209,600,000 ms) instead of 7.
            calendar.set(Calendar.DAY_OF_WEEK, scan.getPriority());
            calendar.set(Calendar.HOUR_OF_DAY, scan.getAttempts());
            calendar.set(Calendar.MINUTE, scan.getErrors());
            if (now - calendar.getTimeInMillis() > 0L) {
              triggerTime = calendar.getTimeInMillis() + 1209600000L;
            }
            else
              triggerTime = calendar.getTimeInMillis();
            delay = triggerTime - now;
        }

        // Status 0 leaves delay at 0, so nothing is scheduled for it. Any delay of zero or less is
        // only logged.
        if (0L >= delay)
        {
          if (LogHelper.enabled)
            LogHelper.logMessage("SCANNER", 5, "registerSchedule()" + delay);
        }
        else
        {
          if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 1, "registerSchedule : Job Scheduler trigger: " + delay + " ALrm Trigger Time : " + triggerTime);
          }
          //register alarm
          AntiVirusController.scheduleJob(530, AntiVirusController.getComponentName(ApplicationManager.getAppContext()),
                  delay, true, false, false, 0, triggerTime, getScanPendingIntent());
        }
      } else if (2 == scan.getStateCode()) {
        if (LogHelper.enabled)
          LogHelper.logMessage("SCANNER", 1, "registerSchedule() : Schedule for Battery event");
        // The stored last on-charging time goes onto the schedule before it is handed to the
        // notifier. It is 0 if no time was ever stored, or after unregisterSchedule has reset it.
        scan.setTimestamp(getLastOnChargingExecuted());
        ScheduledAlarmNotifier.getInstance().registerSchedule(scan);
      }
    }
  }

  /**
   * Branches on status, not on state code. Status 0 goes to the notifier and also resets the
   * stored last on-charging time to 0. Every other status cancels job 530 together with the shared
   * pending intent.
   */
  public static void unregisterSchedule(AbstractEntity scanSchedule)
  {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 1, "unregisterSchedule()");
    }
    if (scanSchedule != null)
      if (scanSchedule.getStatus() == 0) {
        ScheduledAlarmNotifier.getInstance().unregisterSchedule(scanSchedule);
        setLastOnChargingExecuted(0L);
      }
      else {
        // Job id 530 and getScanPendingIntent() must match those used in registerSchedule, or the
        // cancel misses the scheduled job and alarm.
        AntiVirusController.cancelJob(530, getScanPendingIntent());
      }
  }


  /**
   * Only the first stored schedule is reset and registered again to set up its next trigger. Any
   * other stored schedules are left as they are.
   */
  public static void executeScheduledScan() {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 1, "executeScheduledScan()");
    }
    ArrayList<ScanSchedule> list = getScheduleList();
    if ((list != null) && (!list.isEmpty())) {
      ScanSchedule schedule = list.get(0);
      schedule.reset();
      registerSchedule(schedule);
    }
  }

  public static PendingIntent getScanPendingIntent()
  {
    Intent intent = new Intent(ApplicationManager.getAppContext(), ScheduleScanAlarmReceiver.class);
    // The same receiver and request code 100 give an equal PendingIntent on every call, which lets
    // cancelJob find the scheduled one.
    return PendingIntent.getBroadcast(ApplicationManager.getAppContext(), 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Read by registerSchedule for battery-event schedules, and reset to 0 by unregisterSchedule.
   */
  public static void setLastOnChargingExecuted(long value)
  {
    EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "PREF_LAST_ON_CHARGING_EXECUTED", Long.valueOf(value));
  }

  /**
   * Returns 0 when no value has been stored yet.
   */
  public static long getLastOnChargingExecuted()
  {
    return EncryptedPrefs.getLong(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "PREF_LAST_ON_CHARGING_EXECUTED", Long.valueOf(0L));
  }
}
