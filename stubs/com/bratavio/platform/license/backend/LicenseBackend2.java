/*
 * Stand-in for the client of the maker's licence and registration server, which is not rebuilt:
 * every request that would go to that server is refused with a communication error.
 */
package com.bratavio.platform.license.backend;

import com.bratavio.insurance.PlanOption;
import com.bratavio.insurance.PurchaseInfo;
import com.bratavio.java.license2.LicenseManager;
import com.bratavio.java.registration.error.RegistrationDetails;
import com.bratavio.java.registration.error.RegistrationError;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.resources.AppResources;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.registerapi.RegisterInfo;
import com.bratavio.registerapi.RegisterStatusCode;

import java.util.List;

/**
 * Client side of the licence and registration server: builds the requests, keeps the last error
 * and answers the local licence questions. The maker's server is not rebuilt, so every request
 * that would go to it is refused through {@link #refuse()}: the call reports failure and the last
 * error holds a communication error (type 5), which the screens show with their retry offer.
 */
public final class LicenseBackend2 {

    private static LicenseBackend2 instance;

    /** Error of the last request, read by the screens after a task ends. */
    private RegistrationError lastError;

    /** Details returned by the last successful activation; none while the server refuses. */
    private RegistrationDetails licenseDetails;

    private LicenseBackend2() {
    }

    public static synchronized LicenseBackend2 getInstance() {
        if (instance == null) {
            instance = new LicenseBackend2();
        }
        return instance;
    }

    public RegistrationError getLastError() {
        return lastError;
    }

    public RegistrationError newError() {
        lastError = new RegistrationError();
        return lastError;
    }

    public RegisterInfo createRegisterInfo(int type) {
        return RegistrationInfoBuilder.buildRegisterInfo(false, type);
    }

    public RegistrationDetails getLicenseDetails() {
        return licenseDetails;
    }

    /** The server is not rebuilt: the request is refused with a communication error. */
    private RegistrationError refuse() {
        RegistrationError error = newError();
        error.type = 5;
        error.iStatusCode = RegisterStatusCode.REGISTRATION_STATUS_FAIL;
        error.strDescription = ResourceHelper.getStringResource(
                LicenseResources.StringResources.msg_communication_error);
        return error;
    }

    public RegistrationDetails fetchRegistrationDetails(RegisterInfo info) {
        refuse();
        return null;
    }

    public RegistrationDetails requestRegistrationDetails(RegisterInfo info) {
        refuse();
        return null;
    }

    public RegistrationDetails registerProductKey(RegisterInfo info) {
        refuse();
        return null;
    }

    public RegistrationDetails activateWithPlayLicense(RegisterInfo info) {
        refuse();
        return null;
    }

    public boolean activate(RegisterInfo info) {
        refuse();
        return false;
    }

    public boolean sendActivationRequest(RegisterInfo info) {
        refuse();
        return false;
    }

    public boolean recordRegistrationPurchase(RegisterInfo info) {
        refuse();
        return false;
    }

    public boolean recordPremiumPurchase(RegisterInfo info) {
        refuse();
        return false;
    }

    public boolean confirmPremiumPurchase(RegisterInfo info) {
        refuse();
        return false;
    }

    public boolean renewLicense(RegisterInfo info) {
        refuse();
        return false;
    }

    public boolean cancelPurchase(RegisterInfo info) {
        refuse();
        return false;
    }

    public PurchaseInfo[] fetchPurchases(RegisterInfo info) {
        refuse();
        return null;
    }

    public List<PlanOption> getRenewalPlanOptions(RegisterInfo info) {
        refuse();
        return null;
    }

    public List<PlanOption> getPremiumPlanOptions(RegisterInfo info) {
        refuse();
        return null;
    }

    public String fetchRegisteredEmail(RegisterInfo info) {
        refuse();
        return null;
    }

    public boolean updateUserDetails(RegisterInfo info) {
        refuse();
        return false;
    }

    public boolean syncLicense(RegisterInfo info) {
        refuse();
        return false;
    }

    public boolean updateMobileNumber(String countryCode, String mobileNumber) {
        refuse();
        return false;
    }

    public boolean updateOsVersion(String osVersion) {
        refuse();
        return false;
    }

    public boolean updateBuildVersion(String buildVersion) {
        refuse();
        return false;
    }

    public boolean updateVirusDbDate(String date) {
        refuse();
        return false;
    }

    public boolean uploadLocation(String city, String state, String country, int googlePlayConfigured,
            int consent) {
        refuse();
        return false;
    }

    public boolean isConsentGiven(int type) {
        refuse();
        return false;
    }

    public boolean extendLicense(int extensionType, int months) {
        refuse();
        return false;
    }

    public boolean removeLicense(int type) {
        refuse();
        return false;
    }

    public boolean restartRenewal() {
        refuse();
        return false;
    }

    public boolean restartPremiumPurchase() {
        refuse();
        return false;
    }

    public Boolean checkLicenseStatus() {
        refuse();
        return Boolean.FALSE;
    }

    public boolean updateLicenseWithStatus() {
        refuse();
        return false;
    }

    /** Re-reads the licence from the local register store, without the server. */
    public boolean refreshLicense() {
        return isLicensed();
    }

    public boolean isLicensed() {
        return ApplicationManager.getInstance().getDeviceSettings().isLicensed();
    }

    public boolean isLicenseActive() {
        return isLicensed() && !LicenseManager.getInstance().isLicenseExpired();
    }

    public int getLicenseStatus() {
        return LicenseManager.getInstance().getLicenseStatus();
    }

    public void resetLicenseState() {
        LicenseManager.getInstance().reset();
        lastError = null;
        licenseDetails = null;
    }

    public void setPiracyStatus(boolean pirated, int reason) {
        LicenseManager manager = LicenseManager.getInstance();
        manager.setPirated(pirated);
        manager.setPiratedReason(reason);
        manager.save();
    }

    public void setAgreementAccepted(boolean accepted) {
        LicenseManager manager = LicenseManager.getInstance();
        manager.setAgreementAccepted(accepted);
        manager.save();
    }

    public void setFlag(int flag, boolean value) {
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec",
                "LICENSE_FLAG_" + flag, value);
    }

    public void handleRegistrationType(int regType) {
        UserRegistrationInfo info = UserRegistrationInfo.getInstance();
        info.setRegType(regType);
        info.save();
    }

    /** Builds before KitKat kept no licence manager file: write the loaded state once. */
    public void handleLegacyVersionUpgrade() {
        LicenseManager manager = LicenseManager.getInstance();
        manager.load();
        manager.save();
    }

    public boolean isValidProductKey(String productKey, int type) {
        return isValidCode(productKey, type);
    }

    /**
     * Format check of a key before it is sent: after the separators are taken out it must be
     * product_key_length letters and digits. Whether the key is real is only known to the
     * server.
     */
    public boolean isValidCode(String code, int startInd) {
        if (code == null) {
            return false;
        }
        String separator = ApplicationManager.getAppContext().getString(
                AppResources.StringRes.product_key_separator);
        int keyLength = Integer.parseInt(ApplicationManager.getAppContext().getString(
                AppResources.StringRes.product_key_length));
        String key = code.replace(separator, "").trim();
        if (key.length() != keyLength) {
            return false;
        }
        for (int i = 0; i < key.length(); i++) {
            if (!Character.isLetterOrDigit(key.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
