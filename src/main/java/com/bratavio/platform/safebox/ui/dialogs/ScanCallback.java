/*
 * Receives ScanChecker's scan events: prepared, reset, each status and finish.
 */
package com.bratavio.platform.safebox.ui.dialogs;

interface  ScanCallback {
    void onPrepared();

    void onStatusUpdate(ScanStatus status);

    void onScanFinished(ScanStatus status);

    void onReset();
}
