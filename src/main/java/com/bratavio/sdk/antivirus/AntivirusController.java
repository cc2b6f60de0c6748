/*
 * Acts as a single shared entry point to the antivirus components. It keeps the Context, the scan
 * settings store and a priority value from initialize in static fields, then forwards scan,
 * update, real-time protection, quarantine, threat and vulnerability requests to other singletons
 * such as AntivirusManager, UpdateManager, OnDemandScanner, RealTimeScanner, ThreatsDb and
 * VulnerabilitiesDb. initialize has to run first, because the static accessors, preference helpers
 * and storage paths read _context, which stays null until then. prepareScan then loads the stored
 * exclusions into memory and registers a package-removal receiver, while engine and update
 * metadata live in encrypted preferences under the PrefAntivirusSDK name.
 */
package com.bratavio.sdk.antivirus;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.bratavio.lib.background.ReentrantThreadLock;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.logging.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

class AntivirusController
{
    /**
     * Created on the first getInstance call; every later call returns this same object.
     */
    private static AntivirusController _instance = null;

    /**
     * Holds options.priority from initialize and is returned unchanged by getProductVersion; it
     * stays 0 until initialize runs.
     */
    private static int _productVersion = 0;

    private Vector<String> _pendingThreatsList = new Vector<String>();
    /**
     * In-memory copy of the exclusion-table rows of kind 0. populateExcludedAppsList fills it,
     * addExcludedPath and removeExcludedPath keep it in step with the table, and isExcludedPath
     * reads only this copy.
     */
    private Vector<String> _excludedAppsList = new Vector<String>();

    /**
     * Static so the static preference, path and quarantine helpers can reach it; null until
     * initialize stores options.context.
     */
    private static Context _context = null;
    /**
     * Passed into each ScanItem that startScan builds, so scans see the store given to initialize.
     */
    private static ScanListener _scanSettingsStore = null;
    /**
     * Used both as a monitor and through its own lock and unlock calls, in isExcluded and
     * clearExcluded.
     */
    private ReentrantThreadLock _fileScanLock = new ReentrantThreadLock();

    private PowerManager.WakeLock _pmWakeLock;

    private AntivirusController()
    {
    }

    /**
     * No instance exists until this runs, and the constructor is private, so this is the only way
     * to obtain one.
     */
    static AntivirusController getInstance()
    {
        if (_instance == null)
        {
            _instance = new AntivirusController();
        }
        return _instance;
    }

    Context getContext() {
        return _context;
    }

    public void initialize(ScanOptions options)
    {
        if(LogHelper.enabled)
        {
            LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "Controller: init()");
        }

        // These three assignments come before the engine copy and database creation because those
        // steps and later static helpers read _context.
        _context = options.context;
        _scanSettingsStore = options.store;
        _productVersion = options.priority;

