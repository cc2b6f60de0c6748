/*
 * Wraps the platform's default X509 trust manager for a given key store and adds a string test for
 * servers that present exactly one certificate. That certificate's issuer name must contain one
 * allowed issuer and one allowed signature string. Longer chains and every client check go
 * straight to the wrapped manager. A single-certificate chain must pass both the string test and
 * the wrapped check.
 */
package com.bratavio.lib.net.http;


import com.bratavio.lib.logging.LogHelper;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * This class implements a {@link X509TrustManager} using an existing trust manager.
 * It additionally takes allowed signatures and allowedIssuers. If the server presents a single
 * certificate then it will be trusted only if its issuer name contains one of the allowed
 * signatures and one of the allowed issuers.
 */
public class EasyX509TrustManager implements X509TrustManager {
    private X509TrustManager delegate = null;
    private String[] allowedSignatures;
    private String[] allowedIssuers;
    /**
     * Constructor for EasyX509TrustManager.
     */
    public EasyX509TrustManager(KeyStore keystore, String[] allowedSignatures, String[] allowedIssuers) throws KeyStoreException, NoSuchAlgorithmException {
        // Uses the platform's default algorithm; passing a null key store makes the factory fall
        // back to the default system trust store.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keystore);
        TrustManager[] trustmanagers = factory.getTrustManagers();
        if (trustmanagers.length == 0) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }
        // Only the first manager is kept; if that entry were not an X509TrustManager, the cast
        // would throw ClassCastException.
        delegate = (X509TrustManager) trustmanagers[0];
        // The arrays are kept by reference, so later changes by the caller affect matching. They
        // must be non-null before a one-certificate chain arrives, because the matching loops
        // iterate over them.
        this.allowedSignatures = allowedSignatures;
        this.allowedIssuers = allowedIssuers;
    }
    /**
     * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[],java.lang.String authType)
     */
    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        delegate.checkClientTrusted(certificates, authType);
    }

    /**
     * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[],java.lang.String authType)
     *
     * Checks a single certificate against the predefined issuers and signatures
     */
    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {

        if (LogHelper.enabled) {
            LogHelper.logMessage("NETWORK", 3, "EasyX509TrustManager:checkServerTrusted:certificates len: " + certificates.length);
        }
        // A chain of two or more certificates skips the string test entirely and is judged by the
        // delegate alone.
        if (certificates.length == 1) {
            // Both strings are read from the issuer's distinguished name, so the two lists are
            // tested against the same text.
            String subjectDN = certificates[0].getIssuerDN().getName();
            String signAlgName = certificates[0].getIssuerDN().getName();
            if (LogHelper.enabled) {
                LogHelper.logMessage("NETWORK", 3, "EasyX509TrustManager:checkServerTrusted:Server:subject:" + subjectDN);
            }
            if (LogHelper.enabled) {
                LogHelper.logMessage("NETWORK", 3, "EasyX509TrustManager:checkServerTrusted:Server:SignAlgName:" + signAlgName);
            }
            // Either list failing to match rejects the chain before the delegate runs. An empty
            // list never matches, so it rejects every single-certificate chain.
            if (!matchesIssuer(subjectDN) || !matchesSignature(signAlgName)) {
                throw new CertificateException("Certificate is invalid");
            }
        }
        // Every chain that passes the string test still reaches this call, so a matching single
        // certificate must also be trusted by the key store.
        delegate.checkServerTrusted(certificates, authType);
    }

    /**
     * Case-sensitive substring test in which the first hit wins. Example: with allowed strings
     * {"Example CA"}, the name "CN=Example CA, O=Org" matches.
     */
    private boolean matchesSignature(String signature) {
        boolean matched = false;
        for (String expected : allowedSignatures) {
            if (signature.contains(expected)) {
                matched = true;
                break;
            }
        }
        return matched;
    }


    /**
     * Uses the same substring rule as matchesSignature, applied to the allowed issuers instead.
     */
    private boolean matchesIssuer(String subject) {
        boolean matched = false;
        for (String expected : allowedIssuers) {
            if (subject.contains(expected)) {
                matched = true;
                break;
            }
        }
        return matched;
    }

    /**
     * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Reports the wrapped manager's issuers; the two pattern lists play no part here.
        return this.delegate.getAcceptedIssuers();
    }

}
