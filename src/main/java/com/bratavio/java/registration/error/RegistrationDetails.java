/*
 * Holds one registration's details. The constructor fixes the code, name, version, vendor, trial
 * flag and expiry, while the active flag and key can be changed later through setters. Token,
 * renewal key and upgrade-activation flag have getters, but no member of this class assigns them,
 * so they read as null or false.
 */
package com.bratavio.java.registration.error;

public class RegistrationDetails {
	private String code;
	private String token;
	private String version;
	private String vendor;
	private boolean trial;
	private boolean active;
	private String key;
	private String expiry;
	private String name;
	private String renewalKey;
	private boolean upgradeActivation;

	/**
	 * The expiry is kept as the string passed in, with no parsing or checking.
	 */
	public RegistrationDetails(String code, String name, String version, String vendor, boolean isTrial, String expiryDate) {
		super();
		this.code = code;
		this.name = name;
		this.version = version;
		this.vendor = vendor;
		this.trial = isTrial;
		this.expiry = expiryDate;
	}

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getVendor() {
        return vendor;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getKey() {
        return key;
    }

    public String getRenewalKey() {
        return renewalKey;
    }

    public boolean getUpgradeActivation() {
        return upgradeActivation;
    }
}
