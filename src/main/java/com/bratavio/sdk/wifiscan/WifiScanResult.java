/*
 * Immutable outcome of one Wi-Fi scan: a pass flag, the numeric status code chosen by
 * WifiScanTask, and the network's SSID.
 */
package com.bratavio.sdk.wifiscan;

public class WifiScanResult {
    private boolean safe;
    private int statusCode;
    private String ssid;

    /**
     * Package-private, so only the scanning code builds results.
     */
    WifiScanResult(boolean safe, int wifiState, String ssid) {
        this.safe = safe;
        this.statusCode = wifiState;
        this.ssid = ssid;
    }

    public boolean isSafe() {
        return safe;
    }

    @Override
    public String toString() {
        return "WiFiScanResult{" +
                "isSafe=" + safe +
                ", statusCode=" + statusCode +
                ", ssid='" + ssid + '\'' +
                '}';
    }
}
