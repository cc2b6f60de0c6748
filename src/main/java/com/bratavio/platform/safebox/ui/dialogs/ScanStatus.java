/*
 * Immutable record of a single scan's id, status code and description, exposed through
 * package-private getters. All three values are set only in the constructor.
 */
package com.bratavio.platform.safebox.ui.dialogs;

class ScanStatus {

    private final short scanId;
    private final short status;
    private final String desc;

    ScanStatus(short scanId, short status, String desc) {
        this.scanId = scanId;
        this.status = status;
        this.desc = desc;
    }

    String getDesc() {
        return desc;
    }

    short getStatus() {
        return status;
    }

    short getScanId() {
        return scanId;
    }

    @Override
    public String toString() {
        // The description is wrapped in single quotes, so an empty or null value is still visible
        // in the output.
        return "SafeBoxScanResult{" +
                "scanId=" + scanId +
                ", status=" + status +
                ", desc='" + desc + '\'' +
                '}';
    }
}
