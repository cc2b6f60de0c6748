/*
 * Static helpers that keep the antivirus side of the app running: they prepare engine files,
 * schedule and cancel background scan jobs, count live threats to refresh notifications and a
 * shared state flag, and move legacy settings, tables and preferences into their current stores.
 * The engine directory from getEngineDirectory is shared: engine files are copied into it and
 * malware records are written under it. Scheduling goes through scheduleJob and getComponentName,
 * and scheduleSystemAppScan falls back to executeSystemAppScan when no job can be booked. The
 * PREF_ANTIVIRUS key KEY_SYSTEM_APP_SCAN_TRIGGER links those two methods: 0 means no trigger is
 * stored yet, -1 means the one-time system app scan has already run, and any other value is a
 * stored trigger time.
 */
package com.bratavio.platform.scan.antivirus;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.bratavio.java.StateUpdater;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.jobscheduler.TaskRequest;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.mdrs.MalwareReport;
import com.bratavio.mdrs.MdrUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.ScanUtil;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.scan.PermissionConstants;
import com.bratavio.platform.scan.database.store.ScanDbController;
import com.bratavio.platform.scan.engine.DownloadEngineHelper;
import com.bratavio.platform.scan.database.schedule.ScanSchedule;
import com.bratavio.platform.scan.database.schedule.ScheduleScanController;
import com.bratavio.platform.scan.database.schedule.ScheduleScanSettings;
import com.bratavio.platform.scan.antivirus.settings.AntivirusPrefs;
import com.bratavio.platform.scan.antivirus.settings.ExcludedAppList;
import com.bratavio.platform.scan.threat.status.ThreatStatus;
import com.bratavio.platform.scan.services.ScanGcmTaskService;
import com.bratavio.platform.scan.services.ScanJobSchedulerService;
import com.bratavio.platform.utils.AppInfo;
import com.bratavio.platform.utils.LicenseUrls;
import com.bratavio.platform.utils.PreferenceFileUtil;
import com.bratavio.scanapi.QHVirusInfo;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.ThreatEntry;
import com.bratavio.sdk.malwarestats.MalwareReporter;
import com.bratavio.sdk.malwarestats.MalwareStatsDb;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds no state of its own; every method is static and reads the shared application context
 * through ApplicationManager, so that context must be ready before any method here is called.
 */
public class AntiVirusController {

    /**
     * Chooses between fetching fresh engine files and reusing the bundled ones, and passes true to
     * both DownloadEngineHelper calls.
     */
    public static void handleAppAndOSUpgrade(){
        if(EditionFlags.isUpgradeAvailable()){
            if(LogHelper.enabled) {
                LogHelper.logMessage("SCANNER", 3, "AntiVirusController: handleAppAndOSUpgrade() : Engine files need to download ");
            }
            // Upgrade available: engine files are downloaded rather than copied from the package.
            DownloadEngineHelper.startEngineDownload(true);
        }else{
            if(LogHelper.enabled) {
                LogHelper.logMessage("SCANNER", 3, "AntiVirusController: handleAppAndOSUpgrade() : Engine files need to copy");
            }
            // No upgrade: the engine files shipped with the app are copied into place.
            DownloadEngineHelper.doCopyEngineFiles(true);
        }
    }

    /**
     * Resolves the "engine" folder under the app's storage path; copySelectedEngineFiles uses it
     * as the copy target and doSaveMalwareReport passes it to MdrUtil.
     */
    public static String getEngineDirectory(){
        return StorageUtils.resolveAppPath(ApplicationManager.getAppContext(), "engine");
    }

    /**
     * True when the device has a removable memory card.
     */
    public static boolean isMemoryCardPresent() {
        return DeviceInfo.hasRemovableStorage(ApplicationManager.getAppContext());
    }

