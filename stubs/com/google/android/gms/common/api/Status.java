// Stand-in for Google Play services (SafetyNet), which is not available here: connecting always
// fails with SERVICE_MISSING, so the device-integrity check takes its own failure path.
package com.google.android.gms.common.api;

/** Outcome of a Play services call. */
public final class Status {
    public static final int SUCCESS = 0;
    public static final int API_NOT_CONNECTED = 17;

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
