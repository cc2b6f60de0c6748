/*
 * Loads the saved scan schedules from a JSON settings file into a lazily created singleton. The
 * constructor calls readSettings() once, so getInstance() returns a list that already holds
 * whatever could be parsed. readSettings() copies the JSON keys onto ScanSchedule setters,
 * including the inherited status, level, priority, attempts, errors and enabled fields.
 * deleteSettingsFile() removes the file and clears the singleton, so the next getInstance() builds
 * a new instance and reads again.
 */
package com.bratavio.platform.scan.database.schedule;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.settings.SettingsFileStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleScanSettings {
    /**
     * Created on the first getInstance() call and set back to null by deleteSettingsFile().
     */
    private static ScheduleScanSettings instance = null;
    
    private ArrayList<ScanSchedule> schedules = new ArrayList<ScanSchedule>(1);
    
    private ScheduleScanSettings() {
        if(LogHelper.enabled){
            LogHelper.logMessage("SCANNER", 3, "ScheduleScanSettings: ScheduleScanSettings()");
        }
        // A failed read is only logged; the instance is still created and keeps an empty list.
        if(!readSettings()) {
            if(LogHelper.enabled){
                LogHelper.logMessage("SCANNER", 1, "ScheduleScanSettings: ScheduleScanSettings() : setting read failed");
            }
        }
    }
    
    public static synchronized ScheduleScanSettings getInstance() {
        if(instance == null) {
            instance = new ScheduleScanSettings();
        }
        
        return instance;
    }
    
    /**
     * Returns the internal list itself, so changes made by callers show up in this instance.
     */
    public ArrayList<ScanSchedule> getSchedules() {
        return schedules;
    }

    public void deleteSettingsFile() {
        if(LogHelper.enabled){
            LogHelper.logMessage("SCANNER", 3, "ScheduleScanSettings: deleteSettingsFile()");
        }
        
        SettingsFileStore.remove("ScanScheduleList.properties");
        // Later getInstance() calls build a fresh instance, but callers that kept the old
        // reference still see its list.
        instance = null;
    }
    
    /**
     * Key names in the settings JSON; several keys feed setters with different names, for example
     * frequency goes to setStatus and hourOfDay to setAttempts.
     */
    private static class jsonNames {
        static final String schedkey = "uuid";
        
        static final String scanType = "scanType";
        
        static final String state = "state";
        
        static final String frequency = "frequency";
        
        static final String date = "date";
        
        static final String day = "day";
        
        static final String hourOfDay = "hourOfDay";
        
        static final String minute = "minute";
        
        static final String data = "data";
        
        static final String datakey = "dataNameKey";
        
        static final String schedules = "schedules";
    }
    
    /**
     * Returns true when the file was parsed, even if it has no schedules key, and false when the
     * store returns null or any exception is thrown.
     */
    private boolean readSettings() {
        if(LogHelper.enabled){
            LogHelper.logMessage("SCANNER", 3, "ScheduleScanSettings: read()");
        }
        
        boolean retVal = false;
        
        try {
            JSONObject jsonRoot = SettingsFileStore.read("ScanScheduleList.properties");
    
            if(null == jsonRoot) {
                if(LogHelper.enabled){
                    LogHelper.logMessage("SCANNER", 1, "ScheduleScanSettings: read() : jsonObject null");
                }
                
                return retVal;
            }
            
            JSONArray jsonSchedulesList =  jsonRoot.optJSONArray(jsonNames.schedules);
            
            // The list is cleared only after the root object has been read, so a null root leaves
            // earlier entries in place.
            schedules.clear();
            
            // A file without a schedules array counts as a successful read with an empty list.
            if(null == jsonSchedulesList) {
                retVal = true;
                return retVal;
            }
            
            int schedListLen = jsonSchedulesList.length();
            
            if(LogHelper.enabled){
                LogHelper.logMessage("SCANNER", 1, "ScheduleScanSettings: read() : number of schedules: "+schedListLen);
            }
            
            for(int index=0; index<schedListLen; index++) {
                
                JSONObject jsonSched = jsonSchedulesList.optJSONObject(index);
        
                ScanSchedule schedule = new ScanSchedule(jsonSched.optString(jsonNames.schedkey));
                // Missing keys fall back to optInt's 0 and optBoolean's false, so a schedule
                // missing frequency gets status 0 and records the run time in reset().
                schedule.setScanType(jsonSched.optInt(jsonNames.scanType));
                // reset() later reads these values back through getStatus, getAttempts and
                // getErrors for its log line and its status-0 check.
                schedule.setStatus(jsonSched.optInt(jsonNames.frequency));
                schedule.setLevel(jsonSched.optInt(jsonNames.date));
                schedule.setPriority(jsonSched.optInt(jsonNames.day));
                schedule.setAttempts(jsonSched.optInt(jsonNames.hourOfDay));
                schedule.setErrors(jsonSched.optInt(jsonNames.minute));
                schedule.setEnabled(jsonSched.optBoolean(jsonNames.state));

                JSONArray jsonDataArr = jsonSched.optJSONArray(jsonNames.data);
                // Without a data array the schedule keeps its default empty name list.
                if(null != jsonDataArr) {
                    ArrayList<String> list = new ArrayList<String>(1);
                    for(int idataIdx=0; idataIdx<jsonDataArr.length(); idataIdx++) {
                        JSONObject item = jsonDataArr.optJSONObject(idataIdx);
                        
                        // Each entry in the data array adds its dataNameKey string, in array
                        // order.
                        list.add(item.optString(jsonNames.datakey));
                    }
                    schedule.setDataNames(list);
                }
                
                schedules.add(schedule);
            }
            
            retVal = true;
        } catch (Exception e) {
            if(LogHelper.enabled){
                LogHelper.logWithThrowable("SCANNER", 5, "ScheduleScanSettings: read()", e);
            }
        }
        
        return retVal;
    }
}
