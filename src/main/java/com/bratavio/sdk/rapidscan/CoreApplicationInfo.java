/*
 * Record of one installed app for the rapid scan: package name, version code, scanned flag,
 * system-app flag and install time. Identity is the package name alone, because equals and
 * hashCode ignore the other fields, so two records for the same package with different version
 * codes count as equal in sets and maps. Getters are public but setters are package-private, so
 * only code in com.bratavio.sdk.rapidscan can change a record after it is built, and the package
 * name never changes.
 */
package com.bratavio.sdk.rapidscan;

public class CoreApplicationInfo {

	private String packageName;
	private int versionCode;
	private boolean isScanned;
	private boolean isSystemApp;
	private long installationTime;

	/**
	 * Leaves versionCode and installationTime at 0 and both flags false.
	 */
	public CoreApplicationInfo(String packageName) {
		this.packageName = packageName;
	}

	public CoreApplicationInfo(String packageName, int versionCode,
	                           boolean isScannedStatus, boolean isSystemApp, long installationTime) {
		this.packageName = packageName;
		this.versionCode = versionCode;
		this.isScanned = isScannedStatus;
		this.isSystemApp = isSystemApp;
		this.installationTime = installationTime;
	}

	/**
	 * @return the installationTime
	 */
	public long getInstallationTime() {
		return installationTime;
	}

	/**
	 * @return the versionCode
	 */
	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * @return the isSystemApp
	 */
	public boolean isSystemApp() {
		return isSystemApp;
	}

	/**
	 * @return the isScanned
	 */
	public boolean isScanned() {
		return isScanned;
	}

	/**
	 * @return the packageName
	 */
	public String getPackageName() {
		return packageName;
	}


	/**
	 * @param installationTime the installationTime to set
	 */
	void setInstallationTime(long installationTime) {
		this.installationTime = installationTime;
	}

	/**
	 * @param isSystemApp the isSystemApp to set
	 */
	void setSystemApp(boolean isSystemApp) {
		this.isSystemApp = isSystemApp;
	}

	/**
	 * @param versionCode the versionCode to set
	 */
	void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	/**
	 * @param isScanned the isScanned to set
	 */
	void setScanned(boolean isScanned) {
		this.isScanned = isScanned;
	}

	@Override
	public String toString() {
		return "CoreApplicationInfo{" +
				"packageName='" + packageName + '\'' +
				", versionCode=" + versionCode +
				", isScanned=" + isScanned +
				", isSystemApp=" + isSystemApp +
				", installationTime=" + installationTime +
				'}';
	}

	@Override
	public int hashCode() {
		// Throws NullPointerException if the record was built with a null package name.
		return packageName.hashCode();
	}

	@Override
	public boolean equals(Object compArg) {
		if (compArg instanceof CoreApplicationInfo) {
			CoreApplicationInfo other = (CoreApplicationInfo) compArg;
			return packageName.equals(other.packageName);
		} else {
			// For null or any other type this falls back to Object identity, which returns false
			// because the argument cannot be this instance.
			return super.equals(compArg);
		}
	}

}
