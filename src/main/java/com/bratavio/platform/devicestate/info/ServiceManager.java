package com.bratavio.platform.devicestate.info;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.ProgressListener;
import com.bratavio.java.ExtendedAppStateListener;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.java.status.FlagStore;
import com.bratavio.java.status.Section;
import com.bratavio.java.SupportChecker;
import com.bratavio.java.ExtendedStatusCallback;
import com.bratavio.java.SizeListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.constants.FeatureNames;
import com.bratavio.platform.settings.MainSettings;
import com.bratavio.platform.utils.AppPackageUtil;

/**
 * <code>ServiceManager</code> manages the services of the application. It initializes, starts and
 * stops them depending on the license state, the edition and the service settings.
 */
public class ServiceManager implements EventListener, ExtendedStatusCallback
{
    /** the services known to the application */
    private FlagStore serviceInfo;

    /** whether each service has been initialized */
    private boolean[] initialized;

    /** whether each service is running */
    private boolean[] running;

    /** the licensed services of the last update */
    private boolean[] licensedServices;

    /** the premium services of the last update */
    private boolean[] premiumServices;

    /**
     * This is a constructor. Constructor to set the Service Info
     * 
     * @param serviceInfo
     *            FlagStore
     */
    public ServiceManager(FlagStore serviceInfo)
    {
        // Arrays below are sized by FeatureNames.count(), so every service constant passed to this
        // class must be below that count or the array lookups throw. The service info may be null
        // here; only setMute and enableDisableService fetch it again from ApplicationManager,
        // while the other methods use the field as it stands.
        if (LogHelper.enabled)
        {
            LogHelper
                    .logMessage("SERVICE_MANAGER", 1, "MainServiceManager: ****MainServiceManager = SET INFO");
        }
        if (serviceInfo == null && LogHelper.enabled)
        {
            LogHelper.logMessage("SERVICE_MANAGER", 1, "MainServiceManager: ****MainServiceManager = INFO NULL INITI");
        }
        this.serviceInfo = serviceInfo;
        int max = FeatureNames.count();
        initialized = new boolean[max];
        running = new boolean[max];
        licensedServices = new boolean[max];
        premiumServices = new boolean[max];
    }

    /**
     * Called when the application starts
     */
    @Override
    public void onStart()
    {
        if (LogHelper.enabled)
        {
            LogHelper
                    .logMessage("SERVICE_MANAGER", 1, "MainServiceManager: ****MainServiceManager = onAppStart");
        }
        // Order matters: first-run and upgrade handling run before any service is resumed, and the
        // initial update runs only after the licensed services have been resumed, so setMute finds
        // them already initialized.
        doFirstRunServices();
        doUpgradeServices();
        startLicensedServices();
        if (ApplicationManager.getInstance().getDeviceSettings().isUpdatePending())
        {
            updateServices(false);
        }

        ApplicationManager.getInstance().addListener(6, this, 1000);
    }

    /**
     * do the first run services
     * 
     */
    private synchronized void doFirstRunServices()
    {
        if (LogHelper.enabled)
        {
            LogHelper
                    .logMessage("SERVICE_MANAGER", 1, "MainServiceManager: *********doFirstRunServices");
        }
        // Every AppStateListener section gets onPause here, whether or not its section flag is
        // set.
        if (AppPackageUtil.needsFileCopy())
        {
            boolean[] flags = serviceInfo.getSectionFlags();
            for (int i = 0; i < flags.length; i++)
            {
                boolean flag2 = flags[i];
                Section service = serviceInfo.getSection(i);
                if (service != null && service instanceof AppStateListener)
                {
                    ((AppStateListener) service).onPause();
                }
            }
        }
    }

    /**
     * do the upgrade services
     * 
     */
    private synchronized void doUpgradeServices()
    {
        ApplicationManager.getInstance();
        if (AppPackageUtil.isVersionUpgraded())
        {
            // Both version codes are read once before the loop and passed unchanged to each
            // enabled SizeListener section.
            int oldVersion = AppPackageUtil.getSavedVersionCode();
            int newVersion = AppPackageUtil.getVersionCode();
            boolean[] services = serviceInfo.getSectionFlags();
            for (int i = 0; i < services.length; i++)
            {
                if (services[i])
                {
                    Section section = serviceInfo.getSection(i);
                    if (section != null && section instanceof SizeListener)
                    {
                        if (LogHelper.enabled)
                        {
                            LogHelper.logMessage("SERVICE_MANAGER", 1, "MainServiceManager: doUpgradeServices:ServiceConstant = "
                                    + i);
                        }
                        ((SizeListener) section).onSize(oldVersion, newVersion);
                    }
                }
            }
        }
    }

