package com.bratavio.sdk.premium;

import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;

import java.util.List;

/**
 * Holds one PaymentVendor chosen at construction. Every public method delegates to it and throws
 * Exception if none was created.
 */
public class PremiumManager {
    private PaymentVendor vendor;
    private Context context;
    private boolean consume;

    /**
     * An unknown vendorType still builds the manager. The failure shows up only on the first
     * method call, as a "not found" or "Failed to" exception.
     */
    public PremiumManager(Context context, int vendorType) {
        vendor = createVendor(vendorType);
        this.context = context;
        // Nothing else assigns consume. It is always false when passed to handleActivityResult and
        // queryPurchases.
        consume = false;
    }

    /**
     * Starts the purchase process.
     *
     * @param schemeDetails Scheme which needs to be purchased
     * @param callback      PurchaseCallback which will be notified with the result of
     *                      the purchase
     */
    public void purchase(SchemeDetails schemeDetails, PurchaseCallback callback) throws Exception {
        PaymentVendor paymentVendor = getVendor();
        if (paymentVendor != null) {
            paymentVendor.purchase(context, schemeDetails, callback);
        } else {
            if (LogHelper.enabled) {
                // Logs the scheme's own vendorType, which need not match the type given to the
                // constructor. A null schemeDetails throws NullPointerException here instead of
                // the Exception below.
                LogHelper.logMessage("INAPP", 5, "Vendor of type " + schemeDetails.getVendorType() + " not found.");
            }

            throw new Exception("Vendor not found.");
        }

    }

    /**
     * Gets the vendor created in the constructor.
     *
     * @return the payment vendor, or null if none was created
     */
    private PaymentVendor getVendor() {
        return vendor;
    }

    /**
     * Creates the payment vendor for the given type.
     *
     * @param vendorType to specify the underlying payment vendor
     */
    private PaymentVendor createVendor(int vendorType) {
        // Matched against VendorType values: 1 is Google Play and 2 is Fortumo. Any other value
        // returns null.
        PaymentVendor vendor = null;

        if (VendorType.GOOGLE_PLAY.getValue() == vendorType) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("INAPP", 1, "Adding vendor google play.");
            }
            vendor = new com.bratavio.sdk.premium.googleplay.GooglePlayVendor();

        } else if (VendorType.FORTUMO.getValue() == vendorType) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("INAPP", 1, "Adding vendor fortumo.");
            }
            vendor = new com.bratavio.sdk.premium.fortumo.FortumoVendor();
        }

        return vendor;
    }

    /**
     * Fetches all the schemes available from the vendor.
     *
     * @param skuList List of skus which needs to be fetched
     * @return Returns the list of all the schemes of details{SchemeDetails}
     * @throws java.lang.Exception if the list is empty or no vendor exists
     */
    public List<SchemeDetails> fetchSchemeDetails(List<ProductDetails> skuList) throws Exception {

        // A null or empty list is rejected before the vendor is checked. So it throws "Invalid
        // product details." even when no vendor exists.
        if ((skuList != null) && (skuList.size() > 0)) {
            PaymentVendor paymentVendor = getVendor();
            if (paymentVendor != null) {
                return paymentVendor.fetchSchemeDetails(context, skuList);
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("INAPP", 5, "Vendor not found.");
                }
                throw new Exception("Vendor not found.");
            }

        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("INAPP", 5, "Invalid product details received from registration server.");
            }
            throw new Exception("Invalid product details.");
        }
    }

    /**
     * Handles the response from remote-purchase-flow.
     * For google play vendor, fetches the details available in activity result.
     *
     * @param requestCode signifies the request code
     * @param resultCode  signifies the result code
     * @param data        carries the actual response sent by google play store.
     * @return Returns the response after purchase.
     * @throws Exception if any exception occurs during the purchase process
     */
    public PurchaseResponse handleActivityResult(int requestCode, int resultCode, Intent data) throws Exception {
        PaymentVendor paymentVendor = getVendor();
        if (paymentVendor != null) {
            return paymentVendor.handleActivityResult(context, requestCode, resultCode, data, consume);
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("INAPP", 1, "Vendor not found");
            }
            throw new Exception("Vendor not found.");
        }
    }

    /**
     * Throws when no vendor was created. Vendor exceptions propagate unchanged.
     */
    public void init() throws Exception {
        PaymentVendor paymentVendor = getVendor();
        if (paymentVendor != null) {
            paymentVendor.initialize(context);
        } else {
            throw new Exception("Failed to init Vendor");
        }

    }

    public void deinit() throws Exception {
        PaymentVendor paymentVendor = getVendor();
        if (paymentVendor != null) {
            paymentVendor.dispose(context);
        } else {
            throw new Exception("Failed to deinit vendor.");
        }
    }

    /**
     * Throws instead of returning false when no vendor exists.
     */
    public boolean isAvailable() throws Exception {
        PaymentVendor paymentVendor = getVendor();
        if (paymentVendor != null) {
            return paymentVendor.isAvailable();
        } else {
            throw new Exception("Vendor of  not found.");
        }

    }

    public List<PurchaseResponse> queryPurchases() throws Exception {
        PaymentVendor paymentVendor = getVendor();
        if (paymentVendor != null) {
            return paymentVendor.queryPurchases(consume);
        } else {
            throw new Exception("Vendor of  not found.");
        }
    }

    /**
     * The sku is passed through unchecked. Null handling is left to the vendor.
     */
    public boolean isProductOwned(String productSku) throws Exception {
        PaymentVendor paymentVendor = getVendor();
        if (paymentVendor != null) {
            return paymentVendor.isProductOwned(productSku);
        } else {
            throw new Exception("Vendor of  not found.");
        }
    }

}
