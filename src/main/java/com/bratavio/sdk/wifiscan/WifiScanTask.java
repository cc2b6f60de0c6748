/*
 * Runs the Wi-Fi checks on a new background thread and reports at most one result through the
 * callback, none when the context or callback is null. Local checks come before network probes, in
 * the order WEP, open network, captive login and DNS, and the first failure decides the result.
 */
package com.bratavio.sdk.wifiscan;

import static com.bratavio.lib.logging.LogHelper.enabled;
import static com.bratavio.lib.logging.LogHelper.logMessage;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.os.Process;

class WifiScanTask {

    private Context context;
    private ResultCallback callback;

    WifiScanTask(Context context, ResultCallback resultCallback) {
        this.context = context;
        this.callback = resultCallback;
    }

    void start() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Background priority keeps the scan from competing with foreground work.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                if (callback == null || context == null) {
                    return;
                }
                try {
                    // The 400 ms pause runs before any check; an interrupt cuts it short and is
                    // swallowed, so the scan still goes ahead.
                    Thread.sleep(400);
                } catch (Exception ignored) {
                }
                WifiConfiguration wifiConfiguration = WifiNetworkUtil.getCurrentConfiguration(context);
                String ssid = "";
                // The SSID stays empty when no saved network is current, so every result carries a
                // non-null SSID.
                if (wifiConfiguration != null) ssid = wifiConfiguration.SSID;


                int passStatus = WifiNetworkUtil.getSecurityStatus(context, wifiConfiguration);
                if (enabled)
                    logMessage("WIFI_SCAN_SDK", 1, "WiFiScanner" + ":Pass Status : " + passStatus);

                WifiScanResult wifiScanResult;

                // Status codes are 303 for WEP, 302 for an open network, 305 for a login page, 304
                // for a spoofed DNS answer, and 301 with the pass flag set when every check
                // passes.
                if (3 == passStatus) {
                    wifiScanResult = new WifiScanResult(false, 303, ssid);
                    callback.onResult(wifiScanResult);
                } else if (1 == passStatus) {
                    wifiScanResult = new WifiScanResult(false, 302, ssid);
                    callback.onResult(wifiScanResult);
                } else {

                    boolean requiresBrowserLogin = WifiNetworkUtil.doesRequireBrowserLogin();

                    if (requiresBrowserLogin) {
                        wifiScanResult = new WifiScanResult(false, 305, ssid);
                        callback.onResult(wifiScanResult);
                    } else {
                        int dnsResult = DnsResolver.probeDns("www.securityvendor.example");

                        if (enabled)
                            logMessage("WIFI_SCAN_SDK", 1, "WiFiScanner" + ":dnsResult: " + dnsResult);

                        // 1 means the DNS answer was spoofed.
                        if (dnsResult == 1) {
                            wifiScanResult = new WifiScanResult(false, 304, ssid);
                            callback.onResult(wifiScanResult);
                        } else {
                            wifiScanResult = new WifiScanResult(true, 301, ssid);
                            callback.onResult(wifiScanResult);
                        }
                    }
                }

            }
        }, "WiFiScannerThread").start();

    }


}