    /**
     * Start the licensed services
     * 
     */
    private synchronized void startLicensedServices()
    {
        // Check whether the product is licensed
        if (ApplicationManager.getInstance().getDeviceSettings().isLicensed())
        {
            // The initialized guard keeps a service from receiving onResume twice; only
            // AppStateListener sections are marked initialized.
            boolean[] serviceFlags = serviceInfo.getSectionFlags();
            for (int i = 0; i < serviceFlags.length; i++)
            {
                if (serviceFlags[i] && initialized[i] == false)
                {
                    Section service = serviceInfo.getSection(i);
                    if (service != null && service instanceof AppStateListener)
                    {
                        ((AppStateListener) service).onResume();
                        initialized[i] = true;
                    }
                }
            }
        }
    }

    /**
     * stop the unlicensed Services
     * 
     */
    private synchronized void stopUnlicensedServices()
    {
        // if not licensed then all the service are destroyed
        if (!ApplicationManager.getInstance().getDeviceSettings().isLicensed())
        {
            // Only services that were initialized receive onDestroy, and they are marked
            // uninitialized so a later license can resume them again.
            boolean[] serviceFlags = serviceInfo.getSectionFlags();
            for (int i = 0; i < serviceFlags.length; i++)
            {
                if (serviceFlags[i] && initialized[i])
                {
                    Section service = serviceInfo.getSection(i);
                    if (service != null && service instanceof AppStateListener)
                    {
                        ((AppStateListener) service).onDestroy();
                        initialized[i] = false;
                    }
                }
            }
            // The settings store is cleared after the services are destroyed, so the flags that
            // canApply reads are gone for every service.
            MainSettings settings = MainSettings.getInstance();
            settings.clearStore();
        }
    }

    /**
     * Update the Services
     * 
     * @param bForce
     *        If true the services are updated even if the flags did not change
     */
    private synchronized void updateServices(boolean bForce)
    {
        // if the Product Edition is of premium type then premium update
        // service if not then
        // free update service.
        if (EditionFlags.isAdvanceFdn())
        {
            // The edition alone chooses the path: premium editions also require the enabled flag
            // of each service, other editions only the locked flag.
            updatePremiumServices(bForce);
        }
        else
        {
            updateLicensedServices(bForce);
        }
    }

    /**
     * Update the licensed services
     * 
     * @param bForce
     *        If true the services are updated even if the flags did not change
     */
    private void updateLicensedServices(boolean bForce)
    {
        boolean[] flags;
        if (ApplicationManager.getInstance().getDeviceSettings().isLicensed())
        {
            // When unlicensed, an all-false array is used, so every running service falls into the
            // stop branch below.
            flags = serviceInfo.getLockedFlags();
        }
        else
        {
            flags = new boolean[FeatureNames.count()];
        }
        // The new flags are stored before the loop, so they are the ones compared on the next call
        // even if a start or stop does nothing.
        if (bForce || !licensedServices.equals(flags))
        {
            licensedServices = flags;
            for (int i = 0; i < flags.length; i++)
            {
                // A service whose flag is set but which cannot apply, for example because its
                // setting is off, is neither started nor stopped here and keeps its current state.
                // Already running services are skipped inside setMute.
                if ((flags[i] && canApply(i)))
                {
                    if (LogHelper.enabled)
                    {
                        LogHelper
                                .logMessage("SERVICE_MANAGER", 1, "MainServiceManager: **** Start:ServiceConstant = " + flags[i]);
                    }
                    setMute(i);
                }
                else if (flags[i] == false && running[i] == true)
                {
                    if (LogHelper.enabled)
                    {
                        LogHelper
                                .logMessage("SERVICE_MANAGER", 1, "MainServiceManager: **** Stop:ServiceConstant = " + flags[i]);
                    }
                    setMode(i);
                }
            }
        }
    }

