package com.bratavio.sdk.antivirus;

public class CloudConfig {
    public String deviceId;
    public boolean isLogEnabled;
    public String licenseKey;
    public int maxRetryAttempts;
    public String productKey;
    public String serverUrl;
    public int httpReadTimeout;
    public int httpConnectTimeout;
    public String encKey;

    /**
     * Prints every field, including licenseKey and encKey, in plain text. Any place that logs this
     * object therefore logs those values.
     */
    public String toString() {
        return "CloudConfig{serverUrl='" + this.serverUrl + "', licenseKey='" + this.licenseKey + "', encKey='" + this.encKey + "', productKey='" + this.productKey + "', deviceId='" + this.deviceId + "', maxRetryAttempts=" + this.maxRetryAttempts + ", httpReadTimeout=" + this.httpReadTimeout + ", httpConnectTimeout=" + this.httpConnectTimeout + ", isLogEnabled=" + this.isLogEnabled + '}';
    }
}
