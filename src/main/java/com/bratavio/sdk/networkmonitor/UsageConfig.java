package com.bratavio.sdk.networkmonitor;

import java.util.Calendar;

/**
 * This configuration is used to fetch app usage data.  See individual fields for more details.
 */
public class UsageConfig {

    /**
     * The package name
     */
    public String packageName;
    /**
     * Include received data
     */
    public boolean includeRx = true;

    /**
     * Include transmitted data
     */
    public boolean includeTx = true;

    /**
     * Start date for range
     */
    public Calendar fromDate;

    /**
     * End date for range
     */
    public Calendar toDate;

    /**
     * Type of network
     */
    public String networkType;

    /**
     * The usage type
     */
    public int usageType;

    /**
     * The subscriber id
     */
    public String subscriberId;

    /**
     * The app's uid
     */
    public int uid;

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Calendar fields print through Calendar.toString, which gives the full field dump, not a
        // date. uid is wrapped in quotes even though it is an int.
        StringBuilder sb = new StringBuilder();
        sb.append("UsageConfig{")
                .append("packageName='").append(packageName).append('\'')
                .append(", fromDate=").append(fromDate)
                .append(", toDate=").append(toDate)
                .append(", networkType='").append(networkType).append('\'')
                .append(", includeRx=").append(includeRx)
                .append(", includeTx=").append(includeTx)
                .append(", usageType=").append(usageType)
                .append(", subscriberId='").append(subscriberId).append('\'')
                .append(", uid='").append(uid).append('\'')
                .append('}');
        return sb.toString();
    }
}
