/*
 * Abstract view of device, licence, scan and network settings, with every accessor except
 * isPermissionCheckEnabled left to subclasses. DeactivationManager compares isLicensed between the
 * settings carried by an event and the settings ApplicationManager currently holds.
 */
package com.bratavio.java.status;

public abstract class DeviceSettings
{
    public abstract String getLocale();

    public abstract String getVersionName();

    public abstract String getRegion();

    public abstract String getCountryCode();

    public abstract String getCarrierName();

    public abstract boolean isWifiConnected();

    public abstract boolean isAutoScanOn();

    public abstract boolean isVpnActive();

    public abstract long getLastScanTime();

    public abstract boolean isTrialExpired();

    public abstract String getLicenseKey();

    public abstract String getProductId();

    public abstract String getServerUrl();

    public abstract boolean isPremium();

    /**
     * A change from false in the current settings to true in an event's settings is what triggers
     * DeactivationManager's database reset.
     */
    public abstract boolean isLicensed();

    public abstract boolean isProtected();

    /**
     * The only abstract method here that returns nothing.
     */
    public abstract void resetScanState();

    public abstract boolean isScanScheduled();

    public abstract long getScanInterval();

    public abstract long getLastCheckTime();

    public abstract boolean isUpdatePending();

    public abstract boolean isNetworkAvailable();

    public abstract boolean isFirstRun();

    public abstract long getRetryInterval();

    public abstract boolean isDeviceRooted();

    public abstract boolean isAutoUpdate();

    public abstract String getDeviceId();

    public abstract String getUserId();

    public abstract boolean[] getModuleFlags();

    public abstract long getInstallTime();

    public abstract boolean isSecureMode();

    public abstract boolean isDebugEnabled();

    public abstract char getSeparator();

    public abstract boolean isLoggingEnabled();

    /**
     * Whether the registration screens check the runtime phone permission. No settings source
     * switches it off, so the check stays in force.
     */
    public boolean isPermissionCheckEnabled() {
        return true;
    }
}
