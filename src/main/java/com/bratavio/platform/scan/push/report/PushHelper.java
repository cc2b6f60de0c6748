/*
 * Reads the current scan's report record from the scan report database, turns it and its scan
 * events into nested JSON messages, and hands the result to NoOpApi.reportError. sendScanReport
 * drives the flow: it reads the scan type and id shared through ScanUiHelper static fields,
 * fetches the record, and calls parseScanReport. parseScanReport calls getThreatDetails once per
 * record to build that record's threat list. Numeric codes from the database are remapped to small
 * indexes before serialization, and the static token goes into every request.
 */
package com.bratavio.platform.scan.push.report;

import com.bratavio.java.push.JsonMessage;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.antitheft.util.NoOpApi;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.scan.database.store.ScanReportDatabase;
import com.bratavio.platform.scan.threat.status.model.ScanEvent;
import com.bratavio.platform.scan.threat.status.model.ScanType;

import org.json.JSONObject;

/**
 * Builds the scan report from the database entries and sends it.
 * 
 */
public class PushHelper
{
   
   /**
    * Sent as the requestToken value of each PushRequest; it starts as an empty string.
    */
   private static String token = "";
   
   /**
    * Retrieves the scan report from database and sends it
    * 
    */
   public static void sendScanReport()
   {
      if(LogHelper.enabled)
         LogHelper.logMessage("SCANNER", 3, "AntivirusPushHelper: " + "sendScanReport()");
      
      // Only a scan type of 1 produces a report; any other value makes the method return without
      // touching the database.
      if(ScanUiHelper.scanType == 1)
      {
         int n_scanId = (int) ScanUiHelper.scanId;
         if(LogHelper.enabled)
           LogHelper.logMessage("SCANNER", 3, "AntivirusPushHelper: "
               + "sendScanReport() : event ID: " + n_scanId);
         
         // The single entry is wrapped in an array so that parseScanReport can take it.
         ScanType[] scanTypeEntry = new ScanType[1];
         scanTypeEntry[0] = ScanReportDatabase.getInstance().getScanTypeEntry(n_scanId);
         
         // A missing record is only logged, and nothing is sent.
         if(scanTypeEntry[0] == null)
         {
            if(LogHelper.enabled)
               LogHelper.logMessage("SCANNER", 3, "AntivirusPushHelper: " + "sendScanReport() : Report not found.");
         }
         else 
         {
            if(LogHelper.enabled)
               LogHelper.logMessage("SCANNER", 3, "AntivirusPushHelper: " + "sendScanReport() : scanTypeEntry not null");
            
            // parseScanReport returns null if building the JSON throws, and that result is passed
            // on unchanged.
            JsonMessage request = parseScanReport(scanTypeEntry);
            
            NoOpApi.reportError(request);
         }
      }
   }
   
