/*
 * A process-wide singleton that holds the app's collaborators, which are injected through setters,
 * and passes start, version-change and stop callbacks to each of them in a fixed order. onStart
 * compares the stored OS build string with the running one and then takes one of three startup
 * paths: file copy, app-version progress or OS-upgrade handling. Listener and event calls are
 * routed to a per-key notifier taken from the holder provider. Launch counts, launch times and
 * version markers persist through EncryptedPrefs under the "Mobsec" group. setContext must run
 * before init, onStart or any preference accessor, because they all read the context through
 * getAppContext.
 */
package com.bratavio.platform;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.bratavio.java.ExtendedStatusCallback;
import com.bratavio.java.StatusCallback;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.notifier.SystemEventNotifier;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.java.status.FlagStore;
import com.bratavio.java.status.HolderProvider;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.antitheft.util.GalleryIntruderUtil;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.devicestate.info.PhoneStateTracker;
import com.bratavio.platform.settings.SettingsBase;
import com.bratavio.platform.utils.PreferenceFileUtil;
import com.bratavio.platform.utils.ResourceHelper;

import java.util.Calendar;

/**
 * The single instance is built when the class loads, so every reference field is null until its
 * setter runs; most forwarding methods check for null, but several accessors do not.
 */
public class ApplicationManager implements StatusCallback
{
    /**
     * Set to true by checkFirstLaunch when a launch is counted; nothing in this class sets it back
     * to false, so once set it stays true for the life of the process.
     */
    public static boolean launchedToday = false;
    /**
     * getInstance and getAppContext both read this field, so static helpers and instance methods
     * share one context and one set of collaborators.
     */
    private static ApplicationManager instance = new ApplicationManager();
    /**
     * Assigned only by setContext and returned by getAppContext; preference reads and writes,
     * asset opening and system-service lookups all go through it.
     */
    Context context;
    HolderProvider holderProvider;
    DeviceSettings deviceSettings;
    ExtendedStatusCallback extendedCallback;
    FlagStore flagStore;
    Handler handler;
    SettingsBase settingsBase;
    /**
     * Lifecycle forwarding checks this for null, but getResetPolicy and getDatabaseWrapper call it
     * directly, so those two require setDeactivationHandler to have run.
     */
    com.bratavio.java.deactivation.DeactivationHandler deactivationHandler;
    PhoneStateTracker phoneStateTracker;
    /**
     * Recomputed by every onStart call from the stored build string.
     */
    private boolean osUpgraded = false;
    private boolean appStarted = false;
    /**
     * Built lazily inside the synchronized getCameraState, so only one availability callback is
     * registered.
     */
    private CameraState cameraState;

    public void setContext(Context context)
    {
        this.context = context;
    }

    @Deprecated
    public Context getContext()
    {
        return this.context;
    }

    public void setHolderProvider(HolderProvider holderProvider)
    {
        this.holderProvider = holderProvider;
    }

    /**
     * Goes through the singleton's device settings, so it needs setDeviceSettings to have been
     * called first.
     */
    public static boolean isRooted()
    {
        return getInstance().getDeviceSettings().isDeviceRooted();
    }

    public static ApplicationManager getInstance()
    {
        return instance;
    }

    public static Context getAppContext()
    {
        return instance.context;
    }

    /**
     * The tracker is created here, and onStart, onProgress and onStop skip it while it is null, so
     * lifecycle calls made before init never reach it.
     */
    public void init()
    {
        this.phoneStateTracker = new PhoneStateTracker();


        // The verification runnable runs on its own new thread, while the delayed checks are
        // scheduled from the calling thread.
        startVerificationThread();
        scheduleStartupChecks();
    }

    private void startVerificationThread()
    {
        Runnable verifyRunnable = com.bratavio.platform.utils.StartupTasks.createVerifyRunnable();
        new Thread(verifyRunnable).start();
    }

    private void scheduleStartupChecks()
    {
        com.bratavio.platform.utils.StartupTasks.scheduleDelayedChecks();
    }

    public void markAppStarted()
    {
        this.appStarted = true;
    }

    /** True once the application has started (onStart has run). */
    public boolean isReady()
    {
        return this.appStarted;
    }

