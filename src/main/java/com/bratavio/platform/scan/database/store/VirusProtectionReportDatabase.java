/*
 * Writes threat report rows to the VirusProtectionReports table through one shared instance. Each
 * write casts the entry to ThreatInfo and maps its fields to columns: code to type, label to
 * virus, description to location, severity to action. ScanValues then adds defaults before the
 * insert or update. Database exceptions are logged and swallowed. Only addWithId signals a failure
 * to its caller, by returning -1.
 */
package com.bratavio.platform.scan.database.store;

import android.content.ContentValues;

import com.bratavio.java.report.ReportEntry;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.scan.threat.status.StatusBase;
import com.bratavio.platform.scan.threat.status.model.ThreatInfo;

public class VirusProtectionReportDatabase
  extends StatusBase
{
  /**
   * Methods address columns by position, not by name. Position 0 is the key for update's where
   * clause, 1 is timestamp, 4 to 7 hold the threat fields and 8 is eventSource. Reordering this
   * array silently moves data into other columns.
   */
  private static final String[] columnNames = { "eventId", "timestamp", "version", "virusDatabase", "type", "virus", "location", "action", "eventSource" };
  
  public VirusProtectionReportDatabase()
  {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "VirusProtectionReportDatabase: VirusProtectionReportDatabase()");
    }
  }
  
  /**
   * This is created when the class initializes, so the constructor's log line appears once, on
   * first use of the class.
   */
  private static final VirusProtectionReportDatabase INSTANCE = new VirusProtectionReportDatabase();
  
  public static VirusProtectionReportDatabase getInstance()
  {
    return INSTANCE;
  }
  
  /**
   * Unlike addWithId and update, this also stores the event source column.
   */
  public void add(ReportEntry scanEvent)
  {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "VirusProtectionReportDatabase: add()");
    }
    // A ReportEntry that is not a ThreatInfo throws ClassCastException here, outside the try, so
    // it reaches the caller.
    ThreatInfo threatStatus = (ThreatInfo)scanEvent;
    ContentValues values = new ContentValues();
    values.put(columnNames[1], Long.valueOf(threatStatus.getTimestamp()));
    values.put(columnNames[4], Integer.valueOf(threatStatus.getCode()));
    values.put(columnNames[5], threatStatus.getLabel());
    values.put(columnNames[6], threatStatus.getDescription());
    values.put(columnNames[7], Integer.valueOf(threatStatus.getSeverity()));
    values.put(columnNames[8], Integer.valueOf(threatStatus.getEventSource()));
    ScanValues.withDefaults(values);
    try
    {
      // The insert result is cast to int and only logged. The caller cannot tell whether the row
      // was stored.
      int insertResult = (int)ScanDbController.getDatabase().insert("VirusProtectionReports", values);
      if (LogHelper.enabled) {
        LogHelper.logMessage("SCANNER", 1, "VirusProtectionReportDatabase: add() : insertResult: " + insertResult);
      }
    }
    catch (Exception e)
    {
      if (LogHelper.enabled) {
        LogHelper.logWithThrowable("SCANNER", 5, "VirusProtectionReportDatabase: add()", e);
      }
    }
  }
  
  /**
   * Returns the inserted row id narrowed to int, or -1 when the insert throws.
   */
  public int addWithId(ReportEntry scanEvent)
  {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "VirusProtectionReportDatabase: addWithId()");
    }
    ThreatInfo scanEventStatus = (ThreatInfo)scanEvent;
    int rowId;
    ContentValues values = new ContentValues();
    
    values.put(columnNames[1], Long.valueOf(scanEventStatus.getTimestamp()));
    values.put(columnNames[4], Integer.valueOf(scanEventStatus.getCode()));
    values.put(columnNames[5], scanEventStatus.getLabel());
    values.put(columnNames[6], scanEventStatus.getDescription());
    values.put(columnNames[7], Integer.valueOf(scanEventStatus.getSeverity()));
    ScanValues.withDefaults(values);
    try
    {
      rowId = (int)ScanDbController.getDatabase().insert("VirusProtectionReports", values);
      if (LogHelper.enabled) {
        LogHelper.logMessage("SCANNER", 1, "VirusProtectionReportDatabase: addWithId() : " + rowId);
      }
    }
    catch (Exception e)
    {
      if (LogHelper.enabled) {
        LogHelper.logWithThrowable("SCANNER", 5, "VirusProtectionReportDatabase: addWithId()", e);
      }
      rowId = -1;
    }
    return rowId;
  }
  
  public void update(int eventId, ReportEntry scanEvent)
  {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "VirusProtectionReportDatabase: update() : id: " + eventId);
    }
    ThreatInfo threatStatus = (ThreatInfo)scanEvent;
    ContentValues values = new ContentValues();
    values.put(columnNames[1], Long.valueOf(threatStatus.getTimestamp()));
    values.put(columnNames[4], Integer.valueOf(threatStatus.getCode()));
    values.put(columnNames[5], threatStatus.getLabel());
    values.put(columnNames[6], threatStatus.getDescription());
    values.put(columnNames[7], Integer.valueOf(threatStatus.getSeverity()));
    ScanValues.withDefaults(values);
    
    // eventId is an int, so this builds a clause such as eventId=42 with no quoting needed. An id
    // that matches no row is not treated as an error.
    String where = columnNames[0] + "=" + eventId;
    try
    {
      long updateResult = ScanDbController.getDatabase().update("VirusProtectionReports", values, where);
      if (LogHelper.enabled) {
        LogHelper.logMessage("SCANNER", 1, "VirusProtectionReportDatabase: update() : updateResult: " + updateResult);
      }
    }
    catch (Exception e)
    {
      if (LogHelper.enabled) {
        LogHelper.logWithThrowable("SCANNER", 5, "VirusProtectionReportDatabase: update()", e);
      }
    }
  }
  
  /**
   * Sets action to 1 on every row whose type and action both equal 3. A row with type 3 and action
   * 3 becomes type 3, action 1. Type 3 with action 2 is left alone. Only the action column is in
   * values, so no other field is changed.
   */
  public void updateOldReports()
  {
    if (LogHelper.enabled) {
      LogHelper.logMessage("SCANNER", 3, "VirusProtectionReportDatabase: updateOldReports()");
    }
    String where = columnNames[4] + "=" + 3 + " AND " + columnNames[7] + "=" + 3;
    ContentValues values = new ContentValues();
    values.put(columnNames[7], Integer.valueOf(1));
    try
    {
      ScanDbController.getDatabase().update("VirusProtectionReports", values, where);
    }
    catch (Exception e)
    {
      if (LogHelper.enabled) {
        LogHelper.logWithThrowable("SCANNER", 5, "VirusProtectionReportDatabase: updateOldReports()", e);
      }
    }
  }
}
