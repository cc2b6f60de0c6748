/*
 * Answers license and registration queries by combining flags from the LicenseManager singleton
 * with values read from a registration store under the app's base path. Each store-backed method
 * builds a new InfoRI, points it at registerPath with SetPath and reads one value; if SetPath
 * fails it falls back to null, 0, false, -1 or, in isDeviceRooted, true. Every store read sets the
 * shared registerStatus.type to 2 and sets it back to 0 only on the success paths, so the field
 * keeps the outcome of the most recent call. Dates read as "ddMMyy" strings become epoch millis,
 * and the expiry date plus one day drives the trial-window checks in isAutoUpdate, isScanScheduled
 * and isVpnActive. isLicensed joins five of the checks into one answer.
 */
package com.bratavio.platform.license.backend;

import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.ui.dialogs.LicenseMessages;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.license.backend.TimeUtils;

public abstract class LicenseBackend extends DeviceSettings {

    /**
     * The store location is fixed when the instance is built: the app base path from the
     * application context joined with "register".
     */
    private String registerPath = com.bratavio.lib.exception.SecureFileDeleter.combinePath(
            com.bratavio.lib.exception.util.StorageUtils
                .getAppBasePath(ApplicationManager.getAppContext()),
            "register");

    /**
     * One status object is shared by every store-backed method; each call overwrites its type
     * field, so it reflects only the latest read.
     */
    private com.bratavio.java.registration.error.RegistrationError registerStatus = 
        new com.bratavio.java.registration.error.RegistrationError();
    
