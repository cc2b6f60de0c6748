/*
 * Holds one shared set of scanner options and routes app, package, file and path scans to
 * LocalScanner (the engine) and CloudScanner according to those options. applyOptions must run
 * first, because initialize, the setters and the package lookups all use the context and cloud
 * scope it stores. Each scan tries the engine first and returns at once on an engine detection.
 * Otherwise it prefers a non-null cloud result and falls back to the engine result. App and
 * package results carry an application_threat_entry extra.
 */
package com.bratavio.sdk.antivirus;

import android.content.Context;

import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.scanapi.QHVirusInfo;
import com.bratavio.sdk.rapidscan.RapidScanFacade;

/**
 * Manager private class that routes all the calls
 */
class AntivirusManager {

    /**
     * Created lazily by getInstance; every caller shares this one object and therefore the options
     * that were last applied.
     */
    private static AntivirusManager instance;

    // Scanner configs
    private boolean useEngine;
    private boolean useCloud;
    private boolean useLocalDb;
    private boolean notifyUser;
    private boolean skipCache;
    private CloudConfig scanScope;
    private Context context;
    /**
     * Copied from ScanOptions by applyOptions; no other code in this class reads it.
     */
    public int scanMode;


    private AntivirusManager() {

    }

    public static AntivirusManager getInstance() {
        if(instance == null) {
            instance = new AntivirusManager();
        }
        return instance;
    }

    /**
     * Overwrites every stored option, so a later call replaces all earlier settings, including
     * changes made through the setters. It starts or stops no scanner itself; initialize does
     * that.
     */
    public void applyOptions(ScanOptions options) {
        useEngine = options.useEngine;
        useCloud = options.useCloud;
        useLocalDb  = options.useLocalDb;
        notifyUser = options.notifyUser;
        skipCache = options.skipCache;
        scanScope = options.scope;
        context = options.context;
        scanMode = options.scanMode;
        // The RapidScanFacade call is made only when notifyUser is on, and it uses the context
        // from these options.
        if (notifyUser) {
            RapidScanFacade.isDatabaseReady(options.context);
        }
    }

    /**
     * Acts only when notifyUser was turned on by applyOptions; otherwise it does nothing.
     */
    public void refreshNotification() {
        if (isNotifyUser()) {
            RapidScanFacade.deleteDatabase(context);
        }
    }

    /**
     * Needs applyOptions first for context and scanScope. The cloud condition is the same as in
     * updateProtection, so the cloud scanner is set up when any of useCloud, useLocalDb or
     * skipCache is on.
     */
    public void initialize() {
        if(useEngine) {
            LocalScanner.getInstance().init(context);
        }

        if(useCloud || useLocalDb || skipCache) {
            CloudScanner.getInstance().init(context,scanScope);
        }
    }

    public boolean isNotifyUser() {
        return notifyUser;
    }

    public void setUseCloud(boolean value) {
        useCloud = value;
        updateProtection();
    }

    public void setUseLocalDb(boolean value) {
        useLocalDb = value;
        updateProtection();
    }

    public void setSkipCache(boolean value) {
        skipCache = value;
        updateProtection();
    }

    /**
     * Runs right after each setter changes its flag. CloudScanner init is called again while any
     * of the three flags stays on, and the cloud scan is torn down once all three are off. For
     * example, useCloud=false with useLocalDb=true still calls init.
     */
    private void updateProtection() {
        if(useCloud || useLocalDb || skipCache) {
            CloudScanner.getInstance().init(context,scanScope);
        }
        else {
            CloudScanner.getInstance().deInitCloudScan();
        }
    }

    /**
     * Performs engine scan on a given application and then performs cloud scan for the
     * same application.
     * @param app Application object to be scanned
     * @return Result in {@link ScanResult} form
     */
    public ScanResult scanRequest(InstalledApp app, boolean isClientRequestSync) {
        // Without a source path neither scanner can run, so the caller gets null rather than a
        // result.
        if(app.sourcePath==null){
            return null;
        }
        // This default is kept when the engine is skipped; it is neither null nor a detection, so
        // control moves on to the cloud step.
        ScanResult result = new ScanResult();
        // The engine runs only for apps whose isEnabled flag is false; enabled apps go straight to
        // the cloud step.
        if(!app.isEnabled && useEngine) {
            if(LogHelper.enabled) {
                LogHelper.logMessage("AntivirusSDK", 1, "scanner : scan() : Performing engine scan for: " + app.packageName);
            }
            result = LocalScanner.getInstance().scan(app.sourcePath);
        }

        // Status 0 is a completed engine scan, result code 3 a detected malware
        if(result != null && result.result == 0 && result.resultCode == 3){
            result.putExtra("application_threat_entry",
                    new ApplicationThreat(app, result.threatName, result.threatType,
                            System.currentTimeMillis(), new QHVirusInfo()));
            return result;
        }

        // When useCloud is off or the cloud result is null, the engine result stands as the
        // answer.
        if(useCloud) {
            ScanResult cloudResult = CloudScanner.getInstance().scanApp(app.sourcePath, app.packageName, app.versionCode, app.isEnabled, isClientRequestSync);
            if(cloudResult != null) {
                // Only a cloud detection (result code 3) records the threat name and type; any
                // other code gets a bare ApplicationThreat. Example: the engine gives result 0
                // with code 0, the cloud gives code 3, and the cloud result is returned carrying
                // the named threat.
                if(cloudResult.resultCode == 3){
                    cloudResult.putExtra("application_threat_entry", new ApplicationThreat(app, cloudResult.threatName, cloudResult.threatType,System.currentTimeMillis(), new QHVirusInfo()));
                }else{
                    cloudResult.putExtra("application_threat_entry", new ApplicationThreat(app));
                }
                return cloudResult;
            }
        }
        // No cloud result, fall back to the engine scan result
        if(result != null)
            result.putExtra("application_threat_entry", new ApplicationThreat(app));
        // May be null when the engine scan returned null and no cloud result was used.
        return result;
    }


