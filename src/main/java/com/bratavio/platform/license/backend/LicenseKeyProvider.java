package com.bratavio.platform.license.backend;

/**
 * Public key that Play licensing responses are verified with. The key of the Play listing is not
 * part of this source and none is made: the key is empty, so no signed response can verify and
 * the licence check stays refused.
 */
public final class LicenseKeyProvider {

    private LicenseKeyProvider() {
    }

    public static String getPublicKey() {
        return "";
    }
}
