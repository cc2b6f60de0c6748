/*
 * Wires a before-download app scan into the app's lifecycle callbacks. onExit clears pending scan
 * notifications, starts ScanSdk with this object as its listener and applies accessibility filter
 * 67. onEnter removes that filter and shuts the SDK down, so the two calls form a pair. In
 * between, onEvent forwards accessibility events and foreground package names to
 * ScanBeforeDownloadController. The SDK reports back through onPackageChanged, which records the
 * package being scanned, and onScanResult, which passes on results only for that same package;
 * onScanCompleted cancels the scanning toast.
 */
package com.bratavio.platform.services;

import android.annotation.SuppressLint;
import android.view.accessibility.AccessibilityEvent;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.SizeListener;
import com.bratavio.java.SupportChecker;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.Section;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.scan.antivirus.ScanBeforeDownloadController;
import com.bratavio.platform.scan.antivirus.settings.AntivirusSettingsController;
import com.bratavio.platform.antitheft.util.AccessibilityUtil;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.appscan.AppInfo;
import com.bratavio.sdk.appscan.BeforeDownloadScanConfig;
import com.bratavio.sdk.appscan.BeforeDownloadScanResult;
import com.bratavio.sdk.appscan.ScanCallback;
import com.bratavio.sdk.appscan.ScanSdk;

