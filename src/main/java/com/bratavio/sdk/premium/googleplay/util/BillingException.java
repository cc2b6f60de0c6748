package com.bratavio.sdk.premium.googleplay.util;

/**
 * Failure of an in-app billing call.
 */
public class BillingException extends Exception {

    public BillingException(String message) {
        super(message);
    }

    public BillingException(Throwable cause) {
        super(cause);
    }
}
