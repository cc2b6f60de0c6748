// Stand-in for Google Play services (SafetyNet), which is not available here: connecting always
// fails with SERVICE_MISSING, so the device-integrity check takes its own failure path.
package com.google.android.gms.common.api;

/** An API that a GoogleApiClient can be built for. */
public final class Api {
    public Api() {
    }
}