    /**
     * Acts only when the app can no longer be found. Its package name is then removed from the SDK
     * exclusion list, so an uninstalled package stays off the list if it is installed again later.
     * Installed apps are left alone.
     */
    public static void updateExcludedAppList(AppInfo mAppInfo) {

        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "AntiVirusController: updateExcludedAppList()");
        }
        if (mAppInfo.isNotFound()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("SCANNER", 3, "AntiVirusController: APPLICATION_UNINSTALLED : Application uninstalled");
            }
            AntivirusSdk.removeExcludedPath(mAppInfo.getPackageName());
        }
    }

    /**
     * Runs on a new background thread, so it returns before the count is done. The thread recounts
     * threats that still exist on the device, stores the total in ThreatStatus, shows
     * notifications per category and sets or clears the 8192 flag in StateUpdater.
     */
    public static void updateThreatNotification() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "AntiVirusController: updateThreatNotification()");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null list is replaced by an empty one, so the loop below runs zero times and
                // the total becomes 0.
                List<?> threats = ScanUiHelper.getThreatList(1);
                if (threats == null) threats = new ArrayList<Object>(0);
                int threatCount = 0;
                for (Object o : threats) {
                    // Elements that are not ThreatEntry instances are skipped and never counted.
                    if (o instanceof ThreatEntry) {
                        ThreatEntry entry = (ThreatEntry) o;
                        // Thread.interrupted() also clears the interrupt status. Returning here
                        // leaves the total, the notifications and the flag as they were.
                        if (Thread.interrupted()) {
                            return;
                        }
                        // Type 0 entries are tracked by package, so they count only while that
                        // package is still installed. Any other type is tracked by file and counts
                        // only while that file exists.
                        if (entry.getThreatType() == 0) {
                            String pkgName = entry.getApplicationThreatPackageName();
                            if (!ApplicationUtils.isAppInstalled(ApplicationManager.getAppContext(), pkgName)) {
                                AntivirusSdk.getFileSize(pkgName);
                            } else {
                                threatCount++;
                            }
                        } else {
                            String strLoc = entry.getLocation();
                            File f = new File(strLoc);
                            if (f.exists()) {
                                threatCount++;
                            }
                        }
                    }
                }

                // The stored total is the number of live threats found above, not the size of the
                // list. For example, 3 entries where one package was uninstalled and one file was
                // deleted store a total of 1.
                ThreatStatus.setThreatTotal(threatCount);
                if(threatCount> 0) {
                    // Each category's notification is removed and then shown again, so a fresh
                    // notification replaces any old one under the same id.
                    if (ScanUiHelper.countThreats(1)>= 1)
                    {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("SCANNER", 3, "ThreatsService checkUnresolvedThreats THREAT_TYPE_MALWARE");
                        }
                        ScanUiHelper.removeNotification(29001);
                        ScanUiHelper.showNotification(ThreatStatus.getStatusText(29001), 29001);
                    }
                    if (ScanUiHelper.countThreats(2)>= 1) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("SCANNER", 3, "ThreatsService checkUnresolvedThreats THREAT_TYPE_PUAADWARE");
                        }
                        ScanUiHelper.removeNotification(29002);
                        ScanUiHelper.showNotification(ThreatStatus.getStatusText(29001), 29002);
                    }

                    // The flag is set whenever at least one threat is live and cleared otherwise.
                    // triggerUpdate runs in both cases, so listeners see the new state.
                    StateUpdater.setFlag(8192L);
                }else{
                    StateUpdater.clearFlag(8192L);
                }
                StateUpdater.triggerUpdate();
            }
        }).start();
    }

    /**
     * Returns true only when the request reached JobSchedulerCompat without an exception. The
     * latency value goes straight into setMinLatencyMillis. scheduleSystemAppScan passes a
     * difference of millisecond timestamps here.
     */
    public static boolean scheduleJob(int mJobId, ComponentName mComponentName, long mMinLatencySeconds, boolean
            mIsPersist, boolean mIsRequiresCharging, boolean mIsRequiresIdle, int mNetworkType, long mExecutionTimeSeconds,
                               PendingIntent mPendingIntent) {

        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "AntiVirusController: scheduleJob() : JobId: " + mJobId);
        }

        boolean scheduled = false;

        // A latency of zero or less returns false without touching the scheduler.
        // scheduleSystemAppScan reads that false as a cue to run the scan at once.
        if (mMinLatencySeconds <= 0) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("SCANNER", 3, "AntiVirusController: scheduleJob() : Returning as invalid min latency");
            }
            return scheduled;
        }

        // Any exception while building or scheduling the request is logged and turns into false,
        // so callers need no exception handling of their own.
        try {
            TaskRequest request = new TaskRequest(mJobId, mComponentName);
            request.setMinLatencyMillis(mMinLatencySeconds);

            request.setPersisted(mIsPersist);
            request.setRequiresCharging(mIsRequiresCharging);
            request.setRequiresDeviceIdle(mIsRequiresIdle);
            JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(), request);
            scheduled = true;
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("SCANNER", 5, "AntiVirusController: scheduleJob()", e);
            }
        }
        return scheduled;
    }

    /**
     * Builds a request with the same id and the component from getComponentName. It matches jobs
     * that were scheduled with that component, such as the one from scheduleSystemAppScan.
     */
    public static void cancelJob(int mJobId, PendingIntent mPendingIntent) {

        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "AntiVirusController: cancelJob() : JobId: " + mJobId);
        }
        TaskRequest request = new TaskRequest(mJobId, getComponentName(ApplicationManager.getAppContext()));
        JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), request);
    }


    /**
     * Lollipop and later use ScanJobSchedulerService, earlier releases use ScanGcmTaskService.
     * Both scheduling and cancelling must use this method so the two ends name the same service.
     */
    public static ComponentName getComponentName(Context context) {

        ComponentName componentName = null;
        if (DeviceInfo.isLollipopOrLater()) {
            componentName = new ComponentName(context, ScanJobSchedulerService.class);
        } else {
            componentName = new ComponentName(context, ScanGcmTaskService.class);
        }
        return componentName;
    }

    /**
     * Copies the given engine files from the "engine" folder into the engine directory.
     * @param engineFileNames names of the engine files to copy
     */
    public static void copySelectedEngineFiles(String[] engineFileNames) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 1, "AntiVirusController: copySelectedEngineFiles()");
        }
        // Each source path is "engine/<name>" and each target is the same name inside
        // getEngineDirectory(). A null array throws before any copy, and an empty array copies
        // nothing.
        for (String engineFile : engineFileNames) {
            String newFileName = SecureFileDeleter.combinePath(getEngineDirectory(), engineFile);
            String oldFileName = SecureFileDeleter.combinePath("engine", engineFile);
            if (LogHelper.enabled) {
                LogHelper.logMessage("SCANNER", 1, "AntiVirusController: copySelectedEngineFiles() : oldFileName : " + oldFileName + " newFileName : " + newFileName);
            }
            // A failed copy is only logged and the loop moves on, so a single call can leave some
            // files copied and others missing.
            try {
                PreferenceFileUtil.copyAssetFile(oldFileName, newFileName);
            } catch (IOException e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("SCANNER", 5, "AntiVirusController: copySelectedEngineFiles()", e);
                }
            }
        }
    }

    /**
     * Moves older data into its current homes. The steps are the scan tables, the malware hash
     * table, file-based schedules and exclusions, the Mobsec preference keys and the SDK monitor
     * registration. Each step has its own try block, so one failure does not stop the later steps.
     */
    public static void copyLegacyData(){
        if(LogHelper.enabled){
            LogHelper.logMessage("SCANNER", 1, "AntiVirusController : copyLegacyData()");
        }
        Context context = ApplicationManager.getAppContext();

        DatabaseWrapper oldSettingsDb = ApplicationManager.getInstance().getDatabaseWrapper();
        //scan event
        try {
            // Copies the table out of the old settings database into the scan database, passing
            // true as the last argument.
            ScanDbController.getDatabase().copyTable(context, oldSettingsDb, "ScanEvents", true);
        }catch (Exception e){
            if(LogHelper.enabled){
                LogHelper.logWithThrowable("SCANNER", 5,
                        "AntiVirusController : copyLegacyData() : Copy Table-ScanEvents", e);
            }
        }
        //scan type
        try {
            ScanDbController.getDatabase().copyTable(context, oldSettingsDb, "ScanTypes", true);
        }catch (Exception e){
            if(LogHelper.enabled){
                LogHelper.logWithThrowable("SCANNER", 5,
                        "AntiVirusController : copyLegacyData() : Copy Table-ScanTypes", e);
            }
        }
        //Virus protection report
        try {
            ScanDbController.getDatabase().copyTable(context, oldSettingsDb, "VirusProtectionReports", true);
        }catch (Exception e){
            if(LogHelper.enabled){
                LogHelper.logWithThrowable("SCANNER", 5,
                        "AntiVirusController : copyLegacyData() : Copy Table-VirusProtectionReports", e);
            }
        }

        //Threats Entry
        try {
            // The malware hash table goes to the malware stats database, not the scan database, so
            // it is copied through MalwareStatsDb.
            MalwareStatsDb.getInstance().getDatabase(context).copyTable(context, oldSettingsDb, "MalwareFileMD5", true);
        }catch (Exception e){
            if(LogHelper.enabled){
                LogHelper.logWithThrowable("SCANNER", 5,
                        "AntiVirusController : copyLegacyData() : Copy Table-ThreatsDB", e);
            }
        }

        //schedule scan
        try {
            // The settings file is deleted only after every schedule has been added. If
            // addSchedule throws partway, the file is kept and the next run reads all of its
            // schedules again.
            ArrayList<ScanSchedule> schedules = ScheduleScanSettings.getInstance().getSchedules();
            if (schedules != null && !schedules.isEmpty()) {
                for(ScanSchedule schedule: schedules) {
                    ScheduleScanController.addSchedule(schedule);
                }
                ScheduleScanSettings.getInstance().deleteSettingsFile();
            }
        }catch (Exception e){
            if(LogHelper.enabled){
                LogHelper.logWithThrowable("SCANNER", 5,
                        "AntiVirusController : copyLegacyData() : property to DB-schedule scan", e);
            }
        }
        //exclusion list
        try{
            // Works like the schedule step: each package is added to the SDK exclusion list, and
            // the old file is deleted only when every add succeeded.
            ArrayList<String> packageNames = ExcludedAppList.getInstance().getPackageNames();
            if (packageNames != null && packageNames.isEmpty() == false) {
                for(String packageName:packageNames) {
                    AntivirusSdk.addExcludedPath(packageName);
                }
                ExcludedAppList.getInstance().deleteSettingsFile();
            }
        }catch (Exception e){
            if(LogHelper.enabled){
                LogHelper.logWithThrowable("SCANNER", 5,
                        "AntiVirusController : copyLegacyData() : property to DB-Exclusion list", e);
            }
        }

        //Encrypted prefs
        try {
            // After copyPropertyToPref, each Mobsec key is copied into PREF_ANTIVIRUS and then
            // removed from Mobsec, and only when it exists there. A repeated run finds nothing
            // left and changes nothing, and an interruption between copy and remove just copies
            // the same value again.
            AntivirusPrefs.copyPropertyToPref();
            //Mobsec - KEY_BACKGROUND_SCAN_NOW
            if (EncryptedPrefs.contains(ApplicationManager.getAppContext(), "Mobsec", "KEY_BACKGROUND_SCAN_NOW")) {
                // The current value is copied before the Mobsec key is removed. The default of 0
                // is used only if the key vanishes between the contains check and this read.
                EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS",
                        "KEY_BACKGROUND_SCAN_NOW",EncryptedPrefs.getLong(ApplicationManager.getAppContext(), "Mobsec",
                                "KEY_BACKGROUND_SCAN_NOW", Long.valueOf(0)));
                EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "KEY_BACKGROUND_SCAN_NOW");
            }
            //Mobsec - KEY_SCHEDULE_SCAN_USED
            if (EncryptedPrefs.contains(ApplicationManager.getAppContext(), "Mobsec", "KEY_SCHEDULE_SCAN_USED")) {
                EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS",
                        "KEY_SCHEDULE_SCAN_USED",EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec",
                                "KEY_SCHEDULE_SCAN_USED", false));
                EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "KEY_SCHEDULE_SCAN_USED");
            }
            //Mobsec - PREF_ENGINE_FILES_COPIED
            if (EncryptedPrefs.contains(ApplicationManager.getAppContext(), "Mobsec", "PREF_ENGINE_FILES_COPIED")) {
                EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS",
                        "PREF_ENGINE_FILES_COPIED",EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec",
                                "PREF_ENGINE_FILES_COPIED", false));
                EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_ENGINE_FILES_COPIED");
            }
            //Mobsec - PREF_CPU_TYPE_ENGINE_FILES
            if (EncryptedPrefs.contains(ApplicationManager.getAppContext(), "Mobsec", "PREF_CPU_TYPE_ENGINE_FILES")) {
                // The two string keys default to null, so a key that vanishes after the contains
                // check is stored as null under PREF_ANTIVIRUS.
                EncryptedPrefs.putString(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS",
                        "PREF_CPU_TYPE_ENGINE_FILES",EncryptedPrefs.getString(ApplicationManager.getAppContext(), "Mobsec",
                                "PREF_CPU_TYPE_ENGINE_FILES", null));
                EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_CPU_TYPE_ENGINE_FILES");
            }
            //Mobsec - PREF_LIBRARY_ENGINE_FILES
            if (EncryptedPrefs.contains(ApplicationManager.getAppContext(), "Mobsec", "PREF_LIBRARY_ENGINE_FILES")) {
                EncryptedPrefs.putString(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS",
                        "PREF_LIBRARY_ENGINE_FILES",EncryptedPrefs.getString(ApplicationManager.getAppContext(), "Mobsec",
                                "PREF_LIBRARY_ENGINE_FILES", null));
                EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_LIBRARY_ENGINE_FILES");
            }
            //Mobsec -KEY_RATE_NOW_DIALOG_SHOWN
            if (EncryptedPrefs.contains(ApplicationManager.getAppContext(), "Mobsec", "KEY_RATE_NOW_DIALOG_SHOWN")) {
                EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS",
                        "KEY_RATE_NOW_DIALOG_SHOWN",EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec",
                                "KEY_RATE_NOW_DIALOG_SHOWN", false));
                EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "KEY_RATE_NOW_DIALOG_SHOWN");
            }

            //Mobsec - PREF_MIPS_ARCHITECTURE
            if (EncryptedPrefs.contains(ApplicationManager.getAppContext(), "Mobsec", "PREF_MIPS_ARCHITECTURE")) {
                EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS",
                        "PREF_MIPS_ARCHITECTURE",EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec",
                                "PREF_MIPS_ARCHITECTURE", false));
                EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_MIPS_ARCHITECTURE");
            }
        }catch (Exception e){
            if(LogHelper.enabled){
                LogHelper.logWithThrowable("SCANNER", 5,
                        "AntiVirusController : copyLegacyData() : property to pref", e);
            }
        }
        //Sdk data
        try {
            // Registers the SDK monitor with the same database wrapper that the legacy tables
            // above were copied from.
            AntivirusSdk.registerMonitor(ApplicationManager.getInstance().getDatabaseWrapper());
        }catch (Exception e){
            if(LogHelper.enabled){
                LogHelper.logWithThrowable("SCANNER", 5,
                        "AntiVirusController : copyLegacyData() : Copy SDk data", e);
            }
        }
    }


    /**
     * Writes a malware record only when virus info is given, the device is licensed and
     * SettingsUtil.isPendingAction() returns true. In every other case it returns without writing
     * anything.
     */
    public static void doSaveMalwareReport(Context mContext, String fileName, QHVirusInfo mVirusInfo, String packageName){

        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "AntiVirusControllerdoSaveMalwareReport() : fileName: " + fileName);
        }

        if (mVirusInfo != null && ApplicationManager.getInstance().getDeviceSettings().isLicensed()) {
            // This check comes after the license check, so an unlicensed device returns early
            // whatever this returns.
            if (!SettingsUtil.isPendingAction())
                return;
            String appId = ApplicationManager.getInstance().getDeviceSettings().getDeviceId();
            String osVersion = DeviceInfo.getOsVersion();
            String deviceMake = DeviceInfo.getManufacturer();
            String deviceModel = DeviceInfo.getModel();
            boolean rooted = DeviceInfo.isDeviceRooted();
            long dataBaseDate = ScanUtil.getVirusDatabaseDate();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The database date is boxed to a Long. DateFormat.format(Object) reads a Number as
            // epoch milliseconds and formats it in the device's default time zone.
            String engineDate = sdf1.format(dataBaseDate);
            MalwareReport statsRecord = null;

            // A null result from saveRecord skips the rest, so nothing is handed to MdrUtil.
            statsRecord = MalwareReporter.saveRecord(mContext, mVirusInfo, fileName, engineDate);

            if (statsRecord != null) {
                // A blank package name keeps whatever application name saveRecord already put on
                // the record.
                if (!StringUtils.isBlank(packageName)) {
                    statsRecord.setApplicationName(packageName);
                }

                // The record is written through an MdrUtil set up with the engine directory and
                // the device details gathered above.
                boolean ret = MdrUtil.getInstance(getEngineDirectory(), appId, osVersion, deviceMake,
                        deviceModel, rooted).saveMalwareRecord(statsRecord);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("SCANNER", 3, "AntiVirusControllerdoSaveMalwareReport() : ret: " + ret);
                }
                // A failed write is only logged. The caller gets no result and nothing is retried.
                if(!ret){
                    if(LogHelper.enabled){
                        LogHelper.logMessage("MALWARE STAT UPLOAD", 5, "AntiVirusController : Writing malware record to file failed.");
                    }
                }
            }

        }
    }


    /**
     * Releases before Lollipop return true with no check. Later releases need every permission in
     * PermissionConstants.permissions.
     */
    public static boolean canScanWithPermissions(){
        if(!DeviceInfo.isLollipopOrLater()){
            return true;
        }
        return PermissionUtil.hasPermissions(PermissionConstants.permissions);
    }

    /**
     * Runs on a new background thread, so a call returns at once and never reports whether the
     * upload happened.
     */
    public static void uploadApk(final String apkLocation) {


        new Thread(new Runnable() {

            @Override
            public void run() {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("SCANNER", 1, "AntiVirusController : uploadApk : apkLocation: " + apkLocation);
                }

                // Checked inside the thread, so the value at run time decides whether the upload
                // goes ahead.
                if (!SettingsUtil.isPendingAction())
                    return;
                // Passes the app check URL, the upload URL, the product id and the license key
                // along with the APK path.
                MalwareReporter.uploadSuspiciousApk(ApplicationManager.getAppContext(), apkLocation, LicenseUrls.getCheckAppUrl(),
                        LicenseUrls.getUploadAppUrl(), ApplicationManager.getInstance().getProductId(), ApplicationManager.getInstance().getLicenseKey());
            }
        }).start();
    }

    /**
     * Books the one-time system app scan as job 531 at the stored trigger time. If it cannot be
     * booked, the scan runs at once.
     */
    public static void scheduleSystemAppScan() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "AntivirusController : scheduleSystemAppScan()");
        }
        long currentTime = System.currentTimeMillis();
        long systemAppScanTriggerTime = EncryptedPrefs.getLong(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_SYSTEM_APP_SCAN_TRIGGER", Long.valueOf(0));

        // -1 implies not to schedule scan
        if (-1 != systemAppScanTriggerTime) {
            // Example: at 14:30:15.500 with nothing stored, the calendar moves one day ahead and
            // is set to 14:30:15.000. The latency is then 86,400,000 - 500 = 86,399,500 ms.
            if (systemAppScanTriggerTime == 0) {
                // No trigger time stored yet: use the current time of day, one day later.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int min = cal.get(Calendar.MINUTE);
                int sec = cal.get(Calendar.SECOND);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("SCANNER", 3, "AntivirusController : scheduleSystemAppScan() : " + hour + " " + min + " " + sec);
                }
                cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis() + 86400000L);
                // Setting the time of day on the day after keeps the same clock time. MILLISECOND
                // is set to 0 on the next line, because set() does not clear it.
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), hour, min, sec);
                cal.set(Calendar.MILLISECOND, 0);
                systemAppScanTriggerTime = cal.getTimeInMillis();
            }
            if (LogHelper.enabled) {
                LogHelper.logMessage("SCANNER", 3, "AntivirusController : scheduleSystemAppScan() : Trigger Time: " + systemAppScanTriggerTime);
            }

            // A stored trigger that is already in the past gives a latency of zero or less.
            // scheduleJob then returns false and the scan runs now, which writes -1, so later
            // calls do nothing.
            if (!scheduleJob(531, AntiVirusController.getComponentName(ApplicationManager.getAppContext()), (systemAppScanTriggerTime - currentTime), true, false, false, 0, systemAppScanTriggerTime, ScanUiHelper.getCardPendingIntent(3))) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("SCANNER", 3, "AntivirusController : scheduleSystemAppScan() : Failed to schedule");
                }
                executeSystemAppScan();
            } else {
                // The trigger is saved only after the job is booked. Later calls reuse it, so the
                // latency shrinks toward that time and is not pushed back a day each time.
                EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_SYSTEM_APP_SCAN_TRIGGER", Long.valueOf(systemAppScanTriggerTime));
            }
        }
    }

    public static void executeSystemAppScan() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 1, "executeSystemAppScan");
        }
        // -1 is written before the scan starts. scheduleSystemAppScan then never books it again,
        // even if the app list is empty or scanPaths throws.
        EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_SYSTEM_APP_SCAN_TRIGGER", Long.valueOf(-1));

        ArrayList<String> systemApps = getSystemAppPackageNames();
        if (systemApps != null && !systemApps.isEmpty()) {
            // Package names are passed to scanPaths as an array. Nothing is scanned when the list
            // is null or empty.
            String[] packages = systemApps.toArray(new String[systemApps.size()]);
            try {
                AntivirusSdk.scanPaths(5, 0, true, packages);
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("SCANNER", 5, "executeSystemAppScan: ", e);
                }
            }
        }
    }

    /**
     * Returns null when the package query throws, and an empty list when no system apps are found.
     * Callers must handle both cases.
     */
    private static ArrayList<String> getSystemAppPackageNames() {

        ArrayList<String> systemApps = null;
        try {
            List<ApplicationInfo> installedApps = ApplicationManager.getAppContext().getPackageManager().getInstalledApplications(0);

            if (installedApps != null) {
                String packageName = ApplicationManager.getAppContext().getPackageName();
                systemApps = new ArrayList<>();
                for (ApplicationInfo info : installedApps) {
                    // A startsWith test leaves out this app and any package whose name begins with
                    // this app's package name.
                    if (!info.packageName.startsWith(packageName)) {
                        // Only FLAG_SYSTEM is tested, so updated system apps that also carry other
                        // flags are still counted.
                        boolean isSystemApp = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? true : false;
                        if (isSystemApp) {
                            systemApps.add(info.packageName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("SCANNER", 5, "getSystemApps", e);
            }
            return null;
        }
        return systemApps;
    }

    /**
     * Builds the same list as getSystemAppPackageNames without the system flag filter. It returns
     * null when the query throws and leaves out packages whose names begin with this app's package
     * name.
     */
    public static ArrayList<String> getInstalledAppPackageNames() {

        ArrayList<String> installedApps = null;
        try {
            List<ApplicationInfo> allInstalledApps = ApplicationManager.getAppContext().getPackageManager().getInstalledApplications(0);
            if (allInstalledApps != null) {
                String packageName = ApplicationManager.getAppContext().getPackageName();
                installedApps = new ArrayList<>();
                for (ApplicationInfo info : allInstalledApps) {
                    if (!info.packageName.startsWith(packageName)) {
                        installedApps.add(info.packageName);
                    }
                }
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("SCANNER", 5, "getInstalledApps", e);
            }
            return null;
        }
        return installedApps;
    }
}