        // The false argument here differs from onOsUpgrade, which makes the same copy call with
        // true.
        EngineDownloader.copyEngineFiles(_context, false);
        ScanDbController.createDatabase(_context);
        // Options are applied to AntivirusManager last, after the engine files and database are in
        // place.
        AntivirusManager.getInstance().applyOptions(options);
    }

    public void reset()
    {
        // Exclusion and pending lists are cleared after the database delete, so they do not keep
        // entries from the removed data until prepareScan reloads them.
        ScanDbController.deleteDatabase(_context);
        // Clear in-memory data.
        _excludedAppsList.clear();
        _pendingThreatsList.clear();
        // The notification is refreshed only after the in-memory state is empty.
        AntivirusManager.getInstance().refreshNotification();
    }

    public void prepareScan()
    {
        if(LogHelper.enabled)
        {
            LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "Controller: initScan()");
        }
        // Exclusions are loaded before AntivirusManager initializes, so isExcludedPath already
        // reflects the stored list once scanning starts.
        populateExcludedAppsList();
        AntivirusManager.getInstance().initialize ();
        // Calling prepareScan again replaces the earlier receiver instead of adding a second one.
        registerUninstallReceiver();
    }

    public void startUpdate(String[] serverList)
    {
        if(LogHelper.enabled){
            LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "Controller: initUpdate()");
        }
        // Uses the stored context, so this needs initialize to have run first.
        UpdateManager.getInstance().init(_context, serverList);
    }

    public static void stopUpdate()
    {
        if(LogHelper.enabled){
            LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "Controller: deinitUpdate()");
        }
        UpdateManager.getInstance().deinit();
    }

    private void registerUninstallReceiver()
    {
        if (LogHelper.enabled) LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "Controller: registerAppUninstallEvent");
        // Unregistering the previous receiver first keeps at most one instance registered across
        // repeated prepareScan calls.
        if (_uninstallReceiver != null) _context.unregisterReceiver(_uninstallReceiver);
        _uninstallReceiver = new AppUninstallReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package-removed broadcasts carry a package: URI as data, so the filter needs this scheme
        // or it would match none of them.
        iFilter.addDataScheme("package");
        _context.registerReceiver(_uninstallReceiver, iFilter);
    }
    
    public static boolean isUpdateRunning()
    {
        // Reports whatever UpdateManager.update() returns; no separate running flag is read here.
        return UpdateManager.getInstance().update();
    }

    public static boolean hasRecord(long days)
    {
        // Forwards the day count to UpdateManager.startAutoUpdate and returns its result
        // unchanged.
        return UpdateManager.getInstance().startAutoUpdate(days);
    }

    public static void registerCallback(ScanCallback callback)
    {
        UpdateManager.getInstance().registerCallback(callback);
    }

    public static void unregisterCallback(ScanCallback callback)
    {
        UpdateManager.getInstance().unregisterCallback(callback);
    }

    public static EngineInfo getEngineInfo()
    {
        EngineInfo engInfo = new EngineInfo();
        // Each field comes from encrypted preferences. The date falls back to 0L and the
        // system-apps flag to false when nothing was stored.
        engInfo.virusDatabaseDate = getVdbDate();
        engInfo.version = getVdbVersion();
        engInfo.scanSystemApps = isSystemAppsScanned();
        return engInfo;
    }

    public void setAutoScan(boolean enable)
    {
        // Maps the flag directly onto AntivirusManager.setUseCloud.
        AntivirusManager.getInstance().setUseCloud(enable);
    }

    public void setPausedScan(boolean enable)
    {
        // Maps the flag directly onto AntivirusManager.setUseLocalDb.
        AntivirusManager.getInstance().setUseLocalDb(enable);
    }

    public static void setCloudEnabled(boolean isCloudEnabled)
    {
        // Unlike setAutoScan, this switches CloudScanner itself rather than going through
        // AntivirusManager.
        CloudScanner.getInstance().setEnabled(isCloudEnabled);
    }

    public void setSkipCache(boolean cache)
    {
        AntivirusManager.getInstance().setSkipCache(cache);
    }

    public void releaseWakeLock()
    {
        // The isHeld check ensures release is called only on a held lock; a null field does
        // nothing.
        if (_pmWakeLock != null && _pmWakeLock.isHeld()) _pmWakeLock.release();
    }

    /**
     * Set by registerUninstallReceiver and null until the first prepareScan.
     */
    private AppUninstallReceiver _uninstallReceiver;

    public boolean isExcluded(String filePath)
    {
        synchronized(_fileScanLock) {
            // Returns the result of _fileScanLock.lock(), called while holding that object's
            // monitor; clearExcluded releases it through unlock under the same monitor.
            return _fileScanLock.lock();
        }
    }

    public void clearExcluded()
    {
        synchronized(_fileScanLock) {
            _fileScanLock.unlock();
        }
    }

    static String getEnginePath()
    {
        // Both app paths are resolved against the stored context, so they depend on initialize
        // having run.
        return StorageUtils.resolveAppPath(_context, "engine");
    }

    static String getTempPath()
    {
        return StorageUtils.resolveAppPath(_context, "temp");
    }

    // Virus database date.
    static long getVdbDate() {
        return EncryptedPrefs.getLong(_context, "PrefAntivirusSDK", "VDB_DATE", 0L); // Default: 0
    }
    static void setVdbDate(long timeInMillis) {
        EncryptedPrefs.putLong(_context, "PrefAntivirusSDK", "VDB_DATE", timeInMillis);
    }

    // Version string
    static String getVdbVersion() {
        return EncryptedPrefs.getString(_context, "PrefAntivirusSDK", "VDB_VERSION", "");
    }
    static void setVdbVersion(String newVersion) {
        EncryptedPrefs.putString(_context, "PrefAntivirusSDK", "VDB_VERSION", newVersion);
    }

    static boolean isSystemAppsScanned() {
        // getEngineInfo reads this for scanSystemApps; it stays false until setSystemAppsScanned
        // stores true.
        return EncryptedPrefs.getBoolean(_context, "PrefAntivirusSDK", "SCAN_SYSTEM_APPS", false);
    }
    static void setSystemAppsScanned(boolean newVal) {
        EncryptedPrefs.putBoolean(_context, "PrefAntivirusSDK", "SCAN_SYSTEM_APPS", newVal);
    }

    // Last successful update time.
    static long getLastUpdateTime() {
        // Returns 0L when no successful update time has been stored yet.
        return EncryptedPrefs.getLong(_context, "PrefAntivirusSDK", "SUCCESSFUL_UPDATE_TIME", 0L);
    }
    static void setLastUpdateTime(long newTime) {
        EncryptedPrefs.putLong(_context, "PrefAntivirusSDK", "SUCCESSFUL_UPDATE_TIME", newTime);
    }

    static int getProductVersion()
    {
        // Returns the priority captured by initialize, or 0 before that.
        return _productVersion;
    }

    public ScanResult scanFile(File fileName, boolean isRealtimeScan)
    {
        return AntivirusManager.getInstance().scanFile(fileName, isRealtimeScan);
    }

    public VulnerabilityScanResult getFileResult(File fileName, boolean addToDb)
    {
        return AntivirusManager.getInstance().getFileResult(fileName, addToDb);
    }

    public VulnerabilityScanResult getPackageResult(String packageName, boolean addToDb)
    {
        return AntivirusManager.getInstance().getPackageResult(packageName, addToDb);
    }

    ScanResult scanPath(String rootPath, String src, String fileName, int flag, boolean isRealtimeScan)
    {
        // rootPath, src, fileName and flag are handed to AntivirusManager.scanPath unchanged; this
        // passthrough is visible only inside the package.
        return AntivirusManager.getInstance().scanPath(rootPath, src, fileName, flag, isRealtimeScan);
    }

    // Controller methods
    public static void startScan(int scanType, int scanMode, boolean restartScan, String... scanList) {
        if(LogHelper.enabled){
            LogHelper.logMessage("AntivirusSDK", Log.DEBUG,"Controller: startScan() : scanType: " + scanType);
        }
        // A new scan starts only when restartScan is true or the scanner's state equals 10.
        // Otherwise the request is only logged and dropped, and the caller gets no signal that it
        // was ignored.
        if (restartScan || (OnDemandScanner.getInstance().getScanState() == 10)) {
            // The settings store comes from initialize, so it is null in the ScanItem if
            // initialize never ran.
            OnDemandScanner.getInstance().startScan(new ScanItem(scanType, scanMode, scanList, restartScan, _scanSettingsStore));
        } else {
            if(LogHelper.enabled){
                LogHelper.logMessage("AntivirusSDK", Log.DEBUG,"Controller: startScan() : Scan already in progress");
            }
        }
    }

    public static void stopScan() {
        OnDemandScanner.getInstance().interruptScan();
    }

    public static ScanProgress getScanProgress() {
        return OnDemandScanner.getInstance().getScanSummary();
    }

    public static int getScanState() {
        return OnDemandScanner.getInstance().getScanState();
    }

    public static void startRealTimeProtection(ScanResultCallback callback, int protectionType, boolean isSystemMode, boolean killThreat, boolean quarantineThreats) {
        if (LogHelper.enabled) LogHelper.logMessage("AntivirusSDK", Log.DEBUG,"Controller: startRealTimeProtection()");
        // All five arguments reach RealTimeScanner unchanged.
        RealTimeScanner.getInstance().startRealTimeProtection(callback, protectionType, isSystemMode, killThreat, quarantineThreats);
    }

    public static void stopRealTimeProtection() {
        if (LogHelper.enabled) LogHelper.logMessage("AntivirusSDK", Log.DEBUG,"Controller: stopRealTimeProtection()");
        RealTimeScanner.getInstance().stopRealTimeProtection();
    }

    public static void setRealTimeAppScan(boolean enabled) {
        RealTimeScanner.getInstance().setEnableRealTimeAppScan(enabled);
    }

    public static void setRealTimeFileMonitor(boolean enabled) {
        RealTimeScanner.getInstance().setEnableRealTimeFileMonitor(enabled);
    }

    // VulnerabilityInfo APIs
    public static ArrayList<VulnerabilityInfo> getVulnerabilities(int type, boolean orderByAsc, boolean showTrustedVulnerabilities)
    {
        // Behaves exactly like getVulnerabilityList: null when the database returns no cursor, an
        // empty list when the cursor has no rows.
        return getVulnerabilityList(type, orderByAsc, showTrustedVulnerabilities);
    }

    public static long deleteVulnerability(String identifier)
    {
        // Deletes on the calling thread and returns the database result; removeVulnerability runs
        // the same delete on a new thread and only logs the outcome.
        return VulnerabilitiesDb.deleteVulnerabilityInfo(identifier);
    }

    public static long updateTrustStatus(String identifier)
    {
        // The new trust value is decided inside VulnerabilitiesDb; this returns its result as is.
        return VulnerabilitiesDb.updateTrustStatus(identifier);
    }

    public static boolean isVulnerabilityTrusted(String identifier)
    {
        return VulnerabilitiesDb.isVulnerabilityTrusted(identifier);
    }

    public static int countVulnerabilities (int type)
    {
        int counter = 0;
        // Passes false and true in the orderByAsc and showTrustedVulnerabilities positions. A
        // missing cursor counts as 0, and the cursor is closed after reading its row count.
        Cursor cursor = VulnerabilitiesDb.getVulnerabilityDetails(type, false, true);
        if (null != cursor) {
            counter = cursor.getCount();
            cursor.close();
        }
        return counter;
    }

    // Vulnerability processing methods
    private static boolean processVulnerabilityResult(final String identifier, final VulnerabilityScanResult vulnerabilityScanResult, final int type)
    {
        long result = 0;
        boolean returnValue = false;

        // A record is stored only when the result and its id list are non-null and the score is
        // positive. A score of 0 or below is logged as invalid and returns false without touching
        // the database.
        if (vulnerabilityScanResult != null && vulnerabilityScanResult.vulIdList != null && vulnerabilityScanResult.vulScore > 0) {
            String vulnerabilityId = "";
            if (!vulnerabilityScanResult.vulIdList.isEmpty()) {
                // IDs are joined with commas, so a list of 12, 7 and 30 is stored as "12,7,30";
                // cursorToVulnerability splits it back.
                vulnerabilityId = TextUtils.join(",", vulnerabilityScanResult.vulIdList);
            }

            VulnerabilityInfo vulnerabilityInfo = new VulnerabilityInfo();
            vulnerabilityInfo.setIdentifier(identifier);
            vulnerabilityInfo.setVulnerabilityId(vulnerabilityId);
            vulnerabilityInfo.setVulnerabilityScore(vulnerabilityScanResult.vulScore);
            vulnerabilityInfo.setType(type);

            // Type 0 treats identifier as a package name and stores its app label, and type 1
            // stores the file name. Any other type is stored without a name.
            if (0 == type) {
                vulnerabilityInfo.setAppName(ApplicationUtils.getAppLabel(AntivirusController.getInstance().getContext(), identifier));
            } else if (1 == type) {
                vulnerabilityInfo.setAppName(new File(identifier).getName());
            }

            result = VulnerabilitiesDb.addVulnerabilityInfo(vulnerabilityInfo);
            
            if (LogHelper.enabled) {
                LogHelper.logMessage("AntivirusSDK", Log.DEBUG,"Controller: updateVulnerabilityResult() : DBInsertResult: " + result);
            }
            // Any insert result of 0 or below is reported as failure.
            returnValue = (result > 0);
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("AntivirusSDK", Log.DEBUG,"Controller: processVulnerabilityScanResult() : Invalid data");
            }
            returnValue = false;
        }
        return returnValue;
    }

    public static void removeVulnerability(final String identifier)
    {
        // Blank identifiers are skipped. Otherwise the delete runs on a fresh thread, so the
        // caller returns at once and receives no result.
        if (!StringUtils.isBlank(identifier)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    long deleteResult = VulnerabilitiesDb.deleteVulnerabilityInfo(identifier);
                    if (deleteResult > 0) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("AntivirusSDK", Log.DEBUG,"Controller: removeVulnerability() : Deleted successfully");
                        }
                    }
                }
            });
            thread.start();
        }
    }

    public static ArrayList<VulnerabilityInfo> getVulnerabilityList(int type, boolean orderByAsc, boolean showTrustedVulnerabilities)
    {
        ArrayList<VulnerabilityInfo> vulnerabilityList = null;
        Cursor cursor = VulnerabilitiesDb.getVulnerabilityDetails(type, orderByAsc, showTrustedVulnerabilities);
        if (cursor != null) {
            // The list is built only when a cursor exists, so the caller can tell a failed query
            // (null) from an empty result.
            vulnerabilityList = new ArrayList<VulnerabilityInfo>();
            while (cursor.moveToNext()){
                VulnerabilityInfo vulnerabilityInfo = cursorToVulnerability(cursor);
                // Rows that cursorToVulnerability could not read come back as null and are left
                // out; the order of the rest follows the cursor.
                if (vulnerabilityInfo != null) {
                    vulnerabilityList.add(vulnerabilityInfo);
                }
            }
            
            cursor.close();
        }

        return vulnerabilityList;
    }

    /**
     * Reads the row the cursor currently points at without moving it, so callers must position it
     * first. An exception while reading columns or parsing ids is logged and leaves the result
     * null, because the object is created only after every value has been read.
     */
    public static VulnerabilityInfo cursorToVulnerability(Cursor cursor)
    {
        VulnerabilityInfo vulnerabilityInfo = null;
        if (cursor != null){
            try {
                String identifier = cursor.getString(cursor.getColumnIndex("identifier"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String vulnerabilityId = cursor.getString(cursor.getColumnIndex("vulnerabilityId"));
                int vulnerabilityScore = cursor.getInt(cursor.getColumnIndex("vulnerabilityScore"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                int isTrusted = cursor.getInt(cursor.getColumnIndex("isTrusted"));

                ArrayList<Integer> vulnerabilityIdList = null;
                // A blank id string gives a null id list rather than an empty one; otherwise
                // "12,7,30" becomes the integers 12, 7 and 30.
                if (!StringUtils.isBlank(vulnerabilityId)) {
                    vulnerabilityIdList = new ArrayList<Integer>();
                    StringTokenizer stringTokenizer = new StringTokenizer(vulnerabilityId, ",");
                    while (stringTokenizer.hasMoreTokens()) {
                        vulnerabilityIdList.add(Integer.parseInt(stringTokenizer.nextToken()));
                    }
                }

                vulnerabilityInfo = new VulnerabilityInfo();
                vulnerabilityInfo.setIdentifier(identifier);
                vulnerabilityInfo.setAppName(name);
                vulnerabilityInfo.setVulnerabilityIds(vulnerabilityIdList);
                vulnerabilityInfo.setVulnerabilityScore(vulnerabilityScore);
                vulnerabilityInfo.setType(type);
                // Only the stored value 1 counts as trusted; 0 or any other number maps to false.
                vulnerabilityInfo.setTrusted((1 == (isTrusted)) ? true : false);
                
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("AntivirusSDK", Log.WARN,"Controller: getVulnerabilityInfo() : ",e);
                }
            }
        }
        return vulnerabilityInfo;
    }

    public static VulnerabilityInfo getVulnerabilityInfo(String identifier)
    {
        VulnerabilityInfo vulnerabilityInfo = null;
        if (!StringUtils.isBlank(identifier)) {
            Cursor cursor = VulnerabilitiesDb.getVulnerabilityInfo(identifier);
            if (cursor != null) {
                // Only the first matching row is used, and the cursor is closed on both branches.
                // A blank identifier or no match returns null.
                if (cursor.moveToNext()) {
                    vulnerabilityInfo = cursorToVulnerability(cursor);
                    cursor.close();
                } else {
                    cursor.close();
                }
            }
        }
        return vulnerabilityInfo;
    }

    public static ArrayList getThreatList(int filter)
    {
        ArrayList threatList = null;
        // Filter 0 gives resolved threats, 1 unresolved, 2 quarantined files and 3 ignored; any
        // other value returns null. For 2 the elements are QuarantineEntry objects, so callers
        // cast according to the filter.
        switch (filter) {
            case 0:
                threatList = ThreatsDb.getInstance().getResolvedThreats();
                break;

            case 1:
                threatList = ThreatsDb.getInstance().getUnresolvedThreats();
                break;

            case 2:
                threatList = getQuarantinedFiles();
                break;

            case 3:
                threatList = ThreatsDb.getInstance().getIgnoredThreats();
                break;
        }
        return threatList;
    }

    public static void addThreat(ThreatEntry threat)
    {
        ThreatsDb.getInstance().addThreat(threat);
    }

    private static ArrayList<QuarantineEntry> getQuarantinedFiles()
    {
        QuarantineManager manager = QuarantineManager.getInstance();
        // Keys come from listFiles(1), and each one is looked up in QuarantineFileDb; keys without
        // an entry are dropped.
        String[] keyList = manager.listFiles(1);

        ArrayList<QuarantineEntry> quarantinedEntries = null;
        // Returns null when there are no keys, but an empty list when every lookup fails.
        if (keyList != null && keyList.length != 0) {
            quarantinedEntries = new ArrayList<QuarantineEntry>(keyList.length);
            for (String key : keyList) {
                QuarantineEntry entry = QuarantineFileDb.getQuarantineEntry(key);
                if (entry != null) {
                    quarantinedEntries.add(entry);
                }
            }
        }
        return quarantinedEntries;
    }

    public static boolean ignoreThreat(String filePath, boolean isRealTimeScan)
    {
        // For real-time threats the path is also added to the exclusion list and table, so
        // isExcludedPath then reports it. The threat row is marked ignored in both cases, and the
        // method always returns true.
        if(isRealTimeScan) {
            AntivirusController.getInstance().addExcludedPath(filePath);
        }
        ThreatsDb.getInstance().updateResolutionAsIgnored(filePath);
        return true;
    }

    public static int clearResolved()
    {
        // The -1 is passed through unchanged, and the count from clearResolvedThreats is returned.
        return ThreatsDb.getInstance().clearResolvedThreats(-1);
    }

    public static OperationResult deleteQuarantined(QuarantineEntry entry)
    {
        // The threats-table row of kind 2, matched by the original path, is deleted whatever this
        // OperationResult says.
        OperationResult result = QuarantineManager.getInstance().deleteFile(entry);

        // Delete entry from threats table
        ThreatFile fileInfo = new ThreatFile();
        fileInfo.setPath(entry.getOldFilePath());
        ThreatsDb.getInstance().deleteEntry(2, fileInfo);
        return result;
    }

    public static OperationResult restoreQuarantined(QuarantineEntry entry)
    {
        try {
            // Works in the same order as deleteQuarantined. A SecurityException from restoreFile
            // reaches the caller and skips the threats-table delete.
            OperationResult result = QuarantineManager.getInstance().restoreFile(entry);

            // Delete entry from threats table
            ThreatFile fileInfo = new ThreatFile();
            fileInfo.setPath(entry.getOldFilePath());
            ThreatsDb.getInstance().deleteEntry(2, fileInfo);

            return result;
        } catch (SecurityException e) {
            throw e;
        }
    }

    public static void cleanupQuarantine(int daysBefore)
    {
        QuarantineManager.getInstance().cleanup(daysBefore);
    }

    // Vulnerability interface methods
    public static boolean updateVulnerabilityResult(String identifier, VulnerabilityScanResult vulnerabilityScanResult, int type)
    {
        // Public entry that hands the arguments straight to processVulnerabilityResult and returns
        // its outcome.
        return processVulnerabilityResult(identifier, vulnerabilityScanResult, type);
    }

    public static void copyLegacyData(DatabaseWrapper database)
    {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 1, "copyLegacyData");
        }

        // Copies the old data using the stored context, then has ThreatsDb update threat types on
        // the copied rows.
        ScanDbController.copyLegacyData(_context, database);

        ThreatsDb.getInstance().updateThreatType();
    }

    public static void onOsUpgrade() {
        try {
            // Makes the same engine copy as initialize, but with true. An exception is logged at
            // WARN without its throwable and swallowed, so callers see no error.
            EngineDownloader.copyEngineFiles(_context, true);
        } catch (Exception e) {
            if (LogHelper.enabled) LogHelper.logMessage("AntivirusSDK", Log.WARN,
                    "Controller: onOsUpgrade()");
        }
    }

    private void populateExcludedAppsList()
    {
        if (LogHelper.enabled) LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "Controller: populateExcludedAppsList()");
        Cursor cursor = ExclusionListDb.getAllExcludedEntries(0);
        // Clearing happens after the query, so each call rebuilds the list from the table instead
        // of appending to it.
        _excludedAppsList.clear();
        if (cursor != null) {
            while(cursor.moveToNext()) {
                // Each row's data column holds one excluded path, written as kind 0 by
                // addExcludedPath.
                String filePath = cursor.getString(cursor.getColumnIndex("data"));
                _excludedAppsList.add(filePath);
            }
            cursor.close();
        }
    }

    public boolean isExcludedApp(String packageName)
    {
        return false;
    }

    public boolean isExcludedPath(String filePath)
    {
        // Exact, case-sensitive equality against the in-memory list only; the table is not
        // queried, so results depend on prepareScan or addExcludedPath having filled it.
        return _excludedAppsList.contains(filePath);
    }

    public void addExcludedPath(String filePath)
    {
        // Null and duplicate paths are ignored, so this method adds no repeat rows to the table;
        // memory is updated before the table write.
        if (filePath != null && !_excludedAppsList.contains(filePath)) {
            _excludedAppsList.add(filePath);
            ExclusionListDb.addExcludedEntry(0, filePath);
        }
    }

    public void removeExcludedPath(String filePath)
    {
        // The table delete is issued even when the path was not in the in-memory list.
        if (filePath != null) {
            _excludedAppsList.remove(filePath);
            ExclusionListDb.removeExcludedEntry(0, filePath);
        }
    }

    public static long getFileSize(String filePath) {
        // Returns the result of ThreatsDb.updateResolutionAsResolved for the path; no file is
        // opened or measured here.
        return ThreatsDb.getInstance().updateResolutionAsResolved(filePath);
    }
}
