/*
 * Keeps one process-wide copy of licence, activation, premium and purchase state in memory and
 * mirrors it to a JSON settings file. The private constructor loads the file once, when
 * getInstance first runs. Most setters change a field and then call save, which rewrites the whole
 * file from every field rather than just the changed one. The inner store class does the reading
 * and writing by copying fields of the enclosing instance into and out of one JSONObject. The
 * agreement flag also lives in encrypted preferences, and isAgreementAccepted reads that copy.
 */
package com.bratavio.java.license2;

import com.bratavio.insurance.PurchaseInfo;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.SettingsFileStore;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseManager {

    /**
     * Created on the first getInstance call and then reused, so every caller shares the same
     * fields.
     */
    private static LicenseManager instance;

    private boolean pirated;
    private boolean agreementAccepted;
    private boolean upgradePending;
    private boolean licenseExpired;
    private boolean premiumPirated;
    private int piratedReason;
    private long trialNotificationTimestamp;
    /**
     * Saved under the key "regInProg"; it loads as 0 when that key is absent.
     */
    private int regInProgress;
    private long regTime;

    private String simNumber;
    private boolean activatedOverride;

    // Device and user details stored at activation
    private String activatedImeiNumber;
    private String activatedSimNumber;
    private String activatedBtMacId;
    private String activatedWiFiMacId;
    private String activatedMobileNumber;
    private String activatedUserName;
    private String activatedEmailAddress;

    // Store information about the premium version of the application
    private String premiumToken;
    private String premiumOrderId;
    private String premiumOption;
    private String premiumStartDate;
    private String premiumEndDate;
    private int premiumRenew;

    // Order id and status of the licence, as the licence server last reported them
    private String orderId;
    /**
     * Loaded from "licensestatus" with a default of 0. Unlike most setters, setLicenseStatus does
     * not save, so a new status reaches the file only with a later save.
     */
    private int licenseStatus;

    // Store information about purchases
    private ArrayList<PurchaseInfo> purchases;

    /**
     * Holds -1 after reset, and loads as 0 when the key is missing from the file.
     */
    private int buildType;

    /**
     * The load result is ignored. When the file is absent, each field keeps its Java default
     * (null, false or 0).
     */
    private LicenseManager() {
        load();
    }

    public static LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    /**
     * Check if this installation has been pirated.
     */
    public boolean isPirated() {
        return pirated;
    }

    /**
     * Set whether this installation is pirated or not.
     */
    public void setPirated(boolean pirated) {
        this.pirated = pirated;
        save();
    }

    /**
     * Get the reason for being pirated, if the product is being pirated.
     */
    public int getPiratedReason() {
        return piratedReason;
    }

    /**
     * Set the reason for piracy.
     */
    public void setPiratedReason(int piratedReason) {
        this.piratedReason = piratedReason;
        save();
    }

    /**
     * Check whether the user has accepted the End User Agreement or not.
     *
     * @return true, if accepted; false otherwise.
     */
    public boolean isAgreementAccepted() {
        // Rereads the encrypted preference on every call and overwrites the cached field. The
        // preference, not the file, therefore decides the answer.
        agreementAccepted = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_LICENSE_AGREED");

        return agreementAccepted;
    }

    /**
     * Set whether the user has accepted the agreement or not.
     */
    public void setAgreementAccepted(boolean agreed) {
        // Compares against the cached field, which the last load or isAgreementAccepted call
        // filled. When the values are equal, neither the preference nor the file is written.
        if (this.agreementAccepted != agreed) {
            EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_LICENSE_AGREED", agreed);
            this.agreementAccepted = agreed;
            save();
        }
    }

    /**
     * Check whether an upgrade is pending.
     */
    public boolean isUpgradePending() {
        return upgradePending;
    }

    /**
     * Set whether an upgrade is pending.
     */
    public void setUpgradePending(boolean mPending) {
        // The change check skips a full file rewrite when the value is already set.
        if (this.upgradePending != mPending) {
            this.upgradePending = mPending;
            save();
        }
    }

    /**
     * Check whether the License has Expired or not.
     */
    public boolean isLicenseExpired() {
        return licenseExpired;
    }

    /**
     * Set whether the License has Expired or not.
     */
    public void setLicenseExpired(boolean isLicenseExpired) {
        if (this.licenseExpired != isLicenseExpired) {
            this.licenseExpired = isLicenseExpired;
            save();
        }
    }

    /**
     * Get the last timestamp at which the trial version activation expiry notification was shown to the user.
     */
    public long getTrialNotificationTimestamp() {
        return trialNotificationTimestamp;
    }

    /**
     * Set the last timestamp at which the trial version activation expiry notification was shown to the user.
     */
    public void setTrialNotificationTimestamp(long timestamp) {
        trialNotificationTimestamp = timestamp;
        save();
    }

    /**
     * Clears the registration and activation details and sets the agreement preference to false.
     * The agreementAccepted field is left as it was, so the file still saves the old flag while
     * isAgreementAccepted reports false. Piracy, premium and purchase data are kept.
     */
    public void reset() {
        regInProgress = 0;
        regTime = 0;
        activatedImeiNumber = "";
        activatedSimNumber = "";
        activatedBtMacId = "";
        activatedWiFiMacId = "";
        activatedUserName = "";
        activatedMobileNumber = "";
        activatedEmailAddress = "";
        buildType = -1;
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_LICENSE_AGREED", false);
        save();
    }

    public int getRegInProgress() {
        return regInProgress;
    }

    /**
     * Any int is accepted and saved as given, with no range check.
     */
    public void setRegInProgress(int regInProgress) {
        this.regInProgress = regInProgress;
        save();
    }

    public void setRegTime(long regTime) {
        this.regTime = regTime;
        save();
    }

    /**
     * Returns the IMEI number stored for the license activation.
     */
    public String getActivatedImeiNumber() {
        return activatedImeiNumber;
    }

    /**
     * Sets the IMEI number stored for the license activation.
     */
    public void setActivatedImeiNumber(String activatedImeiNumber) {
        this.activatedImeiNumber = activatedImeiNumber;
        save();
    }

    /**
     * Returns the SIM number stored for the license activation.
     */
    public String getActivatedSimNumber() {
        return activatedSimNumber;
    }

    /**
     * Sets the SIM number stored for the license activation.
     */
    public void setActivatedSimNumber(String activatedSimNumber) {
        this.activatedSimNumber = activatedSimNumber;
        save();
    }

    /**
     * Returns the Bluetooth Mac ID stored for the license activation.
     */
    public String getActivatedBtMacId() {
        return activatedBtMacId;
    }

    /**
     * Sets the Bluetooth Mac ID stored for the license activation.
     */
    public void setActivatedBtMacId(String activatedBtMacId) {
        this.activatedBtMacId = activatedBtMacId;
        save();
    }

    /**
     * Returns the WiFi Mac ID stored for the license activation.
     */
    public String getActivatedWiFiMacId() {
        return activatedWiFiMacId;
    }

    /**
     * Returns the User Name stored for the license activation.
     */
    public String getActivatedUserName() {
        return activatedUserName;
    }

    /**
     * Sets the User Name stored for the license activation.
     */
    public void setActivatedUserName(String activatedUserName) {
        this.activatedUserName = activatedUserName;
        save();
    }

    /**
     * Returns the Mobile Number stored for the license activation.
     */
    public String getActivatedMobileNumber() {
        return activatedMobileNumber;
    }

    /**
     * Sets the Mobile Number stored for the license activation.
     */
    public void setActivatedMobileNumber(String activatedMobileNumber) {
        this.activatedMobileNumber = activatedMobileNumber;
        save();
    }

    /**
     * Returns the Email Address stored for the license activation.
     */
    public String getActivatedEmailAddress() {
        return activatedEmailAddress;
    }

    /**
     * Sets the Email Address stored for the license activation.
     */
    public void setActivatedEmailAddress(String activatedEmailAddress) {
        this.activatedEmailAddress = activatedEmailAddress;
        save();
    }

    /**
     * Sets the WiFi Mac ID stored for the license activation.
     */
    public void setActivatedWiFiMacId(String activatedWiFiMacId) {
        this.activatedWiFiMacId = activatedWiFiMacId;
        save();
    }

    /**
     * Each call uses a fresh store object and rereads the file over the current fields. Returns
     * false when the file is absent or an exception escapes the store.
     */
    public boolean load() {
        try {
            LicenseStore store = new LicenseStore();
            return store.load();
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("LICENSE_MANAGER", 5, e.toString());
            }
        }

        return false;
    }

    /**
     * Failures are only logged, and only when logging is enabled. Nothing is rethrown, so callers
     * cannot tell that a write failed.
     */
    public void save() {
        try {
            LicenseStore store = new LicenseStore();
            store.save();
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("LICENSE_MANAGER", 5, e.toString());
            }
        }
    }

    /**
     * Assigned only while loading, from "premiumPirated" with a default of false. No method in
     * this class changes it.
     */
    public boolean isPremiumPirated() {
        return premiumPirated;
    }

    /**
     * Set the premium version information in the data to be stored in the license store.
     */
    public void setPremiumInfo(String premiumToken, String premiumOrderId, String premiumOption, String premiumStartDate, String premiumEndDate, int renew) {
        // All six premium values are replaced together, so one save writes a consistent set.
        this.premiumToken = premiumToken;
        this.premiumOrderId = premiumOrderId;
        this.premiumOption = premiumOption;
        this.premiumStartDate = premiumStartDate;
        this.premiumEndDate = premiumEndDate;
        this.premiumRenew = renew;

        save();
    }

    /**
     * Clear the premium version information in the data to be stored in the license store.
     */
    public void clearPremiumInfo() {
        // Clearing sets renew to -1. A file without "premiumrenew" loads it as 0 instead, so the
        // two cases stay distinct. orderId and licenseStatus are untouched.
        this.premiumToken = "";
        this.premiumOrderId = "";
        this.premiumOption = "";
        this.premiumStartDate = "";
        this.premiumEndDate = "";
        this.premiumRenew = -1;

        save();
    }

    public String getPremiumToken() {
        return premiumToken;
    }

    /**
     * Assigned only by load, from "orderid", and null when that key is missing.
     */
    public String getOrderId() {
        return orderId;
    }

    public int getLicenseStatus() {
        return licenseStatus;
    }

    public void setLicenseStatus(int licenseStatus) {
        this.licenseStatus = licenseStatus;
    }

    public String getPremiumOrderId() {
        return premiumOrderId;
    }

    public String getPremiumOption() {
        return premiumOption;
    }

    public String getPremiumStartDate() {
        return premiumStartDate;
    }

    /**
     * Returns a new list so callers cannot change the stored one; the PurchaseInfo objects are
     * shared. Returns null when no purchase was ever loaded, added or set.
     */
    public ArrayList<PurchaseInfo> getPurchases() {
        if (purchases != null) {
            return new ArrayList<PurchaseInfo>(purchases);
        }

        return purchases;
    }

    /**
     * Duplicates are judged by PurchaseInfo's equals. The file is saved even when nothing was
     * added.
     */
    public void addPurchase(PurchaseInfo info) {
        if (purchases == null) {
            purchases = new ArrayList<PurchaseInfo>();
        }
        if (!purchases.contains(info)) {
            purchases.add(info);
        }

        save();
    }

    /**
     * Replaces the whole list. A null array yields an empty list rather than null, and duplicate
     * entries in the array are kept, unlike in addPurchase.
     */
    public void setPurchases(PurchaseInfo[] purchases) {
        this.purchases = new ArrayList<PurchaseInfo>();
        if (purchases != null) {
            for (PurchaseInfo info : purchases) {
                this.purchases.add(info);
            }
        }
        save();
    }

    /**
     * Removes only the first equal entry, and saves only when something was actually removed.
     */
    public void removePurchase(PurchaseInfo info) {
        if (purchases != null && info != null) {
            if (purchases.remove(info)) {
                save();
            }
        }
    }

    // Reads and writes the license state as JSON through the settings store.
    private class LicenseStore {
        /**
         * Key under which simNumber is stored in both load and save.
         */
        String simNumberKey = "simNumber";

        public boolean load() {

            try {
                JSONObject obj = null;

                // A null result means there is no stored file, and every field keeps its current
                // value.
                obj = SettingsFileStore.read("LicenseManager.properties");
                if (obj == null) {
                    return false;
                }

                // getString, getLong and getJSONArray throw when a key is missing, which ends the
                // load in the outer catch. Fields assigned before that point keep their new
                // values, and later ones keep their old values. The opt calls fall back to
                // defaults instead.
                LicenseManager.this.simNumber = obj.getString(simNumberKey);
                LicenseManager.this.pirated = obj.optBoolean("pirated");
                LicenseManager.this.activatedOverride = obj.optBoolean("activatedOverride");
                LicenseManager.this.regInProgress = obj.optInt("regInProg");
                LicenseManager.this.regTime = obj.getLong("regTime");
                LicenseManager.this.activatedImeiNumber = obj.getString("activatedImeiNumber");
                LicenseManager.this.activatedSimNumber = obj.getString("activatedSimNumber");
                LicenseManager.this.activatedBtMacId = obj.getString("activatedBtMacId");
                LicenseManager.this.activatedWiFiMacId = obj.getString("activatedWiFiMacId");
                LicenseManager.this.activatedUserName = obj.getString("activatedUserName");
                LicenseManager.this.activatedMobileNumber = obj.getString("activatedMobileNumber");
                LicenseManager.this.activatedEmailAddress = obj.getString("activatedEmailAddress");
                LicenseManager.this.buildType = obj.optInt("buildType");
                LicenseManager.this.piratedReason = obj.optInt("piratedReason");
                // Defaults to 0 when missing, meaning no trial notification has been recorded.
                LicenseManager.this.trialNotificationTimestamp = obj.optLong("trialNotificationTimestamp", 0);
                // When the file has no agreement key, the flag falls back to the encrypted
                // preference value.
                LicenseManager.this.agreementAccepted = obj.optBoolean("agreementAccepted", EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_LICENSE_AGREED"));
                LicenseManager.this.upgradePending = obj.optBoolean("upgradePending", false);
                LicenseManager.this.licenseExpired = obj.optBoolean("licenseExpired", false);

                LicenseManager.this.premiumPirated = obj.optBoolean("premiumPirated", false);
                LicenseManager.this.premiumRenew = obj.optInt("premiumrenew", 0);
                // A missing "orderid" yields null rather than an empty string.
                LicenseManager.this.orderId = obj.optString("orderid", null);
                LicenseManager.this.licenseStatus = obj.optInt("licensestatus", 0);
                LicenseManager.this.premiumToken = obj.getString("premiumtoken");
                LicenseManager.this.premiumOrderId = obj.getString("premiumorderid");
                LicenseManager.this.premiumStartDate = obj.getString("premiumstartdate");
                LicenseManager.this.premiumEndDate = obj.getString("premiumenddate");
                LicenseManager.this.premiumOption = obj.getString("premiumoption");

                // The key is always present in saved files, because save writes an empty array
                // even without purchases.
                org.json.JSONArray purchasesJson = obj.getJSONArray("purchaseinfo");
                // An empty array leaves the existing purchase list untouched rather than clearing
                // it.
                if (purchasesJson != null && purchasesJson.length() > 0) {
                    LicenseManager.this.purchases = new ArrayList<PurchaseInfo>(purchasesJson.length());
                    for (int i = 0; i < purchasesJson.length(); i++) {
                        // The outer JSONObject variable is reused for each entry, since the
                        // top-level object is no longer needed.
                        obj = purchasesJson.getJSONObject(i);
                        // A bad entry is logged and skipped while the rest are kept. For example,
                        // with three entries where the second lacks "purchasedate", the list ends
                        // with two.
                        try {
                            String orderId = obj.getString("purchaseorderid");
                            String token = obj.getString("purchasetoken");
                            String productId = obj.getString("purchaseproduct");
                            long purchaseTime = obj.getLong("purchasedate");
                            // The constructor takes the token first, then product, order id and
                            // time, which differs from the order of the JSON reads above.
                            LicenseManager.this.purchases.add(new PurchaseInfo(token, productId, orderId, purchaseTime));
                        } catch (JSONException e) {
                            if (LogHelper.enabled) {
                                LogHelper.logWithThrowable("LICENSE_MANAGER", 1, "", e);
                            }
                        }
                    }
                }

                return true;
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithStackTrace("LICENSE_MANAGER", 5, e.toString(), e, true);
                }
            }

            return false;
        }

        public void save() {
            try {
                // A full snapshot of every persisted field is built on each call.
                JSONObject obj = new JSONObject();

                // org.json's put drops the key when the value is null, so null fields are absent
                // from the written file.
                obj.put(simNumberKey, LicenseManager.this.simNumber);
                obj.put("pirated", LicenseManager.this.pirated);
                obj.put("activatedOverride", LicenseManager.this.activatedOverride);
                obj.put("regInProg", LicenseManager.this.regInProgress);
                obj.put("regTime", LicenseManager.this.regTime);
                obj.put("activatedImeiNumber", LicenseManager.this.activatedImeiNumber);
                obj.put("activatedSimNumber", LicenseManager.this.activatedSimNumber);
                obj.put("activatedBtMacId", LicenseManager.this.activatedBtMacId);
                obj.put("activatedWiFiMacId", LicenseManager.this.activatedWiFiMacId);
                obj.put("activatedUserName", LicenseManager.this.activatedUserName);
                obj.put("activatedMobileNumber", LicenseManager.this.activatedMobileNumber);
                obj.put("activatedEmailAddress", LicenseManager.this.activatedEmailAddress);
                obj.put("buildType", LicenseManager.this.buildType);
                obj.put("piratedReason", LicenseManager.this.piratedReason);
                obj.put("trialNotificationTimestamp", LicenseManager.this.trialNotificationTimestamp);
                obj.put("agreementAccepted", LicenseManager.this.agreementAccepted);
                obj.put("upgradePending", LicenseManager.this.upgradePending);
                obj.put("licenseExpired", LicenseManager.this.licenseExpired);

                obj.put("premiumPirated", LicenseManager.this.premiumPirated);
                obj.put("premiumtoken", LicenseManager.this.premiumToken);
                obj.put("premiumorderid", LicenseManager.this.premiumOrderId);
                obj.put("premiumoption", LicenseManager.this.premiumOption);
                obj.put("premiumstartdate", LicenseManager.this.premiumStartDate);
                obj.put("premiumenddate", LicenseManager.this.premiumEndDate);
                obj.put("orderid", LicenseManager.this.orderId);
                obj.put("licensestatus", LicenseManager.this.licenseStatus);
                obj.put("premiumrenew", LicenseManager.this.premiumRenew);

                // Purchases are written even when the list is null, as an empty array.
                org.json.JSONArray purchasesJson = new org.json.JSONArray();
                if (LicenseManager.this.purchases != null) {
                    for (PurchaseInfo info : LicenseManager.this.purchases) {
                        JSONObject pObj = new JSONObject();
                        pObj.put("purchaseproduct", info.getProductId());
                        pObj.put("purchasetoken", info.getToken());
                        pObj.put("purchaseorderid", info.getOrderId());
                        pObj.put("purchasedate", info.getPurchaseDate());
                        purchasesJson.put(pObj);
                    }
                }

                obj.put("purchaseinfo", purchasesJson);

                try {
                    // Only the file write holds the manager's monitor. The snapshot above is built
                    // without it, so concurrent saves write their whole snapshots one after
                    // another.
                    synchronized (LicenseManager.this) {
                        SettingsFileStore.writeJson("LicenseManager.properties", obj);
                    }
                } catch (Exception e) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithStackTrace("LICENSE_MANAGER", 5, e.toString(), e, true);
                    }
                }
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithStackTrace("LICENSE_MANAGER", 5, e.toString(), e, true);
                }
            }
        }

    }
}