    public void setDeactivationHandler(com.bratavio.java.deactivation.DeactivationHandler deactivationHandler)
    {
        this.deactivationHandler = deactivationHandler;
    }

    public void setSettingsBase(SettingsBase settingsBase)
    {
        this.settingsBase = settingsBase;
    }

    public void setDeviceSettings(DeviceSettings deviceSettings)
    {
        this.deviceSettings = deviceSettings;
    }

    public DeviceSettings getDeviceSettings()
    {
        return this.deviceSettings;
    }

    public void setFlagStore(FlagStore flagStore)
    {
        this.flagStore = flagStore;
    }

    public void setExtendedCallback(ExtendedStatusCallback extendedCallback)
    {
        this.extendedCallback = extendedCallback;
    }

    public ExtendedStatusCallback getExtendedCallback()
    {
        return extendedCallback;
    }

    public FlagStore getFlagStore()
    {
        return this.flagStore;
    }

    /**
     * There is no null check here, unlike the lifecycle methods.
     */
    public com.bratavio.java.deactivation.ResetPolicy getResetPolicy()
    {
        return this.deactivationHandler.getResetPolicy();
    }

    public com.bratavio.lib.database.DatabaseWrapper getDatabaseWrapper()
    {
        return this.deactivationHandler.getDatabaseState();
    }

    public String getCountryCode()
    {
        return this.deviceSettings.getCountryCode();
    }

    public String getLicenseKey()
    {
        return this.deviceSettings.getLicenseKey();
    }

    /**
     * A missing extended callback gives false, which callers cannot tell apart from a refusal by
     * the callback.
     */
    public boolean canApply(int status)
    {
        if (this.extendedCallback != null) {
            return this.extendedCallback.canApply(status);
        }
        return false;
    }

    /**
     * With no extended callback the value is dropped silently; setLevel, setMute and setMode
     * behave the same way.
     */
    public void setVolume(int volume)
    {
        if (this.extendedCallback != null) {
            this.extendedCallback.setVolume(volume);
        }
    }

    public void setLevel(int level)
    {
        if (this.extendedCallback != null) {
            this.extendedCallback.setLevel(level);
        }
    }

    public boolean isEnabledAt(int feature)
    {
        if (this.extendedCallback != null) {
            return this.extendedCallback.isEnabledAt(feature);
        }
        return false;
    }

    public String getCarrierName()
    {
        return this.deviceSettings.getCarrierName();
    }

    /**
     * Formats the stored install time with the pattern day, abbreviated month name, four-digit
     * year; getLastCheckDate uses the same pattern.
     */
    public String getInstallDate()
    {
        return com.bratavio.lib.datetime.DateUtils.formatDate(getDeviceSettings().getInstallTime(), "dd MMM yyyy");
    }

    public String getLastCheckDate()
    {
        return com.bratavio.lib.datetime.DateUtils.formatDate(getDeviceSettings().getLastCheckTime(), "dd MMM yyyy");
    }

    public String getProductId()
    {
        return getDeviceSettings().getProductId();
    }

    public boolean isAutoUpdate()
    {
        return getDeviceSettings().isAutoUpdate();
    }

    public boolean isDebugEnabled()
    {
        return getDeviceSettings().isDebugEnabled();
    }

    /**
     * The holder is chosen by status and then given both status and key. When logging is enabled,
     * the log line calls listener.getClass(), so a null listener throws there. Without a holder
     * provider the call only logs.
     */
    public void addListener(int status, EventListener listener, int key)
    {
        if (LogHelper.enabled) {
            LogHelper.logMessage("GENERAL", 1, "Adding notifier: " + key + ":" + status + ":" + listener.getClass().toString());
        }
        if (this.holderProvider != null) {
            this.holderProvider.getHolder(status).addListener(status, listener, key);
        }
    }

    public void removeListener(int status, EventListener listener, int key)
    {
        if (LogHelper.enabled) {
            LogHelper.logMessage("GENERAL", 1, "Removing notifier: " + key + ":" + status + ":" + listener.getClass().toString());
        }
        if (this.holderProvider != null) {
            this.holderProvider.getHolder(status).removeListener(status, listener, key);
        }
    }

