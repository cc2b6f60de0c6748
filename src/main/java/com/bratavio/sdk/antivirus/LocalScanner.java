/*
 * Wraps a scan engine as one shared object that scans single files and then repairs or deletes the
 * file it just flagged. init loads the engine library from the engine path, reads the engine
 * version, database date and system-app decision into AntivirusController, then sets up the scan
 * API, file scanner and handles once, guarded by a static flag. scan opens a path, scans it and
 * leaves the file open when a threat is found, so that a later clean call can act on openFilePath,
 * fileHandle and virusInfo. The result, handle and virus-info fields are shared by all engine
 * calls, and the public entry points are synchronized on the instance.
 */
package com.bratavio.sdk.antivirus;

import android.content.Context;
import android.util.Log;

import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.scanapi.QHDateTime;
import com.bratavio.scanapi.QHFileScanner;
import com.bratavio.scanapi.QHHandle;
import com.bratavio.scanapi.QHOptions;
import com.bratavio.scanapi.QHResult;
import com.bratavio.scanapi.QHScanAPI;
import com.bratavio.scanapi.QHVersion;
import com.bratavio.scanapi.QHVirusInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;

class LocalScanner
{

    private QHScanAPI scanApi;

    /**
     * Filled by InitScan and passed to every OpenFile and GenericClean call.
     */
    private QHHandle initHandle;

    /**
     * Reused by every engine call, so its iResultCode is only meaningful when read right after the
     * call that filled it.
     */
    private QHResult result;

    private QHFileScanner scanner;

    private static LocalScanner instance = null;

    /**
     * Static, and set only after InitScan succeeds; it gates scan and clean and turns later
     * initScan calls into no-ops.
     */
    private static boolean initialized = false;

    /**
     * Path of the file the engine currently has open, or null when none; set by openFile, cleared
     * by closeFile, and used by clean as its target.
     */
    String openFilePath;

    /**
     * Filled by the last ScanFile; clean reads strVirusName from it, so clean must follow a scan
     * that found a threat.
     */
    private QHVirusInfo virusInfo;

    private QHHandle fileHandle;

    /**
     * Passed to SecureFileDeleter.delete when a file is removed.
     */
    private Context context;

    private LocalScanner()
    {
    }

    /**
     * Creates the instance on first call without any locking.
     */
    public static LocalScanner getInstance()
    {
        if (instance == null)
        {
            instance = new LocalScanner();
        }
        return instance;
    }

    /**
     * The library load must come before the other steps, because the engine classes they build
     * need it. Each step's boolean is only logged, so a failed step does not stop the later ones;
     * callers see the failure only as scan returning null.
     */
    public void init(Context ctx)
    {
        if(LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 1, "LocalScanner: init");
        this.context = ctx;
        boolean loadApiStatus = loadScanApi();
        if(LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 1, "LocalScanner: init : loadScanApi : " + loadApiStatus);
        boolean checkEngine = loadEngineDetails();
        if(LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 1, "LocalScanner: init : loadEngineDetails : " + checkEngine);
        boolean checkEngineInit = initScan();
        if(LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 1, "LocalScanner: init : initScanLib : " + checkEngineInit);
    }

    /**
     * Copies the engine details into AntivirusController. The database date only moves forward: if
     * the stored date is later than the engine's, it is kept. Version and the system-app flag are
     * always overwritten.
     */
    public boolean loadEngineDetails()
    {
        if(LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "LocalScanner: loadEngineDetails()");

        EngineInfo info = null;
        try
        {
            // Catches the case where the engine classes cannot link to their library.
            info = doInitScanLibrary();
        } catch (UnsatisfiedLinkError ule)
        {
            LogHelper.logWithStackTrace("AntivirusSDK", Log.WARN, "LocalScanner: loadEngineDetails() : ", ule, true);
        }

        if (info == null)
            return false;
        else
        {
            if (info.virusDatabaseDate > AntivirusController.getVdbDate())
                AntivirusController.setVdbDate(info.virusDatabaseDate);
            AntivirusController.setVdbVersion(info.version);
            AntivirusController.setSystemAppsScanned(info.scanSystemApps);
            return true;
        }

    }

