/*
 * Wraps another DeviceSettings and answers every query by forwarding it to that delegate, with one
 * exception: getVersionName always returns null instead of asking the delegate. The wrapper holds
 * no state of its own beyond the delegate reference. Each result therefore reflects the delegate
 * at the moment of the call, and resetScanState acts directly on the delegate's state.
 */
package com.bratavio.platform.devicestate.info;

import com.bratavio.java.status.DeviceSettings;

public class LicenseInfoWrapper extends DeviceSettings {
    /**
     * Set once by the constructor and never reassigned here. The constructor does not check it, so
     * a null delegate only fails, with a NullPointerException, when a forwarded method is first
     * called.
     */
    private DeviceSettings delegate;

    /**
     * The wrapper reads through to the passed delegate on every call, so later changes to the
     * delegate's state show up through this wrapper as well.
     */
    public LicenseInfoWrapper(DeviceSettings delegate) {
        this.delegate = delegate;
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public String getVersionName() {
        // Does not consult the delegate, so code reading the version through this wrapper gets
        // null even when the delegate has a version name, and must handle that case.
        return null;
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public boolean isLicensed() {
        return this.delegate.isLicensed();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public boolean isNetworkAvailable() {
        return this.delegate.isNetworkAvailable();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public boolean isDebugEnabled() {
        return this.delegate.isDebugEnabled();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public boolean isProtected() {
        return this.delegate.isProtected();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public boolean isSecureMode() {
        return this.delegate.isSecureMode();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public boolean isAutoUpdate() {
        return this.delegate.isAutoUpdate();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public boolean isTrialExpired() {
        return this.delegate.isTrialExpired();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public boolean isLoggingEnabled() {
        return this.delegate.isLoggingEnabled();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public boolean isDeviceRooted() {
        return this.delegate.isDeviceRooted();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public boolean isScanScheduled() {
        return this.delegate.isScanScheduled();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public boolean isVpnActive() {
        return this.delegate.isVpnActive();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public long getLastScanTime() {
        // Times and intervals are returned exactly as the delegate gives them, with no unit
        // conversion or default applied here.
        return this.delegate.getLastScanTime();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public long getInstallTime() {
        return this.delegate.getInstallTime();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public String getCarrierName() {
        return this.delegate.getCarrierName();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public String getCountryCode() {
        return this.delegate.getCountryCode();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public String getLicenseKey() {
        return this.delegate.getLicenseKey();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public String getProductId() {
        return this.delegate.getProductId();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public char getSeparator() {
        return this.delegate.getSeparator();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public String getRegion() {
        return this.delegate.getRegion();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public String getLocale() {
        return this.delegate.getLocale();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public long getRetryInterval() {
        return this.delegate.getRetryInterval();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public boolean[] getModuleFlags() {
        // The wrapper passes on whatever array the delegate returns without copying it, so writes
        // into the result change that same array.
        return this.delegate.getModuleFlags();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public String getUserId() {
        return this.delegate.getUserId();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public boolean isFirstRun() {
        return this.delegate.isFirstRun();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public boolean isAutoScanOn() {
        return this.delegate.isAutoScanOn();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public long getLastCheckTime() {
        return this.delegate.getLastCheckTime();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public long getScanInterval() {
        return this.delegate.getScanInterval();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public boolean isPremium() {
        return this.delegate.isPremium();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public String getDeviceId() {
        return this.delegate.getDeviceId();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public boolean isWifiConnected() {
        return this.delegate.isWifiConnected();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public void resetScanState() {
        // This forwarding method changes state rather than reading it, and the state it changes
        // lives in the delegate. The reset is therefore visible through the delegate as well as
        // through this wrapper.
        this.delegate.resetScanState();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public boolean isUpdatePending() {
        return this.delegate.isUpdatePending();
    }

    @Override // com.bratavio.java.status.DeviceSettings
    public String getServerUrl() {
        return this.delegate.getServerUrl();
    }
}
