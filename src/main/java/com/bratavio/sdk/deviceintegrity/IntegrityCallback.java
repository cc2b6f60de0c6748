/*
 * Receives an attestation run's outcome: suspension, connection failure or verified result code.
 */
package com.bratavio.sdk.deviceintegrity;

public interface IntegrityCallback {
    void onConnectionSuspended();
    void onConnectionFailed();
    void onVerified(int resultCode);
}
