/*
 * Holds one scan request (type, origin, source paths, background flag and listener) and orders it
 * against other requests by a priority derived from its scan type. The constructor stores the
 * fields and then computes the priority, and natural ordering puts lower priority values first.
 */
package com.bratavio.sdk.antivirus;

import java.util.Arrays;

/**
 * class for item of scan queue
 */
class ScanItem implements Comparable {
    /**
     * The unchecked cast throws ClassCastException for a non-ScanItem argument, and a null
     * argument fails with NullPointerException when its priority is read.
     */
    public int compareTo(Object another) {
        return comparePriority((ScanItem) another);
    }

    private int            activitySource;
    private boolean        isBackgroundScan = true;
    private ScanListener                  progressCallback;
    private int            scanPriority;
    private int            scanType;
    private String[]       sources;

    public ScanItem(int scanType2, int activitySource2, String[] sources2, boolean isBackgroundScan2, ScanListener progressCallback2) {
        scanType = scanType2;
        activitySource = activitySource2;
        sources = sources2;
        isBackgroundScan = isBackgroundScan2;
        progressCallback = progressCallback2;
        // Must stay after the scanType assignment, since the priority is read from that field.
        computePriority();
    }

    /**
     * Maps the scan type to its queue priority; unknown types keep priority 0.
     */
    private void computePriority() {
        // Type 2 and any unlisted type both end at 0, so they compare as equal.
        switch (getScanType()) {
            case 1 :
                scanPriority = 1;
                break;
            case 2 :
                scanPriority = 0;
                break;
            case 3 :
                scanPriority = 3;
                break;
            case 4 :
                scanPriority = 4;
                break;
            case 5 :
                scanPriority = 2;
                break;
        }
    }

    public int getScanType() {
        return scanType;
    }

    public int getActivitySource() {
        return activitySource;
    }

    public String[] getSources() {
        return sources;
    }

    public boolean isBackgroundScan() {
        return isBackgroundScan;
    }

    public ScanListener getProgressCallback() {
        return progressCallback;
    }

    public int comparePriority(final ScanItem anotherItem) {
        // Compares the two priorities directly rather than subtracting them; for example, 1
        // against 3 gives a negative result, so type 1 orders before type 3.
        return Integer.valueOf(scanPriority).compareTo(anotherItem.scanPriority);
    }

    @Override
    public String toString() {
        return "ScanItem{" +
                "scanType=" + scanType +
                ", activitySource=" + activitySource +
                ", scanPriority=" + scanPriority +
                ", sources=" + Arrays.toString(sources) +
                ", isBackgroundScan=" + isBackgroundScan +
                ", progressCallback=" + progressCallback +
                '}';
    }
}