    /**
     * Returns true only when all five checks pass: isDebugEnabled false, isNetworkAvailable true,
     * isProtected true, isSecureMode false and isTrialExpired false.
     */
    @Override
    public boolean isLicensed() {
        // With logging on, each check runs once for the log line and again in the condition below,
        // so isProtected opens the store twice per call.
        if (com.bratavio.lib.logging.LogHelper.enabled) {
            String strTmp = "****ISAccess= " + isDebugEnabled() + ":" + isNetworkAvailable() + ":" + isProtected()
                    + ":" + isSecureMode() + ":" + isTrialExpired();
            com.bratavio.lib.logging.LogHelper.logMessage("ACTIVATION", 1, strTmp);
        }
        
        if (isDebugEnabled() || !isNetworkAvailable() || !isProtected() || isSecureMode() || isTrialExpired()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isNetworkAvailable() {
        return com.bratavio.java.license2.LicenseManager.getInstance().isAgreementAccepted();
    }

    @Override
    public boolean isDebugEnabled() {
        return com.bratavio.java.license2.LicenseManager.getInstance().isPirated();
    }

    /**
     * Opens the store and tries two activation checks, returning true if either one succeeds.
     */
    @Override
    public boolean isProtected() {
        registerStatus.type = 2;
        
        com.bratavio.registerapi.InfoRI pInfo = new com.bratavio.registerapi.InfoRI();
        boolean bRet = pInfo.SetPath(registerPath, registerStatus);
        
        // If the store cannot be opened, the method returns at once and registerStatus.type stays
        // at 2.
        if (!bRet) {
            return false;
        } else {
            boolean bReturn = false;
            String strImei = "";
            
            // The first identifier is read only when READ_PHONE_STATE is granted; otherwise
            // strImei stays empty and the first check is skipped.
            if (PermissionUtil.hasPermissions(
                        new String[] { "android.permission.READ_PHONE_STATE" })) {
                strImei = com.bratavio.lib.system.telephony.TelephonyInfo.getInstance(
                        ApplicationManager.getAppContext()).getImei1();
            }
            
            // A null or empty identifier counts as not activated, so the call falls through to the
            // second check below.
            if ((strImei != null) && (strImei.length() > 0)) {
                bReturn = pInfo.IsActivated(strImei, 1, registerStatus);
            } else {
                bReturn = false;
            }
            
            // The second check passes an empty string and mode 6, and it runs only when the
            // identifier-based check returned false or was skipped.
            if (!bReturn) {
                bReturn = pInfo.IsActivated("", 6, registerStatus);
            }
            // type returns to 0 whether or not either check passed, as long as the store opened.
            registerStatus.type = 0;
            
            return bReturn;
        }
    }

    @Override
    public boolean isSecureMode() {
        return com.bratavio.java.license2.LicenseManager.getInstance().isUpgradePending();
    }
    
    /**
     * True when the expiry moment has passed, when the activation date lies in the future, or when
     * less than nothing is left of the trial window. Example: expiry date parsed to T and now
     * equal to T plus 86400000 ms; isLoggingEnabled is false because the difference is exactly 0,
     * but remainingTrialMillis is 0, so the result is true.
     */
    @Override
    public boolean isAutoUpdate() {
        return (isLoggingEnabled() || getLastScanTime() - System.currentTimeMillis() > 0 || remainingTrialMillis() <= 0);
    }

    @Override
    public boolean isTrialExpired() {
        return com.bratavio.java.license2.LicenseManager.getInstance().isLicenseExpired();
    }

    /**
     * True once the current time is strictly more than one day (86400000 ms) past the parsed
     * expiry date; with no expiry date the base is 0, so any present-day clock gives true.
     */
    @Override
    public boolean isLoggingEnabled() {
        return TimeUtils.now() - (getInstallTime() + 86400000L) > 0l;
    }
    
    /**
     * Unlike the other store reads, a failed SetPath returns true here, so isVpnActive then uses
     * the trial threshold.
     */
    @Override
    public boolean isDeviceRooted() {
        registerStatus.type = 2;
        
        com.bratavio.registerapi.InfoRI pInfo = new com.bratavio.registerapi.InfoRI();
        boolean bRet = pInfo.SetPath(registerPath, registerStatus);

        if (!bRet) {
            return true;
        } else {
            registerStatus.type = 0;
        }
        return pInfo.IsFreeTrialBuild(registerStatus);
    }

    /**
     * True only during the final second of the window, when 0 < remaining <= 1000 ms; at exactly 0
     * or below, and above 1000, it returns false.
     */
    @Override
    public boolean isScanScheduled() {        
        final long trialRemainingTime = remainingTrialMillis();
        if (trialRemainingTime > 0 && trialRemainingTime <= 1000) {
            return true;
        }
        return false;
    }

    /**
     * isDeviceRooted chooses which warning threshold applies; the result is true once the
     * remaining window reaches it, and also whenever the window has already run out, since
     * negative values are below any non-negative threshold.
     */
    @Override
    public boolean isVpnActive() {
        final long remaining = remainingTrialMillis();
        boolean isTrialCase = isDeviceRooted();
        final long threshold = isTrialCase ? LicenseMessages.getTrialWarningMillis()
                : LicenseMessages.getRenewalWarningMillis();
        return remaining <= threshold;
    }

    /**
     * Parses the activation date as day, month and two-digit year; a missing date gives 0, which
     * isAutoUpdate treats as a past time.
     */
    @Override
    public long getLastScanTime() {
        String dateStr = getActivationDate();
        return dateStr == null ? 0 : DateUtils.parseDate(dateStr, "ddMMyy");
    }

    /**
     * Parses the expiry date the same way; a missing date gives 0, which makes
     * remainingTrialMillis negative for any present-day clock.
     */
    @Override
    public long getInstallTime() {
        String dateStr = getExpiryDate();
        return dateStr == null ? 0 : DateUtils.parseDate(dateStr, "ddMMyy");
    }

    @Override
    public String getCarrierName() {
        registerStatus.type = 2;
        com.bratavio.registerapi.InfoRI pInfo = new com.bratavio.registerapi.InfoRI();
        boolean bRet = pInfo.SetPath(registerPath, registerStatus);

        if (!bRet) {
            return null;
        } else {
            registerStatus.type = 0;
            return pInfo.GetProductKey(registerStatus);
        }
    }

    @Override
    public String getCountryCode() {
        registerStatus.type = 2;
        com.bratavio.registerapi.InfoRI pInfo = new com.bratavio.registerapi.InfoRI();
        boolean bRet = pInfo.SetPath(registerPath, registerStatus);

        if (!bRet) {
            return null;
        } else {
            registerStatus.type = 0;
            return pInfo.GetUserName(registerStatus);
        }
    }

    @Override
    public String getLicenseKey() {
        registerStatus.type = 2;
        com.bratavio.registerapi.InfoRI pInfo = new com.bratavio.registerapi.InfoRI();
        boolean bRet = pInfo.SetPath(registerPath, registerStatus);
        
        if (!bRet) {
            return null;
        } else {
            registerStatus.type = 0;
            return pInfo.GetMobileNumber(registerStatus);
        }
    }

    /**
     * This read passes a fresh RegisterStatus instead of registerStatus, and registerStatus.type
     * is left at 2 after it.
     */
    @Override
    public String getProductId() {
        registerStatus.type = 2;
        com.bratavio.registerapi.InfoRI pInfo = new com.bratavio.registerapi.InfoRI();
        boolean bRet = pInfo.SetPath(registerPath, registerStatus);
        
        if (!bRet) {
            return null;
        } else {
            com.bratavio.registerapi.RegisterStatus res = new com.bratavio.registerapi.RegisterStatus();
            return pInfo.GetEmailID(res);
        }
    }

    /**
     * Returns the character value 0 when the store cannot be opened.
     */
    @Override
    public char getSeparator() {
        registerStatus.type = 2;
        com.bratavio.registerapi.InfoRI pInfo = new com.bratavio.registerapi.InfoRI();
        boolean bRet = pInfo.SetPath(registerPath, registerStatus);

        if (!bRet) {
            return 0;
        } else {
            registerStatus.type = 0;
            return pInfo.GetProductCopyType(registerStatus);
        }
    }

    @Override
    public String getRegion() {
        registerStatus.type = 2;
        com.bratavio.registerapi.InfoRI pInfo = new com.bratavio.registerapi.InfoRI();
        boolean bRet = pInfo.SetPath(registerPath, registerStatus);

        if (!bRet) {
            return null;
        } else {
            registerStatus.type = 0;
            return pInfo.GetProductName(registerStatus);

        }
    }

    @Override
    public String getLocale() {
        registerStatus.type = 2;
        com.bratavio.registerapi.InfoRI pInfo = new com.bratavio.registerapi.InfoRI();
        boolean bRet = pInfo.SetPath(registerPath, registerStatus);

        if (!bRet) {
            return null;
        } else {
            registerStatus.type = 0;
            return pInfo.GetCompanyName(registerStatus);

        }
    }

    /**
     * Window end is the parsed expiry date plus one day, measured from System.currentTimeMillis.
     * Example: expiry at T and now at T + 86399000 gives 1000 ms, the upper edge of
     * isScanScheduled.
     */
    private long remainingTrialMillis() {
        long now = System.currentTimeMillis();
        return getInstallTime() - now + 86400000L;
    }

    /**
     * Returns null both when the store fails to open and when the stored date is null; type is
     * reset to 0 only when a date is found.
     */
    protected String getActivationDate() {
        String date = null;
        registerStatus.type = 2;

        com.bratavio.registerapi.InfoRI pInfo = new com.bratavio.registerapi.InfoRI();

        if (pInfo.SetPath(registerPath, registerStatus)) {
            String tempDate = pInfo.GetActivationDate(registerStatus);
            if (tempDate != null) {
                date = tempDate;
                registerStatus.type = 0;
            }
        }
        return date;
    }

    /**
     * Same pattern as getActivationDate, reading the expiry date that getInstallTime parses.
     */
    protected String getExpiryDate() {
        String date = null;
        registerStatus.type = 2;

        com.bratavio.registerapi.InfoRI pInfo = new com.bratavio.registerapi.InfoRI();

        if (pInfo.SetPath(registerPath, registerStatus)) {
            String tempDate = pInfo.GetExpiryDate(registerStatus);
            if (tempDate != null) {
                date = tempDate;
                registerStatus.type = 0;
            }
        }
        return date;
    }

    /**
     * Returns 0 when the store fails or the stored Long is null; otherwise the value is unboxed
     * into the result.
     */
    @Override
    public long getRetryInterval() {
        long retryAfterInterval = 0;

        registerStatus.type = 2;

        com.bratavio.registerapi.InfoRI pInfo = new com.bratavio.registerapi
                .InfoRI();

        if (pInfo.SetPath(registerPath, registerStatus)) {

            if (registerStatus == null) {
                registerStatus = new com.bratavio.java.registration.error
                        .RegistrationError();
            }

            Long retryTime = pInfo.GetBackupSpace(registerStatus);

            if (retryTime != null) {
                registerStatus.type = 0;
                retryAfterInterval = retryTime;
            }
        }
        return retryAfterInterval;
    }

    /**
     * Turns the stored string into one flag per character, true only where the character's numeric
     * value is 1. Example: "1021" gives true, false, false, true; a letter or symbol also gives
     * false. A null string returns null and an empty string returns an empty array.
     */
    @Override
    public boolean[] getModuleFlags() {
        boolean[] moduleFlags = null;

        registerStatus.type = 2;

        com.bratavio.registerapi.InfoRI pInfo = new com.bratavio.registerapi
                .InfoRI();

        if (pInfo.SetPath(registerPath, registerStatus)) {

            if (registerStatus == null) {
                registerStatus = new com.bratavio.java.registration.error
                        .RegistrationError();
            }

            String str = pInfo.GetBackupType(registerStatus);
            if (com.bratavio.lib.logging.LogHelper.enabled){
                com.bratavio.lib.logging.LogHelper.logMessage(
                        "ACTIVATION", 1, "Backup Data= " + str);
            }
            if (str != null) {
                registerStatus.type = 0;
                char[] data = str.toCharArray();
                moduleFlags = new boolean[data.length];
                int i = 0;
                for (char c : data) {
                    if (1 == Character.getNumericValue(c)) {
                        moduleFlags[i] = true;
                    } else {
                        moduleFlags[i] = false;
                    }
                    i++;
                }
            }

        }
        return moduleFlags;
    }

    /**
     * Reads the value through pInfo.getCountryCode; null from the store or a failed open gives
     * null.
     */
    @Override
    public String getUserId() {
        String uid = null;

        registerStatus.type = 2;

        com.bratavio.registerapi.InfoRI pInfo = new com.bratavio.registerapi.InfoRI();

        if (pInfo.SetPath(registerPath, registerStatus)) {

            if (registerStatus == null) {
                registerStatus = new com.bratavio.java.registration.error.RegistrationError();
            }
            String tempUid = pInfo.getCountryCode(registerStatus);
            if (tempUid != null) {
                uid = tempUid;
                registerStatus.type = 0;
            }

        }
        return uid;
    }

    /**
     * The two string literals differ, so this returns false on every call before the
     * LicenseManager lookup.
     */
    @Override
    public boolean isFirstRun() {
        if (!"paid".equals("fdn")) return false;
        return com.bratavio.java.license2.LicenseManager.getInstance().isPremiumPirated();
    }
    
    /**
     * Same fixed literal guard: returns false on every call.
     */
    @Override
    public boolean isAutoScanOn() {
        if (!"paid".equals("fdn")) return false;
        long lastScanTime = getScanInterval();
        long now = System.currentTimeMillis();
        return (lastScanTime > 0 && lastScanTime <= now);
    }
    
    /**
     * Same fixed literal guard: returns 0 on every call.
     */
    @Override
    public long getLastCheckTime() {
        if (!"paid".equals("fdn")) return 0;
        long lastCheckTime = 0;
        String lastCheckDate = getPremiumExpiryDate();
        if (lastCheckDate != null) {
            lastCheckTime = DateUtils.parseDate(lastCheckDate, "ddMMyy");
        }
        return lastCheckTime;
    }

    protected String getPremiumExpiryDate() {
        if (!"paid".equals("fdn")) return null;
        String date = null;
        registerStatus.type = 2;
        com.bratavio.registerapi.InfoRI pInfo = new com.bratavio.registerapi.InfoRI();
        if (pInfo.SetPath(registerPath, registerStatus)) {
            if (registerStatus == null) {
                registerStatus = new com.bratavio.java.registration.error.RegistrationError();
            }
            String tempDate = pInfo.getPremiumExpiryDate(registerStatus);
            if (tempDate != null) {
                date = tempDate;
                registerStatus.type = 0;
            }
        }
        return date;
    }

    /**
     * The literal guard returns false on every call before any of the premium time checks below
     * are reached.
     */
    @Override
    public boolean isPremium() {
        if (!"paid".equals("fdn")) return false;

        if (isPremiumPermanentExpired()) {
            return true;
        }

        long lastCheckTime = getScanInterval();
        long now = System.currentTimeMillis();
        if (lastCheckTime - now > 0) {
            return true;
        }

        if (remainingPremiumMillis() <= 0) {
            return true;
        }

        return false;
    }

    /**
     * Same fixed literal guard: returns 0 on every call.
     */
    @Override
    public long getScanInterval() {
        if (!"paid".equals("fdn")) return 0;
        String purchaseDate = getPremiumPurchaseDate();
        if (com.bratavio.lib.datetime.StringUtils.isBlank(purchaseDate)) {
            return 0;
        }
        return DateUtils.parseDate(purchaseDate, "ddMMyy");
    }

    protected String getPremiumPurchaseDate() {
        if (!"paid".equals("fdn")) return null;
        String date = null;
        registerStatus.type = 2;
        com.bratavio.registerapi.InfoRI pInfo = new com.bratavio.registerapi.InfoRI();
        if (pInfo.SetPath(registerPath, registerStatus)) {
            if (registerStatus == null) {
                registerStatus = new com.bratavio.java.registration.error.RegistrationError();
            }            
            String tempDate = pInfo.getPremiumPurchaseDate(registerStatus);
            if (tempDate != null) {
                date = tempDate;
                registerStatus.type = 0;
            }
        }
        return date;
    }   
    
    /**
     * Same fixed literal guard: returns 0 on every call.
     */
    private long remainingPremiumMillis() {
        if (!"paid".equals("fdn")) return 0;
        long now = System.currentTimeMillis();
        return getLastCheckTime() - now + 86400000L;
    }
    
    /**
     * Same fixed literal guard: returns false on every call; it is public, so callers outside the
     * class get that value too.
     */
    public boolean isPremiumPermanentExpired() {
        if (!"paid".equals("fdn")) return false;
        if (TimeUtils.now() - (getLastCheckTime() + 86400000L) > 0l) {
            if (com.bratavio.lib.logging.LogHelper.enabled) {
                com.bratavio.lib.logging.LogHelper.logMessage(
                        "REGISTRATION", 1, "isPremiumPermanentExpired : true");
            }
            return true;
        }
        return false;
    }

    /**
     * getIN takes no status argument, so registerStatus is only touched to set type around the
     * call; a null result leaves type at 2.
     */
    @Override
    public String getDeviceId() {
        String in = null;
        
        registerStatus.type = 2;
        
        com.bratavio.registerapi.InfoRI pInfo = new com.bratavio.registerapi.InfoRI();
        
        if (pInfo.SetPath(registerPath, registerStatus)) {
            
            if(registerStatus == null) {
                registerStatus = new com.bratavio.java.registration.error.RegistrationError();
            }
            String tempIN = pInfo.getIN();
            if (tempIN != null){
                in= tempIN;
                registerStatus.type = 0;
            }
        }
        return in;
    }

    /**
     * Always returns false; nothing is read from the store.
     */
    @Override
    public boolean isWifiConnected() {
        return false;
    }

    /**
     * Returns false if the store cannot be opened; otherwise it returns the stored offer flag and
     * resets type to 0 whatever that flag is.
     */
    @Override
    public boolean isUpdatePending() {
        
        boolean offerPending = false;
        registerStatus.type = 2;
        
        com.bratavio.registerapi.InfoRI pInfo = new com.bratavio.registerapi.InfoRI();
        
        if (pInfo.SetPath(registerPath, registerStatus)) {
            
            if (registerStatus == null) {
                registerStatus = new com.bratavio.java.registration.error.RegistrationError();
            }
            offerPending = pInfo.isOfferused(registerStatus);
            registerStatus.type = 0;
        }
        return offerPending;
    }
    
    /**
     * Reads the stored value through getMasterKey, or null if the store cannot be opened.
     */
    @Override
    public String getServerUrl() {
        registerStatus.type = 2;
        com.bratavio.registerapi.InfoRI pInfo = new com.bratavio.registerapi.InfoRI();
        boolean bRet = pInfo.SetPath(registerPath, registerStatus);
        if (!bRet) {
            return null;
        } else {
            registerStatus.type = 0;
            return pInfo.getMasterKey(registerStatus);
        }
    }

    /**
     * Returns -1 when the store cannot be opened, so callers can tell that case apart from any
     * mode the store returns.
     */
    public int getPremiumPurchaseMode() {
        registerStatus.type = 2;
        com.bratavio.registerapi.InfoRI pInfo = new com.bratavio.registerapi.InfoRI();
        boolean bRet = pInfo.SetPath(registerPath, registerStatus);
        if (!bRet) {
            return -1;
        } else {
            registerStatus.type = 0;
            return pInfo.getPremiumPurchaseMode(registerStatus);
        }
    }
    
    /**
     * The returned string comes from GetIMEI, not from package data; a failed open gives null.
     */
    @Override
    public String getVersionName() {

        registerStatus.type = 2;
        
        com.bratavio.registerapi.InfoRI pInfo = new com.bratavio.registerapi.InfoRI();
        boolean bRet = pInfo.SetPath(registerPath, registerStatus);

        if (!bRet) {
            return null;
        } else {
            registerStatus.type = 0;
            return pInfo.GetIMEI(registerStatus);
        }
    }
    
    /**
     * A failed open returns 0, the same value as a stored total of zero, so callers cannot tell
     * the two apart from the result alone.
     */
    public int getTotalAllowedLicenses() {
        registerStatus.type = 2;
        com.bratavio.registerapi.InfoRI pInfo = new com.bratavio.registerapi.InfoRI();
        boolean bRet = pInfo.SetPath(registerPath, registerStatus);
        if (!bRet) {
            return 0;
        } else {
            registerStatus.type = 0;
            return pInfo.getTotalAllowedLicenses(registerStatus);            
        }
    }
    
    /**
     * A failed open returns 0, just as getTotalAllowedLicenses does.
     */
    public int getActivatedLicenseCount() {
        registerStatus.type = 2;
        com.bratavio.registerapi.InfoRI pInfo = new com.bratavio.registerapi.InfoRI();
        boolean bRet = pInfo.SetPath(registerPath, registerStatus);
        if (!bRet) {
            return 0;
        } else {
            registerStatus.type = 0;
            return pInfo.getActivatedLicenseCount(registerStatus);
        }        
    }
}
