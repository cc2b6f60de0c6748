package com.bratavio.sdk.networkmonitor;

/**
 * Legacy data usage settings used by the Data Usage tracker.
 */
public class LegacySharedPrefSettings {
    /**
     * Time stamp of the first activation.
     */
    public long activationTimeStamp;

    /**
     * Indicates whether the tracker is running for the first time.
     */
    public boolean isFirstRun;


    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // This debug text lists both fields, and a newly added field appears only if it is added
        // here.
        return "LegacySharedPrefSettings{" +
                "activationTimeStamp=" + activationTimeStamp +
                ", isFirstRun=" + isFirstRun +
                '}';
    }
}