    /**
     * Update the premiumServices
     * 
     * @param bForce
     *        If true the services are updated even if the flags did not change
     */
    private void updatePremiumServices(boolean bForce)
    {
        if (LogHelper.enabled)
        {
            LogHelper
                    .logMessage("SERVICE_MANAGER", 1, "MainServiceManager: ------> doUpdateServicePremium");
        }
        // With no device state nothing is compared or stored and no service changes.
        if (ApplicationManager.getInstance().getDeviceSettings() != null)
        {
            boolean licensed = ApplicationManager.getInstance().getDeviceSettings().isLicensed();
            boolean[] localSubscribedServices;
            if (licensed)
            {
                // Get locked flag
                localSubscribedServices = serviceInfo.getLockedFlags();
            }
            else
            {
                localSubscribedServices = new boolean[FeatureNames.count()];
            }

            boolean[] localPremiumServices;
            if (licensed)
            {
                localPremiumServices = serviceInfo.getEnabledFlags();
            }
            else
            {
                localPremiumServices = new boolean[FeatureNames.count()];
            }

            // size of local premium services is not equal to licensed service
            if (localPremiumServices.length != localSubscribedServices.length)
            {
                if (LogHelper.enabled)
                {
                    LogHelper
                            .logMessage("SERVICE_MANAGER", 1, "MainServiceManager: License Services not equal to premium service");
                }
            }
            else if (bForce || !licensedServices.equals(localSubscribedServices)
                    || !premiumServices.equals(localPremiumServices))
            {
                // Both stored arrays are replaced before the loop, so a later call compares
                // against these values.
                licensedServices = localSubscribedServices;
                premiumServices = localPremiumServices;
                for (int i = 0; i < localSubscribedServices.length; i++)
                {
                    if (LogHelper.enabled)
                    {
                        LogHelper
                                .logMessage("SERVICE_MANAGER", 1, "MainServiceManager: ** For service constant: " + i);
                    }
                    if (LogHelper.enabled)
                    {
                        LogHelper
                                .logMessage("SERVICE_MANAGER", 1, "MainServiceManager: licensedServices  = "
                                        + localSubscribedServices[i]);
                    }
                    if (LogHelper.enabled)
                    {
                        LogHelper
                                .logMessage("SERVICE_MANAGER", 1, "MainServiceManager: premiumServices = "
                                        + localPremiumServices[i]);
                    }
                    if (LogHelper.enabled)
                    {
                        LogHelper
                                .logMessage("SERVICE_MANAGER", 1, "MainServiceManager: premium service = " + canApply(i));
                    }

                    // if licensedServices and premiumServices is enabled and
                    // service can apply, then
                    // start
                    if ((localSubscribedServices[i] && localPremiumServices[i] && canApply(i)))
                    {
                        if (LogHelper.enabled)
                        {
                            LogHelper
                                    .logMessage("SERVICE_MANAGER", 1, "MainServiceManager: **** Start:ServiceConstant = "
                                            + i);
                        }
                        setMute(i);
                    }
                    // if localSubscribedServices or localPremiumServices is not
                    // enabled and service is running then stop
                    else if ((localSubscribedServices[i] == false || localPremiumServices[i] == false)
                            && running[i] == true)
                    {
                        if (LogHelper.enabled)
                        {
                            LogHelper
                                    .logMessage("SERVICE_MANAGER", 1, "MainServiceManager: **** Stop:ServiceConstant = "
                                            + i);
                        }
                        setMode(i);
                    }
                }
            }
            else
            {
                if (LogHelper.enabled)
                {
                    LogHelper
                            .logMessage("SERVICE_MANAGER", 1, "MainServiceManager: Licensed services and premium services are same as old.");
                }
            }
        }
    }

    /**
     * Get whether the service can apply or not
     * 
     * @param serviceConstant
     *        the constant of the service
     * @return true if the service can apply
     */
    @Override
    public boolean canApply(int serviceConstant)
    {
        // Sections that are not SupportChecker, including a null section, count as supported, so
        // the result then depends only on the settings flag.
        boolean canSupport = true;
        MainSettings settings = MainSettings.getInstance();
        boolean enabled = settings.getFlag(serviceConstant);
        Section service = serviceInfo.getSection(serviceConstant);
        if (service instanceof SupportChecker)
        {
            canSupport = ((SupportChecker) service).isSupported();
            if (LogHelper.enabled)
            {
                LogHelper
                        .logMessage("SERVICE_MANAGER", 3, "Permission granted for "
                                + serviceConstant + " : " + canSupport);
            }
        }
        boolean val = enabled && canSupport;
        return val;
    }

    /**
     * Enables the service in the settings and starts it
     * 
     * @param serviceConstant
     *        the constant of the service
     */
    @Override
    public synchronized void setVolume(int serviceConstant)
    {
        // The settings flag is written first so that canApply reports the service as applicable
        // during later updates.
        MainSettings.getInstance().setFlag(serviceConstant, true);
        enableDisableService(serviceConstant, true);
        setMute(serviceConstant);
    }

    /**
     * Disables the service in the settings and stops it
     * 
     * @param serviceConstant
     *        the constant of the service
     */
    @Override
    public void setLevel(int serviceConstant)
    {
        MainSettings.getInstance().setFlag(serviceConstant, false);
        // The service is stopped before it receives the disable notification, the reverse of the
        // order in setVolume.
        setMode(serviceConstant);
        enableDisableService(serviceConstant, false);
    }

