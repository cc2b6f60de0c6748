/*
 * Holds one app's traffic as two DataUsage values, one for mobile and one for Wi-Fi. The getters
 * return each side's total bytes, and getTotalUsage adds the two together.
 */
package com.bratavio.sdk.networkmonitor;

@SuppressWarnings({"WeakerAccess", "unused"})
public class AppDataUsage {
    public DataUsage mobileUsage = new DataUsage();
    public DataUsage wifiUsage = new DataUsage();

    public long getTotalUsage() { return mobileUsage.getTotalBytes()+wifiUsage.getTotalBytes(); }
    public long getMobileUsage() { return mobileUsage.getTotalBytes(); }
    public long getWifiUsage() { return wifiUsage.getTotalBytes(); }

    @Override
    public String toString() {
        return "AppDataUsage{" +
                "mobileDataUsage=" + mobileUsage +
                ", wifiDataUsage=" + wifiUsage +
                '}';
    }
}
