package com.bratavio.sdk.appscan;

/**
 * Callback interface for scan results and package events.
 */
public interface ScanCallback
{
    /**
     * status is 0 when a scan ran and 1 on error. statusCode gives the detail.
     */
    void onScanResult(AppInfo info, BeforeDownloadScanResult result);
    void onPackageChanged(String packageName);
    void onScanCompleted();
}
