/*
 * Keeps a map from store package name to an AppStoreHandler and passes accessibility events from
 * those packages to their handler. init reads a JSON asset into AppStoreConfig entries, keeps each
 * handler whose readConfig succeeds, and registers a receiver so that package installs, removals
 * and upgrades update the map. Handlers report back through the ScanListener methods. Found
 * details go to AntivirusSdk.createScanTask and are turned into a BeforeDownloadScanResult,
 * failures into an error result, and both reach the ScanCallback taken from the config. init must
 * run before the other methods because it sets the context and creates the map, and deInit sets
 * both to null.
 */
package com.bratavio.sdk.appscan;

import com.bratavio.lib.logging.LogHelper;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.ScanResult;
import com.bratavio.sdk.config.server.AppStoreConfig;
import com.bratavio.sdk.config.server.AppStoreConfigs;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Controls the Application Packages that are being monitored.
 */

class ScanController implements ScanListener
{
    /**
     * Set by init and used for asset reads, receiver registration and handler configs; deInit sets
     * it to null.
     */
    private Context                                    context;
    /**
     * Handlers keyed by package name; a package is added only after its handler's readConfig
     * returned true.
     */
    private android.support.v4.util.ArrayMap<String, AppStoreHandler> apps;
    private PackageChangeReceiver                      receiver;
    /**
     * Stays null when init gets no config; every callback checks it before use.
     */
    private ScanCallback                               listener;
    /**
     * Asset path of the JSON config list; while it is null, loadConfigurations returns false and
     * no handler is kept.
     */
    private String                                     configFileName;

    ScanController()
    {
    }

