// Stand-in for Google Play services (SafetyNet), which is not available here: connecting always
// fails with SERVICE_MISSING, so the device-integrity check takes its own failure path.
package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class SafetyNet {
    public static final Api API = new Api();

    /** Never connected here: every attestation answers API_NOT_CONNECTED with no JWS. */
    public static final SafetyNetApi SafetyNetApi = new SafetyNetApi() {
        @Override
        public PendingResult<AttestationResult> attest(GoogleApiClient client, byte[] nonce) {
            return new PendingResult<AttestationResult>() {
                @Override
                public void setResultCallback(ResultCallback<? super AttestationResult> callback) {
                    callback.onResult(new AttestationResult() {
                        @Override
                        public Status getStatus() {
                            return new Status(Status.API_NOT_CONNECTED, "Play services are not available");
                        }

                        @Override
                        public String getJwsResult() {
                            return null;
                        }
                    });
                }
            };
        }
    };

    private SafetyNet() {
    }
}
