package com.bratavio.platform.services;

import com.bratavio.java.AppStateListener;
import com.bratavio.lib.logging.LogHelper;

/**
 * The virus protection section (feature 10): it runs the installed-application scanner and the
 * real-time file protection together, passing each lifecycle call on to both. As in the other
 * sections, onExit starts them and onEnter stops them; ApplicationScannerService calls onEnter
 * again to finish a stop it had to defer while threats were still being handled.
 */
public class VirusProtectionService implements AppStateListener {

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
    }

    @Override
    public void onEnter() {
        applicationScanner.onEnter();
        realTimeProtection.onEnter();
    }

    @Override
    public void onDestroy() {
        applicationScanner.onDestroy();
        realTimeProtection.onDestroy();
    }
}
