/*
 * Bridges the facade's attestation call to the SafetyNet client and reports back through
 * IntegrityCallback. A fresh nonce is built for each request and kept, so the same bytes go to
 * SafetyNetOfflineVerify together with the returned JWS. Verification runs on a new thread, so
 * onVerified arrives there, while suspension and failure come from the client's own callbacks.
 */
package com.bratavio.sdk.deviceintegrity;

import static com.bratavio.lib.logging.LogHelper.enabled;
import static com.bratavio.lib.logging.LogHelper.logMessage;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

/**
 * Runs one SafetyNet attestation per instance. start connects, onConnected sends the request, and
 * every reported outcome is followed by disconnect, which nulls the callback so later events reach
 * no one.
 */
class SafetyNetController implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Rebuilt on each start and set to null by disconnect.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Set by start and cleared by disconnect; every use checks for null because an outcome can
     * arrive after clearing.
     */
    private IntegrityCallback callback;

    void start(Context context, IntegrityCallback listener) {
        // The callback is stored before connect because connection events report to it.
        this.callback = listener;
        buildClient(context);
        // connect returns at once; the outcome arrives later through onConnected or
        // onConnectionFailed.
        googleApiClient.connect();
    }


    @Override
    public void onConnected(Bundle bundle) {
        if(enabled)
            logMessage("CAT_DEVICE_CHECKER",1,"SafetyNetController: connected");
        // The attestation can only be requested on a connected client, which is why it starts
        // here.
        sendAttestRequest();
    }

    @Override
    public void onConnectionSuspended(int i) {
        if(enabled)
            logMessage("CAT_DEVICE_CHECKER",1,"SafetyNetController: suspended");
        if (callback != null)
            callback.onConnectionSuspended();

        // Disconnecting after the report ends the run; a suspended run is not retried.
        disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if(enabled)
            logMessage("CAT_DEVICE_CHECKER",1,"SafetyNetController: connection failed");
        if (callback != null)
            callback.onConnectionFailed();

        disconnect();
    }

    private synchronized void buildClient(final Context context) {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(SafetyNet.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    private synchronized void sendAttestRequest() {

        // Built once and captured by the result callback, so verification gets exactly the bytes
        // that were sent.
        final byte[] nonce = buildNoncePayload("Attest SafetyNet : " + System.currentTimeMillis());

        if(enabled)
            logMessage("CAT_DEVICE_CHECKER",1,"SafetyNetController: sending request");

        try {
            // attest returns a pending result, and setResultCallback delivers it to onResult
            // asynchronously.
            SafetyNet.SafetyNetApi.attest(googleApiClient, nonce)
                    .setResultCallback(new ResultCallback<SafetyNetApi.AttestationResult>() {

                @Override
                public void onResult(SafetyNetApi.AttestationResult apiAttestationResult) {
                    // process the returned response
                    Status status = apiAttestationResult.getStatus();
                    if (status.isSuccess()) {
                        // Successfully communicated with SafetyNet API.

                        if(enabled)
                            logMessage("CAT_DEVICE_CHECKER", 1, "SafetyNetController: success..now verifying");
                        final String response = apiAttestationResult.getJwsResult();

                        // Verification moves off the thread that delivered the result, and
                        // onVerified and disconnect then run on this new thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int result = SafetyNetOfflineVerify.validate(response, nonce);
                                if (enabled)
                                    logMessage("CAT_DEVICE_CHECKER", 1, "SafetyNetController: verified result:" + result);
                                if (callback != null)
                                    callback.onVerified(result);

                                disconnect();
                            }
                        }).start();
                    } else {
                        // An error occurred during communication with the SafetyNet API
                        if(enabled)
                            logMessage("CAT_DEVICE_CHECKER",5,"SafetyNetController: Error in communication:"+ status.getStatusCode()
                                    +","+ status.getStatusMessage());
                        // A failed status is reported through onVerified rather than
                        // onConnectionFailed, so the caller receives it as a result code.
                        if (callback != null)
                            callback.onVerified(2); // treat this as Failure

                        disconnect();
                    }
                }
            });



        }
        catch (Exception e) {

        }


    }

    /**
     * A second call does nothing more: by then the client is null, and disconnect is only issued
     * while it is connected or connecting.
     */
    private void disconnect() {
        callback = null;
        if (googleApiClient != null && (googleApiClient.isConnected() || googleApiClient.isConnecting()))
            googleApiClient.disconnect();
        googleApiClient = null;

    }

    // 24 random bytes followed by the given text
    private static byte[] buildNoncePayload(String uniqueName) {

        SecureRandom random = new SecureRandom();
        byte[] apkSign = new byte[24];

        random.nextBytes(apkSign);
        byte[] cryptoNonce;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            bos.write(apkSign);
            // getBytes uses the platform default charset. For the text from sendAttestRequest with
            // a 13-digit millisecond value, that is 32 ASCII bytes, which makes a 56-byte nonce.
            bos.write(uniqueName.getBytes());
            cryptoNonce = bos.toByteArray();

            bos.close();
        } catch (IOException e) {
            return null;
        }

        return cryptoNonce;
    }
}