    /**
     * Enables or disables the service
     * 
     * @param serviceConstant
     *        the constant of the service
     * @param enabled
     *        <code>boolean</code>
     */
    private synchronized void enableDisableService(int serviceConstant, boolean enabled)
    {
        if (serviceInfo == null)
        {
            if (LogHelper.enabled)
            {
                LogHelper
                        .logMessage("SERVICE_MANAGER", 1, "MainServiceManager: enableDisableService()::Setting serviceInfo as it is null.");
            }
            serviceInfo = ApplicationManager.getInstance().getFlagStore();
        }

        // Check whether the service is available.
        boolean serviceLocked = serviceInfo.isLocked(serviceConstant);
        // Services that are not locked get no notification at all; only ExtendedAppStateListener
        // sections receive onFinish or onError.
        if (serviceLocked)
        {
            Section service = serviceInfo.getSection(serviceConstant);
            if (service == null)
            {
                if (LogHelper.enabled)
                {
                    LogHelper
                            .logMessage("SERVICE_MANAGER", 1, "MainServiceManager: MainServiceManager:enableDisableService()::Service null:"
                                    + serviceConstant);
                }
            }
            else
            {
                if (service instanceof ExtendedAppStateListener)
                {
                    if (LogHelper.enabled)
                    {
                        LogHelper
                                .logMessage("SERVICE_MANAGER", 1, "MainServiceManager: enableDisableService()::Set Service:service instanceof IService3:serviceConstant "
                                        + serviceConstant + ", state: " + enabled);
                    }
                    ExtendedAppStateListener s = (ExtendedAppStateListener) service;
                    if (enabled)
                    {
                        s.onFinish();
                    }
                    else
                    {
                        s.onError();
                    }
                }
            }
        }
        else
        {
            if (LogHelper.enabled)
            {
                LogHelper
                        .logMessage("SERVICE_MANAGER", 1, "MainServiceManager: enableDisableService()::service not available. serviceConstant: "
                                + serviceConstant);
            }
        }
    }

    /**
     * Starts the service if it is available, licensed, not yet running and, where required, the
     * network is connected
     * 
     * @param serviceConstant
     *        the constant of the service
     */
    @Override
    public synchronized void setMute(int serviceConstant)
    {
        if (serviceInfo == null)
        {
            if (LogHelper.enabled)
            {
                LogHelper
                        .logMessage("SERVICE_MANAGER", 1, "MainServiceManager: **** SEtting SERINFO  = ");
            }
            serviceInfo = ApplicationManager.getInstance().getFlagStore();
        }

        boolean serviceLocked = serviceInfo.isLocked(serviceConstant);
        // Not-locked and already-running services are both skipped here, so calling this twice
        // starts a service only once.
        if (serviceLocked && !running[serviceConstant])
        {
            boolean serviceEnabled = serviceInfo.isEnabled(serviceConstant);
            if (!serviceEnabled)
            {
                if (LogHelper.enabled)
                {
                    LogHelper
                            .logMessage("SERVICE_MANAGER", 1, "MainServiceManager: service is not licensed : "
                                    + serviceConstant);
                }
            }
            else
            {
                // Check whether the service requires network settings and
                // network is
                // available.
                if (requiresNetwork(serviceConstant)
                        && !NetworkUtil.isConnected(ApplicationManager
                                .getAppContext()))
                {
                    if (LogHelper.enabled)
                    {
                        LogHelper
                                .logMessage("SERVICE_MANAGER", 1, "MainServiceManager: Service requires network but no network: "
                                        + serviceConstant);
                    }
                }
                else
                {
                    Section service = serviceInfo.getSection(serviceConstant);
                    if (service == null)
                    {
                        if (LogHelper.enabled)
                        {
                            LogHelper
                                    .logMessage("MAIN", 1, "MainServiceManager: Service null: "
                                            + serviceConstant);
                        }
                    }
                    else
                    {
                        // onResume is called only when startLicensedServices has not already
                        // initialized this service.
                        if (initialized[serviceConstant] == false)
                        {
                            if (service instanceof AppStateListener)
                            {
                                if (LogHelper.enabled)
                                {
                                    LogHelper
                                            .logMessage("MAIN", 1, "MainServiceManager: Initializing Service:"
                                                    + serviceConstant);
                                }
                                ((AppStateListener) service).onResume();
                            }
                        }
                        if (LogHelper.enabled)
                        {
                            LogHelper
                                    .logMessage("MAIN", 1, "MainServiceManager: Starting service:"
                                            + serviceConstant);

                        }
                        // running is set before onExit is called, so if onExit throws, the service
                        // is still recorded as running.
                        running[serviceConstant] = true;
                        service.onExit();
                    }
                }
            }
        }
        else
        {
            if (LogHelper.enabled)
            {
                LogHelper
                        .logMessage("SERVICE_MANAGER", 1, "MainServiceManager: service is not available or already running : "
                                + serviceConstant);
            }
        }
    }

