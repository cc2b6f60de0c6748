package com.bratavio.sdk.networkmonitor;

/**
* Legacy data usage settings used by the Data Usage tracker.
*/
public class LegacyTrackerSettings {
    /**
     * Indicates whether data tracking is enabled or not.
     */
    public boolean isTrackerEnabled;
    /**
     * Earlier RX usage of the app.
     */
    public long earlierAppRxUsage;
    /**
     * Earlier TX usage of the app.
     */
    public long earlierAppTxUsage;
    /**
     * RX payload (in bytes) recorded before the last reset.
     */
    public long rxBytesBeforeReset;
    /**
     * TX payload (in bytes) recorded before the last reset.
     */
    public long txBytesBeforeReset;
    /**
     * Indicates whether Wi-Fi AP is enabled or not.
     */
    public boolean isWifiApEnabled;
    /**
     * Starting offset of Wi-Fi received bytes.
     */
    public long wifiRxStartOffset;
    /**
     * Starting offset of Wi-Fi transmitted bytes.
     */
    public long wifiTxStartOffset;
    /**
     * Recently recorded Wi-Fi rx.
     */
    public long wifiRxLatestOffset;
    /**
     * Recently recorded Wi-Fi tx.
     */
    public long wifiTxLatestOffset;
    /**
     * The last connected network
     */
    public String lastConnectedNetwork;

    /**
     * Constructor initializes the values.
     */
    public LegacyTrackerSettings() {
        // Sets the same value as the field default for boolean.
        isWifiApEnabled = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // The label for isWifiApEnabled is printed as "isWifiAPEnabled". lastConnectedNetwork is
        // quoted, so a null value prints as 'null'.
        return "LegacyTrackerSettings{" +
                "isTrackerEnabled=" + isTrackerEnabled +
                ", earlierAppRxUsage=" + earlierAppRxUsage +
                ", earlierAppTxUsage=" + earlierAppTxUsage +
                ", rxBytesBeforeReset=" + rxBytesBeforeReset +
                ", txBytesBeforeReset=" + txBytesBeforeReset +
                ", isWifiAPEnabled=" + isWifiApEnabled +
                ", wifiRxStartOffset=" + wifiRxStartOffset +
                ", wifiTxStartOffset=" + wifiTxStartOffset +
                ", wifiRxLatestOffset=" + wifiRxLatestOffset +
                ", wifiTxLatestOffset=" + wifiTxLatestOffset +
                ", lastConnectedNetwork='" + lastConnectedNetwork + '\'' +
                '}';
    }
}
