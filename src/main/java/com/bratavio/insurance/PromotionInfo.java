/*
 * Carries promotion data from JSON with its dates kept as raw strings; nothing here parses or
 * compares them, so format checks fall to callers.
 */
package com.bratavio.insurance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PromotionInfo {

    @SerializedName("REFLG")
    @Expose
    private String referralFlag;
    @SerializedName("PRESTARTDATE")
    @Expose
    private String preStartDate;
    @SerializedName("PREENDDATE")
    @Expose
    private String preEndDate;
    @SerializedName("PRMEXD")
    @Expose
    private String promoExpiryDate;

    public String getReferralFlag() {
        return referralFlag;
    }

    public String getPreStartDate() {
        return preStartDate;
    }

    /**
     * The only setter, letting callers overwrite the expiry date after deserialization while the
     * other fields remain as read.
     */
    public void setPromoExpiryDate(String promoExpiryDate) {
        this.promoExpiryDate = promoExpiryDate;
    }

    public String getPreEndDate() {
        return preEndDate;
    }

    public String getPromoExpiryDate() {
        return promoExpiryDate;
    }

}
