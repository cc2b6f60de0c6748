// Stand-in for Google Play services (SafetyNet), which is not available here: connecting always
// fails with SERVICE_MISSING, so the device-integrity check takes its own failure path.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