    /**
     * The config fields are copied before registerReceiver and loadConfigurations run, because
     * both read them. Returns loadConfigurations' result, while the receiver stays registered
     * either way.
     */
    public boolean init(final Context context, BeforeDownloadScanConfig config)
    {
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("BeforeDownloadScanSDK", 1, "Controller: init() : Config: " + config);
        }
        this.context = context;
        if (config != null)
        {
            this.listener = config.listener;
            this.configFileName = config.configFileName;
        }
        // The map is created before the receiver is registered, because a package broadcast
        // reaches onPackageChanged, which writes to the map.
        this.apps = new android.support.v4.util.ArrayMap<>();
        this.registerReceiver();
        return loadConfigurations(context);
    }

    /**
     * Unregisters while context is still set, then drops the state, so init has to run again
     * before any other call.
     */
    public boolean deInit()
    {
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("BeforeDownloadScanSDK", 1, "Controller: deInit()");
        }
        this.unregisterReceiver();
        this.context = null;
        this.listener = null;
        this.apps.clear();
        this.apps = null;
        return true;
    }

    /**
     * Returns false only when no file name is set or the list could not be read or parsed. Once
     * the list exists it returns true, even if no handler was kept or an exception stopped the
     * loop part way; handlers added before the exception stay in the map.
     */
    private boolean loadConfigurations(Context context)
    {
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("BeforeDownloadScanSDK", Log.DEBUG, "Controller: loadConfigurations()");
        }
        try
        {
            if (configFileName == null)
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("BeforeDownloadScanSDK", Log.DEBUG, "Controller: loadConfigurations() : Config file name not provided");
                }
                return false;
            }
            // The asset is read and parsed here and again by findAppConfig each time a package is
            // installed or upgraded.
            List<AppStoreConfig> allConfigs = this.readConfigList();

            if (LogHelper.enabled)
            {
                LogHelper.logMessage("BeforeDownloadScanSDK", Log.DEBUG, "Controller: loadConfigurations() : All configurations: " + allConfigs);
            }

            if (allConfigs == null)
            {
                return false;
            }

            // Example: an entry for com.android.vending gets a handler from the factory and is
            // kept if that handler accepts the entry; an entry for any other package gets null and
            // is skipped.
            for (AppStoreConfig config : allConfigs)
            {
                String packageName = config.getPackageName();
                if (packageName != null)
                {
                    AppStoreHandler handler = StoreHandlerFactory.forPackage(packageName);
                    if (handler != null)
                    {
                        boolean read = handler.readConfig(context, config);
                        if (LogHelper.enabled)
                        {
                            LogHelper.logMessage("BeforeDownloadScanSDK", Log.DEBUG, "Controller: loadConfigurations() : Read config: " + read + " for : " + packageName);
                        }
                        if (read)
                        {
                            apps.put(packageName, handler);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logWithThrowable("BeforeDownloadScanSDK", Log.WARN, "Controller: loadConfigurations()", e);
            }
        }
        return true;
    }

    /**
     * Reads and parses the asset on every call. Returns null when the asset cannot be read, when
     * parsing yields null or when anything throws; otherwise it returns whatever
     * getAppStoreConfigs gives.
     */
    private List<AppStoreConfig> readConfigList()
    {
        List<AppStoreConfig> allConfigs = null;
        try
        {
            String json = readAsset(configFileName, context);
            if (json == null)
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("BeforeDownloadScanSDK", Log.DEBUG, "Controller: getConfig() : Got null Json from file");
                }
                return allConfigs;
            }
            AppStoreConfigs appConfigs = fromJson(json, AppStoreConfigs.class);
            if (appConfigs == null)
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("BeforeDownloadScanSDK", Log.DEBUG, "Controller: getConfig() : null appConfigs");
                }
                return null;
            }
            allConfigs = appConfigs.getAppStoreConfigs();
        }
        catch (Exception e)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logWithThrowable("BeforeDownloadScanSDK", Log.WARN, "Controller: getConfig()", e);
            }
        }
        return allConfigs;
    }

    /**
     * Returns the first entry whose package name matches exactly, or null for an empty name, an
     * unreadable list or no match.
     */
    private AppStoreConfig findAppConfig(String packageName)
    {
        if (TextUtils.isEmpty(packageName))
        {
            return null;
        }

        List<AppStoreConfig> allConfigs = this.readConfigList();

        if (allConfigs == null || allConfigs.isEmpty())
        {
            return null;
        }

        for (AppStoreConfig conf : allConfigs)
        {
            if (packageName.equals(conf.getPackageName()))
            {
                return conf;
            }
        }

        return null;
    }

    /**
     * Builds a new Gson with null serialization on each call and parses the text into the given
     * class.
     */
    public static <T> T fromJson(String json, Class<T> classType)
    {
        return new com.google.gson.GsonBuilder().serializeNulls().create().fromJson(json, classType);
    }

    /**
     * Sizes the buffer from available() and decodes the bytes as UTF-8. Any IOException, such as
     * an asset that cannot be opened, yields null.
     */
    public static String readAsset(final String pAssetName, Context context)
    {
        String asset = null;
        try
        {
            InputStream inputStream = context.getAssets().open(pAssetName);
            if (inputStream != null)
            {
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                asset = new String(buffer, "UTF-8");
            }
        }
        catch (IOException e)
        {
            // Ignore
        }
        return asset;
    }

    /**
     * Listens for install, removal and replacement broadcasts. The package data scheme is needed
     * because these intents carry package: URIs, and a filter without a data scheme would not
     * match them.
     */
    private void registerReceiver()
    {
        this.receiver = new PackageChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        this.context.registerReceiver(this.receiver, filter);
    }

    /**
     * An exception thrown while unregistering is only logged, so deInit still goes on to clear its
     * state.
     */
    private void unregisterReceiver()
    {
        if (this.receiver != null)
        {
            try
            {
                this.context.unregisterReceiver(this.receiver);
            }
            catch (Exception e)
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("BeforeDownloadScanSDK", Log.DEBUG, "Controller: unregisterAppStatusChangeReceiver");
                }
            }
        }
    }

    /**
     * Only packages that the factory recognises are handled, and each broadcast builds a fresh
     * handler. A removal or install that is part of an upgrade (EXTRA_REPLACING is true) is
     * ignored, because the REPLACED broadcast that comes with an upgrade rereads the config.
     */
    private boolean onPackageChanged(Intent pIntent)
    {
        if (pIntent.getData() == null)
        {
            return false;
        }

        // For a package: URI the scheme-specific part is the package name;
        // package:com.android.vending gives com.android.vending.
        String packageName = pIntent.getData().getEncodedSchemeSpecificPart();
        if (packageName == null)
        {
            return false;
        }
        AppStoreHandler handler = StoreHandlerFactory.forPackage(packageName);
        if (handler == null)
        {
            return false;
        }
        String action = pIntent.getAction();
        boolean replace = pIntent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        switch (action)
        {
            case Intent.ACTION_PACKAGE_REMOVED:
                if (replace)
                    return false;

                // A real uninstall drops the handler, so later events from that package no longer
                // reach it.
                this.apps.remove(packageName);
                break;

            case Intent.ACTION_PACKAGE_ADDED:
                if (replace)
                    return false;

                // The newly installed app is kept only if its package still has an entry in the
                // asset and its handler accepts that entry.
                AppStoreConfig appConfig = this.findAppConfig(packageName);
                if (appConfig == null)
                    return false;

                boolean read = handler.readConfig(this.context, appConfig);
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("BeforeDownloadScanSDK", 1, "Controller: onAppStatusChanged() : Config read : " + read + " For Installed App: " + packageName);
                }
                if (read)
                {
                    this.apps.put(packageName, handler);
                }
                break;

            // An upgrade rereads the config with a new handler. If that read fails, the old
            // handler is removed rather than kept.
            case Intent.ACTION_PACKAGE_REPLACED:
                appConfig = this.findAppConfig(packageName);
                if (appConfig == null)
                    return false;
                read = handler.readConfig(this.context, appConfig);
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("BeforeDownloadScanSDK", 1, "Controller: onAppStatusChanged() : Config read: " + read + " For upgraded App: " + packageName);
                }
                if (read)
                {
                    this.apps.put(packageName, handler);
                }
                else
                {
                    this.apps.remove(packageName);
                }

                break;

            default:
                break;
        }
        // True means the broadcast was for a recognised package and was not a replacing add or
        // remove; it does not tell whether the map changed.
        return true;
    }

    /**
     * Returns true only when the event came from a handled package, had a source node, and the
     * handler processed that node without throwing. The handler gets this controller as its
     * listener, so its results come back to the callbacks below.
     */
    public boolean onAccessibilityEvent(AccessibilityEvent event)
    {
        if (event == null)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("BeforeDownloadScanSDK", Log.DEBUG, "Controller: onAccessibilityEvent() : null event");
            }
            return false;
        }
        if (event.getPackageName() == null)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("BeforeDownloadScanSDK", Log.DEBUG, "Controller: onAccessibilityEvent() : null package name");
            }
            return false;
        }
        try
        {

            String pkg = event.getPackageName().toString();
            AppStoreHandler handler = this.apps.get(pkg);
            if (handler == null)
            {
                // A window change in a package without a handler ends the scan session: the
                // callback's onScanCompleted runs, then deInit is called on every kept handler.
                // The handlers stay in the map, so their packages are still handled later.
                int eventType = event.getEventType();
                if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
                {
                    this.onScanCompleted();
                    for (int i = 0; i < this.apps.size(); ++i)
                    {
                        handler = this.apps.valueAt(i);
                        handler.deInit();
                    }
                }
                return false;
            }

            // With no source node there is nothing to inspect, so the event is skipped.
            AccessibilityNodeInfo rootNode = event.getSource();
            if (rootNode == null)
            {
                return false;
            }

            handler.handleNodes(this.context, rootNode, this);
        }
        catch (Exception e)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logWithThrowable("BeforeDownloadScanSDK", Log.WARN, "Controller: onAccessibilityEvent() : Exception: ", e);
            }
            return false;
        }
        return true;
    }

    /**
     * Declared as an inner class so each broadcast reaches this controller's onPackageChanged. A
     * null intent is ignored, and the boolean result is discarded.
     */
    public class PackageChangeReceiver extends BroadcastReceiver
    {
        public PackageChangeReceiver()
        {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                ScanController.this.onPackageChanged(intent);
            }
        }
    }

    /**
     * Passes a package reported by a handler on to the callback's onPackageChanged.
     */
    @Override
    public void onPackageDetected(String packageName)
    {
        if (this.listener != null)
        {
            this.listener.onPackageChanged(packageName);
        }
    }

    /**
     * Scans first and notifies afterwards, so the listener receives the finished result. The scan
     * also runs when there is no listener.
     */
    @Override
    public void onAppDetailsFound(AppInfo info)
    {
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("BeforeDownloadScanSDK", Log.DEBUG, "Controller: onAppDetailsFound() : App Details: " + info);
        }
        BeforeDownloadScanResult scanResult = this.buildScanResult(info);
        if (this.listener != null)
        {
            this.listener.onScanResult(info, scanResult);
        }
    }

    /**
     * No scan task is created here; the error result goes to the listener together with the same
     * info.
     */
    @Override
    public void onAppDetailsFailed(AppInfo info, Exception e)
    {
        if (LogHelper.enabled)
        {
            LogHelper.logWithThrowable("BeforeDownloadScanSDK", Log.WARN, "Controller: onAppDetailsFailed()", e);
        }
        // Status 1 is an error; the code is 8 for an unknown host, 9 for other I/O errors, 10 otherwise.
        BeforeDownloadScanResult scanResult = new BeforeDownloadScanResult();
        scanResult.status = 1;
        if (e instanceof UnknownHostException)
        {
            scanResult.statusCode = 8;
        }
        else if (e instanceof IOException)
        {
            scanResult.statusCode = 9;
        }
        else
        {
            scanResult.statusCode = 10;
        }

        if (this.listener != null)
        {
            this.listener.onScanResult(info, scanResult);
        }
    }

    @Override
    public void onScanCompleted()
    {
        if (this.listener != null)
        {
            this.listener.onScanCompleted();
        }
    }

    /**
     * status 1 with code 11 means there was no info or the scan returned nothing. Otherwise status
     * is 0, and any result code other than 3 gives code 2.
     */
    private BeforeDownloadScanResult buildScanResult(AppInfo info)
    {
        BeforeDownloadScanResult result = new BeforeDownloadScanResult();

        if (info == null)
        {
            result.status = 1;
            result.statusCode = 11;
            return result;
        }

        ScanResult scanResult = AntivirusSdk.createScanTask(info.packageName, info.appName, info.versionName, info.source, false);

        if (LogHelper.enabled)
        {
            LogHelper.logMessage("BeforeDownloadScanSDK", Log.DEBUG, "Controller: scan() : Scan Result: " + scanResult);
        }
        if (scanResult == null)
        {
            result.status = 1;
            result.statusCode = 11;
        }
        else
        {
            result.status = 0;
            // Result code 3 marks a detected threat; its type selects the status code.
            if (scanResult.resultCode == 3)
            {
                // Threat types 1 to 4 map to codes 3, 5, 4 and 6, so type 2 gives code 5. Any
                // other type leaves statusCode unchanged, but threat type and name are still
                // copied.
                switch (scanResult.threatType)
                {
                    case 1:
                        result.statusCode = 3;
                        break;

                    case 2:
                        result.statusCode = 5;
                        break;

                    case 3:
                        result.statusCode = 4;
                        break;

                    case 4:
                        result.statusCode = 6;
                        break;
                }
                result.threatType = scanResult.threatType;
                result.threatName = scanResult.threatName;
            }
            else
            {
                result.statusCode = 2;
            }


        }

        return result;
    }
}
