/*
 * Holds a purchase outcome as an integer code and a message, set only by the two-argument
 * constructor.
 */
package com.bratavio.sdk.premium;

/**
 * Represents result of purchase.
 */
public class PurchaseOutcome {

    private int code;
    private String message;

    public PurchaseOutcome() {

    }

    public PurchaseOutcome(int code, String appStatus) {
        this.code = code;
        this.message = appStatus;
    }

}