    /**
     * Builds the engine objects and calls InitScan once per process; it returns true straight away
     * once the static flag is set.
     */
    private boolean initScan()
    {
        if(LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 1, "initScan()");
        try
        {
            if (initialized == false)
            {
                // Always 3, the bits 1 and 2 combined by getVxWareFlag.
                short shVxWareFlag = getVxWareFlag();
                scanApi = new QHScanAPI();
                initHandle = new QHHandle();
                result = new QHResult();
                scanner = new QHFileScanner();
                fileHandle = new QHHandle();
                virusInfo = new QHVirusInfo();

                QHOptions scanOptions = new QHOptions();
                String enginePath = AntivirusController.getEnginePath();
                if(LogHelper.enabled)
                    LogHelper.logMessage("AntivirusSDK", Log.DEBUG,"LocalScanner: initScan() : enginePath: "+ enginePath);
                String tempPath = AntivirusController.getTempPath();
                if(LogHelper.enabled)
                    LogHelper.logMessage("AntivirusSDK", Log.DEBUG,"LocalScanner: initScan() : tempPath: "+ tempPath);
                scanOptions.bIsScannerCall = true;
                scanOptions.bScanArchiveFiles = true;
                scanOptions.shVxWareFlag = shVxWareFlag;
                boolean bRetVal = scanApi.InitScan(enginePath, tempPath, scanOptions, initHandle, result);
                // On failure, initialized stays false, so a later init call retries with fresh
                // objects.
                if (bRetVal == false)
                {
                    if(LogHelper.enabled)
                        LogHelper.logMessage("AntivirusSDK", Log.WARN,"LocalScanner: initScan() : failed " + result.iResultCode);
                    scanApi = null;
                    context = null;
                    result = null;
                    scanner = null;
                    virusInfo = null;
                    fileHandle = null;
                    return false;
                }
                
                initialized = true;
            }

            return true;
        } catch (UnsatisfiedLinkError ue)
        {
            if(LogHelper.enabled)
                LogHelper.logWithThrowable("AntivirusSDK", Log.WARN, "LocalScanner: initScan() : Error while initializing File scanner service ", ue);
            return false;
        }

    }

    /**
     * Loads libscanapi.so by absolute path inside the engine folder; UnsatisfiedLinkError is
     * raised when that file is missing or cannot be linked.
     */
    private boolean loadScanApi()
    {
        if(LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "LocalScanner: loadScanApi()");
        String strSwEngFolderPath = AntivirusController.getEnginePath();
        try
        {
            System.load(SecureFileDeleter.combinePath(strSwEngFolderPath, "libscanapi.so"));
            return true;
        } catch (UnsatisfiedLinkError ule)
        {
            if(LogHelper.enabled)
                LogHelper.logWithThrowable("AntivirusSDK", Log.WARN, "LocalScanner: loadScanApi() : Error while loading engine file : libscanapi.so", ule);
            return false;
        }
    }

