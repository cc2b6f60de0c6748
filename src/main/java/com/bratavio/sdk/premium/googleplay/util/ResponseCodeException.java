package com.bratavio.sdk.premium.googleplay.util;

/**
 * The billing service answered with a response code other than 0 (OK).
 */
public class ResponseCodeException extends BillingException {

    private final int responseCode;

    public ResponseCodeException(int responseCode, String message) {
        super(message);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
