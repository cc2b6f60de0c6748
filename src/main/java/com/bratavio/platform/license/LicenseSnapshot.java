/*
 * Copies the values of a DeviceSettings source into private fields once, in the constructor, and
 * serves them back through overrides of the same getters, so later changes to the source are not
 * reflected, except through the shared featureMask array. Each field is filled from one getter of
 * the source and returned by that getter's override. To find which getter a field backs, go by the
 * @see tag above it rather than by the field's own name. getVersionName is not captured and
 * returns null. resetScanState does nothing, because nothing here changes after construction.
 */
package com.bratavio.platform.license;

import com.bratavio.java.status.DeviceSettings;

/**
 * A settings instance that holds a read-only snapshot of the config values.
 */
public class LicenseSnapshot extends DeviceSettings {

	/** @see DeviceSettings#isLicensed() */
	private boolean	online;

	/** @see DeviceSettings#isNetworkAvailable() */
	private boolean	trialExpired;

	/** @see DeviceSettings#isDebugEnabled() */
	private boolean	premium;

	/** @see DeviceSettings#isProtected() */
	private boolean	subscribed;

	/** @see DeviceSettings#isSecureMode() */
	private boolean	autoRenew;

	/** @see DeviceSettings#isAutoUpdate() */
	private boolean	suspended;

	/** @see DeviceSettings#isTrialExpired() */
	private boolean	offlineAllowed;

	/** @see DeviceSettings#isLoggingEnabled() */
	private boolean	graceActive;

	/** @see DeviceSettings#isDeviceRooted() */
	private boolean	deviceBound;

	/** @see DeviceSettings#isScanScheduled() */
	private boolean	verified;

	/** @see DeviceSettings#isVpnActive() */
	private boolean	revoked;

	/** @see DeviceSettings#getLastScanTime() */
	private long	issuedAt;

	/** @see DeviceSettings#getInstallTime() */
	private long	expiresAt;

	/** @see DeviceSettings#getCarrierName() */
	private String	licenseKey;

	/** @see DeviceSettings#getCountryCode() */
	private String	deviceId;

	/** @see DeviceSettings#getLicenseKey() */
	private String	productName;

	/** @see DeviceSettings#getProductId() */
	private String	planName;

	/** @see DeviceSettings#getSeparator() */
	private char	regionCode;

	/** @see DeviceSettings#getRegion() */
	private String	customerName;

	/** @see DeviceSettings#getLocale() */
	private String	customerEmail;

	/** @see DeviceSettings#getRetryInterval() */
	private long	lastCheckAt;

	/** @see DeviceSettings#getModuleFlags() */
	private boolean[]	featureMask;

	/** @see DeviceSettings#getUserId() */
	private String	serialNumber;

	/** @see DeviceSettings#isFirstRun() */
	private boolean	renewable;

	/** @see DeviceSettings#isAutoScanOn() */
	private boolean	transferable;

	/** @see DeviceSettings#getLastCheckTime() */
	private long	gracePeriodEnd;

	/** @see DeviceSettings#isPremium() */
	private boolean	legacy;

	/** @see DeviceSettings#getScanInterval() */
	private long	trialEndAt;

	/** @see DeviceSettings#getDeviceId() */
	private String	activationToken;

	/** @see DeviceSettings#isWifiConnected() */
	private boolean	signed;

	/** @see DeviceSettings#isUpdatePending() */
	private boolean	expired;

	/** @see DeviceSettings#getServerUrl() */
	private String	edition;