    /**
     * Uses its own temporary QHScanAPI, handle and result, so it touches none of the scanning
     * fields. When the version query fails it returns version "-" and date 0.
     */
    public EngineInfo doInitScanLibrary()
    {
        if(LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "LocalScanner: doInitScanLibrary()");
        String strSwEngFolderPath = AntivirusController.getEnginePath();
        long virusDBDate = 0;
        String version = "-";
        boolean scanSystemApps = false;
        QHScanAPI pScanAPi;
        try
        {
            pScanAPi = new QHScanAPI();
        } catch (UnsatisfiedLinkError ule)
        {
            LogHelper.logWithStackTrace("AntivirusSDK", Log.WARN, "LocalScanner: doInitScanLibrary() : ", ule, true);
            return null;
        }

        QHVersion pVersionInfo = new QHVersion();
        QHDateTime pDateTime = new QHDateTime();

        QHHandle initHandle = new QHHandle();
        QHResult result = new QHResult();
        boolean bretVal = pScanAPi.GetVersionInfo(strSwEngFolderPath, pVersionInfo, pDateTime);
        if (bretVal == false)
        {
            if(LogHelper.enabled)
                LogHelper.logMessage("AntivirusSDK", Log.WARN, "LocalScanner: Could not load engine database");
        }
        else
        {
            // For example, major 5 and minor 2 give "5.2".
            version = pVersionInfo.shMajorVersion + "." + pVersionInfo.shMinorVersion;

            // Setting database date in milliseconds which database was last
            // updated
            Calendar dbDate = new GregorianCalendar(pDateTime.shYear, pDateTime.shMonth - 1, pDateTime.shDay, pDateTime.shHour, pDateTime.shMinute, pDateTime.shSecond);
            // The constructor above takes a zero-based month, hence shMonth - 1. It has no
            // millisecond argument, so the milliseconds are added to the epoch value afterwards.
            virusDBDate = dbDate.getTimeInMillis() + pDateTime.shMilliseconds;
        }

        // Asked with a fresh handle and decision 1. Only result code 12 turns scanning of system
        // apps on; a failed call or any other code leaves it off.
        bretVal = pScanAPi.GetScanDecision(initHandle, 1, result);
        if (bretVal == false)
        {
            scanSystemApps = false;
        }
        else
        {
            if (result.iResultCode == 12)
                scanSystemApps = true;
        }
        if(LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", Log.DEBUG,"LocalScanner: doInitScanLibrary() : scanSystemApps: "+ scanSystemApps);
        // Same forward-only rule as in loadEngineDetails.
        long preFetchedVDbDate = AntivirusController.getVdbDate();
        if (virusDBDate > preFetchedVDbDate)
        {
            AntivirusController.setVdbDate(virusDBDate);

        }

        return new EngineInfo(version, virusDBDate, scanSystemApps);
    }

    private static short getVxWareFlag()
    {
        short regVxWareFlag = (short) 1;
        regVxWareFlag = (short) (regVxWareFlag | 2);
        return regVxWareFlag;
    }

    /**
     * Returns null when the engine is not initialized or the resource is not a String path;
     * otherwise it returns a filled ScanResult.
     */
    public synchronized ScanResult scan(Object resource)
    {
        ScanResult scanResult = null;
        if (!initialized)
        {
            return scanResult;
        }
        if (resource instanceof String)
        {
            String scanPath = (String) resource;
            scanResult = new ScanResult();
            if (openFile(scanPath, scanResult))
            {
                // A fresh object per scan keeps a later ScanFile from writing into the instance
                // that an earlier ScanResult still references through its virusInfo field.
                virusInfo = new QHVirusInfo();
                boolean isMalware = scanFile(scanResult);
                // A detected threat keeps the file open for clean; in every other case the file is
                // closed here.
                if (!isMalware)
                {
                    // Nothing to remediate, close the file
                    closeFile();
                }
            }
        }
        return scanResult;
    }

    private synchronized boolean openFile(String scanPath, ScanResult scanResult)
    {
        // Closes a file left open by an earlier scan that was never followed by clean.
        if (openFilePath != null)
        {
            // A file is already open and should have been closed.
            // Hence we close the open file, without checking if
            // it is infected or clean.
            closeFile();
        }

        // OpenFile fills the shared fileHandle.
        boolean bretVal = scanner.OpenFile(initHandle, scanPath, fileHandle, result);
        if (bretVal == false)
        {
            if(LogHelper.enabled)
                LogHelper.logMessage("AntivirusSDK", Log.DEBUG,"LocalScanner: doOpen : Open failed for "+ scanPath);
            openFilePath = null;
            // A result of 1 marks failure, and resultCode carries the engine's code.
            scanResult.result = 1;
            scanResult.resultCode = result.iResultCode;
            return false;
        }
        else
        {
            // Remember the open file; it is used when closing and cleaning
            openFilePath = scanPath;
        }

        return true;
    }

    // Closes the Open file
    private synchronized void closeFile()
    {
        if (openFilePath != null)
        {
            scanner.CloseFile(fileHandle);
            openFilePath = null; // Reset the global variable
        }
    }

    /**
     * Returns true only for a detection that is not type 5 or 6. A failed ScanFile with code 4 is
     * reported as result 0, code 4, and any other failure as result 1 with the engine code. Types
     * 5 and 6 are reported as result 0, code 4 with the threat name and return false, so the
     * caller closes the file.
     */
    private synchronized boolean scanFile(ScanResult resultBean)
    {
        boolean bretVal = scanner.ScanFile(fileHandle, virusInfo, result);

        if (bretVal == false)
        {
            if (result.iResultCode == 4)
            {
                resultBean.result = 0;
                resultBean.resultCode = 4;
                return false;
            }
            else
            {
                resultBean.result = 1;
                resultBean.resultCode = result.iResultCode;
                return false;
            }
        }
        else
        {
            if (5 == virusInfo.iVirusType || 6 == virusInfo.iVirusType)
            {
                if(LogHelper.enabled)
                    LogHelper.logMessage("AntivirusSDK", 1, "LocalScanner: doScan : Suspicious APP found");
                resultBean.threatName = virusInfo.strVirusName;

                resultBean.result = 0;
                resultBean.resultCode = 4;
                // Bit 0x8 of the detection flag sets isUpload; for example, flag 0x9 gives true
                // and 0x1 gives false.
                boolean uploaded = (virusInfo.lDetectionFlag & 0x8) == 0x8;
                resultBean.isUpload = uploaded;
                return false;
            }
            else
            {
                resultBean.result = 0;
                resultBean.resultCode = 3;

                resultBean.threatName = virusInfo.strVirusName;

                // Type 3 maps to threat type 2, type 4 maps to 3, and any other type maps to 1.
                if (3 == virusInfo.iVirusType)
                {
                    resultBean.threatType = 2;
                }
                else if (4 == virusInfo.iVirusType)
                {
                    resultBean.threatType = 3;
                }
                else
                {
                    resultBean.threatType = 1;
                }


                resultBean.virusInfo = virusInfo;

                boolean uploaded = (virusInfo.lDetectionFlag & 0x8) == 0x8;
                resultBean.isUpload = uploaded;

                return true;
            }

        }

    }

    /**
     * Returns an empty ScanResult when the engine is not initialized, and null when the action is
     * not an Integer. Actions 1 (repair) and 2 (delete) act on the file and virus info left by the
     * previous scan.
     */
    public synchronized ScanResult clean(Object resource)
    {
        ScanResult cleanResult = null;
        if (!initialized)
        {
            cleanResult = new ScanResult();
            return cleanResult;
        }
        if (!(resource instanceof Integer))
        {
            return cleanResult;
        }
        int threatAction = (Integer) resource;
        cleanResult = new ScanResult();
        switch (threatAction)
        {
        case 1:
            {
                if(LogHelper.enabled)
                    LogHelper.logMessage("AntivirusSDK", 1, "LocalScanner: doClean() : REPAIR");
                // A quarantine copy is taken before the file is changed.
                QuarantineEntry entry = QuarantineManager.getInstance().doQuarantine(1, openFilePath, virusInfo.strVirusName, cleanResult);
                int attemptCount = 0;

                boolean infected = true;
                // Runs up to three clean-and-rescan rounds and stops once the rescan reports no
                // threat. For example, if the first clean works and the rescan returns false, only
                // one round runs. The rescan's ScanResult is thrown away, so cleanResult holds the
                // outcome of the last cleanFile.
                while (attemptCount < 3 && infected)
                {
                    attemptCount++;
                    cleanFile(cleanResult);
                    ScanResult scanResult = new ScanResult();
                    infected = scanFile(scanResult);
                }
                closeFile();
                // A failed clean drops the quarantine entry. Otherwise the entry is attached under
                // this key, and a null entry is attached as well.
                if (cleanResult.result == 1 && entry != null)
                {
                    removeQuarantineEntry(entry);
                }
                else
                {
                    cleanResult.putExtra("quarantined_file_entry", entry);
                }
                break;
            }
        case 2:
            {
                if(LogHelper.enabled)
                    LogHelper.logMessage("AntivirusSDK", 1, "LocalScanner: doClean() : DELETE");
                QuarantineEntry entry = QuarantineManager.getInstance().doQuarantine(2, openFilePath, virusInfo.strVirusName, cleanResult);
                // deleteFile closes the open file before deleting it.
                deleteFile(openFilePath, cleanResult);
                if (cleanResult.result == 1 && entry != null)
                {
                    removeQuarantineEntry(entry);
                }
                else
                {
                    cleanResult.putExtra("quarantined_file_entry", entry);
                }
                break;
            }
        default:
            // Any other action closes the file and is reported as result 0, code -1.
            closeFile();
            cleanResult.result = 0;
            cleanResult.resultCode = -1;
            break;
        }
        return cleanResult;
    }

    /**
     * The path is excluded from the real-time scanner while it is deleted and re-included
     * afterwards, whatever the outcome. Success and failure both use code 6, and only result tells
     * them apart.
     */
    private void deleteFile(String path, ScanResult resultBean)
    {
        SecureFileDeleter sfDel = new SecureFileDeleter(path);
        RealTimeScanner.getInstance().addExcludedPath(path);
        closeFile();

        try
        {
            if (!sfDel.delete(context))
            {
                // Throwing here routes a false return into the same failure branch as a thrown
                // exception.
                throw new Exception();
            }
            else
            {
                resultBean.result = 0;
                resultBean.resultCode = 6;
            }
        } catch (Exception e)
        {
            resultBean.result = 1;
            resultBean.resultCode = 6;
        }
        RealTimeScanner.getInstance().removeExcludedPath(path);
    }

    /**
     * Returns true when the engine repaired the file, or when code 2 led to a successful delete
     * below.
     */
    private boolean cleanFile(ScanResult resultBean)
    {
        boolean bretVal = scanner.CleanFile(fileHandle, result);
        if (bretVal)
        {
            resultBean.result = 0;
            resultBean.resultCode = result.iResultCode;
            return true;
        }

        // Cleaning of the file is not successful. For result code 2
        // try deleting the file.

        if (2 == result.iResultCode)
        {
            // The code to try to delete the infected file.
            if (openFilePath != null)
            {
                // When the engine reports code 2, the file is deleted while the engine still has
                // it open, and success is reported with code 6 as in deleteFile.
                SecureFileDeleter sfDel = new SecureFileDeleter(openFilePath);
                boolean bFileDeleted = false;
                try
                {
                    bFileDeleted = sfDel.delete(context);
                } catch (Exception e)
                {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("AntivirusSDK", Log.WARN, "LocalScanner: doClean(): Exception while deleting file");
                }
                if (bFileDeleted)
                {
                    // Delete Successful
                    resultBean.result = 0;
                    resultBean.resultCode = 6;
                    return true;
                }
            }
        }

        // Reached when cleaning failed and either the code was not 2 or the fallback delete
        // failed; the engine's code is kept.
        resultBean.result = 1;
        resultBean.resultCode = result.iResultCode;
        return false;
    }

    private void removeQuarantineEntry(QuarantineEntry entry)
    {
        QuarantineManager.getInstance().deleteFile(entry);

    }

    /**
     * Hands any non-QHVirusInfo resource to clean. Given a QHVirusInfo, it runs GenericClean on
     * the init handle without needing an open file, and sets only result: 0 for success, 1 for
     * failure.
     */
    public synchronized ScanResult genericClean(Object resource)
    {
        ScanResult cleanResult;
        if (!(resource instanceof QHVirusInfo))
        {
            cleanResult = clean(resource);
            return cleanResult;
        }
        cleanResult = new ScanResult();
        QHVirusInfo virusInfo = (QHVirusInfo) resource;
        if (scanner.GenericClean(initHandle, virusInfo, result))
        {
            cleanResult.result = 0;
            return cleanResult;
        }
        else
        {
            cleanResult.result = 1;
            return cleanResult;
        }
    }

}
