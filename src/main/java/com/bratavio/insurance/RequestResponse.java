/*
 * One JSON envelope used in both directions: setters fill request-side fields such as keys, IMEI
 * data and nested user, order, device and insurance records, while getters read results such as
 * status, error details, purchases and plan options. Each field maps to a JSON key through
 * @SerializedName, and @Expose marks it for Gson setups that filter on that annotation. Nested
 * records travel as their own Gson-mapped types, and toString prints a chosen subset of the
 * fields.
 */
package com.bratavio.insurance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestResponse {

    /**
     * status and errorCode are boxed Integers, so callers must check for null before unboxing when
     * the keys are absent.
     */
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("errorCode")
    @Expose
    private Integer errorCode;
    @SerializedName("errorDesc")
    @Expose
    private String errorDesc;
    /**
     * Written only through setChecksum; no getter reads it back, and toString leaves it out.
     */
    @SerializedName("CHK")
    @Expose
    private Integer checksum;
    /**
     * getImeiList returns this same array object, so changes made to the returned array show up
     * here.
     */
    @SerializedName("IMEI_LIST")
    @Expose
    private String[] imeiList;
    @SerializedName("backupInfo")
    @Expose
    private BackupInfo backupInfo;
    /**
     * productKey and fullProductKey come from different JSON keys, PK and PRODUCTKEY, and are
     * stored separately; only productKey has a getter and appears in toString.
     */
    @SerializedName("PK")
    @Expose
    private String productKey;
    @SerializedName("PRODUCTKEY")
    @Expose
    private String fullProductKey;
    @SerializedName("IMEI")
    @Expose
    private String imei;
    @SerializedName("VT")
    @Expose
    private String vehicleType;
    @SerializedName("FL")
    @Expose
    private String fileLabel;
    @SerializedName("TXN_KEY")
    @Expose
    private String txnKey;
    @SerializedName("HDPRODUCTKEY")
    @Expose
    private String hdProductKey;
    @SerializedName("OTP")
    @Expose
    private String otp;
    @SerializedName("EP")
    @Expose
    private String extraPayload;

    @SerializedName("RR")
    @Expose
    private String renewalRef;
    @SerializedName("RPK")
    @Expose
    private String renewalProductKey;
    /**
     * Of the nested records, productInfo, orderInfo, backupInfo and userInfo have both a setter
     * and a getter, so they can be sent and read back; deviceInfo and insuranceInfo are set only.
     */
    @SerializedName("productInfo")
    @Expose
    private ProductInfo productInfo;
    /**
     * Holds an array of purchases; PurchaseInfo equality rests on orderId, so entries with
     * duplicate order ids collapse if callers copy these into a set.
     */
    @SerializedName("purchaseInfo")
    @Expose
    private PurchaseInfo[] purchaseInfo;

    @SerializedName("RK")
    @Expose
    private String renewalKey;
    @SerializedName("RID")
    @Expose
    private String renewalId;
    /**
     * renewalOptions and premiumOptions are read-only arrays of PlanOption, null when the JSON
     * omits them; the getters hand back the arrays themselves.
     */
    @SerializedName("renewalOptions")
    @Expose
    private PlanOption[] renewalOptions;
    @SerializedName("premiumOptions")
    @Expose
    private PlanOption[] premiumOptions;
    @SerializedName("deviceInfo")
    @Expose
    private DeviceInfo deviceInfo;

    @SerializedName("TR")
    @Expose
    private String transactionRef;
    @SerializedName("PID")
    @Expose
    private String pid;
    @SerializedName("orderInfo")
    @Expose
    private OrderInfo orderInfo;
    @SerializedName("userInfo")
    @Expose
    private UserInfo userInfo;
    @SerializedName("insuranceInfo")
    @Expose
    private InsuranceInfo insuranceInfo;
    /**
     * Like imei, otp and productKey, it has both a setter and a getter, so a value set for a
     * request can be read back from the same object.
     */
    @SerializedName("IN")
    @Expose
    private String installationNumber;


    public String getImei() {
        return imei;
    }

    public void setInstallationNumber(String installationNumber) {
        this.installationNumber = installationNumber;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setRenewalKey(String renewalKey) {
        this.renewalKey = renewalKey;
    }

    public String getInstallationNumber() {
        return installationNumber;
    }

    public void setExtraPayload(String extraPayload) {
        this.extraPayload = extraPayload;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setRenewalRef(String renewalRef) {
        this.renewalRef = renewalRef;
    }

    public Integer getStatus() {
        return status;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    public void setBackupInfo(BackupInfo backupInfo) {
        this.backupInfo = backupInfo;
    }

    public void setInsuranceInfo(InsuranceInfo insuranceInfo) {
        this.insuranceInfo = insuranceInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setChecksum(Integer checksum) {
        this.checksum = checksum;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setImeiList(String[] imeiList) {
        this.imeiList = imeiList;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public BackupInfo getBackupInfo() {
        return backupInfo;
    }

    public void setTransactionRef(String transactionRef) {
        this.transactionRef = transactionRef;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setRenewalId(String renewalId) {
        this.renewalId = renewalId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setFileLabel(String fileLabel) {
        this.fileLabel = fileLabel;
    }

    public String[] getImeiList() {
        return imeiList;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setHdProductKey(String hdProductKey) {
        this.hdProductKey = hdProductKey;
    }

    public PlanOption[] getRenewalOptions() {
        return renewalOptions;
    }

    public String getOtp() {
        return otp;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setTxnKey(String txnKey) {
        this.txnKey = txnKey;
    }

    public PurchaseInfo[] getPurchaseInfo() {
        return purchaseInfo;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public void setRenewalProductKey(String renewalProductKey) {
        this.renewalProductKey = renewalProductKey;
    }

    public void setFullProductKey(String fullProductKey) {
        this.fullProductKey = fullProductKey;
    }

    public PlanOption[] getPremiumOptions() {
        return premiumOptions;
    }

    /**
     * Prints backupInfo, status, the error fields, productKey, otp, IMEI, the renewal key and id,
     * installationNumber and the user, order, device and product records; arrays and the remaining
     * keys are left out.
     */
    @Override
    public String toString() {
        // Boxed or null values print inside the quotes, e.g. a missing status yields
        // status='null', and nested records use their own toString.
        return "RequestResponse{" +
                "backupInfo=" + backupInfo +
                ", status='" + status + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", errorDesc='" + errorDesc + '\'' +
                ", productKey='" + productKey + '\'' +
                ", otp='" + otp + '\'' +
                ", IMEI='" + imei + '\'' +
                ", renewalKey='" + renewalKey + '\'' +
                ", renewalId='" + renewalId + '\'' +
                ", installationNumber='" + installationNumber + '\'' +
                ", userInfo=" + userInfo +
                ", orderInfo=" + orderInfo +
                ", deviceInfo=" + deviceInfo +
                ", productInfo=" + productInfo +
                '}';
    }
}
