package com.bratavio.sdk.networkmonitor;

/**
 * Holds counters for bytes sent and received.
 */
public class ByteCounters {
    /**
     * Number of bytes received
     */
    public long rxBytes;
    /**
     * Number of bytes transmitted
     */
    public long txBytes;
}
