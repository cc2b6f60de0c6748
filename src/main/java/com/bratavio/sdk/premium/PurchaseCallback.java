package com.bratavio.sdk.premium;

/**
 * Callback interface which gets called when purchase gets proceeds.
 */
public interface PurchaseCallback {

    /**
     * Returns the result of purchase.
     *
     * @param outcome result of the purchase
     */
    void onResult(PurchaseOutcome outcome);
}
