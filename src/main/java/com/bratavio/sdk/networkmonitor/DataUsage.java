package com.bratavio.sdk.networkmonitor;

/**
 * Bytes received and sent over one network, for an app, a day or the whole device.
 */
public class DataUsage {
    public long rxBytes;
    public long txBytes;

    public DataUsage() {
    }

    public DataUsage(long rxBytes, long txBytes) {
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
    }

    public long getTotalBytes() {
        return rxBytes + txBytes;
    }

    public long getTotal() {
        return getTotalBytes();
    }

    @Override
    public String toString() {
        return "DataUsage{rxBytes=" + rxBytes + ", txBytes=" + txBytes + '}';
    }
}
