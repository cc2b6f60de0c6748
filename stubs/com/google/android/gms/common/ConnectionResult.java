// Stand-in for Google Play services (SafetyNet), which is not available here: connecting always
// fails with SERVICE_MISSING, so the device-integrity check takes its own failure path.
package com.google.android.gms.common;

/** Why a GoogleApiClient could not connect. */
public class ConnectionResult {
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
