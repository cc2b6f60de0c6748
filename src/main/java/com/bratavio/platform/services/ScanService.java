/*
 * Connects the antivirus SDK to the app's lifecycle, upgrade and event callbacks, and relays the
 * SDK's scan callbacks to ScanUiHelper. Lifecycle methods build the SDK configuration
 * (initEngineConfig), create or delete the scan database, and register or remove this instance
 * with ApplicationManager under several listener ids. onEvent maps numeric event ids to actions:
 * excluded-app updates, quarantine cleanup, rescans after engine updates, card display,
 * re-initialisation after an engine download, and logging changes. initEngineConfig runs before
 * doStart on both the resume-then-exit path and the download path, so the SDK is configured before
 * updates and scheduled scans start.
 */
package com.bratavio.platform.services;

import android.provider.Settings;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.ProgressListener;
import com.bratavio.java.SizeListener;
import com.bratavio.java.StateUpdater;
import com.bratavio.java.license2.LicenseManager;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.Section;
import com.bratavio.lib.background.ReentrantThreadLock;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.logging.LoggerConfig;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.runningapp.RunningAppManager;
import com.bratavio.platform.scan.PrivacyTypes;
import com.bratavio.platform.scan.antivirus.AntiVirusController;
import com.bratavio.platform.scan.antivirus.AntivirusUpgradeHelper;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.scan.database.store.ScanDbController;
import com.bratavio.platform.scan.engine.DownloadEngineHelper;
import com.bratavio.platform.scan.engine.DownloadResult;
import com.bratavio.platform.scan.database.schedule.ScheduleScanController;
import com.bratavio.platform.scan.antivirus.settings.AntivirusPrefs;
import com.bratavio.platform.scan.antivirus.settings.AntivirusSettingsController;
import com.bratavio.platform.scan.antivirus.vulnerability.VulnerabilityScanController;
import com.bratavio.platform.utils.AppInfo;
import com.bratavio.platform.utils.LicenseUrls;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.CloudConfig;
import com.bratavio.sdk.antivirus.ScanListener;
import com.bratavio.sdk.antivirus.ScanOptions;
import com.bratavio.sdk.antivirus.ScanResult;
import com.bratavio.sdk.antivirus.ScanResultAggregate;
import com.bratavio.sdk.antivirus.VulnerabilityScanResult;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements six callback interfaces, so one instance gets lifecycle, version-change, event and
 * scan callbacks, and is also passed to the SDK as config.store.
 */