   /**
    * Utility function to parse the {@link ScanType} database entries and convert them into {@link PushRequest} format. 
    * 
    * @param entries
    *           Array of objects of type {@link ScanType}
    * @return the {@link PushRequest} object 
    *          <code> null</code> if any exception occurs. 
    */
   private static JsonMessage parseScanReport(ScanType[] entries)
   {
      if(LogHelper.enabled)
         LogHelper.logMessage("SCANNER", 3, "AntivirusPushHelper: " + "parseScanReport()");
      
      PushRequest object  = null;
      // entries must be non-null, because its length is read before the try, so a null array
      // throws out of this method rather than yielding null.
      JSONObject pushScanReportEntry[] = new JSONObject[entries.length];
      try
      {
         for(int i=0; i<entries.length; i++){
            long n_ScanStartTime = entries[i].getStartTime();
            long n_ScanEndTime = entries[i].getEndTime();
            int n_ScanType = entries[i].getDepth();
            // Depth 3 becomes 1, while 2 and every other depth become 0, so a depth of 5 is sent
            // as type 0.
            switch (n_ScanType)
            {
            case 2:
               n_ScanType = 0;
               break;
            case 3:
               n_ScanType = 1;
               break;
            default:
               n_ScanType = 0;
               break;
            }
            int n_NumberOfFilesScanned = entries[i].getFileCount();
            int n_NumberOfFoldersScanned = entries[i].getFolderCount();
            int n_NumberOfApplicationsScanned = entries[i].getAppCount();
            // The record's batch size, CPU limit and memory values fill the skipped, deleted and
            // quarantined slots, in that order.
            int n_NumberOfFilesSkipped = entries[i].getBatchSize();
            int n_NumberOfFilesDeleted = entries[i].getCpuLimit();
            int n_NumberOfFilesQuarantined = entries[i].getMemoryMb();
            // The interrupt flag is 1 only when the retry count is exactly 4; a count of 0 or any
            // other count leaves it at 0.
            int n_ScanInterrupt = 0;
            if(entries[i].getRetryCount() == 4)
               n_ScanInterrupt = 1;
            else if(entries[i].getRetryCount() == 0)
               n_ScanInterrupt = 0;
            // May be null when the database has no event list for this record, and it is stored as
            // is.
            JSONObject[] threatDetails =  getThreatDetails(entries[i]);
            // The first two arguments, which fill the start and end slots, are null; the times go
            // to startMs and endMs.
            ScanReportEntry temp = new ScanReportEntry(null,null,
                  n_ScanStartTime, n_ScanEndTime, n_ScanType,
                  n_NumberOfFilesScanned, n_NumberOfFoldersScanned,
                  n_NumberOfApplicationsScanned, n_NumberOfFilesSkipped,
                  n_NumberOfFilesDeleted, n_NumberOfFilesQuarantined,
                  n_ScanInterrupt, threatDetails);
            pushScanReportEntry[i] = temp.serialize();
            if(LogHelper.enabled)
               LogHelper.logMessage("SCANNER", 3, "AntivirusPushHelper: " + "parseScanReport() "+n_ScanStartTime+
                     " "+n_ScanEndTime+" "+n_ScanType+" "+n_NumberOfFilesScanned+" "+
                     n_NumberOfFoldersScanned+" "+n_NumberOfApplicationsScanned+" "+
                     n_NumberOfFilesSkipped+" "+n_NumberOfFilesDeleted+" "+n_NumberOfFilesQuarantined+" "+
                     n_ScanInterrupt);
         }
         // Built only after every record has serialized without error, so the request is never
         // sent with a partly filled array.
         object = new PushRequest(token,pushScanReportEntry);
      }
      catch (Exception e)
      {
         // Any exception from the loop or the request constructor is logged at level 5 under a
         // different tag and makes the result null.
         if(LogHelper.enabled)
            LogHelper.logMessage("PUSH NOTIFICATION", 5, "AntivirusPushHelper: " + "parseScanReport() : Exception: " + e);
         object = null;
      }
      
      return object;
   }
   
   /**
    * Utility function to get the Threat Details
    * 
    * @param scanType corresponding ScanReport entry from database
    * @return Array of objects of type {@link JSONObject} containing the details of the Threats found
    */
   private static JSONObject[] getThreatDetails(ScanType scanType)
   {
      if(LogHelper.enabled)
         LogHelper.logMessage("SCANNER", 3, "AntivirusPushHelper: " + "getThreatDetails()");
      
      // Stays null when the database returns no list, so callers get null rather than an empty
      // array.
      JSONObject[] object = null;
      //get the array of scan events from the database
      ScanEvent[] scanEntries = (ScanEvent[]) ScanReportDatabase.getInstance().getList(scanType.getId());
      
      //convert those scan events into ThreatDetail JSON objects.
      if(scanEntries != null)
      {
         // One JSON object per scan event, in the order the database returned them.
         object = new JSONObject[scanEntries.length];
            for(int i =0; i<scanEntries.length; i++)
            {
               String threatName = scanEntries[i].getSummary();
               String threatPath = scanEntries[i].getDetails();
               int n_kind = scanEntries[i].getKind();
               String appName = scanEntries[i].getPayload();
               String appIcon = scanEntries[i].getHint();
               int n_threatType = scanEntries[i].getRank();
               // Kinds 1, 2 and 4 map to 0, 1 and 2, and kinds 100 to 104 map to 3 to 7, so 101
               // becomes 4; anything else becomes 8.
               switch (n_kind)
               {
               case 1:
                  n_kind = 0;
                  break;
               case 2:
                  n_kind = 1;
                  break;
               case 4:
                  n_kind = 2;
                  break;
               case 100:
                  n_kind = 3;
                  break;
               case 101:
                  n_kind = 4;
                  break;
               case 102:
                  n_kind = 5;
                  break;
               case 103:
                  n_kind = 6;
                  break;
               case 104:
                  n_kind = 7;
                  break;
               default:
                  n_kind = 8;
                  break;
               }
               
               // The remapped kind is sent as actionTaken and the rank as type.
               object[i] = new ThreatDetail(threatName,threatPath,appName,appIcon,n_threatType, n_kind).serialize();
               if(LogHelper.enabled)
                  LogHelper.logMessage("SCANNER", 3, "AntivirusPushHelper: " + "getThreatDetails() : " +
                        threatName +"  "+threatPath+" "+appName+
                        " "+appIcon+" "+n_threatType+" "+n_kind);
            }
      }      
      return object;
   }
   
}