	/** Constructor for creating a settings snapshot of the config */
	public LicenseSnapshot(DeviceSettings ds) {
		// Calls one getter of ds per field and stores the result, so ds must not be null;
		// otherwise this first call throws NullPointerException.
		online = ds.isLicensed();
		trialExpired = ds.isNetworkAvailable();
		premium = ds.isDebugEnabled();
		subscribed = ds.isProtected();
		autoRenew = ds.isSecureMode();
		suspended = ds.isAutoUpdate();
		offlineAllowed = ds.isTrialExpired();
		graceActive = ds.isLoggingEnabled();
		deviceBound = ds.isDeviceRooted();
		verified = ds.isScanScheduled();
		revoked = ds.isVpnActive();
		// Long values are copied as they are, with no unit conversion or range check, so zero or
		// negative values from ds pass through unchanged.
		issuedAt = ds.getLastScanTime();
		expiresAt = ds.getInstallTime();
		// String values keep whatever ds returned, including null or empty strings.
		licenseKey = ds.getCarrierName();
		deviceId = ds.getCountryCode();
		productName = ds.getLicenseKey();
		planName = ds.getProductId();
		// getSeparator yields a char, so regionCode is the only char field in the snapshot.
		regionCode = ds.getSeparator();
		customerName = ds.getRegion();
		customerEmail = ds.getLocale();
		lastCheckAt = ds.getRetryInterval();
		// Only the array reference is stored and no copy is made here, so this snapshot holds the
		// same boolean array object that ds returned.
		featureMask = ds.getModuleFlags();
		serialNumber = ds.getUserId();
		renewable = ds.isFirstRun();
		transferable = ds.isAutoScanOn();
		legacy = ds.isPremium();
		gracePeriodEnd = ds.getLastCheckTime();
		trialEndAt = ds.getScanInterval();
		activationToken = ds.getDeviceId();
		signed = ds.isWifiConnected();
		expired = ds.isUpdatePending();
		edition = ds.getServerUrl();
	}

	@Override
	public boolean isLicensed() {
		// This override and those that follow return the field captured in the constructor and
		// never consult the source again.
		return online;
	}

	@Override
	public boolean isNetworkAvailable() {
		return trialExpired;
	}

	@Override
	public boolean isDebugEnabled() {
		return premium;
	}

	@Override
	public boolean isProtected() {
		return subscribed;
	}

	@Override
	public boolean isSecureMode() {
		return autoRenew;
	}

	@Override
	public boolean isAutoUpdate() {
		return suspended;
	}

	@Override
	public boolean isTrialExpired() {
		return offlineAllowed;
	}

	@Override
	public boolean isLoggingEnabled() {
		return graceActive;
	}

	@Override
	public boolean isDeviceRooted() {
		return deviceBound;
	}

	@Override
	public boolean isScanScheduled() {
		return verified;
	}

	@Override
	public boolean isVpnActive() {
		return revoked;
	}

	@Override
	public long getLastScanTime() {
		return issuedAt;
	}

	@Override
	public long getInstallTime() {
		return expiresAt;
	}

	@Override
	public String getCarrierName() {
		return licenseKey;
	}

	@Override
	public String getCountryCode() {
		return deviceId;
	}

	@Override
	public String getLicenseKey() {
		return productName;
	}

	@Override
	public String getProductId() {
		return planName;
	}

	@Override
	public char getSeparator() {
		return regionCode;
	}

	@Override
	public String getRegion() {
		return customerName;
	}

	@Override
	public String getLocale() {
		return customerEmail;
	}

	@Override
	public long getRetryInterval() {
		return lastCheckAt;
	}

	@Override
	public boolean[] getModuleFlags() {
		// Returns the stored array itself, so a caller that writes into it changes what later
		// calls here return.
		return featureMask;
	}

	@Override
	public String getUserId() {
		return serialNumber;
	}

	@Override
	public boolean isFirstRun() {
		return renewable;
	}

	@Override
	public boolean isAutoScanOn() {
		return transferable;
	}

	@Override
	public long getLastCheckTime() {
		return gracePeriodEnd;
	}

	@Override
	public boolean isPremium() {
		// Returns legacy, which the constructor filled from ds.isPremium.
		return legacy;
	}

	@Override
	public long getScanInterval() {
		return trialEndAt;
	}

	@Override
	public String getDeviceId() {
		return activationToken;
	}

	@Override
	public boolean isWifiConnected() {
		return signed;
	}

	@Override
	public boolean isUpdatePending() {
		return expired;
	}

	@Override
	public String getServerUrl() {
		return edition;
	}

	/**
	 * The constructor does not capture this value, so callers get null whatever the source would
	 * report.
	 */
	@Override
	public String getVersionName() {
		// We don't care for this value here
		return null;
	}

	/** Snapshot is read-only, so this can be empty */
	@Override
	public void resetScanState() {
	}
}
