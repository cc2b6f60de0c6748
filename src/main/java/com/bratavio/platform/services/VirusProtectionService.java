package com.bratavio.platform.services;

import com.bratavio.java.AppStateListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.scan.antivirus.settings.AntivirusPrefs;
import com.bratavio.platform.utils.AppInfo;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.ScanResult;
import com.bratavio.sdk.antivirus.ScanResultCallback;

/**
 * The virus protection section (feature 10): it runs the installed-application scanner and the
 * real-time file protection together, passing each lifecycle call on to both. As in the other
 * sections, onExit starts them and onEnter stops them; ApplicationScannerService calls onEnter
 * again to finish a stop it had to defer while threats were still being handled. It is the SDK's
 * real-time scan listener: onExit starts the SDK's real-time protection with the virus protection
 * settings, and app results go to the application scanner, file results to the file protection.
 */
public class VirusProtectionService implements AppStateListener, ScanResultCallback {

    private static VirusProtectionService instance;

    private final ApplicationScannerService applicationScanner = new ApplicationScannerService();
    private final RealTimeProtectionService realTimeProtection = new RealTimeProtectionService();

    private VirusProtectionService() {
    }

    public static synchronized VirusProtectionService getInstance() {
        if (instance == null) {
            instance = new VirusProtectionService();
        }
        return instance;
    }

    @Override
    public void onResume() {
        if (LogHelper.enabled)
            LogHelper.logMessage("VP", 3, "VirusProtectionService: onInitialize()");
        applicationScanner.onResume();
        realTimeProtection.onResume();
    }

    @Override
    public void onPause() {
        applicationScanner.onPause();
        realTimeProtection.onPause();
    }

    @Override
    public void onExit() {
        applicationScanner.onExit();
        realTimeProtection.onExit();
        AntivirusSdk.scan(this, AntivirusPrefs.getVirusProtectionOption(), AntivirusPrefs.isAppScanEnabled(),
                AntivirusPrefs.isVirusProtection(), AntivirusPrefs.isVirusProtection());
    }

    @Override
    public void onEnter() {
        applicationScanner.onEnter();
        realTimeProtection.onEnter();
        // a stop deferred by the application scanner ends the real-time protection when it completes
        if (!applicationScanner.isStopPending()) {
            AntivirusSdk.resetState();
        }
    }

    @Override
    public void onDestroy() {
        applicationScanner.onDestroy();
        realTimeProtection.onDestroy();
    }

    @Override
    public void onScanStarted(String packageName) {
        applicationScanner.onApplicationScanning(new AppInfo(packageName));
    }

    @Override
    public void onThreatFound(String packageName, ScanResult result) {
        applicationScanner.onApplicationScanned(result);
    }

    @Override
    public void onWarning(String path) {
        realTimeProtection.setFilePath(path);
    }

    @Override
    public void onFileFound(String path, ScanResult result) {
        realTimeProtection.onFileScanned(result);
    }

    @Override
    public void onFileScanned(String path) {
    }
}
