/*
 * Per-file scan callbacks: start, scanned, found and threat events keyed by a string, plus
 * warnings.
 */
package com.bratavio.sdk.antivirus;

public interface ScanResultCallback {
    void onFileFound(String s, ScanResult r);

    void onFileScanned(String s);

    void onScanStarted(String s);

    void onThreatFound(String s, ScanResult r);

    void onWarning(String s);
}