    /**
     * Engine and cloud scan on Package Name
     */
    public ScanResult scanPackage(String packageName, boolean isClientRequestSync) {
        // A null source directory means the package could not be resolved, so null is returned
        // before any scan runs.
        String appPath = ApplicationUtils.getSourceDirectory(this.context, packageName);
        if(appPath==null){
            return null;
        }
        ScanResult result = new ScanResult();

        // Unlike scanRequest, the engine runs whenever useEngine is on, with no isEnabled check.
        if(this.useEngine){
            result = LocalScanner.getInstance().scan(appPath);
        }

        if(result != null && result.result == 0 && result.resultCode == 3){
            result.putExtra("application_threat_entry",
                    new ApplicationThreat(new InstalledApp(packageName), result.threatName, result.threatType,
                            System.currentTimeMillis(), new QHVirusInfo()));
            return result;
        }

        if(useCloud){
            // The source directory is looked up again here, and the version code and system flag
            // are read for the same package.
            ScanResult cloudResult = CloudScanner.getInstance().scanApp(ApplicationUtils.getSourceDirectory(this.context, packageName),
                    packageName,
                    ApplicationUtils.getVersionCode(this.context, packageName),
                    ApplicationUtils.isSystemApp(this.context, packageName),
                    isClientRequestSync);
            if(cloudResult != null) {
                if(cloudResult.resultCode == 3){
                    cloudResult.putExtra("application_threat_entry", new ApplicationThreat(new InstalledApp(packageName), cloudResult.threatName, cloudResult.threatType,System.currentTimeMillis(), new QHVirusInfo()));
                }else{
                    cloudResult.putExtra("application_threat_entry", new ApplicationThreat(new InstalledApp(packageName)));
                }
                return cloudResult;
            }
        }
        // No cloud result, fall back to the engine scan result
        if(result != null)
            result.putExtra("application_threat_entry", new ApplicationThreat(new InstalledApp(packageName)));
        return result;
    }

    /**
     * Uses the context held by AntivirusController, not the one set by applyOptions.
     */
    public void updateScanStatus(String packageName, boolean scanStatus) {
        if(LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 1, "scanner  : updateScanStatus() packageName= " + packageName + " scanStatus= " + scanStatus);
        }
        RapidScanFacade.hasScanStatus(AntivirusController.getInstance().getContext(), packageName, scanStatus);
    }

    /**
     * Same engine-then-cloud order as scanRequest, but no application_threat_entry extra is
     * attached to any result.
     */
    public ScanResult scanFile(java.io.File file, boolean isClientRequestSync){
        ScanResult result = new ScanResult();

        if (useEngine) {
            result = LocalScanner.getInstance().scan(file.getPath());
        }

        if(result != null && result.result == 0 && result.resultCode == 3){
            return result;
        }

        if (useCloud) {
            ScanResult cloudResult = CloudScanner.getInstance().scanFile(file.getPath(), isClientRequestSync);
            if (cloudResult != null) {
                return cloudResult;
            }
        }

        // No cloud result, fall back to the engine scan result
        return result;
    }



    /**
     * Gated on useLocalDb: with it off, null is returned without calling the cloud scanner.
     */
    public VulnerabilityScanResult getFileResult(java.io.File file, boolean isClientRequestSync) {
        VulnerabilityScanResult vul=null;
        if (!useLocalDb) {
            return vul;
        }

        vul = CloudScanner.getInstance().scanApkFileForVul(file.getPath(),isClientRequestSync);

        return vul;


    }

    /**
     * Same useLocalDb gate as getFileResult. The package's source directory, version code and
     * system flag are resolved before the cloud vulnerability lookup.
     */
    public VulnerabilityScanResult getPackageResult(String packageName,boolean isClientRequestSync) {
        VulnerabilityScanResult vul=null;
        if (!useLocalDb) {
            return vul;
        }
        String sourceDir=com.bratavio.lib.device.ApplicationUtils.getSourceDirectory(this.context, packageName);
        int versionCode=com.bratavio.lib.device.ApplicationUtils.getVersionCode(this.context, packageName);
        boolean isSystemApp=com.bratavio.lib.device.ApplicationUtils.isSystemApp(this.context, packageName);
        vul = CloudScanner.getInstance().scanInstalledApkFileForVul(sourceDir, packageName, versionCode, isSystemApp, isClientRequestSync);
        return vul;

    }

    /**
     * Scans only when skipCache is on and returns null otherwise, so a null result can also mean
     * the scan was never tried.
     */
    ScanResult scanPath(String path, String packageName, String version, int requestSource, boolean isSystemApp) {
        if(skipCache) {
            return CloudScanner.getInstance().scanAppBeforeDownload(path, packageName, version, requestSource,isSystemApp);
        }
        return null;
    }
}
