package com.bratavio.sdk.networkmonitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.share.UiUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TreeMap;

class NetworkMonitorController {

    private Context context;
    private NetworkEventReceiver screenReceiver;

    private ManualDateTimeChangeReceiver timeChangeReceiver;
    
    private CustomTimer dailyTimer;
    private long dataFrequency;
    private long idleFrequency;
 
    private static NetworkMonitorController instance = null;
    private boolean initialized = false;

    private NetworkMonitorController () {
        //Intentionally Empty
    }

    /**
     * Creates the instance lazily. resetInstance drops it, and the next call builds a fresh
     * instance that is not initialized and has no context.
     */
    public static NetworkMonitorController getInstance()
    {
        if (instance == null)
        {
            instance = new NetworkMonitorController();
        }
        return instance;
    }
    
  //This function tells whether the SDK has been initialized
    public synchronized boolean isInitialized() {
        return initialized;
    }

    //This function sets whether the SDK has been initialized
    public synchronized void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * A second call while initialized only logs; the context and frequencies are kept.
     */
    public void init(Context context, ByteCounters byteCounters) {
        if(isInitialized()==false){
            this.context = context;

            if(byteCounters!=null){
                // rxBytes seeds dataFrequency, which updateTrackingFrequency overwrites anyway.
                // txBytes becomes idleFrequency, which is only read when the screen is off and a
                // plan exists.
                dataFrequency = byteCounters.rxBytes;
                idleFrequency = byteCounters.txBytes;
            } else {
                // 900000 ms / 3 = 300000 ms, i.e. five minutes for both intervals.
                dataFrequency = AlarmManager.INTERVAL_FIFTEEN_MINUTES/3;
                idleFrequency = AlarmManager.INTERVAL_FIFTEEN_MINUTES/3;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                LegacyTrackerHelper.initialize(context);
            }

            //Checking if this is the first run, and if so executing the first start job
            if (isFirstRun(context)) {
                if(LogHelper.enabled)LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "NetworkMonitorController:init:Network monitor service first call/run");
                TrackerController.getInstance().startTracking();
                setFirstRun(context, false);
            }

            //Setting the initialized flag to true
            setInitialized(true);

            onServiceStart();

            //Registering the Network change monitor
            NetworkChangeMonitor.startMonitoring(context);
        } else {
            if(LogHelper.enabled)LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "NetworkMonitorController:init:already initialized");
        }
    }

    /**
     * Stop the Network Monitor SDK
     */
    public void stop() {
        // Throws if stop is called before init or called twice.
        if(!isInitialized()){
            throw new IllegalStateException("SDK not initialized");
        }

        // The zero only affects the frequency passed to cancelAlarm; the cancel still matches
        // because buildAlarmIntent ignores the frequency.
        dataFrequency = 0;
        idleFrequency = 0;

        // Plans are cleared before tracking stops. After this hasPlans gives false until plans are
        // added again.
        DataPlanController.getInstance().clearPlans();

        //Stopping the network change monitor
        NetworkChangeMonitor.stopMonitoring(context);
        // Runs before setInitialized(false) below, because onServiceStop throws once the flag is
        // cleared.
        onServiceStop();
        
        TrackerController.getInstance().stopTracking();

        //Making sure to set the initialized flag to false when this service is stopped
        setInitialized(false);
    }

    // Clears the singleton instance so that the next call creates a new one
    public static void resetInstance() {
        instance = null;
    }
    
    //Starting the daily timer and registering for time and time zone changes
    private void registerTimeReceiver () {
        // 1000 * 60 * 60 * 24 = 86400000 ms, one day.
        dailyTimer = new CustomTimer(1000 * 60 * 60 * 24);
        dailyTimer.schedule(context);
        // Registered only once while the field is set; unregisterTimeReceiver clears it so a later
        // start registers again.
        if (timeChangeReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            timeChangeReceiver = new ManualDateTimeChangeReceiver();
            context.registerReceiver(timeChangeReceiver, filter);
        }
    }
    
    //Unregistering the time and date changed receiver and cancelling the timer
    private void unregisterTimeReceiver() {
        // unregisterReceiver throws if the receiver is not registered; that is ignored so stopping
        // can continue.
        try{
            if (timeChangeReceiver != null) {
                context.unregisterReceiver(timeChangeReceiver);
                // Cleared only after a successful unregister, so a failed call leaves the field
                // set.
                timeChangeReceiver = null;
            }
        } catch(Exception e){
            //Don't throw any exception
        }
        if (dailyTimer != null) {
            dailyTimer.cancel(context);
        }
    }
    
    //Doing the processing that has to happen every time the network monitor is started
    public void onServiceStart(){
        if(LogHelper.enabled)LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "NetworkMonitorController:onServiceStart");

        if(!isInitialized()){
            throw new IllegalStateException("SDK not initialized");
        }

        TrackerController trackerController = TrackerController.getInstance();
        DataPlanController dataPlanController = DataPlanController.getInstance();

        // Below M the legacy tracker does the counting; on M and above only the data plans are
        // refreshed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            trackerController.handleNetworkChange();
        }
        dataPlanController.handleNetworkChange();

        //If there are data plans and if the date has changed then handle the date change event for
        //the data plan
        if(dataPlanController.hasPlans()){
            // Only checked when plans exist, so the stored day marker is left untouched when there
            // are none.
            if(isDayChanged()){
                dataPlanController.handleDateChange();
            }
        }
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            registerScreenReceiver();
        }
    }
    
    //Performing this work when the network monitor service is being stopped
    public void onServiceStop(){
        if(!isInitialized()){
            throw new IllegalStateException("SDK not initialized");
        }
        stopTracking();
    }

    //This function sets the flag whether this is the first run or not
    public static void setFirstRun(Context context, boolean isFirstRun) {
        EncryptedPrefs.putBoolean(context, "PrefNetworkMonitor",
                "KEY_DU_IS_FIRST_RUN", isFirstRun);
    }

    //This function checks whether this is the first run or not
    public static boolean isFirstRun(Context context) {
        return EncryptedPrefs.getBoolean(context, "PrefNetworkMonitor",
                "KEY_DU_IS_FIRST_RUN", true);
    }

    Context getContext () {
        return context;
    }

    //This function refreshes the tracker and the data plan state
    void refreshTracker() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            TrackerController.getInstance().handleNetworkChange();
        }
        DataPlanController.getInstance().handleNetworkChange();
    }

    //This function refreshes the tracker and the data plan state
    void resumeTracking () {
        // Does the same as refreshTracker.
        refreshTracker();
    }

    // This method handles a screen on/off event and updates the tracking frequency
    void handleScreenEvent(final boolean isScreenOn) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                TrackerController.getInstance().handleNetworkChange();
            }
        } catch (Exception exception) {
            if(LogHelper.enabled)LogHelper.logWithStackTrace("NETWORK_MONITOR_SDK", 5,
                    "NetworkMonitorController:handleScreenOnOffEvent:Exception: "+exception,
                    exception, true);
        }

        updateTrackingFrequency(isScreenOn);
    }

    // This method will handle setting the data tracking frequency based on screen state and
    // whether or not a data plan is defined
    public void updateTrackingFrequency (boolean isScreenOn) {

        long defaultFrequency;
                
        // Cancels the alarm scheduled with the old interval before a new repeating one is set, so
        // only one tracker alarm is ever pending.
        cancelAlarm(context, dataFrequency);
        
        boolean dataPlanExists = DataPlanController.getInstance().hasPlans();

        // Intervals in ms: screen on with a plan 120000 (2 min), screen on without a plan 300000
        // (5 min), screen off without a plan 1200000 (20 min). Screen off with a plan uses
        // idleFrequency, or 300000 if it is 0 or less.
        if (isScreenOn) {

            if (dataPlanExists) {
                dataFrequency = 2 * 60 * 1000;
            } else {
                dataFrequency = 5*60*1000;
            }
        } else {
            defaultFrequency = 20*60*1000;
            
            if (dataPlanExists) {
                dataFrequency = (idleFrequency > 0) ? idleFrequency : 5*60*1000;
            } else {
                dataFrequency = defaultFrequency;
            }
        }

        if(LogHelper.enabled)LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, 
                "NetworkMonitorController:setDataTrackingFrequency:isScreenOn: "+isScreenOn+" new frequency: "+dataFrequency);
        scheduleAlarm(context, dataFrequency);
    }
    
    //Stopping the data usage tracking, UI updates and other processing
    public void stopTracking() {
        unregisterTimeReceiver();
        cancelAlarm(context, dataFrequency);

        try {
            if(screenReceiver!=null){
                context.unregisterReceiver (screenReceiver);
                screenReceiver = null;
            }
        } catch (Exception e) {
            // Intentionally blank
        }
    }

    //Registering the screen event receiving handler
    public void registerScreenReceiver () {
        // Drops any earlier registration first, so a repeated onServiceStart does not deliver each
        // screen event twice.
        if (screenReceiver != null) {
            try {
                context.unregisterReceiver(screenReceiver);
            } catch (Exception e) {
                // Intentionally Empty Stmt
            }
            screenReceiver = null;
        }
        screenReceiver = new NetworkEventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction("android.intent.action.QUICKBOOT_POWEROFF");
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        // Same action as the alarm intent in buildAlarmIntent, so the repeating alarm is delivered
        // to this receiver.
        filter.addAction("com.bratavio.sdk.networkmonitor.ACTION_NM_TRACKER_EVENT");
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
            
            IntentFilter filterPackage = new IntentFilter();
            filterPackage.addAction(Intent.ACTION_PACKAGE_ADDED);
            filterPackage.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filterPackage.addAction(Intent.ACTION_PACKAGE_CHANGED);
            filterPackage.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package: data URI; without this scheme the filter would
            // match none of them.
            filterPackage.addDataScheme("package");
            // Below M the same receiver is registered twice, once per filter; one
            // unregisterReceiver call in stopTracking removes both registrations.
            context.registerReceiver(screenReceiver, filterPackage);
        }
        context.registerReceiver(screenReceiver, filter);
        // Schedules the tracker alarm right away from the current screen state instead of waiting
        // for the next screen event.
        updateTrackingFrequency(UiUtils.isScreenOn(context));
        
        registerTimeReceiver();
    }

    //Manually handling the date change
    void onManualDateChange() {
        if(LogHelper.enabled)LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "NetworkMonitorController:handleManualDateChange");
        handleDateChange();
    }
    
   //Scheduling the alarm to start the tracker
    public static void scheduleAlarm(final Context context, final long freq) {

        // Only this method tolerates a null context; cancelAlarm calls getSystemService on it
        // directly.
        if(context==null) {
            return;
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = buildAlarmIntent(context, freq);
        if (pi != null) {
            // The first trigger comes one full interval from now, not immediately. RTC_WAKEUP
            // wakes the device for each trigger.
            am.setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + freq, freq, pi);
        }
    }

    //Cancelling the previously set alarm
    private static void cancelAlarm(final Context context, final long freq) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = buildAlarmIntent(context, freq);
        am.cancel(pi);
    }

    //Setting the pending intent for the alarm
    private static PendingIntent buildAlarmIntent(final Context context, final long freq) {

        Intent intent = new Intent("com.bratavio.sdk.networkmonitor.ACTION_NM_TRACKER_EVENT");
        
        // The frequency is not part of the intent, so every call builds a match for the same
        // single alarm: same action, request code 0. This is why a cancel with a stale or zero
        // frequency still removes the alarm that is scheduled.
        return PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    // This method handles the date change for the tracker and the data plans when the day has changed
    synchronized void handleDateChange () {
        if(isDayChanged()==false){
            if(LogHelper.enabled)LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, "NetworkMonitorController:handleDateChange:Date not changed");
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                TrackerController.getInstance().resetTracking();
            }
            DataPlanController.getInstance().handleDateChange();
        }
    }

    public void refreshDailyTotals() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            TrackerController.getInstance().onNetworkSignal();
        }
        DataPlanController.getInstance().checkAllPlans();
    }
    
    // Method to return zero hours, zero minutes, zero seconds timestamp
    public static Calendar getDate (int year, int month, int date) {
        Calendar tempCalendarRef = Calendar.getInstance();
        // month is zero-based as in Calendar, so 0 is January. The result is midnight of that day
        // in the default time zone.
        tempCalendarRef.set(year, month, date);
        return DateUtils.truncateToDay (tempCalendarRef);
    }
    
    //Returns 11:59:59:999 PM timestamp
    public static Calendar getEndOfDay(int year, int month, int date) {
        Calendar tempCalendarRef = Calendar.getInstance();
        // Marks the last millisecond of the day, 23:59:59.999, in the default time zone. It is not
        // truncated like getDate.
        tempCalendarRef.set(year, month, date, 23, 59, 59);
        tempCalendarRef.set(Calendar.MILLISECOND, 999);
        return tempCalendarRef;
    }

    public static void clearFirstRunPrefs() {
        // After this isFirstRun returns true again, getStoredTimestamp returns 0, and the next
        // isDayChanged call reports no change. The controller context must already be set.
        EncryptedPrefs.remove(getInstance().getContext(), "PrefNetworkMonitor", "KEY_DU_IS_FIRST_RUN");
        EncryptedPrefs.remove(getInstance().getContext(), "PrefNetworkMonitor", DataUsageKeys.activationTimeStampKey);
        EncryptedPrefs.remove(getInstance().getContext(), "PrefNetworkMonitor", DataUsageKeys.previousDayTimestampKey);
        
    }

    // This function will provide the already stored OLD timestamp saved during the first run for the network monitor
    public static long getStoredTimestamp() {
        if(!getInstance().isInitialized()){
            throw new IllegalStateException("SDK not initialized");
        }
        // Returns 0 when no activation time was ever stored. Callers on M and above then use the
        // epoch as the start time.
        return EncryptedPrefs.getLong(getInstance().getContext(), "PrefNetworkMonitor",
                DataUsageKeys.activationTimeStampKey, Long.valueOf(0));
    }

    // This function checks whether the day has changed by calculating the difference between the current older timestamp
    // saved for the network monitor. This functions returns true or false.
    public static boolean isDayChanged() {
        long diff;

        long currentTimestamp = System.currentTimeMillis();
        // With no stored marker the default is the current time, so the first call ever, or the
        // first after clearFirstRunPrefs, reports no day change.
        long previousTimestamp = EncryptedPrefs.getLong(getInstance().getContext(), "PrefNetworkMonitor",
                DataUsageKeys.previousDayTimestampKey, Long.valueOf(currentTimestamp));

        //Getting the calendar objects to pass the timestamps to the function
        //that calculates the difference between two timestamps
        Calendar calendarObj1 = Calendar.getInstance();
        calendarObj1.setTimeInMillis(previousTimestamp);

        Calendar calendarObj2 = Calendar.getInstance();
        calendarObj2.setTimeInMillis(currentTimestamp);

        diff = DateUtils.daysBetween(calendarObj1, calendarObj2, false, true);

        if(LogHelper.enabled)LogHelper.logMessage("NETWORK_MONITOR_SDK", 1, 
                "NetworkMonitorController:isDayChanged:diff: "+diff);

        //set the new day to start
        EncryptedPrefs.putLong(getInstance().getContext(), "PrefNetworkMonitor",
                DataUsageKeys.previousDayTimestampKey, currentTimestamp);

        // Reading also moves the stored day marker to now, so a second call on the same day
        // returns false. Callers must act on the first true result, because handleDateChange
        // checks again and would then see no change.
        return !(diff == 0);
    }

    // This function will store the timestamp of the activation life cycle for the network monitor
    public static void setStoredTimestamp(long timestamp) {
        EncryptedPrefs.putLong(getInstance().getContext(), "PrefNetworkMonitor",
                DataUsageKeys.activationTimeStampKey, timestamp);
    }

    
    
    //Adding a data plan to be monitored
    public void addUsageListener (DataPlanSettings dataPlanSettings) {
        // Throws IllegalStateException before init or after stop.
        if(!isInitialized()){
            throw new IllegalStateException("SDK not initialized");
        }

        DataPlanController.getInstance().addPlan(dataPlanSettings);
    }

    //Removing a monitored data plan
    public void removeUsageListener (DataPlanSettings dataPlanSettings) {
        if(!isInitialized()){
            throw new IllegalStateException("SDK not initialized");
        }

        DataPlanController.getInstance().removePlan(dataPlanSettings);
    }

    public void configureDataTracking(Context context, LegacyTrackerSettings legacyTrackerSettings, LegacySharedPrefSettings legacySharedPrefSettings, DatabaseWrapper db, String table)
    {
        // The context is set first because setStoredTimestamp below reads it through
        // getInstance().getContext(). No initialized check is made, so this can run before init.
        this.context = context;

        //First setting the legacy values if they are provided
        if (legacySharedPrefSettings != null)
        {
            setFirstRun(context, legacySharedPrefSettings.isFirstRun);
            setStoredTimestamp(legacySharedPrefSettings.activationTimeStamp);
        }

        if (legacyTrackerSettings != null)
        {
            TrackerPreferences trackerPreferences = TrackerPreferences.getInstance();

            trackerPreferences.setTrackerEnabled(legacyTrackerSettings.isTrackerEnabled);

            DataUsage earlierAppDataUsage = new DataUsage(legacyTrackerSettings.earlierAppRxUsage, legacyTrackerSettings.earlierAppTxUsage);
            trackerPreferences.setEarlierAppUsage(earlierAppDataUsage);

            DataUsage resetDataUsage = new DataUsage(legacyTrackerSettings.rxBytesBeforeReset, legacyTrackerSettings.txBytesBeforeReset);
            trackerPreferences.setUsageBeforeReset(resetDataUsage);

            trackerPreferences.setLastConnectedNetwork(legacyTrackerSettings.lastConnectedNetwork);

            trackerPreferences.setWifiApEnabled(legacyTrackerSettings.isWifiApEnabled);

            DataUsage wifiLatestOffset = new DataUsage(legacyTrackerSettings.wifiRxLatestOffset, legacyTrackerSettings.wifiTxLatestOffset);
            trackerPreferences.setWifiLatestOffset(wifiLatestOffset);

            DataUsage wifiStartOffset = new DataUsage(legacyTrackerSettings.wifiRxStartOffset, legacyTrackerSettings.wifiTxStartOffset);
            trackerPreferences.setWifiStartOffset(wifiStartOffset);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            LegacyTrackerHelper.initialize(this.context);

            // Legacy rows are imported only below M and only when both db and table are given.
            if ((db != null) && (table != null))
            {
                LegacyTrackerHelper.getInstance().importLegacyData(this.context, db, table, true);
            }
        }
    }
    
 // Get usage of App list
    public static HashMap<AppInfo, AppDataUsage> getAppDataUsage(UsageConfig config) {
            
            HashMap<AppInfo, AppDataUsage> tempAppDataUsage  = null;
            
            if(!getInstance().isInitialized()){
                throw new IllegalStateException("SDK not initialized");
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                // Below M usage comes from the tracker database, on M and above from
                // NetworkUsageHelper.
                tempAppDataUsage = NetworkMonitorTrackerDb.getInstance().getAppwiseDataUsage(config);
            }
            else
            {
                tempAppDataUsage = NetworkUsageHelper.getAppwiseDataUsage(config);
            }
            return tempAppDataUsage;
        }


    // Method to return total data usage for the given config
    public static DataUsage getNetworkUsage(UsageConfig config) {
        
        DataUsage tempDataUsage;
        
        if(!getInstance().isInitialized()){
            throw new IllegalStateException("SDK not initialized");
        }
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            tempDataUsage = NetworkMonitorTrackerDb.getAppDataUsage(config);
        }
        else 
        {
            tempDataUsage = NetworkUsageHelper.getAppDataUsage(config);
        }
        
        return tempDataUsage;
    }
    

    // Method to return the data usage values for the given config
    public static TreeMap<Long, DataUsage> getDailyUsage(UsageConfig config) {
        
        TreeMap<Long, DataUsage> tempDataUsage;
        
        if(!getInstance().isInitialized()){
            throw new IllegalStateException("SDK not initialized");
        }
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            tempDataUsage = NetworkMonitorTrackerDb.getInstance().getDaywiseDataUsage(config);
        }
        else
        {
            tempDataUsage = NetworkUsageHelper.getDailyDataUsage(config);
        }
        
        return tempDataUsage;
    }

    /**
     * This method will provide the total usage of the given network type from the date provided
     * till the to date. If fromDate is not provided, the stored activation timestamp is used on newer devices.
     */
    public static DataUsage getUsageSinceDate(UsageConfig config) {
        
        DataUsage tempDataUsage;
        
        if(!getInstance().isInitialized()){
            throw new IllegalStateException("SDK not initialized");
        }
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            int fromYear, fromMonth, fromDate, toYear, toMonth, toDate;
            toYear = config.toDate.get(Calendar.YEAR);
            toMonth = config.toDate.get(Calendar.MONTH);
            toDate = config.toDate.get(Calendar.DATE);
            if(config.fromDate == null){
                // Below M a missing fromDate asks the tracker database for all usage up to toDate.
                tempDataUsage = NetworkMonitorTrackerDb.getInstance().getDataUsageForDay(config.networkType, toYear, toMonth,  toDate);
            } else {
                fromYear = config.fromDate.get(Calendar.YEAR);
                fromMonth = config.fromDate.get(Calendar.MONTH);
                fromDate = config.fromDate.get(Calendar.DATE);
                tempDataUsage = NetworkMonitorTrackerDb.getInstance().getDataUsageForRange(config.networkType, fromYear, fromMonth,  fromDate, toYear, toMonth,  toDate);
            }
        }
        else
        {
            long fromTime, toTime;
            if(config.fromDate == null){
                // With no fromDate on M and above, the start is the stored activation time, or 0
                // if none. config.toDate must be non-null on both paths.
                fromTime = NetworkMonitorController.getStoredTimestamp();
                toTime = config.toDate.getTimeInMillis();
            } else {
                fromTime = config.fromDate.getTimeInMillis();
                toTime = config.toDate.getTimeInMillis();
            }
            // Unrecognised network type strings become -1 here.
            int networkType = NetworkMonitorController.networkTypeOf(config.networkType);
            tempDataUsage = NetworkUsageHelper.getTotalDataUsage(NetworkMonitorController.getInstance().getContext(), networkType, config.subscriberId, fromTime, toTime);
        }

        return tempDataUsage;
    }

    // Return calendar of first record of database
    public static Calendar getCalendarFor(String networkType) {
        
        if(!getInstance().isInitialized()){
            throw new IllegalStateException("SDK not initialized");
        }
        
        Calendar fromCalendar;
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            fromCalendar = NetworkMonitorTrackerDb.getInstance().getOldestRecordDate(networkType);
        }
        else
        {
            long firstTimeStamp = getStoredTimestamp();
            fromCalendar = Calendar.getInstance();
            fromCalendar.setTimeInMillis(firstTimeStamp);
        }

        return fromCalendar;
    }
    
    // Return Network Type if network type is Mobile/WiFi
    public static int networkTypeOf(String networkTypeStr){
        
        int networkType = -1;
        
        // Matching ignores case; a null string matches neither branch and gives -1.
        if("NETWORK_MOBILE".equalsIgnoreCase(networkTypeStr)){
            networkType = ConnectivityManager.TYPE_MOBILE;
        } else if("NETWORK_WIFI".equalsIgnoreCase(networkTypeStr)){
            networkType = ConnectivityManager.TYPE_WIFI;
        }
        
        return networkType;
    }

    public static void clearUsageData(Context context)
    {
        LegacyTrackerHelper.clearUsageData(context);
    }
}
