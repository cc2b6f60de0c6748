package com.bratavio.sdk.premium;

import android.content.Context;
import android.content.Intent;

import com.bratavio.sdk.premium.googleplay.util.BillingException;

import java.util.List;

/**
 * Interface of the payment related methods a vendor needs to implement.
 */
public interface PaymentVendor {

    /**
     * Purchases the given scheme.
     *
     * @param context       application context.
     * @param schemeDetails to purchase.
     * @param callback      to update the result of purchasing operation.
     * @throws Exception During purchase operation.
     */
    void purchase(Context context, SchemeDetails schemeDetails, PurchaseCallback callback) throws Exception;

    /**
     * Fetches all the schemes available from the vendor.
     *
     * @param context    application context.
     * @param productIds List of all the products whose data needs to be fetched.
     * @return Returns the list of all the schemes of details{SchemeDetails}
     * @throws BillingException billing exception.
     */
    List<SchemeDetails> fetchSchemeDetails(Context context, List<ProductDetails> productIds) throws BillingException;

    /**
     * Handles the response from remote-purchase-flow.
     * For google play vendor, fetches the details available in activity result.
     *
     * @param data        carries the actual response sent by google play store.
     * @param requestCode signifies the request code
     * @param resultCode  signifies the result code
     * @param consume     If set will remove purchase from google play
     * @return Returns the response after purchase.
     * @throws Exception if handling the result fails.
     */
    PurchaseResponse handleActivityResult(Context context, int requestCode, int resultCode, Intent data, boolean consume) throws Exception;

    /**
     * Called by PremiumManager.init. It declares InterruptedException, so callers must handle
     * interruption as well as billing errors.
     */
    void initialize(Context context) throws BillingException, InterruptedException;

    /**
     * Queries purchased items.
     *
     * @param consume If true will remove purchase from Google Play.
     * @return the purchased items
     * @throws BillingException billing exception.
     */
    List<PurchaseResponse> queryPurchases(boolean consume) throws BillingException;

    /**
     * Checks if product specified by the sku is purchased.
     *
     * @param sku product sku
     * @return true if the product is owned
     * @throws BillingException billing exception.
     */
    boolean isProductOwned(String sku) throws BillingException;

    /**
     * Called by PremiumManager.deinit. It declares no checked exceptions, so cleanup failures
     * cannot be reported through a throws clause.
     */
    void dispose(Context context);

    /**
     * PremiumManager calls this directly. It does not track whether initialize has run.
     */
    boolean isAvailable();
}
