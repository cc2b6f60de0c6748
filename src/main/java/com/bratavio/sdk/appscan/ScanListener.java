/*
 * Callbacks a handler uses to report packages, app details, failures and completion.
 */
package com.bratavio.sdk.appscan;

interface ScanListener
{
    void onPackageDetected(String pkg);

    void onAppDetailsFound(AppInfo info);

    void onAppDetailsFailed(AppInfo info, Exception e);
    
    void onScanCompleted();
}
