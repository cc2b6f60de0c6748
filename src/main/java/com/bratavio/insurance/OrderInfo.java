/*
 * Carries order and premium-period fields, all stored as strings, which Gson serializes under keys
 * such as ODRID, TXN and PREENDDATE. Callers fill the object through its setters before
 * serialization. getTransaction is the only accessor that reads a value back out.
 */
package com.bratavio.insurance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderInfo {

    @SerializedName("PREOPT")
    @Expose
    private String preOpt;

    @SerializedName("OFR")
    @Expose
    private String offer;

    @SerializedName("TOKEN")
    @Expose
    private String token;

    @SerializedName("PREENDDATE")
    @Expose
    private String preEndDate;

    @SerializedName("TR")
    @Expose
    private String trial;

    /**
     * Months is kept as a String, not a number, so Gson writes it as a quoted JSON string. Any
     * numeric check is left to whoever reads it.
     */
    @SerializedName("MT")
    @Expose
    private String months;

    @SerializedName("TXN")
    @Expose
    private String transaction;

    @SerializedName("ODRID")
    @Expose
    private String orderId;

    @SerializedName("PRESTARTDATE")
    @Expose
    private String preStartDate;

    @SerializedName("REFLG")
    @Expose
    private String referenceFlag;

    public void setPreOpt(String preOpt) {
        this.preOpt = preOpt;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPreEndDate(String preEndDate) {
        this.preEndDate = preEndDate;
    }

    public String getTransaction() {
        return this.transaction;
    }

    public void setTrial(String trial) {
        this.trial = trial;
    }

    public void setMonths(String months) {
        this.months = months;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPreStartDate(String preStartDate) {
        this.preStartDate = preStartDate;
    }

    public void setReferenceFlag(String referenceFlag) {
        this.referenceFlag = referenceFlag;
    }

    @Override
    public String toString() {
        // Prints only months, trial and offer. The order ID, token, dates and all other fields are
        // left out of the text.
        return "OrderInfo{" +
                "months='" + months + '\'' +
                ", trial='" + trial + '\'' +
                ", offer='" + offer + '\'' +
                '}';
    }

}
