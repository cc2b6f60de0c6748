/*
 * Plain holder for server connection, licensing, device and client identity, retry, timeout and
 * logging settings. Every field is public and assigned directly, with no checks or defaults beyond
 * Java's zero, false and null.
 */
package com.bratavio.sdk.antivirus;

public class CloudConfig {
    public String deviceId;
    public boolean loggingEnabled;
    public String serverLicenseKey;
    public int maxRetryAttempts;
    public String productKey;
    public String serverUrl;
    public int readTimeout;
    public int connectionTimeout;
    public String encryptionKey;
    public String productVersion;
    public String appId;
    public String apiKey;
    public String clientVersion;
    public String deviceModel;
    public String clientId;

    /**
     * Prints every field, including serverLicenseKey and encryptionKey, in plain text. Any place that logs this
     * object therefore logs those values.
     */
    public String toString() {
        // Only serverUrl, the three keys, deviceId, the retry count, both timeouts and
        // loggingEnabled are printed; appId, apiKey, clientVersion, deviceModel, clientId and
        // productVersion are left out.
        return "CloudConfig{serverUrl='" + this.serverUrl + "', serverLicenseKey='" + this.serverLicenseKey + "', encryptionKey='" + this.encryptionKey + "', productKey='" + this.productKey + "', deviceId='" + this.deviceId + "', maxRetryAttempts=" + this.maxRetryAttempts + ", readTimeout=" + this.readTimeout + ", connectionTimeout=" + this.connectionTimeout + ", loggingEnabled=" + this.loggingEnabled + '}';
    }
}