    /**
     * Method to stop the service if it is available and running.
     * 
     * @param serviceConstant
     *        the constant of the service
     */
    @Override
    public synchronized void setMode(int serviceConstant)
    {
        boolean serviceLocked = serviceInfo.isLocked(serviceConstant);
        // A service whose section is null stays marked as running.
        if (serviceLocked && running[serviceConstant])
        {
            Section service = serviceInfo.getSection(serviceConstant);
            if (service != null)
            {
                if (LogHelper.enabled)
                {
                    LogHelper
                            .logMessage("MAIN", 1, "MainServiceManager: MainServiceManager:Stop service:"
                                    + serviceConstant);
                }
                // running is cleared before onEnter is called, so a throwing onEnter still leaves
                // the service recorded as stopped.
                running[serviceConstant] = false;
                service.onEnter();
            }
        }
    }

    /**
     * Method to get the service is currently running or not
     * 
     * @param serviceConstant
     *        the constant of the service
     * @return true if the service is running
     */
    @Override
    public boolean isEnabledAt(int serviceConstant)
    {
        // Reports only the flag kept by setMute and setMode, not the state of the section itself.
        return running[serviceConstant];
    }

    /**
     * On event received from some components
     * 
     * @param state
     *        the event
     * @param result
     *        the event data
     * @return work state
     */
    @Override
    public int onEvent(int state, Object result)
    {
        switch (state)
        {
            case 65:
            case 106:
                // The event data counts as licensed only if it is a DeviceSettings reporting so;
                // any other object is treated as not licensed.
                boolean setAppChangeFlag = false;
                if (result instanceof DeviceSettings)
                {
                    setAppChangeFlag = ((DeviceSettings) result).isLicensed();
                }
                // startLicensedServices and stopUnlicensedServices each check the current license
                // state of the device themselves, not the event data, so the event only decides
                // which of them is tried and whether before or after the update.
                if (!setAppChangeFlag)
                {
                    startLicensedServices();
                }
                updateServices(false);
                if (setAppChangeFlag)
                {
                    stopUnlicensedServices();
                }
                // Returns 2 for the two handled events and 3 for all others.
                return 2;
            default:
                return 3;
        }
    }

    /**
     * Tells whether the service requires a network connection.
     * 
     * @param serviceConstant
     *        the constant of the service
     * @return true if service needs network
     */
    public boolean requiresNetwork(int serviceConstant)
    {
        switch (serviceConstant)
        {
            // setMute holds these services back while NetworkUtil reports no connection.
            case 13:
            case 16:
                return true;

            default:
                return false;
        }
    }

    /**
     * Passes the given value to every available service that listens for progress
     * 
     * @param speed
     *        the value to be passed
     */
    @Override
    public void setSpeed(int speed)
    {
        // Uses the service info from ApplicationManager rather than the field, and reaches only
        // sections whose flag is set.
        FlagStore localServiceInfo = ApplicationManager.getInstance().getFlagStore();
        boolean[] flags = localServiceInfo.getSectionFlags();

        Section service;
        for (int index = 0; index < flags.length; index++)
        {
            if (flags[index])
            {
                service = localServiceInfo.getSection(index);
                if (service != null && service instanceof ProgressListener)
                {
                    ((ProgressListener) service).onProgress(speed);
                }
            }
        }
    }

    /**
     * Forces an update of all the services
     */
    @Override
    public void reset()
    {
        // Forcing the update reapplies every service even when the licensed and premium flags are
        // unchanged.
        updateServices(true);
    }

    @Override
    public void onProgress(int current, int total)
    {
        FlagStore localServiceInfo = ApplicationManager.getInstance().getFlagStore();
        boolean[] flags = localServiceInfo.getSectionFlags();
        Section service = null;
        for (int index = 0; index < flags.length; index++)
        {
            if (flags[index])
            {
                service = localServiceInfo.getSection(index);
                if (service != null && service instanceof AppStateListener)
                {
                    AppStateListener service2 = (AppStateListener) service;
                }
            }
        }
    }

    @Override
    public void onStop()
    {
    }

}
