/*
 * Stand-in for the connection to Google Play's in-app billing service (IInAppBillingService),
 * with only the calls this app makes. Play billing is not available here and answers unpaid:
 * billing is reported unsupported (BILLING_UNAVAILABLE, 3), no purchase is owned, no buy intent
 * or product details are given.
 */
package com.bratavio.sdk.premium.googleplay.util;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public BillingService(Context context) throws BillingException, InterruptedException {
    }

    public int isBillingSupported() throws BillingException {
        return RESULT_BILLING_UNAVAILABLE;
    }

    /** No purchase is owned: an OK answer with empty lists. */
    public Bundle getPurchases(String continuationToken) throws BillingException {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }

    public Bundle getBuyIntent(String sku, String developerPayload) throws BillingException {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return bundle;
    }

    public Bundle getSkuDetails(List<String> skuList) throws BillingException {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return bundle;
    }

    public int consumePurchase(String token) throws BillingException {
        return RESULT_ITEM_NOT_OWNED;
    }

    public void close() {
    }
}
