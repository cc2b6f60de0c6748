/*
 * Checks a SafetyNet attestation JWS offline against the caller's expected nonce and turns the
 * outcome into an int code. validate rejects a null or empty statement or a null nonce with 1,
 * then process asks parseAndVerify for the payload. parseAndVerify parses the JWS with Gson,
 * verifies its signature and requires the signing certificate to match the attest.android.com host
 * name, yielding null on any failure. process then requires a non-zero timestamp and a decodable
 * nonce that equals the caller's bytes before returning 3 or 4 from ctsProfileMatch; basic
 * integrity is only logged.
 */
package com.bratavio.sdk.deviceintegrity;

import com.bratavio.lib.logging.LogHelper;
import com.google.api.client.util.Key;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

class SafetyNetOfflineVerify {

    /**
     * One static verifier is shared by every verifyHostname call.
     */
    private static final BrowserCompatHostnameVerifier hostnameVerifier = new BrowserCompatHostnameVerifier();

    static int validate(String str, byte[] bArr) {
        // An empty byte array passes this check and can only succeed if the statement's nonce also
        // decodes to zero bytes.
        if (str == null || str.isEmpty() || bArr == null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CAT_DEVICE_CHECKER", 5, "SafetyNetOfflineVerify: validate(): Invalid input");
            }
            return 1;
        }
        return process(str, bArr);
    }

    /**
     * Returns 1 on failure, 3 when the CTS profile matches and 4 when it does not.
     */
    private static int process(String str, byte[] bArr) {
        // Default result for a verified statement whose CTS profile does not match.
        int i = 4;
        AttestationStatement parseAndVerify = parseAndVerify(str);
        if (parseAndVerify == null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CAT_DEVICE_CHECKER", 5, "SafetyNetOfflineVerify: process(): Failed to parse and verify statement");
            }
            return 1;
        }

        // A timestampMs of 0 is what the field holds when the JSON omits it, so such a statement
        // is rejected.
        if (parseAndVerify.timestampMs == 0 || parseAndVerify.decodeNonce() == null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CAT_DEVICE_CHECKER", 5, "SafetyNetOfflineVerify: process(): Failed to check header");
            }
            return 1;
        }

        // Comparing the Arrays.toString forms matches only when length and every byte agree, e.g.
        // [1, 2] equals [1, 2] but not [1, 2, 0].
        if (!Arrays.toString(bArr).equals(Arrays.toString(parseAndVerify.decodeNonce()))) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CAT_DEVICE_CHECKER", 5, "SafetyNetOfflineVerify: process(): Nonce mismatch");
            }
            return 1;
        }

        if (LogHelper.enabled) {
            LogHelper.logMessage("CAT_DEVICE_CHECKER", 1, "SafetyNetOfflineVerify: process(): CTS profile match: " +
                    parseAndVerify.isCtsProfileMatch() + " ,Basic integrity match: " + parseAndVerify.isBasicIntegrity());
        }

        // Only ctsProfileMatch chooses between 3 and 4; a false basicIntegrity does not change the
        // result.
        if (parseAndVerify.isCtsProfileMatch()) {
            i = 3;
        }
        return i;
    }

    /**
     * Parses then verifies the safety-net statement.
     *
     * @param str
     *            a JWS-signed-and-packed safety-net statement.
     * @return the parsed statement, or <code>null</code> if parsing or verification failed.
     */
    private static AttestationStatement parseAndVerify(String str) {
        AttestationStatement statement = null;
        try {
            // Decodes the header and the payload JSON into an AttestationStatement; malformed
            // input raises the IOException handled below.
            com.google.api.client.json.webtoken.JsonWebSignature signature =
                    com.google.api.client.json.webtoken.JsonWebSignature.parser(com.google.api.client.json.gson.GsonFactory.getDefaultInstance())
                            .setPayloadClass(AttestationStatement.class).parse(str);
            try {
                // verifySignature checks the JWS signature against the certificate chain carried
                // in the header and returns the signing certificate, or null when the check fails.
                X509Certificate certificate = signature.verifySignature();
                if (certificate != null) {
                    // A valid signature is not enough; the signing certificate must also be issued
                    // for this host.
                    if (verifyHostname("attest.android.com", certificate)) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("CAT_DEVICE_CHECKER", 1, "SafetyNetOfflineVerify: parseAndVerify(): Successfully verified JWS");
                        }

                        return (AttestationStatement) signature.getPayload();
                    } else if (LogHelper.enabled) {
                        LogHelper.logMessage("CAT_DEVICE_CHECKER", 5, "SafetyNetOfflineVerify: " + "parseAndVerify(): Certificate not issued for attest.android hostname");
                        // Returns null just as the fall-through below does, so the log switch does
                        // not change the result.
                        return statement;
                    }
                } else if (LogHelper.enabled) {
                    LogHelper.logMessage("CAT_DEVICE_CHECKER", 5, "SafetyNetOfflineVerify: parseAndVerify():" + " Failed to verify signature");
                }
            } catch (GeneralSecurityException e) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CAT_DEVICE_CHECKER", 5, "SafetyNetOfflineVerify: parseAndVerify(): " +
                            "Cryptographic verification failed for JWS signature" + e);
                }
            }
            // Each path that does not return the payload ends here with null.
            return statement;
        } catch (IOException unused) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CAT_DEVICE_CHECKER", 5, "SafetyNetOfflineVerify: parseAndVerify(): Not valid json format: " + str);
            }

            return statement;
        }
    }

    /**
     * Verifies that the host name is an acceptable match with the given certificate.
     *
     * @param str
     *            the host name
     * @param x509Certificate
     *            the certificate to check
     * @return True when verification passes, False if fails.
     */
    private static boolean verifyHostname(String str, X509Certificate x509Certificate) {
        try {
            // The verifier throws SSLException when neither the certificate's common name nor its
            // subject alternative names match the host.
            hostnameVerifier.verify(str, x509Certificate);
            return true;
        } catch (SSLException e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CAT_DEVICE_CHECKER", 5, "SafetyNetOfflineVerify: verifyHostname(): Exception: " + e);
            }

        }

        return false;
    }

    /**
     * Represents a parsed SafetyNet statement.
     */
    public static class AttestationStatement
            extends com.google.api.client.json.webtoken.JsonWebToken.Payload {
        @Key
        public boolean basicIntegrity;
        @Key
        public boolean ctsProfileMatch;
        @Key
        public String nonce;
        @Key
        public long timestampMs;
        @Key
        public String apkPackageName;
        @Key
        public String apkDigestSha256;

        byte[] decodeNonce() {
            // Turns the Base64 nonce text into the raw bytes that process compares with the
            // caller's array.
            return com.google.api.client.util.Base64.decodeBase64(nonce);
        }

        boolean isCtsProfileMatch() {
            return ctsProfileMatch;
        }

        boolean isBasicIntegrity() {
            return basicIntegrity;
        }


    }

}
