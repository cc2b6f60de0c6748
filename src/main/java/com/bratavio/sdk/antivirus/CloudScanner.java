/*
 * Wraps a ScanClient for cloud antivirus lookups behind a lazily created singleton: init checks
 * the configuration, splits the server URL into host, port and path pattern, builds the client,
 * then registers it and starts cloud scanning. A registration that fails with any code other than
 * 4 is retried on a RegistrationRetryThread, and a CacheRefreshThread runs registration once more
 * when a cache refresh fails with code 1 or 6. The scan methods poll the client up to three times,
 * waiting three seconds between polls only for on-demand scans that have no verdict yet, and turn
 * the client's answer into a ScanResult or VulnerabilityScanResult. cleanFile quarantines a
 * flagged file, securely deletes the original and then decides whether to keep the quarantined
 * copy. The client, config and context fields are shared by all of these and by the two background
 * threads, which reach them through getInstance.
 */
package com.bratavio.sdk.antivirus;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.bratavio.cloudscan.ClientConfig;
import com.bratavio.cloudscan.ApkScanResult;
import com.bratavio.cloudscan.ScanError;
import com.bratavio.cloudscan.FileScanResult;
import com.bratavio.cloudscan.ScanRequest;
import com.bratavio.cloudscan.ScanClient;
import com.bratavio.cloudscan.ServerInfo;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.lib.datetime.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;

class CloudScanner {

    /**
     * Created on the first getInstance call and never replaced afterwards; both background threads
     * depend on it to reach the same client and config.
     */
    private static CloudScanner instance = null;

    /**
     * Kept so that performInit can check whether a retry run is still alive and avoid starting a
     * second one.
     */
    private RegistrationRetryThread registrationRetryThread;

    /**
     * Null until init passes all of its checks; it is then used by every cloud call in this class.
     */
    private ScanClient client;

    /**
     * Assigned at the start of init, before any validation, so it stays set even when init rejects
     * it; registerClient and initCloudScan read keys and ids from it on every call.
     */
    private CloudConfig config;

    /**
     * Kept so that cacheRefresh can tell whether a refresh is still running.
     */
    private CacheRefreshThread cacheRefreshThread;

    /**
     * Used for the client config, for the network check in CacheRefreshThread and for secure
     * deletion in checkFileClean.
     */
    private Context context;

    private CloudScanner() {
    }

    /**
     * Creation is lazy and takes no lock; the returned object needs a successful init before any
     * cloud call does anything.
     */
    public static CloudScanner getInstance() {
        if (null == instance)
            instance = new CloudScanner();
        return instance;
    }

