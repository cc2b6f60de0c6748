package com.bratavio.sdk.premium.googleplay.util;

/**
 * A purchase whose data is missing or does not match the requested product.
 */
public class InvalidPurchaseException extends BillingException {

    public InvalidPurchaseException(String message) {
        super(message);
    }
}
