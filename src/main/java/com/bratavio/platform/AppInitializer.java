/*
 * Sets up the shared ApplicationManager singleton, then configures file logging and crash
 * handling. initialize first calls init on the manager, then hands it each collaborator. One
 * ServiceRegistry instance serves as the flag store and also backs the ServiceManager callback, so
 * both see the same state. The logging settings read LogManager's static names only after the
 * edition check may have replaced them. startLicenseService is separate and needs the application
 * context to be set already; Main sets it, then calls it after initialize.
 */
package com.bratavio.platform;

import android.content.Context;
import android.content.Intent;

import com.bratavio.java.deactivation.DeactivationManager;
import com.bratavio.java.license.LicenseController;
import com.bratavio.java.status.HolderCache;
import com.bratavio.lib.crash.CrashHandler;
import com.bratavio.lib.logging.FileLogger;
import com.bratavio.lib.logging.LogConfig;
import com.bratavio.platform.devicestate.info.ServiceManager;
import com.bratavio.platform.devicestate.info.ServiceRegistry;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.logging.LogManager;
import com.bratavio.platform.logging.LoggerConfig;
import com.bratavio.platform.network.ConnectivityMonitor;
import com.bratavio.platform.license.services.LicenseInitializeService;
import com.bratavio.platform.settings.SettingsManager;
import com.bratavio.platform.settings.SettingsFileStore;
import com.bratavio.platform.utils.QhApplicationMonitor;

public class AppInitializer
{
    public static void initialize() {
        ApplicationManager appManager = ApplicationManager.getInstance();
        // init runs before any setter, so each collaborator set below is registered with an
        // already initialised manager.
        appManager.init();

        LicenseController licenseController = new LicenseController();
        appManager.setDeviceSettings(licenseController);


        // This same instance is passed to ServiceManager further down, so the flag store and the
        // extended callback share one registry.
        ServiceRegistry serviceRegistry = new ServiceRegistry();
        appManager.setFlagStore(serviceRegistry);

        appManager.setHolderProvider(new HolderCache());

        // clear all the notifications left by previous instance
        NotificationHelper.clearNotifications(ApplicationManager.getAppContext());

        appManager.setDeactivationHandler(new DeactivationManager());
        Context context = appManager.getAppContext();

        appManager.setExtendedCallback(new ServiceManager(serviceRegistry));
        SettingsManager settingManager = new SettingsManager();
        appManager.setSettingsBase(settingManager);

        new ConnectivityMonitor();
        new QhApplicationMonitor();
        settingManager.copyLoggerProperties();


        LicenseHelper.resetLicenseState();
        SettingsFileStore.initialize();

        // Logging defaults to off. Any exception from LoggerConfig.isEnabled is swallowed, so a
        // failed read leaves file logging disabled instead of stopping start-up.
        boolean isLoggingEnabled = false;
        try {
            isLoggingEnabled = LoggerConfig.isEnabled();
        } catch (Exception e) {
        }

        LogConfig logConfig = new LogConfig();

        logConfig.debugLog = false;
        logConfig.enabled = isLoggingEnabled;

        // This has to come before logConfig copies the names below. If it were moved after them,
        // the logger would keep the earlier LogManager names.
        if (EditionFlags.isAntivirusEdition()) {
            LogManager.logFileBaseName = "QHAV";
            LogManager.productName = "QHAV";
        }

        logConfig.appName = LogManager.logFileBaseName;
        logConfig.tag = LogManager.productName;
        // The maximum is 1024 * 1024 * 2 = 2,097,152 bytes, that is 2 MiB.
        logConfig.maxFileSize = 1024 * 1024 * 2;
        // Only the debug and error levels are on. Info, warn and verbose are off. debugEnabled is
        // a different field from the debugLog set to false above.
        logConfig.debugEnabled = true;
        logConfig.infoEnabled = false;
        logConfig.errorEnabled = true;
        logConfig.warnEnabled = false;
        logConfig.verboseEnabled = false;

        // The logger starts only once every config field is set. The crash handler is created
        // last, after logging is ready.
        FileLogger.getInstance().init(ApplicationManager.getAppContext(), logConfig);
        new CrashHandler(ApplicationManager.getAppContext());
    }

    public static  void  startLicenseService(){

       // The service is started with the extra "regType" set to 0.
       final  Intent  intent = new Intent(ApplicationManager.getAppContext(), LicenseInitializeService.class);
        intent.putExtra("regType", 0);
        ApplicationManager.getAppContext().startService(intent);
    }
}
