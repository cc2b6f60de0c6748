package com.bratavio.sdk.premium.googleplay.util;

/**
 * A purchase that could not be verified.
 */
public class BillingVerificationException extends BillingException {

    public BillingVerificationException(String message) {
        super(message);
    }
}
