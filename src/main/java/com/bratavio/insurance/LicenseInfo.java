/*
 * Holds license details that Gson reads from and writes to JSON. These include a nested
 * PromotionInfo under the key premiumInfo, next to coded keys such as INSACT and EDT. Only the
 * expiry date and the premium info have setters. Registration date, activation and offer can only
 * be read, so they get their values through Gson.
 */
package com.bratavio.insurance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LicenseInfo {

    @SerializedName("premiumInfo")
    @Expose
    private PromotionInfo premiumInfo;
    /**
     * This is a primitive int, so it reads 0 when the JSON has no INSACT key; offerUsd works the
     * same way.
     */
    @SerializedName("INSACT")
    @Expose
    private int insuranceActivation;
    @SerializedName("EDT")
    @Expose
    private String expiryDate;
    @SerializedName("REG")
    @Expose
    private String registrationDate;
    @SerializedName("OFRUSD")
    @Expose
    private int offerUsd;

    public int getOfferUsd() {
        return this.offerUsd;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public String getExpiryDate() {
        return this.expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setPremiumInfo(PromotionInfo premiumInfo) {
        this.premiumInfo = premiumInfo;
    }

    public PromotionInfo getPremiumInfo() {
        return this.premiumInfo;
    }

    public int getInsuranceActivation() {
        return this.insuranceActivation;
    }

    @Override
    public String toString() {
        return "LicenseInfo{" +
                "expiryDate='" + expiryDate + '\'' +
                ", premiumInfo=" + premiumInfo +
                '}';
    }
}