    /**
     * The holder is chosen by key, and the priority and value are passed on; the holder's result
     * is returned, or 3 when no holder provider is set.
     */
    public int postEvent(int key, Object value, int priority)
    {
        if (LogHelper.enabled) {
            LogHelper.logMessage("GENERAL", 1, "eventNotify: " + key + ":" + priority);
        }

        return this.holderProvider != null ? this.holderProvider.getHolder(key).postEvent(priority, value) : 3;
    }

    /**
     * Routes in the same way as postEvent but calls the holder's dispatchEvent.
     */
    public int dispatchEvent(int key, Object value, int priority)
    {
        if (LogHelper.enabled) {
            LogHelper.logMessage("GENERAL", 1, "eventNotify: " + key + ":" + priority);
        }
        return this.holderProvider != null ? this.holderProvider.getHolder(key).dispatchEvent(priority, value) : 3;
    }

    public boolean isOsUpgraded()
    {
        return this.osUpgraded;
    }

    public void setOsUpgraded(boolean osUpgraded)
    {
        this.osUpgraded = osUpgraded;
    }

    /**
     * Runs only from onStart, when the stored build string differs and neither the file-copy path
     * nor the app-version path was taken.
     */
    public void handleOsUpgrade()
    {
        int speed = Build.VERSION.SDK_INT;
        if (this.extendedCallback != null) {
            this.extendedCallback.setSpeed(speed);
        }

        // The flag is cleared before the backend service starts.
        com.bratavio.lib.exception.util.EncryptedPrefs.putBoolean(getAppContext(), "Mobsec", "PREF_OS_VERSION_UPDATED", false);

        com.bratavio.platform.licensehelper.LicenseHelper.startBackendService();

        String oldVersion = com.bratavio.lib.exception.util.EncryptedPrefs.getString(getAppContext(), "Mobsec", "PREF_OLD_VERSION", "");
        String newVersion = com.bratavio.lib.device.DeviceInfo.getOsVersion();
        if (!com.bratavio.lib.datetime.StringUtils.isBlank(oldVersion)) {
            com.bratavio.platform.analytics.AnalyticsTracker.getInstance().sendEvent("Other", "Other", ResourceHelper.getFormattedString(com.bratavio.platform.resources.AppResources.StringRes.phone_ga_os_updated, new Object[] { oldVersion, newVersion }), null);
        }

        com.bratavio.lib.exception.util.EncryptedPrefs.putString(getAppContext(), "Mobsec", "PREF_OLD_VERSION", newVersion);
    }

    @Override
    public void onStart()
    {
        // The default is an empty string, so a first-ever start never matches the build string; it
        // counts as an OS upgrade and resets the telephony data.
        String value = com.bratavio.lib.exception.util.EncryptedPrefs.getString(getAppContext(), "Mobsec", "PREF_OS_VER_CODE", "");
        if (!android.os.Build.VERSION.INCREMENTAL.equals(value)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("MAIN", 3, "App started. OS version Upgraded to " + android.os.Build.VERSION.INCREMENTAL);
            }
            setOsUpgraded(true);

            com.bratavio.lib.exception.util.EncryptedPrefs.putString(getAppContext(), "Mobsec", "PREF_OS_VER_CODE", android.os.Build.VERSION.INCREMENTAL);

            com.bratavio.lib.system.telephony.TelephonyInfo.resetTelephonyData(getAppContext());
            if (LogHelper.enabled) LogHelper.logMessage("MAIN", 3, "Telephony_Service reset");
        }
        else {
            setOsUpgraded(false);
            if (LogHelper.enabled) LogHelper.logMessage("MAIN", 3, "OS Version not upgraded : " + value);
        }

        // The first matching branch wins. A file copy calls onStop; an app-version change calls
        // onProgress, which skips handleOsUpgrade even when osUpgraded is true. Only otherwise
        // does an OS upgrade get handled. Execution then continues below on every path.
        if (com.bratavio.platform.utils.AppPackageUtil.needsFileCopy()) {
            onStop();
        }
        else if (com.bratavio.platform.utils.AppPackageUtil.isVersionUpgraded()) {
            onProgress(com.bratavio.platform.utils.AppPackageUtil.getSavedVersionCode(), com.bratavio.platform.utils.AppPackageUtil.getVersionCode());
        }
        else if (isOsUpgraded()) {
            if (LogHelper.enabled) LogHelper.logMessage("GENERAL", 3, "ApplicaionManager -> onAppStart() -> Os Upgraded");
            ApplicationManager.getInstance().handleOsUpgrade();
        }
        // The started flag is set before the components' onStart calls, so isReady already returns
        // true while they run.
        ApplicationManager.getInstance().markAppStarted();
        if (this.deactivationHandler != null) {
            this.deactivationHandler.onStart();
        }
        if (this.settingsBase != null) {
            this.settingsBase.onStart();
        }
        if (this.extendedCallback != null) {
            this.extendedCallback.onStart();
        }
        if (this.phoneStateTracker != null) {
            this.phoneStateTracker.onStart();
        }

