package com.bratavio.platform.antitheft.backend;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.bratavio.lib.logging.LogHelper;

/**
 * Joins the Wi-Fi network entered on the blocked phone, so that it can reach the internet.
 */
public class WifiConfigurator {

    private static WifiConfigurator instance;

    public static synchronized WifiConfigurator getInstance() {
        if (instance == null) {
            instance = new WifiConfigurator();
        }
        return instance;
    }

    /**
     * Adds the network and connects to it; a record without a name connects to nothing.
     *
     * @return true when the platform accepted the network and the connect request
     */
    public boolean connectToNetwork(Context context, CommandRecord record) {
        if (record == null || record.ssid == null || record.ssid.length() == 0) {
            return false;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return false;
        }
        try {
            if (!wifi.isWifiEnabled()) {
                wifi.setWifiEnabled(true);
            }
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + record.ssid + "\"";
            if ("WEP".equals(record.security)) {
                config.wepKeys[0] = "\"" + record.password + "\"";
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            } else if ("WPA_WPA2_PSK".equals(record.security)) {
                config.preSharedKey = "\"" + record.password + "\"";
            } else {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            }
            int networkId = wifi.addNetwork(config);
            if (networkId < 0) {
                return false;
            }
            wifi.disconnect();
            boolean enabled = wifi.enableNetwork(networkId, true);
            return wifi.reconnect() && enabled;
        } catch (SecurityException e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AT", 5, "WifiConfigurator: ", e);
            }
            return false;
        }
    }
}