public class BeforeDownloadScanService implements AppStateListener, Section, SupportChecker, EventListener,
        SizeListener, ScanCallback {

    /** Reference to scanning package name */
    private String currentPackage;

    @Override
    public boolean isSupported() {
        return PermissionUtil.hasPermissions(ScanBeforeDownloadController.requiredPermissions);
    }

    @Override
    public void onPause() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("BEFORE DOWNLOAD SCAN", 3,
                    "BeforeDownloadScanService: onFirstRun");
        }
    }

    @Override
    public void onResume() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("BEFORE DOWNLOAD SCAN", 3,
                    "BeforeDownloadScanService: onInitialize");
        }

        // The background-scan check here only decides whether an extra log line is written;
        // nothing else changes.
        if (!AntivirusSettingsController
                .isBackgroundScanAllowed() && LogHelper.enabled) {
            LogHelper.logMessage("BEFORE DOWNLOAD SCAN", 3,
                    "BeforeDownloadScanService: onInitialize : Listen for foreground app event");
        }
    }

    @Override
    public void onExit() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("BEFORE DOWNLOAD SCAN", 3,
                    "BeforeDownloadScanService: start");
        }

        // Clear notifications if any are pending
        ScanBeforeDownloadController
                .clearNotifications(ApplicationManager.getAppContext());
        // Also clears the stored notification times, a step that onDestroy does not repeat.
        ScanBeforeDownloadController.clearNotificationTimes(ApplicationManager
                .getAppContext());

        // The config names the JSON file the SDK reads its settings from and registers this
        // service as the SDK's listener, so its scan callbacks arrive here.
        BeforeDownloadScanConfig scanConfig = new BeforeDownloadScanConfig();
        scanConfig.configFileName = "appConfig.json";
        scanConfig.listener = this;

        ScanSdk.init(ApplicationManager.getAppContext(), scanConfig);
        // SDK debug mode stays on while the scan is active; onEnter switches it back off.
        AntivirusSdk.setDebug(true);

        // The same three arguments are passed to removeAccessibilityFilter in onEnter, which
        // undoes this registration.
        AccessibilityUtil.applyAccessibilityFilter(67, this, 1000);

    }

    @Override
    public void onEnter() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("BEFORE DOWNLOAD SCAN", 3,
                    "BeforeDownloadScanService: stop");
        }

        // The licence and background-scan checks here only gate a log message; the filter removal
        // and SDK shutdown below run either way.
        if (ApplicationManager.getInstance().getDeviceSettings()
                .isLicensed()) {

            if (!AntivirusSettingsController
                    .isBackgroundScanAllowed()) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("BEFORE DOWNLOAD SCAN", 3,
                            "BeforeDownloadScanService: stop : Listen for foreground app event");
                }
            }
        }

        AccessibilityUtil.removeAccessibilityFilter(67, this, 1000);

        ScanSdk.deInit();
        AntivirusSdk.setDebug(false);
    }

    @Override
    public void onDestroy() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("BEFORE DOWNLOAD SCAN", 3,
                    "BeforeDownloadScanService: onDeinitialize");
        }

        // Clear notifications if any are pending
        ScanBeforeDownloadController
                .clearNotifications(ApplicationManager.getAppContext());
    }


    @SuppressLint("MissingPermission")
    @Override
    public int onEvent(int eventId, Object data) {
        // Returns 2 when the event is handled and 3 when the id is unknown or the payload has the
        // wrong type. A null payload also gives 3, because instanceof is false for null.
        int result = 2;
        switch (eventId) {
            case 120:
                if ((data == null) || !(data instanceof AccessibilityEvent)) {
                    result = 3;
                } else {
                    // Without a network connection the accessibility event is dropped silently,
                    // yet the method still returns 2.
                    if (NetworkUtil.isConnected(ApplicationManager
                            .getAppContext())) {
                        ScanBeforeDownloadController
                                .processAccessibilityEvent((AccessibilityEvent) data);
                    }
                }
                break;
            case 121:
                if ((data == null) || !(data instanceof String)) {
                    result = 3;
                } else {
                    // The package name, for example "com.example.app", goes straight to the
                    // controller's foreground-app handling.
                    final String packageName = (String) data;
                    if (LogHelper.enabled) {
                        LogHelper
                                .logMessage(
                                        "BEFORE DOWNLOAD SCAN",
                                        3,
                                        "BeforeDownloadScanService: eventNotify :"
                                                + " packageName" + packageName);
                    }

                    ScanBeforeDownloadController
                            .processForegroundAppEvent(
                                    ApplicationManager.getAppContext(),
                                    packageName);
                }
                break;
            default:
                result = 3;
                break;
        }

        return result;
    }

    @Override
    public void onSize(final int oldVersionCode, final int newVersionCode) {
        if (LogHelper.enabled) {
            LogHelper
                    .logMessage(
                            "BEFORE DOWNLOAD SCAN",
                            3,
                            "BeforeDownloadScanService: onUpgrade : Old version: "
                                    + oldVersionCode + " New version: "
                                    + newVersionCode);
        }

    }

    @Override
    public void onPackageChanged(String appName) {

        // If started scanning foreground app
        if (LogHelper.enabled) {
            LogHelper.logMessage("BEFORE DOWNLOAD SCAN",
                    3, "BeforeDownloadScanService: onAppScanning : " + appName);
        }
        // The field is set before the try block. If saving the name or showing the toast fails, it
        // still points at this package, so results for that package are still accepted.
        currentPackage = appName;
        // Any exception from saving or from the toast is swallowed and logged without its details,
        // so the scan itself goes on.
        try {

            // Save the scanning app name
            ScanBeforeDownloadController.saveScanningAppName(
                    ApplicationManager.getAppContext(), currentPackage);

            // Show toast on the screen
            ScanBeforeDownloadController.showScanningToast(appName);
        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("BEFORE DOWNLOAD SCAN",
                        3,
                        "BeforeDownloadScanService: onAppScanning : Exception"
                );
            }
        }
    }

    @Override
    public void onScanResult(AppInfo appInfo, BeforeDownloadScanResult result) {

        if (LogHelper.enabled) {
            LogHelper.logMessage("BEFORE DOWNLOAD SCAN",
                    3,
                    "BeforeDownloadScanService: onAppScanned : " + appInfo);
        }

        // Results are matched by name. With currentPackage "a.b", a result whose appInfo.appName
        // is "a.b" is processed, while one for "c.d", or one with a null appInfo, is only logged
        // and dropped.
        if (currentPackage != null && (appInfo != null)
                && currentPackage.equals(appInfo.appName)) {
            ScanBeforeDownloadController.processAppScanned(appInfo, result);

        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("BEFORE DOWNLOAD SCAN",
                        3,
                        "BeforeDownloadScanService: onAppScanned : Scan result ignored - " + currentPackage);
            }
        }
    }

    @Override
    public void onScanCompleted() {
        // Cancels the toast that onPackageChanged showed when the scan began.
        ScanBeforeDownloadController.cancelToast();
    }
}