    /**
     * Checks the key, the server URL, the port, the host and the path pattern, in that order. The
     * first blank or invalid value throws an IllegalArgumentException, which the method's own
     * catch only logs, so the caller gets no error and client keeps whatever value it had before.
     * Only when every check passes does it build the client and call performInit(true), which
     * registers synchronously on the calling thread.
     */
    public void init(Context context, CloudConfig cloudConfigObj) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "CloudScanner: init : cloudConfigObj : " + cloudConfigObj);
        }
        this.context = context;
        this.config = cloudConfigObj;

        try {
            String encryptionKey = config.encryptionKey;

            if (StringUtils.isBlank(encryptionKey)) {
                throw new IllegalArgumentException("CloudScanner: :Invalid Encryption key");
            } else {
                ClientConfig clientConfig = new ClientConfig();
                clientConfig.context = this.context;
                clientConfig.encryptionKey = config.encryptionKey;
                clientConfig.productVersion = config.productVersion;

                ServerInfo serverInfo = new ServerInfo();
                String serverUrl = config.serverUrl;

                if (StringUtils.isBlank(serverUrl)) {
                    throw new IllegalArgumentException("CloudScanner: :Invalid Server URL");
                } else {
                    // getPort falls back to the scheme's default port, so -1 here only comes from
                    // a malformed URL.
                    int serverPort = this.getPort(config.serverUrl);
                    if (serverPort < 0) {
                        throw new IllegalArgumentException("CloudScanner: :Invalid Server port");
                    } else {
                        serverInfo.port = serverPort;
                    }

                    String serverHost = this.getHost(config.serverUrl);

                    if (StringUtils.isBlank(serverHost)) {
                        throw new IllegalArgumentException("CloudScanner: :Invalid Server host");
                    } else {
                        serverInfo.host = serverHost;
                    }

                    // A URL whose path is just a slash, or that has no path, reduces to an empty
                    // pattern and is rejected, so serverUrl must include a path.
                    String urlPattern = this.getUrlPattern(config.serverUrl);

                    if (StringUtils.isBlank(urlPattern)) {
                        throw new IllegalArgumentException("CloudScanner: :Invalid Server URl pattern");
                    } else {
                        serverInfo.urlPattern = urlPattern;
                    }

                    if (LogHelper.enabled) {
                        LogHelper.logMessage("AntivirusSDK", 1,
                                "CloudScanner: init : Server port: " + serverPort + " Server Host: " + serverHost + " URL pattern" + urlPattern);
                    }

                    // initCloudScan builds an identical request from config, so the two only stay
                    // in step if both are edited together.
                    ScanRequest scanRequest = new ScanRequest((short) 3,
                            config.appId, config.apiKey, config.clientVersion, 0);
                    client = new ScanClient(clientConfig, serverInfo, scanRequest);
                    // Passing true lets a failed registration start the retry thread.
                    performInit(true);
                }
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithStackTrace("AntivirusSDK", Log.WARN, "CloudScanner: init : Exception: ", e, true);
            }
        }

    }

    // Returns 5 when registered, 4 when retrying makes no sense, 3 on an unexpected failure.
    private int registerClient() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "CloudScanner: RegisterClient");
        }
        String productKey = config.productKey;

        // Example: product key K with device model M is registered as K#M; when the model is
        // blank, the key is sent on its own.
        if (!StringUtils.isBlank(config.deviceModel)) {
            productKey += "#" + config.deviceModel;
        }

        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 1, "CloudScanner: RegisterClient : product key: ***");
        }

        try {
            ScanError error = new ScanError();
            boolean result = client.register(productKey, config.clientId, error);

            if (LogHelper.enabled) {
                LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "CloudScanner: RegisterClient : " + result);
            }

            // On failure, the client's error code becomes the return value, which performInit and
            // RegistrationRetryThread compare against 5 and 4; a true result returns 5 whatever
            // the error object holds.
            if (result == false && error != null) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AntivirusSDK", Log.WARN,
                            "CloudScanner: RegisterClient : Registration failed : Error code: " + error.getCode());
                }
                return error.getCode();
            } else {
                return 5;
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", Log.WARN, "CloudScanner: RegisterClient : ", e);
            }
        }

        // Reached only when register throws.
        return 3;
    }


    /**
     * Called only after registerClient has returned 5, from performInit or
     * RegistrationRetryThread; both callers ignore the boolean it returns.
     */
    private boolean initCloudScan() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "CloudScanner: InitCloudScan");
        }
        ScanRequest scanRequest = new ScanRequest((short) 3,
                config.appId, config.apiKey, config.clientVersion, 0);

        boolean result = false;

        try {
            ScanError error = new ScanError();
            result = client.init(scanRequest, error);
            if (LogHelper.enabled) {
                LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "CloudScanner: InitCloudScan : " + result);
            }

            if (result == false && error != null && LogHelper.enabled)
                LogHelper.logMessage("AntivirusSDK", Log.WARN,
                        "CloudScanner: InitCloudScan : Init failed : Error code: " + error.getCode());

        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", Log.WARN, "CloudScanner: InitCloudScan : ", e);
            }
        }

        return result;
    }


    /**
     * Before a successful init, client is null; the exception this causes is caught and logged
     * like any other failure.
     */
    public void deInitCloudScan() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "CloudScanner: DeInitCloudScan");
        }

        try {
            boolean result = client.deInit();
            if (LogHelper.enabled) {
                LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "CloudScanner: DeInitCloudScan : Result : " + result);
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", Log.WARN, "CloudScanner: DeInitCloudScan: ", e);
            }
        }
    }

    public void cacheRefresh() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "CloudScanner: CacheRefresh");
        }

        // Checking isAlive lets a finished thread be replaced, so calls through this method never
        // start a second refresh while one is still running.
        if (cacheRefreshThread != null && cacheRefreshThread.isAlive()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "CloudScanner: CacheRefresh thread is already running");
            }
        } else {
            cacheRefreshThread = new CacheRefreshThread();
            cacheRefreshThread.start();
        }
    }

    /**
     * A blank package name returns false without contacting the server, so false can mean either
     * that case or a failure reported by the client.
     */
    public boolean notifyUninstalledApp(String packageName) {
        boolean result = false;
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "CloudScanner: NotifyUninstalledApp : packageName: " + packageName);
        }

        if (!StringUtils.isBlank(packageName)) {
            try {
                ScanError error = new ScanError();
                result = client.notifyUninstalled(packageName, error);

                if (result == false && error != null && LogHelper.enabled) {
                    LogHelper.logMessage("AntivirusSDK", Log.WARN,
                            "CloudScanner: NotifyUninstalledApp : Error code: " + error.getCode());
                }
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("AntivirusSDK", Log.WARN, "CloudScanner: NotifyUninstalledApp ", e);
                }
            }
        }

        return result;
    }

    /**
     * Unlike notifyUninstalledApp, the package name is passed on without a blank check.
     */
    public boolean notifyInstalledApp(String packageName, String installedApkPath, int versionCode) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "CloudScanner: NotifyInstalledApp : packageName: " + packageName);
        }
        boolean result = false;

        try {
            ScanError error = new ScanError();
            result = client.notifyInstalled(packageName, installedApkPath, versionCode, error);

            if (result == false && error != null && LogHelper.enabled)
                LogHelper.logMessage("AntivirusSDK", Log.WARN,
                        "CloudScanner: NotifyInstalledApp : Error code: " + error.getCode());

        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", Log.WARN, "CloudScanner: NotifyInstalledApp ", e);
            }
        }

        return result;
    }


    /**
     * Only paths that ScanUtils.isExternalApk accepts are sent to the server. Every other path, a
     * client failure, an exception, or a final status other than 2 or 3 gives null.
     */
    public ScanResult scanFile(String fileName, boolean isOnDemandScan) {
        ScanResult finalresult = null;

        if (ScanUtils.isExternalApk(fileName)) {

            try {
                FileScanResult scanResult = new FileScanResult();
                ScanError error = new ScanError();

                // Trace for an on-demand scan that stays pending: the call returns status 0 and
                // the loop sleeps 3 s, three times, about 9 s in all; the loop then ends with
                // status 0 and the method returns null. A scan that is not on demand breaks out
                // after the first successful call, whatever the status.
                for (int i = 0; i < 3; i++) {
                    // The same scanResult and error objects are passed to every attempt, so the
                    // checks after the loop read whatever the last call left in them.
                    boolean cloudScanResult = client.scanFile(fileName, scanResult, error);

                    if (cloudScanResult == false) {
                        if (error != null && LogHelper.enabled) {
                            LogHelper.logMessage("AntivirusSDK", 1,
                                    "CloudScanner: scanFile : APK scan failed : Error code: " + error.getCode());
                        }
                        // A false from the client ends polling at once, with no further attempts,
                        // even if earlier polls returned pending.
                        return finalresult;
                    }

                    if (scanResult != null) {
                        // status 0: no verdict yet, wait and ask again during an on-demand scan
                        if (scanResult.status == 0 && isOnDemandScan) {
                            SystemClock.sleep(3000L);
                        } else {
                            break;
                        }
                    }
                }

                if (scanResult != null) {
                    // status 3: threat found, status 2: clean
                    if (scanResult.status == 3
                            || scanResult.status == 2) {

                        // result 0 with resultCode 3 marks a threat and resultCode 4 marks a clean
                        // file; only the threat case fills threatType, threatName and scanSource.
                        finalresult = new ScanResult();
                        finalresult.result = 0;

                        if (scanResult.status == 3) {
                            finalresult.resultCode = 3;
                            finalresult.threatType = mapStatus(scanResult.threatCode);
                            finalresult.threatName = scanResult.threatName;
                            finalresult.scanSource = 2;
                            finalresult.isUpload = scanResult.extraInfo;
                        } else {
                            finalresult.resultCode = 4;
                            finalresult.isUpload = scanResult.extraInfo;
                        }
                    }
                }
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("AntivirusSDK", Log.WARN, "CloudScanner: scanFile", e);
                }
            }
        }
        return finalresult;
    }

    /**
     * Uses the same polling and status mapping as scanFile, but has no isExternalApk check, so the
     * given path is always sent.
     */
    ScanResult scanApp(String fileName, String packageName, int versionCode, boolean isSystem, boolean isOnDemandScan) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "CloudScanner: scanApp : apkFilePath: " + fileName + " packageName: " + packageName + " versionCode: " + versionCode + " isSystemApp: " + isSystem);
        }
        ScanResult finalresult = null;

        try {
            FileScanResult scanResult = new FileScanResult();
            ScanError error = new ScanError();

            for (int i = 0; i < 3; i++) {

                boolean cloudScanResult = client.scanApp(fileName, packageName, versionCode, isSystem, scanResult, error);

                if (cloudScanResult == false) {
                    if (error != null && LogHelper.enabled) {
                        LogHelper.logMessage("AntivirusSDK", Log.WARN,
                                "CloudScanner: scanApp : Scan installed app failed : Error code: " + error.getCode());
                    }
                    return finalresult;
                }

                if (scanResult != null) {
                    if (scanResult.status == 0 && isOnDemandScan) {
                        SystemClock.sleep(3000L);
                    } else {
                        break;
                    }
                }
            }

            if (scanResult != null) {
                if (scanResult.status == 3
                        || scanResult.status == 2) {

                    finalresult = new ScanResult();
                    finalresult.result = 0;

                    if (scanResult.status == 3) {
                        finalresult.resultCode = 3;
                        finalresult.threatType = mapStatus(scanResult.threatCode);
                        finalresult.threatName = scanResult.threatName;
                        finalresult.scanSource = 2;
                        finalresult.isUpload = scanResult.extraInfo;
                    } else {
                        finalresult.resultCode = 4;
                        finalresult.isUpload = scanResult.extraInfo;
                    }
                } else {
                    finalresult = null;
                }
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", Log.WARN, "CloudScanner: scanApp ", e);
            }
        }

        return finalresult;
    }


    /**
     * Sends both the local path and the download URL; the client call takes downloadUrl before
     * packageName, the reverse of this method's parameter order.
     */
    ScanResult scanAppBeforeDownload(String apkFilePath, String packageName, String downloadUrl, int versionCode, boolean isOnDemandScan) {
        ScanResult finalresult = null;

        try {
            FileScanResult scanResult = new FileScanResult();
            ScanError error = new ScanError();

            for (int i = 0; i < 3; i++) {
                boolean cloudScanResult = client.scanAppBeforeDownload(apkFilePath, downloadUrl, packageName, versionCode, scanResult, error);

                if (cloudScanResult == false) {
                    if (error != null && LogHelper.enabled) {
                        LogHelper.logMessage("AntivirusSDK", Log.WARN,
                                "CloudScanner: scanAppBeforeDownload : Scan failed : Error code: " + error.getCode());
                    }
                    return finalresult;
                }

                if (scanResult != null) {
                    if (scanResult.status == 0 && isOnDemandScan) {
                        SystemClock.sleep(3000L);
                    } else {
                        break;
                    }
                }
            }

            // Like scanFile and scanApp, only status 3 or 2 produces a result. A still pending 0,
            // or any other status, yields null.
            if (scanResult != null) {
                // The status is logged at WARN level on every completed scan, including clean
                // ones.
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AntivirusSDK", Log.WARN,
                            "CloudScanner: scanAppBeforeDownload : Scan Status: " + scanResult.status);
                }

                // The result object is built before the status check and cleared again in the last
                // branch, so the outcome matches scanApp's explicit null.
                finalresult = new ScanResult();
                finalresult.result = 0;

                if (scanResult.status == 3) {
                    finalresult.resultCode = 3;
                    finalresult.threatType = mapStatus(scanResult.threatCode);
                    finalresult.threatName = scanResult.threatName;
                    finalresult.scanSource = 2;
                    finalresult.isUpload = scanResult.extraInfo;
                } else if (scanResult.status == 2) {
                    finalresult.resultCode = 4;
                    finalresult.isUpload = scanResult.extraInfo;
                } else {
                    finalresult = null;
                }
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", Log.WARN, "CloudScanner: scanAppBeforeDownload ", e);
            }
        }

        return finalresult;
    }

    /**
     * Returns a result for any vulScore, including -2 when the server still has no verdict after
     * the polls or when the scan is not on demand, so callers can receive -2.
     */
    VulnerabilityScanResult scanInstalledApkFileForVul(String packageName, String apkFilePath, int versionCode, boolean isSystem, boolean isOnDemandScan) {
        VulnerabilityScanResult finalresult = null;

        try {
            ApkScanResult scanResult = new ApkScanResult();
            ScanError error = new ScanError();

            for (int i = 0; i < 3; i++) {
                boolean cloudScanResult = client.scanInstalledApk(packageName, apkFilePath, versionCode, isSystem, scanResult, error);
                if (cloudScanResult == false) {
                    if (error != null && LogHelper.enabled) {
                        LogHelper.logMessage("AntivirusSDK", 1,
                                "CloudScanner: ScanInstalledAPKFileForVul : APK scan failed : Error code: " + error.getCode());
                    }
                    return finalresult;
                }

                if (scanResult != null) {
                    // score -2: no verdict yet, wait and ask again during an on-demand scan
                    if (scanResult.vulScore == -2 && isOnDemandScan) {
                        SystemClock.sleep(3000L);
                    } else {
                        break;
                    }
                }
            }

            if (scanResult != null) {
                finalresult = new VulnerabilityScanResult();
                finalresult.vulScore = scanResult.vulScore;
                finalresult.vulIdList = scanResult.vulIdList;
                finalresult.uploadFile = scanResult.uploadFile;
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", Log.WARN, "ScanInstalledAPKFileForVul", e);
            }
        }

        return finalresult;
    }

    /**
     * Calls the client's scanApkFile for a file on disk rather than scanInstalledApk, and applies
     * the same -2 rule to the score it returns.
     */
    VulnerabilityScanResult scanApkFileForVul(String fileName, boolean isOnDemandScan) {
        VulnerabilityScanResult finalresult = null;

        // Polls the same way as scanInstalledApkFileForVul. A path that fails isExternalApk returns
        // null without contacting the server.
        if (ScanUtils.isExternalApk(fileName)) {

            try {
                ApkScanResult scanResult = new ApkScanResult();
                ScanError error = new ScanError();

                for (int i = 0; i < 3; i++) {

                    boolean cloudScanResult = client.scanApkFile(fileName, scanResult, error);

                    if (cloudScanResult == false) {
                        if (error != null && LogHelper.enabled) {
                            LogHelper.logMessage("AntivirusSDK", 1,
                                    "CloudScanner: ScanAPKFileForVul : APK scan failed : Error code: " + error.getCode());
                        }
                        return finalresult;
                    }

                    if (scanResult != null) {
                        if (scanResult.vulScore == -2 && isOnDemandScan) {
                            SystemClock.sleep(3000L);
                        } else {
                            break;
                        }
                    }
                }

                if (scanResult != null) {
                    finalresult = new VulnerabilityScanResult();
                    finalresult.vulScore = scanResult.vulScore;
                    finalresult.vulIdList = scanResult.vulIdList;
                    finalresult.uploadFile = scanResult.uploadFile;
                }
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("AntivirusSDK", Log.WARN, "ScanAPKFileForVul", e);
                }
            }
        }
        return finalresult;
    }


    /**
     * Example: an https URL with no port gives 443, an http one gives 80, and an explicit 8443
     * gives 8443.
     */
    private int getPort(String serverUrl) {
        int port = -1;

        try {
            URL url = new URL(serverUrl);
            // a URL that names no port uses its scheme's default one
            port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
        } catch (MalformedURLException e) {
            // invalid URL: keep -1
        }

        return port;
    }


    /**
     * Returns the host only, without scheme or port; malformed input returns the empty string,
     * which init rejects as blank.
     */
    private String getHost(String serverUrl) {
        String host = "";

        try {
            URL url = new URL(serverUrl);
            host = url.getHost();
        } catch (MalformedURLException e) {
            // invalid URL: keep the empty host
        }

        return host;
    }

    private String getUrlPattern(String serverUrl) {
        String urlPattern = "";
        String path = "";

        try {
            URL url = new URL(serverUrl);
            path = url.getPath();

            if (!StringUtils.isBlank(path)) {
                // Drops everything up to and including the first slash: the path /api/scan becomes
                // api/scan, and a lone / becomes empty. The query string never appears, because
                // getPath leaves it out.
                path = path.substring(path.indexOf("/") + 1);
                urlPattern = path;
            }

        } catch (MalformedURLException e) {
            // invalid URL: keep the empty pattern
        }

        return urlPattern;
    }

    /**
     * Registers once, synchronously; a 5 goes straight on to initCloudScan. With regretry true,
     * any code other than 4 starts the retry thread unless one is already alive. With false, as
     * from CacheRefreshThread, a failed registration simply ends here.
     */
    private void performInit(boolean regretry) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "CloudScanner: performInit");
        }
        int regResult = registerClient();

        if (regResult == 5) {
            initCloudScan();
        } else {
            if (regretry && regResult != 4) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "CloudScanner: performInit : Reg failed so retry");
                }

                if (registrationRetryThread != null && registrationRetryThread.isAlive()) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("AntivirusSDK", Log.DEBUG,
                                "CloudScanner: performInit : Reg retry thread is already running");
                    }
                } else {
                    registrationRetryThread = new RegistrationRetryThread();
                    registrationRetryThread.start();
                }
            }
        }
    }

    /**
     * Does nothing until init has created the client.
     */
    public void setEnabled(boolean isEnabled) {
        if (null != client) {
            client.setEnabled(isEnabled);
        }
    }

    /**
     * Codes 1 to 3 pass through unchanged; any other code, such as 0 or 7, becomes 4.
     */
    private int mapStatus(int threatCode) {
        int result = 4;
        switch (threatCode) {
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            case 3:
                result = 3;
                break;
            default:
                result = 4;
        }
        return result;
    }

    /**
     * Synchronized, so two clean requests on this instance never run their quarantine and deletion
     * at the same time. Actions 1 and 2 follow the same steps; any other action leaves the file
     * alone and returns result 0 with resultCode -1.
     */
    public synchronized ScanResult cleanFile(int action, String filePath, ScanResult scanResult) {

        ScanResult cleanResult = new ScanResult();
        QuarantineEntry qEntry = null;

        switch (action) {
            case 1:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AntivirusSDK", 1, "CloudScanner: clean : REPAIR");
                }

                // Quarantine runs first, with mode 1, and also receives cleanResult, but
                // checkFileClean then overwrites result and resultCode. scanResult must be
                // non-null here because its threatName is read.
                qEntry = QuarantineManager.getInstance().doQuarantine(1, filePath, scanResult.threatName, cleanResult);

                this.checkFileClean(filePath, cleanResult);
                // A result of 1 means the secure delete failed, and the quarantined copy is then
                // removed. When the delete succeeded, the quarantine entry, which may be null, is
                // attached under quarantined_file_entry.
                if (cleanResult.result == 1
                        && qEntry != null) {
                    QuarantineManager.getInstance().deleteFile(qEntry);
                } else {
                    cleanResult.putExtra("quarantined_file_entry", qEntry);
                }
                break;

            case 2:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AntivirusSDK", 1, "CloudScanner: clean : DELETE");
                }

                qEntry = QuarantineManager.getInstance().doQuarantine(
                        1, filePath, scanResult.threatName, cleanResult);

                this.checkFileClean(filePath, cleanResult);
                if (cleanResult.result == 1
                        && qEntry != null) {
                    QuarantineManager.getInstance().deleteFile(qEntry);
                } else {
                    cleanResult.putExtra("quarantined_file_entry", qEntry);
                }
                break;

            default:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AntivirusSDK", 1, "CloudScanner: clean : SKIP");
                }
                cleanResult.result = 0;
                cleanResult.resultCode = -1;
        }

        return cleanResult;
    }

    // Securely deletes the file; result 0 on success, 1 on failure.
    private void checkFileClean(String fileName, ScanResult cleanResult) {
        SecureFileDeleter sfd = new SecureFileDeleter(fileName);
        // The path is excluded from the real-time scanner while the delete runs and put back
        // afterwards; the catch absorbs any exception from the delete, so the removal runs whether
        // the delete succeeds or fails.
        RealTimeScanner.getInstance().addExcludedPath(fileName);

        try {
            if (sfd.secureDelete(context) == true) {
                cleanResult.result = 0;
                cleanResult.resultCode = 6;
            } else {
                // Turns a false return into an exception, so both ways of failing set the same
                // result in one place.
                throw new Exception();
            }
        } catch (Exception e) {
            cleanResult.result = 1;
            // resultCode is 6 in both outcomes; only result tells success from failure.
            cleanResult.resultCode = 6;
        }

        RealTimeScanner.getInstance().removeExcludedPath(fileName);
    }

    /**
     * Static, so it reaches the scanner through getInstance. It makes up to two more attempts
     * after the one in performInit. Each attempt that returns neither 5 nor 4 is followed by a 10
     * s sleep, the last one included, so a run that never succeeds takes about 20 s and ends
     * without calling initCloudScan.
     */
    private static class RegistrationRetryThread extends Thread {
        @Override
        public void run() {
            int regresult;
            boolean shouldInit = false;

            for (int i = 0; i < 2; i++) {
                regresult = CloudScanner.getInstance().registerClient();
                if (regresult == 5) {
                    shouldInit = true;
                    break;
                } else if (regresult == 4) {
                    break;
                }

                try {
                    // An interrupt only cuts the current wait short; it is logged and the loop
                    // carries on.
                    sleep(10000L);
                } catch (InterruptedException e) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable("AntivirusSDK", Log.WARN, "CloudScanner: RegistrationRetryThread", e);
                    }
                }
            }

            if (shouldInit)
                CloudScanner.getInstance().initCloudScan();
        }
    }

    /**
     * Skips the refresh when there is no network. A refresh that fails with code 1 or 6 calls
     * performInit(false), which makes one synchronous registration on this thread and, if it
     * succeeds, calls initCloudScan, without ever starting a retry thread.
     */
    private static class CacheRefreshThread extends Thread {

        @Override
        public void run() {
            try {
                if (!NetworkUtil.isConnected(CloudScanner.getInstance().getContext())) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "CloudScanner: CacheRefreshThread : No Internet available");
                    }
                } else {
                    ScanError error = new ScanError();

                    // If init never succeeded, getClient returns null; the resulting exception
                    // lands in the catch below and is only logged.
                    if (!CloudScanner.getInstance().getClient().refreshCache(error)) {
                        if (error != null) {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("AntivirusSDK", 1,
                                        "CloudScanner: CacheRefreshThread : Cache refresh failed : Error code: " + error.getCode());
                            }

                            if (error.getCode() != 4) {
                                if (error.getCode() == 1 || error.getCode() == 6) {
                                    // initialise the SDK again without a registration retry thread
                                    CloudScanner.getInstance().performInit(false);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("AntivirusSDK", Log.WARN, "CloudScanner: CacheRefreshThread ", e);
                }
            }
        }
    }


    /**
     * Used by CacheRefreshThread to reach the shared client.
     */
    private ScanClient getClient() {
        return this.client;
    }

    /**
     * Used by CacheRefreshThread for its network check.
     */
    private Context getContext() {
        return this.context;
    }

}