public class ScanService implements AppStateListener, ProgressListener, Section, EventListener, SizeListener,
        ScanListener {
    private final ReentrantThreadLock scanHelper;
    private boolean started;

    public ScanService() {
        if (LogHelper.enabled) {
            LogHelper
                    .logMessage("SCANNER", 3, "ScanService: ScanService()");
        }
        scanHelper = new ReentrantThreadLock();
    }

    @Override
    public void onPause() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScanService: onFirstRun()");
        }
        // Configures the SDK before the database is created and before the instance registers for
        // listener id 6, which onEnter later removes.
        initEngineConfig();
        ScanDbController.createDatabase(ApplicationManager.getAppContext());
        ApplicationManager.getInstance().addListener(6, ScanService.this, 0);
    }

    @Override
    public void onResume() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScanService: onInitialize()");
        }
        // Only re-runs configuration and the pending-card check; starting the engine is left to
        // doStart.
        doInit();
    }

    @Override
    public void onEnter() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScanService: stop()");
        }
        // stop anti virus
        AntivirusSdk.stopService();
        // Set true again only by doStart.
        started = false;

        StateUpdater.clearFlag(65536L);

        ScheduleScanController.deinitializeScheduledScans();

        // Removes every listener id added in onPause, onExit and doStart, so no further onEvent
        // calls reach this instance after stopping.
        ApplicationManager.getInstance().removeListener(15, this, 0);
        ApplicationManager.getInstance().removeListener(6, this, 0);
        ApplicationManager.getInstance().removeListener(17, this, 0);
        ApplicationManager.getInstance().removeListener(65, this, 0);
        ApplicationManager.getInstance().removeListener(53, this, 0);

        ScanUiHelper.cancelAllNotifications();
    }

    @Override
    public void onExit() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScanService: start()");
        }
        // Database creation is repeated here, as in onPause, before doStart runs.
        ScanDbController.createDatabase(ApplicationManager.getAppContext());
        doStart();
        AntiVirusController.scheduleSystemAppScan();

        // Id 15 is also registered inside doStart, which the engine-download event path reaches as
        // well.
        ApplicationManager.getInstance().addListener(15, ScanService.this, 0);
        ApplicationManager.getInstance().addListener(17, ScanService.this, 0);
        ApplicationManager.getInstance().addListener(65, ScanService.this, 0);
        ApplicationManager.getInstance().addListener(53, ScanService.this,
                0);
    }

    @Override
    public void onSize(int oldVersion, int newVersion) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3,
                    "ScanService: onUpgrade() : " + oldVersion + " " + newVersion);
        }
        // Passes both version numbers through unchanged; all upgrade handling lives in
        // AntivirusUpgradeHelper.
        AntivirusUpgradeHelper.onUpgrade(oldVersion, newVersion);
    }

    @Override
    public void onProgress(int osVersion) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScanService: onOsUpgrade()");
        }
        // The analytics label is the resource string followed directly by the CPU type recorded
        // before the OS upgrade.
        String cpuType = DownloadEngineHelper.getPreviousCpuType();
        StringBuilder sb = new StringBuilder(
                ResourceHelper.getStringResource(PrivacyTypes.Strings.analytics_av_engine_copy_on_os_upgrade));
        sb.append(cpuType);
        AnalyticsTracker.getInstance()
                .sendEvent("Anti Virus", "Functionality", sb.toString(), null);

        try {
            // A failure here is logged, not rethrown, so the analytics event above is sent even if
            // the reset fails.
            AntivirusSdk.resetMonitor();
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("SCANNER", 5,
                        "ScanService: onOsUpgrade()",
                        e);
            }
        }
    }

    @Override
    public int onEvent(int eventId, Object message) {
        // Handled cases set 2; case 50 and the default case leave it at 3, even when case 50
        // starts a scan.
        int ret = 3;

        switch (eventId) {
        case 25:
            if (LogHelper.enabled) {
                LogHelper.logMessage("SCANNER", 3,
                        "ScanService: eventNotify() : APPLICATION_UNINSTALLED");
            }

            // An AppInfo message is handled here. Any other message, including null, drops into
            // the TIME_CHANGED branch.
            if (message != null && message instanceof AppInfo) {
                // A removed app's AppInfo updates the excluded list, and the break skips the
                // quarantine step.
                AntiVirusController.updateExcludedAppList((AppInfo) message);
                ret = 2;
                break;
            }
            // without app info the event is handled like a time change
        case 28:
            if (LogHelper.enabled) {
                LogHelper.logMessage("SCANNER", 3,
                        "ScanService: eventNotify() : TIME_CHANGED : Perform quarantine cleanup");
            }
            try {
                // The quarantine-days preference is read again on every time change and passed to
                // setMode.
                AntivirusSdk.setMode(AntivirusPrefs.getQuarantineDaysToDelete());
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("SCANNER", 5,
                            "ScanService: eventNotify() : TIME_CHANGED ", e);
                }
            }
            ret = 2;
            break;

        case 36:
            if (LogHelper.enabled) {
                LogHelper.logMessage("SCANNER", 3,
                        "ScanService: eventNotify() : ENGINE_UPDATED : start scan");
            }

            try {
                // If getVersion throws, the outer catch logs it and execution continues to the
                // permission check below.
                if (AntivirusSdk.getVersion().scanSystemApps) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("SCANNER", 3,
                                "ScanService: eventNotify() : ENGINE_UPDATED : Need to scan system apps");
                    }
                    ArrayList<String> paths = AntiVirusController.getInstalledAppPackageNames();
                    // A null or empty package list starts no scan and falls through to the cleanup
                    // scheduling below.
                    if (paths != null && !paths.isEmpty()) {
                        String[] appPaths = paths.toArray(new String[paths.size()]);
                        try {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("SCANNER", 3,
                                        "ScanService: eventNotify() : ENGINE_UPDATED :Scanning all installed Apps");
                            }
                            AntivirusSdk.scanPaths(5, 0, true, appPaths);
                            ret = 2;
                            // This break leaves the whole switch, so a successful system-app scan
                            // skips scheduleCleanup; if scanPaths throws, the inner catch logs it
                            // and execution continues to the permission check.
                            break;
                        } catch (Exception e) {
                            if (LogHelper.enabled) {
                                LogHelper.logWithThrowable("SCANNER", 5,
                                        "eventNotify: ",
                                        e);
                            }
                        }
                    }
                } else {
                    // Uses path type 1 with no explicit paths, unlike the type-5 package scan
                    // above.
                    AntivirusSdk.scanPaths(1, 0, true);
                }
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("SCANNER", 5,
                            "ScanService: eventNotify() : ENGINE_UPDATED ", e);
                }
            }

            // Example: an engine update with scanSystemApps false runs scanPaths(1, 0, true); if
            // the accessibility permission is held, scheduleCleanup(5) queues a check that runs
            // five minutes later.
            if (PermissionUtil.hasPermissions(new String[]{"ACCESSIBILITY_SERVICE"})) {
                scheduleCleanup(5);
            }
            ret = 2;
            break;

        case 50:
            if (message != null && message instanceof AppInfo) {
                AppInfo appInfo = ((AppInfo) message);

                // Scans only system apps that are not this app's own package; user-installed apps
                // and this app are ignored.
                if (!ApplicationUtils.isOwnPackage(ApplicationManager.getAppContext(), appInfo.getPackageName())
                        && appInfo.isSystem()) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("SCAN_FROM_CLOUD", 1,
                                "ScanService: eventNotify() : Scan System App: " + appInfo.getLabel());
                    }
                    AntivirusSdk.scanPaths(5, 0, true, appInfo.getPackageName());
                }
            }
            break;

        case 93:
            if (LogHelper.enabled) {
                LogHelper.logMessage("SCANNER", 3,
                        "ScanService: eventNotify() : LICENSE_ONE_TIME");
            }

            // Schedules the add-card scan first, then shows the results card.
            ScanUiHelper.scheduleAddCardScan();
            ScanUiHelper.showScanResultsCard();
            ret = 2;
            break;

        case 104:
            if (LogHelper.enabled) {
                LogHelper.logMessage("SCANNER", 3,
                        "ScanService: eventNotify() : ENGINE_DOWNLOAD");
            }

            if (message != null && message instanceof DownloadResult) {
                DownloadResult downloadResult = (DownloadResult) (message);
                // Only status 0, the case logged as a completed download, re-runs doInit and then
                // doStart, so the SDK is configured again before updates start.
                if (downloadResult != null && downloadResult.getStatus() == 0) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("SCANNER", 3,
                                "ScanService: eventNotify() : ENGINE_DOWNLOAD : Download completed");
                    }

                    doInit();
                    doStart();
                    ScanUiHelper.scheduleAddCardScan();
                }
            }
            // Reported as handled whatever the message type or download status.
            ret = 2;
            break;

        case 108:
            if (LogHelper.enabled) {
                LogHelper.logMessage("SCAN_FROM_CLOUD", 1,
                        "ScanService: eventNotify() : Log setting changed");
            }
            // Sends the same LoggerConfig value that initEngineConfig copies into
            // cloudConfig.loggingEnabled.
            AntivirusSdk.setLogging(LoggerConfig.isEnabled());
            ret = 2;
            break;

        default:
            break;
        }

        return ret;
    }

    /**
     * duration is in minutes; the only call in this class passes 5.
     */
    private void scheduleCleanup(int duration) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 5,
                    "scheduleCleanup");
        }
        final Runnable cleaner = new Runnable() {
            @Override
            public void run() {

                // The permission is checked again when the task runs, not only when it is
                // scheduled.
                if (PermissionUtil.hasPermissions(new String[]{"ACCESSIBILITY_SERVICE"})) {

                    String currentForegroundApp = RunningAppManager.getInstance().getForegroundPackage();
                    String qhApp = ApplicationManager.getAppContext().getPackageName();

                    // If the foreground lookup returns null, equals is false and the process
                    // exits.
                    if (!qhApp.equals(currentForegroundApp)) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("SCANNER", 5,
                                    "Schedule Memory " + "cleanup" + " after " + "five min" + " currentForegroundApp= "
                                            + currentForegroundApp + " qhApp=" + qhApp);
                        }

                        // Ends the whole process, but only while this app's package is not in the
                        // foreground.
                        System.exit(0);
                    }
                }
            }
        };

        // Each call creates its own single-thread executor, so repeated engine updates queue
        // independent timers.
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.schedule(cleaner, duration, TimeUnit.MINUTES);
        // The queued timer still runs after shutdown; the thread ends once it has run.
        scheduler.shutdown();

    }

    @Override
    public void onDestroy() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScanService: onDeinitialize()");
        }

        // Removes the scan database and antivirus preferences before calling the SDK, so anything
        // read from AntivirusPrefs afterwards comes from cleared storage.
        ScanDbController.deleteDatabase(ApplicationManager.getAppContext());
        AntivirusPrefs.clearPreferences();

        try {
            // Any exception is logged at level 5 and swallowed.
            AntivirusSdk.startProtection();
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("SCANNER", 5,
                        "ScanService: onDeinitialize()",
                        e);
            }
        }
    }

    /**
     * Shared by onResume and the engine-download event.
     */
    private void doInit() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScanService: doInit()");
        }
        initEngineConfig();
        ScanUiHelper.checkBackgroundScanCardPending();
    }

    /**
     * Shared by onExit and the engine-download event; it marks the service started, starts SDK
     * updates, sets up scheduled scans, registers listener 15, clears the first-run flag and then
     * handles cards, upgrades and vulnerability results in that order.
     */
    private void doStart() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScanService: doStart()");
        }

        started = true;
        AntivirusSdk.startUpdate();

        ScheduleScanController.initializeScheduledScans();

        ApplicationManager.getInstance().addListener(15, ScanService.this, 0);

        // Cleared only after updates and scheduled scans have been started.
        AntivirusPrefs.setFirstRun(false);

        ScanUiHelper.addCardIfNeeded();

        AntiVirusController.handleAppAndOSUpgrade();

        VulnerabilityScanController.showScanResult();
    }

    /**
     * Returns an empty string if the SDK throws while reporting its version.
     */
    public String getEngineVersion() {
        String version = "";
        try {
            version = AntivirusSdk.getVersion().version;
        } catch (Exception e) {
            // do nothing
        }
        return version;
    }

    /**
     * Returns 0 if the SDK throws, so callers cannot tell a failure from a zero date.
     */
    public long getEngineTimestamp() {
        long timeStamp = 0L;
        try {
            timeStamp = AntivirusSdk.getVersion().virusDatabaseDate;
        } catch (Exception e) {
            // do nothing
        }
        return timeStamp;
    }

    /**
     * Called from onPause and doInit; each call builds new option objects and calls
     * AntivirusSdk.initialize again with the current preference and resource values.
     */
    private void initEngineConfig() {
        // initialize SDK
        ScanOptions config = new ScanOptions();
        config.context = ApplicationManager.getAppContext();
        config.useLocalDb = AntivirusPrefs.isVulnerabilityScanEnabled();
        config.useCloud = AntivirusPrefs.isCloudScanEnabled();
        config.skipCache = AntivirusSettingsController.isBackgroundScanAllowed();
        config.useEngine = true;
        config.notifyUser = true;
        config.priority = AntivirusPrefs.getScanOption();
        // Passes this service as the store, so the ScanListener callbacks below are invoked on
        // this instance.
        config.store = this;
        // Scan mode is fixed at 0 here; the per-event scans pass their own path type to scanPaths.
        config.scanMode = 0;

        // initialize cloud configuration
        CloudConfig cloudConfig = new CloudConfig();
        cloudConfig.encryptionKey = ResourceHelper.getStringResource(PrivacyTypes.Strings.sfc_encryption_key);
        cloudConfig.serverLicenseKey = ResourceHelper.getStringResource(PrivacyTypes.Strings.sfc_server_license_key);
        cloudConfig.productKey = ApplicationManager.getInstance().getProductId();
        cloudConfig.loggingEnabled = LoggerConfig.isEnabled();
        cloudConfig.serverUrl = LicenseUrls.getCsServerUrl();
        cloudConfig.connectionTimeout =
                ResourceHelper.getIntResource(PrivacyTypes.Integers.sfc_http_connection_timeout);
        cloudConfig.readTimeout = ResourceHelper.getIntResource(PrivacyTypes.Integers.sfc_http_read_timeout);
        cloudConfig.maxRetryAttempts = ResourceHelper.getIntResource(PrivacyTypes.Integers.sfc_max_retry_attempt);
        // The device id falls back in order: activated IMEI from LicenseManager, then
        // Settings.Secure ANDROID_ID, then an empty string.
        String deviceId = LicenseManager.getInstance().getActivatedImeiNumber();
        if (StringUtils.isBlank(deviceId)) {
            deviceId = Settings.Secure.getString(ApplicationManager.getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (StringUtils.isBlank(deviceId)) {
                // A blank ANDROID_ID is replaced by an empty string before it is stored in
                // cloudConfig.
                deviceId = "";
            }
        }
        cloudConfig.deviceId = deviceId;
        // The cloud settings reach the SDK only through config.scope.
        config.scope = cloudConfig;
        AntivirusSdk.initialize(config);
    }

    @Override
    public void onScanStarted(int pathType, int totalApps) {
        // Scan start, with its path type and app count, is forwarded unchanged to the UI helper.
        ScanUiHelper.onScanStarted(pathType, totalApps);
    }

    @Override
    public void onThreatFound(ScanResult result) {
        // A found threat is handed to ScanUiHelper.onApplicationScanned.
        ScanUiHelper.onApplicationScanned(result);
    }

    @Override
    public void onThreatResolved(ScanResult result) {
        // A resolved threat is handed to ScanUiHelper.onFileScanned.
        ScanUiHelper.onFileScanned(result);
    }

    @Override
    public void onAppFound(VulnerabilityScanResult result) {
        // A vulnerability result for a found app starts ScanUiHelper's background scan task.
        ScanUiHelper.runBackgroundScanTask(result);
    }

    @Override
    public void onAppRemoved(VulnerabilityScanResult result) {
        // A vulnerability result for a removed app is handed to ScanUiHelper.onScanCancelled.
        ScanUiHelper.onScanCancelled(result);
    }

    @Override
    public void onScanError(String path) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScanService: uploadFile()");
        }

        // A scan error with a null path is ignored; otherwise the file at that path is passed to
        // uploadApk.
        if (path != null) {
            AntiVirusController.uploadApk(path);
        }
    }

    @Override
    public void onScanComplete(int pathType, int totalScannedApps, ScanResultAggregate threat2) {
        // The completion totals and aggregate result are forwarded unchanged.
        ScanUiHelper.onScanCompleted(pathType, totalScannedApps,
                threat2);
    }

}
