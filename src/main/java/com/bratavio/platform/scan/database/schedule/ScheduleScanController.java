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
      // Data names are stored only for scan types 2 and 4, only after an insert that did not
      // return -1, and never for a null or empty list.
      ArrayList localArrayList = scanSchedule.getDataNames();
      if ((localArrayList != null) && (!localArrayList.isEmpty())) {
        ScheduleScanDb.addScheduleData(scanSchedule.getKey(), localArrayList);
      }
    }
    // The used flag is set even when the insert returned -1.
    setScheduleScanUsed();
  }

  public static void removeSchedule(ScanSchedule ScanSchedule)
  {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScheduleScanController: removeSchedule()");
    }
    int i = ScheduleScanDb.removeSchedule(ScanSchedule);

    // Data rows are keyed by getKey() and exist only for scan types 2 and 4.
    if (((ScanSchedule.getScanType() == 2) || (ScanSchedule.getScanType() == 4)) &&
        (-1 != i)) {
      ScheduleScanDb.removeData(ScanSchedule.getKey());
    }
  }

  public static ArrayList<ScanSchedule> getScheduleList()
  {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScheduleScanController: getScheduleList()");
    }
    // Returns null when the cursor is null, and an empty list when there are no rows.
    ArrayList<ScanSchedule> localObject = null;

    Cursor localCursor = ScheduleScanDb.getAllSchedules();
    if (localCursor != null)
    {
      localObject = new ArrayList();

      while (localCursor.moveToNext()) {

        String str1 = localCursor.getString(localCursor.getColumnIndex("uuid"));
        int i = localCursor.getInt(localCursor.getColumnIndex("frequency"));
        int j = localCursor.getInt(localCursor.getColumnIndex("scanType"));
        int k = localCursor.getInt(localCursor.getColumnIndex("state"));
        int m = localCursor.getInt(localCursor.getColumnIndex("date"));
        int i1 = localCursor.getInt(localCursor.getColumnIndex("hourOfDay"));
        int i2 = localCursor.getInt(localCursor.getColumnIndex("minute"));
        int i3 = localCursor.getInt(localCursor.getColumnIndex("day"));

        ScanSchedule sch = new ScanSchedule(str1);
        sch.setStatus(i);
        sch.setScanType(j);

        // Only state 1 reads as enabled.
        sch.setEnabled(k == 1);

        // The date column is held as level and used later as the day of the month.
        sch.setLevel(m);

        // The hourOfDay and minute columns are held as attempts and errors, and day as priority.
        // registerSchedule reads them back as hour, minute and day of week, so these setters must
        // stay paired with those getters.
        sch.setAttempts(i1);
        sch.setErrors(i2);
        sch.setPriority(i3);

        if ((j == 2) || (j == 4)) {
          ArrayList localArrayList = getScheduleData(str1);
          if ((localArrayList != null) && (!localArrayList.isEmpty())) {
            sch.setDataNames(localArrayList);
          }
        }
        localObject.add(sch);

      }
      localCursor.close();
    }
    return localObject;
  }

  private static ArrayList<String> getScheduleData(String uuid)
  {
    ArrayList localObject = null;

    Cursor localCursor = ScheduleScanDb.getData(uuid);
    if (localCursor != null) {
      localObject = new ArrayList();
      while (localCursor.moveToNext()) {
        localObject.add(localCursor.getString(localCursor.getColumnIndex("data")));
      }
      localCursor.close();
    }
    return localObject;
  }

  /**
   * Schedules match on status first. Status 0 matches on status alone, 1 on hour and minute, 2 on
   * day of week only, 3 on day of month only, and 4 never. Returns true at the first match.
   */
  public static boolean isSchedulePresent(ScanSchedule ScanSchedule)
  {
    ArrayList<ScanSchedule> list = getScheduleList();
    if (list == null) {
      return false;
    }
    for (ScanSchedule schedule : list) {
      if (schedule.getStatus() != ScanSchedule.getStatus()) {
        continue;
      }
      boolean bool2 = true;
      if (schedule.getStatus() == 0) {
        return bool2;
      }

      switch (schedule.getStatus()) {
        case 1:
          bool2 = (schedule.getAttempts() == ScanSchedule.getAttempts()) &&
                  (schedule.getErrors() == ScanSchedule.getErrors());

          if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScheduleScanController: isSchedulePresent ONCE_A_DAY " + bool2);
          }

          break;
        case 2:
          bool2 = schedule.getPriority() == ScanSchedule.getPriority();
          if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScheduleScanController: isSchedulePresent ONCE_A_WEEK " + bool2);
          }
          break;
        case 3:
          bool2 = schedule.getLevel() == ScanSchedule.getLevel();
          if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScheduleScanController: isSchedulePresent ONCE_A_MONTH " + bool2);
          }
          break;
        case 4:
          if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScheduleScanController: isSchedulePresent ONCE_A_FORTNIGHT ");
          }
          // falls through: a fortnightly schedule never counts as present
        default:
          bool2 = false;
          break;
      }

      if (bool2) {
        return bool2;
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

  private static void setScheduleScanUsed() {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScheduleScanController: setScheduleScanUsed()");
    }
    EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_SCHEDULE_SCAN_USED", true);
  }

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

  public static void deinitializeScheduledScans()
  {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "ScheduleScanController: deinitializeScheduledScans()");
    }
    ArrayList<ScanSchedule> localArrayList = getScheduleList();
    if (localArrayList != null)
      for (ScanSchedule schedule : localArrayList)
        unregisterSchedule(schedule);
  }

  public static void registerSchedule(ScanSchedule scan)
  {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 1, "registerSchedule()");
    }
    if (scan != null) {
      // time-based schedule
      if (1 == scan.getStateCode()) {
        long l1 = 0L;
        long l2 = 0L;

        Calendar localCalendar = Calendar.getInstance();
        long l3 = localCalendar.getTimeInMillis();
        // Seconds and milliseconds are zeroed so the alarm lands on the minute. l3 was read before
        // this, so the "already passed" checks compare against the real current time.
        localCalendar.set(Calendar.SECOND, 0);
        localCalendar.set(Calendar.MILLISECOND, 0);

        switch (scan.getStatus()) {
          case 0:
            break;
          case 1:
            localCalendar.set(Calendar.HOUR_OF_DAY, scan.getAttempts());
            localCalendar.set(Calendar.MINUTE, scan.getErrors());
            // If today's time has passed, the target moves to tomorrow. At 10:30:00 with a 09:15
            // schedule, the target is tomorrow 09:15, so l1 = 81,900,000 ms (22 h 45 min).
            if (l3 - localCalendar.getTimeInMillis() > 0L) {
              localCalendar.add(Calendar.DATE, 1);
            }
            l2 = localCalendar.getTimeInMillis();
            l1 = l2 - l3;
            break;
          case 2:
            // DAY_OF_WEEK picks that day within the current week, so the target may fall earlier
            // in the week and is then pushed on by 604,800,000 ms (7 days).
            localCalendar.set(Calendar.DAY_OF_WEEK, scan.getPriority());
            localCalendar.set(Calendar.HOUR_OF_DAY, scan.getAttempts());
            localCalendar.set(Calendar.MINUTE, scan.getErrors());
            if (l3 - localCalendar.getTimeInMillis() > 0L) {
              l2 = localCalendar.getTimeInMillis() + 604800000L;
            }
            else
              l2 = localCalendar.getTimeInMillis();
            l1 = l2 - l3;
            break;
          case 3:
            localCalendar.set(Calendar.DAY_OF_MONTH, scan.getLevel());
            localCalendar.set(Calendar.HOUR_OF_DAY, scan.getAttempts());
            localCalendar.set(Calendar.MINUTE, scan.getErrors());
            if (l3 - localCalendar.getTimeInMillis() > 0L) {
              // A day of the month that has already passed moves to the same day next month.
              localCalendar.add(Calendar.MONTH, 1);
            }
            l2 = localCalendar.getTimeInMillis();
            l1 = l2 - l3;
            break;
          case 4:
            localCalendar.set(Calendar.DAY_OF_WEEK, scan.getPriority());
            localCalendar.set(Calendar.HOUR_OF_DAY, scan.getAttempts());
            localCalendar.set(Calendar.MINUTE, scan.getErrors());
            if (l3 - localCalendar.getTimeInMillis() > 0L) {
              // 1,209,600,000 ms is 14 days, added as a fixed span rather than through the
              // Calendar.
              l2 = localCalendar.getTimeInMillis() + 1209600000L;
            }
            else
              l2 = localCalendar.getTimeInMillis();
            l1 = l2 - l3;
        }

        // Status 0 leaves l1 at 0, so nothing is scheduled for it. Any delay of zero or less is
        // only logged.
        if (0L >= l1)
        {
          if (LogHelper.enabled)
            LogHelper.logMessage("SCANNER", 5, "registerSchedule()" + l1);
        }
        else
        {
          if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 1, "registerSchedule : Job Scheduler trigger: " + l1 + " ALrm Trigger Time : " + l2);
          }
          //register alarm
          AntiVirusController.scheduleJob(530, AntiVirusController.getComponentName(ApplicationManager.getAppContext()),
                  l1, true, false, false, 0, l2, getScanPendingIntent());
        }
      } else if (2 == scan.getStateCode()) {
        if (LogHelper.enabled)
          LogHelper.logMessage("SCANNER", 1, "registerSchedule() : Schedule for Battery event");
        // The last on-charging time is passed to the notifier. It is 0 if never set or after
        // unregister.
        scan.setTimestamp(getLastOnChargingExecuted());
        ScheduledAlarmNotifier.getInstance().registerSchedule(scan);
      }
    }
  }

  public static void unregisterSchedule(AbstractEntity ScanSchedule)
  {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 1, "unregisterSchedule()");
    }
    if (ScanSchedule != null)
      if (ScanSchedule.getStatus() == 0) {
        ScheduledAlarmNotifier.getInstance().unregisterSchedule(ScanSchedule);
        setLastOnChargingExecuted(0L);
      }
      else {
        // Job id 530 and getScanPendingIntent() must match those used in registerSchedule, or the
        // cancel misses the scheduled job and alarm.
        AntiVirusController.cancelJob(530, getScanPendingIntent());
      }
  }


  public static void executeScheduledScan() {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 1, "executeScheduledScan()");
    }
    ArrayList<ScanSchedule> list = getScheduleList();
    if ((list != null) && (!list.isEmpty())) {
      // Only the first stored schedule is reset and re-registered, which computes its next
      // occurrence from now.
      ScanSchedule schedule = list.get(0);
      schedule.reset();
      registerSchedule(schedule);
    }
  }

  public static PendingIntent getScanPendingIntent()
  {
    Intent localIntent = new Intent(ApplicationManager.getAppContext(), ScheduleScanAlarmReceiver.class);
    // The same receiver and request code 100 give an equal PendingIntent on every call, which lets
    // cancelJob find the scheduled one.
    return PendingIntent.getBroadcast(ApplicationManager.getAppContext(), 100, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  public static void setLastOnChargingExecuted(long value)
  {
    EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "PREF_LAST_ON_CHARGING_EXECUTED", Long.valueOf(value));
  }

  public static long getLastOnChargingExecuted()
  {
    return EncryptedPrefs.getLong(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "PREF_LAST_ON_CHARGING_EXECUTED", Long.valueOf(0L));
  }
}
