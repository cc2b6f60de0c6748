/*
 * Describes the installed product for JSON exchange through Gson. It holds build, version, account
 * and ISP details, a nested LicenseInfo under the key licenseInfo, and insurance fields under
 * codes such as IT, IPR and INSDET. The product and build values are filled through setters.
 * Getters exist only for the insurance fields, the ISP service type and the license.
 */
package com.bratavio.insurance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductInfo {

    @SerializedName("BL")
    @Expose
    private String buildLanguage;
    @SerializedName("QV")
    @Expose
    private String bratavioVersion;
    @SerializedName("CA")
    @Expose
    private String cloudAccount;
    @SerializedName("ISP")
    @Expose
    private String ispType;
    /**
     * Gson writes this as its own nested JSON object. getLicenseInfo returns the reference that is
     * held here, so changes made through it are seen by this ProductInfo.
     */
    @SerializedName("licenseInfo")
    @Expose
    private LicenseInfo licenseInfo;
    @SerializedName("CT")
    @Expose
    private String copyType;
    @SerializedName("ISPT")
    @Expose
    private String ispServiceType;
    @SerializedName("DB")
    @Expose
    private String virusDbDate;
    /**
     * DeviceInfo also uses the JSON key DT, but there it holds an int, while here it is a String.
     * Each class maps the key on its own.
     */
    @SerializedName("DT")
    @Expose
    private String deviceType;
    @SerializedName("PT")
    @Expose
    private String productType;
    /**
     * This is a boxed Integer, so it stays null until setCheckLevel is called, and Gson by default
     * leaves null fields out of its output. The setter takes an int, which is autoboxed.
     */
    @SerializedName("CKL")
    @Expose
    private Integer checkLevel;
    @SerializedName("IT")
    @Expose
    private String insuranceType;
    @SerializedName("IPR")
    @Expose
    private String insurancePriceRange;
    @SerializedName("INSDET")
    @Expose
    private String insuranceDetailPresent;
    @SerializedName("PWD")
    @Expose
    private String password;
    @SerializedName("BC")
    @Expose
    private String buildChecksum;


    public String getInsurancePriceRange() {
        return insurancePriceRange;
    }

    public void setVirusDbDate(String virusDbDate) {
        this.virusDbDate = virusDbDate;
    }

    public String getInsuranceType() {
        return insuranceType;
    }

    public void setCopyType(String copyType) {
        this.copyType = copyType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setBuildChecksum(String buildChecksum) {
        this.buildChecksum = buildChecksum;
    }

    public LicenseInfo getLicenseInfo() {
        return this.licenseInfo;
    }

    public void setCheckLevel(int checkLevel) {
        this.checkLevel = checkLevel;
    }

    public void setLicenseInfo(LicenseInfo licenseInfo) {
        this.licenseInfo = licenseInfo;
    }

    public void setBuildLanguage(String buildLanguage) {
        this.buildLanguage = buildLanguage;
    }

    public String getIspServiceType() {
        return ispServiceType;
    }

    public void setCloudAccount(String cloudAccount) {
        this.cloudAccount = cloudAccount;
    }

    public String getInsuranceDetailPresent() {
        return insuranceDetailPresent;
    }

    public void setBratavioVersion(String bratavioVersion) {
        this.bratavioVersion = bratavioVersion;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setIspType(String ispType) {
        this.ispType = ispType;
    }

    @Override
    public String toString() {
        // Includes every field except checkLevel. The nested license is printed through
        // LicenseInfo.toString.
        return "ProductInfo [licenseInfo=" + licenseInfo + ", copyType=" + copyType
                + ", bratavioVersion=" + bratavioVersion + ", virusDbDate=" + virusDbDate + ", buildLanguage=" + buildLanguage + ", cloudAccount=" + cloudAccount + ", productType=" + productType + ", deviceType="
                + deviceType + ", ispType=" + ispType + ", ispServiceType=" + ispServiceType + ", password=" + password + ", buildChecksum=" + buildChecksum + "," + " insuranceType=" + insuranceType + ", insuranceDetailPresent=" + insuranceDetailPresent + ", insurancePriceRange=" + insurancePriceRange + "]";
    }
}