        // The compatibility fix applies only on API 17 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            com.bratavio.lib.device.DeviceCompat.applyCompatFix(getAppContext());
        }

        com.bratavio.platform.network.NetworkMonitorRegistrar.register(getAppContext());

        com.bratavio.lib.exception.util.StorageUtils.getVolumePathByUuid(getAppContext(), "Mobsec");

        SettingsUtil.showSettingsDialog();

        com.bratavio.platform.licensehelper.LicenseHelper.dismissCard();
    }

    /**
     * Telephony data is reset first, and the logger is configured with both version codes before
     * its isEnabled result decides whether log files are deleted. That deletion happens only when
     * a deactivation handler is set.
     */
    @Override
    public void onProgress(int previousVersion, int currentVersion)
    {
        com.bratavio.lib.system.telephony.TelephonyInfo.resetTelephonyData(getAppContext());

        com.bratavio.platform.logging.LoggerConfig.configure(previousVersion, currentVersion);

        if (this.deactivationHandler != null) {
            if (com.bratavio.platform.logging.LoggerConfig.isEnabled()) {
                com.bratavio.platform.logging.LogManager.getInstance().deleteLogFiles();
            }
            this.deactivationHandler.onProgress(previousVersion, currentVersion);
        }
        if (this.settingsBase != null) {
            this.settingsBase.onProgress(previousVersion, currentVersion);
        }
        if (this.extendedCallback != null) {
            this.extendedCallback.onProgress(previousVersion, currentVersion);
        }
        if (this.phoneStateTracker != null) {
            this.phoneStateTracker.onProgress(previousVersion, currentVersion);
        }

        // Assets listed in upgrade.txt whose recorded version is behind are copied after every
        // component has seen the version change.
        java.util.List<String> upgradeList = readUpgradeList();
        if (upgradeList != null && upgradeList.size() > 0) {
            copyUpgradeFiles(upgradeList);
        }

        GalleryIntruderUtil.migrateIntruderGallery(previousVersion, currentVersion);
        com.bratavio.platform.licensehelper.LicenseHelper.onBuildVersionChanged(previousVersion, currentVersion);
        com.bratavio.platform.analytics.AnalyticsTracker.getInstance().sendEvent("Other", "Other", ResourceHelper.getFormattedString(com.bratavio.platform.resources.AppResources.StringRes.phone_ga_app_updated, new Object[] { Integer.valueOf(previousVersion), Integer.valueOf(currentVersion) }), null);
    }

    /**
     * Components are stopped in the same order in which onStart and onProgress notify them.
     */
    @Override
    public void onStop()
    {
        if (this.deactivationHandler != null) {
            this.deactivationHandler.onStop();
        }
        if (this.settingsBase != null) {
            this.settingsBase.onStop();
        }
        if (this.extendedCallback != null) {
            this.extendedCallback.onStop();
        }
        if (this.phoneStateTracker != null) {
            this.phoneStateTracker.onStop();
        }
    }

    public void setMute(int muted)
    {
        if (this.extendedCallback != null) {
            this.extendedCallback.setMute(muted);
        }
    }

    public void setMode(int mode)
    {
        if (this.extendedCallback != null) {
            this.extendedCallback.setMode(mode);
        }
    }

    /**
     * A stored launch time of 0 means no launch has been recorded. This method never writes the
     * time itself; recordLaunchTime does, and until it runs, every call takes the first-launch
     * branch again. Example: if the stored count is 4 and the last launch was on an earlier
     * calendar day, the count becomes 5 and launchedToday is set; on the same day nothing changes.
     */
    public void checkFirstLaunch()
    {
        long lastLaunchTime = getLastLaunchTime();

        if (lastLaunchTime == 0L)
        {
            if (LogHelper.enabled) LogHelper.logMessage("AT", 1, "First App launch : ");

            // Reads the current count and writes it back plus one; a count that was never stored
            // reads as 0, so the result is 1.
            com.bratavio.lib.exception.util.EncryptedPrefs.putInt(getAppContext(), "Mobsec", "SP_APP_LUNCH_COUNT", Integer.valueOf(getLaunchCount() + 1));

            launchedToday = true;
        }
        else
        {
            Calendar lastCalendar = Calendar.getInstance();
            lastCalendar.setTimeInMillis(lastLaunchTime);

            // YEAR, MONTH and DAY_OF_MONTH are read in the device time zone.
            // A launch at 23:50 and another at 00:10 the next day count as two days.
            int lastYear = lastCalendar.get(Calendar.YEAR);
            int lastMonth = lastCalendar.get(Calendar.MONTH);
            int lastDay = lastCalendar.get(Calendar.DAY_OF_MONTH);

            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTimeInMillis(System.currentTimeMillis());

            // All three fields are compared because the same day-of-month in different months or
            // years must still count as a new day.
            if ((lastYear != currentCalendar.get(Calendar.YEAR)) || (lastMonth != currentCalendar.get(Calendar.MONTH)) || (lastDay != currentCalendar.get(Calendar.DAY_OF_MONTH)))
            {
                com.bratavio.lib.exception.util.EncryptedPrefs.putInt(getAppContext(), "Mobsec", "SP_APP_LUNCH_COUNT", Integer.valueOf(getLaunchCount() + 1));

                if (LogHelper.enabled) LogHelper.logMessage("AT", 1, "App launch once in day count : " + getLaunchCount());

                launchedToday = true;
            }
        }
    }

    /**
     * Stores the wall-clock time in milliseconds that checkFirstLaunch compares against on the
     * next launch.
     */
    public void recordLaunchTime()
    {
        long currentTime = System.currentTimeMillis();

        com.bratavio.lib.exception.util.EncryptedPrefs.putLong(getAppContext(), "Mobsec", "SP_APP_LUNCH_TIME", Long.valueOf(currentTime));
    }

    public boolean isPtAlgoStarted()
    {
        return com.bratavio.lib.exception.util.EncryptedPrefs.getBoolean(getAppContext(), "Mobsec", "SP_IS_PT_ALGO_START", false);
    }

    public void setPtAlgoStarted(boolean status)
    {
        com.bratavio.lib.exception.util.EncryptedPrefs.putBoolean(getAppContext(), "Mobsec", "SP_IS_PT_ALGO_START", status);
    }

    /**
     * Defaults to 0 when no count has been written.
     */
    public int getLaunchCount()
    {
        return com.bratavio.lib.exception.util.EncryptedPrefs.getInt(getAppContext(), "Mobsec", "SP_APP_LUNCH_COUNT", Integer.valueOf(0));
    }

    public long getLastLaunchTime()
    {
        return com.bratavio.lib.exception.util.EncryptedPrefs.getLong(getAppContext(), "Mobsec", "SP_APP_LUNCH_TIME", Long.valueOf(0L));
    }

    /**
     * The system-service result is used without a null check, and only the GPS provider is
     * queried.
     */
    public boolean isGpsEnabled()
    {
        LocationManager locationManager = (LocationManager)getAppContext().getSystemService("location");
        return locationManager.isProviderEnabled("gps");
    }

    /**
     * Created on first call and bound to the main looper, so anything posted through it runs on
     * the UI thread.
     */
    public Handler getHandler()
    {
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }
        return this.handler;
    }

    /**
     * Each line of the localized upgrade.txt asset is split at its first space into a version and
     * a file name. For example, "7 a.xml" is listed when the version recorded for a.xml is below
     * 7; a file never copied reads as 0, so it is always listed.
     */
    private java.util.List<String> readUpgradeList()
    {
        Context context = getAppContext();
        java.util.List<String> upgradeList = new java.util.LinkedList();
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(context.getAssets().open(ResourceHelper.getLocalizedAssetPath("upgrade.txt"), 3)))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                try {
                    int spaceIndex = line.indexOf(" ");
                    // Lines without a space are skipped.
                    if (spaceIndex < 0) {
                        continue;
                    }
                    int version = Integer.parseInt(line.substring(0, spaceIndex));
                    String fileName = line.substring(spaceIndex + 1);
                    int savedVersion = PreferenceFileUtil.getInt(fileName, 0);
                    if (savedVersion < version) {
                        upgradeList.add(fileName);
                    }
                } catch (NumberFormatException e) {
                    if (LogHelper.enabled) LogHelper.logMessage("MAIN", 5, e.toString());
                }
            }
        }
        catch (java.io.IOException e) {
            if (LogHelper.enabled) LogHelper.logMessage("MAIN", 5, e.toString());
        }
        return upgradeList;
    }

    /**
     * Each listed asset is copied into the app base directory under the same relative path.
     */
    private void copyUpgradeFiles(java.util.List<String> upgradeList)
    {
        int versionCode = com.bratavio.platform.utils.AppPackageUtil.getVersionCode();
        int count = upgradeList.size();
        for (int i = 0; i < count; i++) {
            String assetPath = upgradeList.get(i);
            String targetPath = com.bratavio.lib.exception.SecureFileDeleter.combinePath(com.bratavio.lib.exception.util.StorageUtils.getAppBasePath(getAppContext()), assetPath);
            try {
                PreferenceFileUtil.copyAssetFile(assetPath, targetPath);
                // Records the app's current version code rather than the version from upgrade.txt.
                // Example: the list says 7 and the app is at 12, so 12 is stored, and the file is
                // copied again only once a listed version exceeds 12.
                PreferenceFileUtil.putInt(assetPath, versionCode);
            } catch (java.io.IOException e) {
                if (LogHelper.enabled) LogHelper.logMessage("MAIN", 5, e.toString());
            }
        }
    }

    /**
     * Camera state for the intruder photo. Created on first use; from then on it follows the
     * cameras' availability.
     */
    public synchronized CameraState getCameraState()
    {
        if (this.cameraState == null) {
            this.cameraState = new CameraState(getAppContext());
        }
        return this.cameraState;
    }

    /**
     * Whether the camera may be used (not disabled by device policy) and whether another app holds
     * one, as reported by the platform's CameraManager.
     */
    public static class CameraState
    {
        private final Context context;
        private final java.util.Set<String> busyCameras = new java.util.HashSet<String>();

        /**
         * Below API 21 no callback is registered, busyCameras stays empty, and isCameraBusy
         * therefore always returns false. Callbacks are delivered on the main looper.
         */
        CameraState(Context context)
        {
            this.context = context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                android.hardware.camera2.CameraManager cameraManager = (android.hardware.camera2.CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                if (cameraManager != null) {
                    cameraManager.registerAvailabilityCallback(new android.hardware.camera2.CameraManager.AvailabilityCallback() {
                        @Override
                        public void onCameraAvailable(String cameraId)
                        {
                            // The set is locked because callbacks arrive on the main thread while
                            // isCameraBusy may be called from another thread.
                            synchronized (busyCameras) {
                                busyCameras.remove(cameraId);
                            }
                        }

                        @Override
                        public void onCameraUnavailable(String cameraId)
                        {
                            synchronized (busyCameras) {
                                busyCameras.add(cameraId);
                            }
                        }
                    }, new Handler(Looper.getMainLooper()));
                }
            }
        }

        /**
         * A missing policy service counts as enabled; passing a null admin asks whether any active
         * admin disables the camera.
         */
        public boolean isCameraEnabled()
        {
            android.app.admin.DevicePolicyManager policyManager = (android.app.admin.DevicePolicyManager) this.context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            return policyManager == null || !policyManager.getCameraDisabled(null);
        }

        /**
         * Reports busy when at least one camera id has been reported unavailable and not yet
         * available again.
         */
        public boolean isCameraBusy()
        {
            synchronized (busyCameras) {
                return !busyCameras.isEmpty();
            }
        }
    }

    /**
     * Returns null when no holder provider has been set.
     */
    public SystemEventNotifier getNotifier(int key)
    {
        if (this.holderProvider != null) {
            return this.holderProvider.getHolder(key);
        }
        return null;
    }
}
