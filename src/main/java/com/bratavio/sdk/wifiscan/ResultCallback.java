/*
 * Receives a Wi-Fi scan's outcome, invoked on the scan's worker thread.
 */
package com.bratavio.sdk.wifiscan;

public interface ResultCallback {
    void onResult(WifiScanResult wifiScanResult);
}
