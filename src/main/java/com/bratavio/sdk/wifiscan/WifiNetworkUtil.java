/*
 * Probes the current Wi-Fi connection for the checks WifiScanTask runs. getCurrentConfiguration
 * finds the saved network marked CURRENT. getSecurityStatus then classifies it as WEP, open or
 * neither, using the saved configuration's key management and WEP keys, or, when no configuration
 * is known, the capabilities of the scan result whose BSSID matches the connected one.
 * doesRequireBrowserLogin requests a 204 endpoint without following redirects and treats any other
 * status as a login page, trying a second endpoint only when the first request throws.
 */
package com.bratavio.sdk.wifiscan;

import static com.bratavio.lib.logging.LogHelper.enabled;
import static com.bratavio.lib.logging.LogHelper.logWithStackTrace;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class WifiNetworkUtil {

    /**
     * find scans left to right, and at each position WPA2 is tried before WPA, so
     * "[WPA2-PSK-CCMP]" yields WPA2; with "[WPA-PSK][WPA2-PSK]" the earlier WPA wins.
     */
    private static final Pattern SECURITY_PATTERN = Pattern.compile("(WEP|WPA2|WPA)");
    private static final String BROWSER_CHECK_URL1 = "http://clients3.google.com/generate_204";
    private static final String BROWSER_CHECK_URL2 = "http://connectivitycheck.android.com/generate_204";

    static boolean doesRequireBrowserLogin() {
        boolean doesWiFiRequireBrowserLogin;
        try {
            // Only an exception moves on to the second URL; a finished probe with any non-204 code
            // is final. If both probes throw, false is returned and no login page is reported.
            doesWiFiRequireBrowserLogin = probeUrlIntercepted(BROWSER_CHECK_URL1);
        } catch (Exception e) {
            if (enabled) logWithStackTrace("WIFI_SCAN_SDK", Log.WARN, "NetworkUtil" + ":Exception in doesWiFiRequireBrowserLogin e : ", e, true);

            try {
                doesWiFiRequireBrowserLogin = probeUrlIntercepted(BROWSER_CHECK_URL2);
            } catch (Exception e1) {
                doesWiFiRequireBrowserLogin = false;
                if (enabled) logWithStackTrace("WIFI_SCAN_SDK", Log.WARN, "NetworkUtil" + ":Exception in doesWiFiRequireBrowserLogin e1 : ", e1, true);
            }
        }
        return doesWiFiRequireBrowserLogin;

    }

    // True when the probe does not answer with 204, i.e. the request was intercepted.
    private static boolean probeUrlIntercepted(String url) throws IOException {

        HttpURLConnection urlConnection = null;

        try {
            URL httpUrl = new URL(url);
            urlConnection = (HttpURLConnection) httpUrl.openConnection();
            // Redirects are not followed, so a portal's 3xx reply shows up as its own status code
            // instead of the page it points to.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setUseCaches(false);


            // HttpURLConnection throws here for error statuses such as 404, so those reach
            // doesRequireBrowserLogin as exceptions rather than as a true result.
            urlConnection.getInputStream();

            int responseCode = urlConnection.getResponseCode();

            // For example, 204 gives false, while a 200 page or a 302 redirect gives true.
            return responseCode != 204;

        } finally {

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Returns the first saved configuration whose status is CURRENT, or null when the saved list
     * is null or no entry is current.
     */
    static WifiConfiguration getCurrentConfiguration(Context context) {
        WifiConfiguration currentConfiguration = null;

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();

        if (wifiConfigurations == null) {
            return currentConfiguration;
        }

        for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
            if (wifiConfiguration.status == WifiConfiguration.Status.CURRENT) {
                return wifiConfiguration;
            }
        }

        return currentConfiguration;
    }

    private static boolean isOpenNetwork(Context context, WifiConfiguration configuration) {

        boolean isCurrentNetworkOpen;
        if (configuration != null) {
            // Open requires key management to allow NONE and no first WEP key to be set; a NONE
            // network that has a WEP key counts as WEP, not open.
            isCurrentNetworkOpen = configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE);
            isCurrentNetworkOpen &= configuration.wepKeys.length == 0 || configuration.wepKeys[0] == null;

        } else {

            isCurrentNetworkOpen = false;
            // Without a saved configuration, the scan result's security label decides, and only
            // the NONE label counts as open.
            String scanResultSecurity = lookupScanSecurity(context);

            if (scanResultSecurity != null) {
                isCurrentNetworkOpen = WifiConfiguration.KeyMgmt.strings[WifiConfiguration.KeyMgmt.NONE].equals(scanResultSecurity);
            }
        }

        return isCurrentNetworkOpen;
    }

    private static String lookupScanSecurity(Context context) {

        if (context == null) {
            return null;
        }

        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String bssid = getBssid(context);
            List<ScanResult> scanResults = wifiManager.getScanResults();

            // A null scan list throws inside the try and yields null, the same as finding no
            // matching BSSID.
            for (ScanResult scanResult : scanResults) {

                if (bssid.equalsIgnoreCase(scanResult.BSSID)) {
                    Matcher securityMatcher = SECURITY_PATTERN.matcher(scanResult.capabilities);
                    // A matching result whose capabilities contain none of WEP, WPA2 or WPA gets
                    // the NONE key-management label.
                    return securityMatcher.find() ? securityMatcher.group(1) : WifiConfiguration.KeyMgmt.strings[WifiConfiguration.KeyMgmt.NONE];
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static String getBssid(Context context) {

        if (context == null) {
            return "";
        }

        String bssid = "";
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo != null) {
            bssid = wifiInfo.getBSSID() == null ? "" : wifiInfo.getBSSID();
        }

        return bssid;
    }

    private static String getSecurityType(Context context, WifiConfiguration configuration) {

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();

        // A null saved-network list yields an empty string even when a configuration was passed,
        // so isWep then reports false.
        if (wifiConfigurations == null) {
            return "";
        }

        if (configuration != null) {
            // Checks run in the order NONE, WPA_EAP, WPA_PSK, IEEE8021X, and the first allowed one
            // names the result; NONE with a first WEP key set becomes WEP.
            if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {

                if (configuration.wepKeys.length == 0 || configuration.wepKeys[0] == null) {
                    return WifiConfiguration.KeyMgmt.strings[WifiConfiguration.KeyMgmt.NONE];
                }
                return "WEP";
            } else if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
                return WifiConfiguration.KeyMgmt.strings[WifiConfiguration.KeyMgmt.WPA_EAP];
            } else if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                return WifiConfiguration.KeyMgmt.strings[WifiConfiguration.KeyMgmt.WPA_PSK];
            } else if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                return WifiConfiguration.KeyMgmt.strings[WifiConfiguration.KeyMgmt.IEEE8021X];
            }
        } else {

            // With no configuration, the scan-derived label is returned: WEP, WPA2, WPA, the NONE
            // string or null.
            return lookupScanSecurity(context);
        }
        // A configuration that allows none of the four checked types gets an empty string.
        return "";
    }

    private static boolean isWep(Context context, WifiConfiguration configuration) {
        return "WEP".equals(getSecurityType(context, configuration));
    }

    // 3 = WEP network, 1 = open network, 0 = neither.
    static int getSecurityStatus(Context context, WifiConfiguration wifiConfiguration) {

        // WEP takes precedence, so open-network detection runs only for networks not classified as
        // WEP.
        if (isWep(context, wifiConfiguration)) {
            return 3;
        } else if (isOpenNetwork(context, wifiConfiguration)) {
            return 1;
        }

        return 0;
    }

}
