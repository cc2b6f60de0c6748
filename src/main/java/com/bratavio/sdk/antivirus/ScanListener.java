/*
 * Receives scan events: start, each app or threat found or removed or resolved, completion with a
 * ScanResultAggregate, and errors as text.
 */
package com.bratavio.sdk.antivirus;

public interface ScanListener {
    void onAppFound(VulnerabilityScanResult appThreatInfo);

    void onAppRemoved(VulnerabilityScanResult appThreatInfo);

    void onScanStarted(int i, int i2);

    void onScanComplete(int i, int i2, ScanResultAggregate scanResultAggregate);

    void onScanError(String str);

    void onThreatFound(ScanResult scanResult);

    void onThreatResolved(ScanResult scanResult);
}
