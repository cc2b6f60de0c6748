/*
 * Implements PaymentVendor over a BillingService whose calls return Bundles carrying a
 * RESPONSE_CODE, where 0 means success and a missing code reads as 6. initialize must run first
 * because it creates the billingService field that purchase, fetchSchemeDetails, isAvailable,
 * isProductOwned and queryPurchases dereference, and dispose closes it. purchase launches a buy
 * intent on the caller's Activity under REQUEST_CODE, and the host later hands that activity
 * result to handleActivityResult, which parses the returned purchase JSON. fetchSchemeDetails and
 * queryPurchases turn JSON strings from the service into SchemeDetails and PurchaseResponse lists.
 */
package com.bratavio.sdk.premium.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.premium.PaymentVendor;
import com.bratavio.sdk.premium.ProductDetails;
import com.bratavio.sdk.premium.PurchaseCallback;
import com.bratavio.sdk.premium.PurchaseOutcome;
import com.bratavio.sdk.premium.PurchaseResponse;
import com.bratavio.sdk.premium.PurchaseStatus;
import com.bratavio.sdk.premium.SchemeDetails;
import com.bratavio.sdk.premium.VendorType;
import com.bratavio.sdk.premium.googleplay.util.BillingException;
import com.bratavio.sdk.premium.googleplay.util.BillingService;
import com.bratavio.sdk.premium.googleplay.util.InvalidPurchaseException;
import com.bratavio.sdk.premium.googleplay.util.ResponseCodeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayVendor implements PaymentVendor {
    /**
     * Request code passed to startIntentSenderForResult in purchase; handleActivityResult rejects
     * any other request code.
     */
    private static final int REQUEST_CODE = 200;
    /**
     * Null until initialize runs; each initialize call replaces it with a new instance.
     */
    private BillingService billingService;

    public GooglePlayVendor() {

    }

    /**
     * On success this only launches the buy flow, and the outcome arrives later through
     * handleActivityResult; purchaseCallback is invoked only when the retry after code 7 fails.
     * currentContext is cast to Activity before launching, so a non-Activity context throws
     * ClassCastException.
     */
    @Override
    public void purchase(Context currentContext, SchemeDetails schemeDetails,
            PurchaseCallback purchaseCallback) throws IntentSender.SendIntentException, BillingException {
        if (LogHelper.enabled)
            LogHelper.logMessage("INAPP_GOOGLE", 1, "Google Purchase now : "
                    + schemeDetails.getToken());

        // A fresh random payload per call; the retry below reuses the same payload for the same
        // sku.
        String developerPayload = UUID.randomUUID().toString();
        String sku = schemeDetails.getToken();

        Bundle buyIntentBundle = billingService.getBuyIntent(sku, developerPayload);
        // A bundle without RESPONSE_CODE reads as 6, which falls to the default branch and throws
        // InvalidPurchaseException.
        int responseCode = buyIntentBundle.getInt("RESPONSE_CODE", 6);

        if (LogHelper.enabled)
            LogHelper.logMessage("INAPP_GOOGLE", 5, "Buy intent response " + responseCode); //$NON-NLS-1$

        switch (responseCode) {
            case 0:
                break;

            // Code 7, which getResponseMessage labels "Item is already owned", gets one retry: the
            // purchases are queried first, and that query must return 0 or a ResponseCodeException
            // is thrown before the second buy intent is requested.
            case 7:
                if (LogHelper.enabled)
                    LogHelper.logMessage("INAPP_GOOGLE", 5, "BadResponseException in purchaseNow " + responseCode); //$NON-NLS-1$

                final Bundle purchaseBundle = billingService.getPurchases(null);
                int purchaseCode = purchaseBundle.getInt("RESPONSE_CODE", 6);
                if (purchaseCode != 0) {
                    throw new ResponseCodeException(responseCode, "Error while retrieving purchases " + responseCode); //$NON-NLS-1$
                }

                buyIntentBundle = billingService.getBuyIntent(sku, developerPayload);
                int responseCode2 = buyIntentBundle.getInt("RESPONSE_CODE", 6);
                if (LogHelper.enabled)
                    LogHelper.logMessage("INAPP_GOOGLE", 5, "Buy intent response2 : " + responseCode2); //$NON-NLS-1$

                // A failed retry is reported rather than thrown, e.g. code 7 again gives a
                // PurchaseOutcome of 7 with "Item is already owned"; with a null callback the
                // method simply returns, and no intent is launched either way.
                if (responseCode2 != 0) {
                    if (purchaseCallback != null) {
                        PurchaseOutcome purchaseOutcome = new PurchaseOutcome(responseCode2, getResponseMessage(responseCode2));
                        purchaseCallback.onResult(purchaseOutcome);
                    }
                    return;
                }
                break;
            // Every code other than 0 and 7, including 1 and a missing code, ends the purchase
            // with an exception.
            default:
                if (LogHelper.enabled)
                    LogHelper.logMessage("INAPP_GOOGLE", 5, "BadResponseException in purchaseNow " + responseCode); //$NON-NLS-1$
                if (LogHelper.enabled)
                    LogHelper.logMessage("INAPP_GOOGLE", 5, "BadResponseException in purchaseNow " + responseCode); //$NON-NLS-1$
                throw new InvalidPurchaseException("Purchase Failed");
        }

        if (LogHelper.enabled)
            LogHelper.logMessage("INAPP_GOOGLE", 1, "Starting purchase intent");

        // Reached only when the current buyIntentBundle reported 0; if BUY_INTENT is absent
        // getParcelable returns null and getIntentSender throws NullPointerException.
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        ((Activity) currentContext).startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
    }

    /**
     * Turns a billing response code into fixed text for PurchaseOutcome; codes not listed, such as
     * 0 or 2, fall through to "Error".
     */
    private String getResponseMessage(int responseCode) {
        String message = "";
        switch (responseCode) {
            case 1:
                message = "User Cancelled Operation";
                break;
            case 3:
                message = "Billing is unavailable";
                break;
            case 4:
                message = "Item unavailable";
                break;
            case 5:
                message = "Developer Error";
                break;
            case 7:
                message = "Item is already owned";
                break;
            case 8:
                message = "Item is not owned";
                break;
            case 6:
            default:
                message = "Error";
                break;
        }
        return message;
    }

    /**
     * Checks, in order, request code, result code, intent, extras and RESPONSE_CODE, throwing at
     * the first failure, so only a fully successful result reaches the JSON parsing.
     */
    @Override
    public PurchaseResponse handleActivityResult(Context currentContext, int requestCode,
            int resultCode, Intent intent, boolean isTestCall) throws Exception {
        if (LogHelper.enabled)
            LogHelper.logMessage("INAPP",
                    5,
                    "GooglePlayVendor::processPurchaseResult: " + requestCode); //$NON-NLS-1$

        // Results for other request codes throw a plain Exception, so callers must route only
        // REQUEST_CODE results here or catch it.
        if (REQUEST_CODE != requestCode) {
            if (LogHelper.enabled)
                LogHelper.logMessage("INAPP",
                        5,
                        "GooglePlayVendor::processPurchaseResult: Invalid request code: "
                                + requestCode);

            throw new Exception("Invalid request code: " + requestCode);
        }

        // A cancelled or failed flow is thrown as an Exception, not returned as a
        // PurchaseResponse.
        if (Activity.RESULT_OK != resultCode) {
            if (LogHelper.enabled)
                LogHelper.logMessage("INAPP",
                        5,
                        "GooglePlayVendor::processPurchaseResult: Invalid result code: "
                                + resultCode);
            // non-okay response. nothing to do here.
            throw new Exception("Invalid result code: "
                    + resultCode);
        }

        if (null == intent) {
            if (LogHelper.enabled)
                LogHelper.logMessage("INAPP",
                        5,
                        "GooglePlayVendor::processPurchaseResult: Invalid/null intent.");
            throw new Exception("Invalid result intent data.");
        }

        Bundle bundle = intent.getExtras();
        if (null == bundle) {
            throw new InvalidPurchaseException("Bundle data is null");
        }
        // Missing RESPONSE_CODE defaults to 6 and so throws ResponseCodeException.
        int responseCode = bundle.getInt("RESPONSE_CODE", 6);
        if (responseCode != 0) {
            throw new ResponseCodeException(responseCode, "Error while retrieving purchase data " + responseCode); //$NON-NLS-1$
        }

        String purchaseData = bundle.getString("INAPP_PURCHASE_DATA");

        bundle.getString("INAPP_DATA_SIGNATURE");
        PurchaseResponse onPurchaseME = new PurchaseResponse();
        try {
            JSONObject result = new JSONObject(purchaseData);
            onPurchaseME.setSelectedScheme(result.getString("productId"));
            onPurchaseME.setPurchaseDate(result.getLong("purchaseTime"));
            onPurchaseME.setToken(result.getString("purchaseToken"));
            onPurchaseME.setPurchaseResult(new PurchaseStatus(101, "")); //$NON-NLS-1$
            // With isTestCall and no orderId the id is built from the purchase time, e.g.
            // purchaseTime 1500 gives "QHTEST-1500"; it reads the date back from onPurchaseME, so
            // setPurchaseDate must run before this line. Outside test calls a missing orderId
            // makes getString throw JSONException.
            if (isTestCall && !result.has("orderId")) {
                onPurchaseME.setPurchaseId("QHTEST-" + onPurchaseME.getPurchaseDate()); //$NON-NLS-1$
            } else {
                onPurchaseME.setPurchaseId(result.getString("orderId"));
            }
        } catch (JSONException e) {
            if (LogHelper.enabled)
                LogHelper.logWithThrowable("INAPP_GOOGLE", 5, "ERROR: ", e); //$NON-NLS-1$ //$NON-NLS-2$
            throw new BillingException(e);
        }

        return onPurchaseME;
    }

    @Override
    public void initialize(Context ctx) throws BillingException, InterruptedException {
        if (LogHelper.enabled)
            LogHelper.logMessage("INAPP_GOOGLE", 1, "GooglePlayVendor init");

        billingService = new BillingService(ctx);
    }

    @Override
    public void dispose(Context ctx) {
        // Lets dispose run safely before initialize; the field is not cleared, so later calls
        // reach the closed instance.
        if(billingService != null) {
            billingService.close();
        }
    }    

    /**
     * Succeeds only if a purchases query returns 0, although its contents are not used here. Each
     * product's getPrice value is sent as a sku, and the returned details are matched back to
     * products by that value. Matched products are removed from the caller's productList, so the
     * list must be mutable and is changed by this call.
     */
    @Override
    public List<SchemeDetails> fetchSchemeDetails(Context ctx,
            List<ProductDetails> productList) throws BillingException {
        int responseCode;
        final Bundle purchaseBundle = billingService.getPurchases(null);
        responseCode = purchaseBundle.getInt("RESPONSE_CODE", 6);
        if (responseCode != 0) {
            throw new ResponseCodeException(responseCode, "Error while retrieving purchases " + responseCode); //$NON-NLS-1$
        }

        List<String> skuList = new ArrayList<String>();
        for (ProductDetails product : productList) {
            skuList.add(product.getPrice());
        }

        if (LogHelper.enabled)
            LogHelper.logMessage("INAPP_GOOGLE", 5, "Fetching sku details for " + skuList); //$NON-NLS-1$
        Bundle bundle = billingService.getSkuDetails(skuList);

        responseCode = bundle.getInt("RESPONSE_CODE", 6);
        if (responseCode != 0) {
            throw new ResponseCodeException(responseCode, "Error while retrieving product details " + responseCode); //$NON-NLS-1$
        }

        List<SchemeDetails> schemeList = new ArrayList<SchemeDetails>(skuList.size());
        ArrayList<String> responseList = bundle.getStringArrayList("DETAILS_LIST");
        // A response without DETAILS_LIST returns null rather than an empty list.
        if (null == responseList) {
            return null;
        }
        for (String response : responseList) {
            try {
                JSONObject object = new JSONObject(response);
                SchemeDetails scheme = new SchemeDetails();
                String token = object.getString("productId");
                // The detail's price goes into the scheme's order id and its description into the
                // receipt, as set below.
                String orderId = object.getString("price");
                String description = object.getString("description");
                // Removing a matched product keeps it from matching a second detail; e.g. getPrice
                // values ["a","b"] with details for "b" then "a" leave productList empty. A detail
                // matching no product still adds an unfilled SchemeDetails.
                for (Iterator<ProductDetails> itr = productList.iterator(); itr.hasNext();) {
                    ProductDetails product = itr.next();
                    if (product.getPrice().equals(token)) {
                        scheme.setToken(token);
                        scheme.setOrderId(orderId);
                        scheme.setReceipt(description);
                        Integer amount = product.getQuantity();
                        // A null quantity leaves the amount at whatever SchemeDetails holds by
                        // default.
                        if(amount != null) {
                            scheme.setAmount(amount.intValue());
                        }
                        scheme.setVendorType(VendorType.GOOGLE_PLAY.getValue());
                        itr.remove();
                        break;
                    }
                }
                schemeList.add(scheme);
            } catch (JSONException e) {
                if (LogHelper.enabled)
                    LogHelper.logWithThrowable("INAPP_GOOGLE", 5, "ERROR: ", e); //$NON-NLS-1$ //$NON-NLS-2$
                throw new BillingException(e);
            }
        }

        return schemeList;
    }

    @Override
    public boolean isAvailable() {
        try {

            if (0 == billingService.isBillingSupported()) {
                return true;
            }
            return false;
        } catch (BillingException e) {
            return false;
        }
    }

    @Override
    public boolean isProductOwned(String token) throws BillingException {
        int responseCode;
        final Bundle purchaseBundle = billingService.getPurchases(null);
        responseCode = purchaseBundle.getInt("RESPONSE_CODE", 6);
        if (responseCode != 0) {
            throw new ResponseCodeException(responseCode, "Error while retrieving purchases " + responseCode); //$NON-NLS-1$
        }
        
        int cCode = billingService.consumePurchase(token);
        
        if (LogHelper.enabled)
            LogHelper.logMessage("INAPP_GOOGLE", 1, token + " Consume code " + cCode); //$NON-NLS-1$
        
        return cCode == 0;
    }
    
    @Override
    public List<PurchaseResponse> queryPurchases(boolean isTestCall) throws BillingException {
        final Bundle purchaseBundle = billingService.getPurchases(null);
        int responseCode = purchaseBundle.getInt("RESPONSE_CODE", 6);
        if (responseCode != 0) {
            throw new ResponseCodeException(responseCode, "Error while retrieving purchases " + responseCode); //$NON-NLS-1$
        }
        List<PurchaseResponse> purchaseList = new ArrayList<PurchaseResponse>();
        Bundle bundle = purchaseBundle;
        while (true) {
            ArrayList<String> itemIdList = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            if (LogHelper.enabled)
                LogHelper.logMessage("INAPP_GOOGLE", 1, "itemList : " + itemIdList); //$NON-NLS-1$
            if (LogHelper.enabled)
                LogHelper.logMessage("INAPP_GOOGLE", 1, "dataList : " + purchaseDataList); //$NON-NLS-1$
            // A page lacking either list adds nothing, but its continuation token is still
            // followed.
            if (null != itemIdList && null != purchaseDataList) {
                // Iterates by itemIdList size, so purchaseDataList must be at least as long or get
                // throws IndexOutOfBoundsException.
                for (int j = 0; j < itemIdList.size(); j++) {
                    try {
                        String itemId = itemIdList.get(j);
                        JSONObject object = new JSONObject(purchaseDataList.get(j));
                        String productId = object.getString("productId");
                        String token = object.getString("purchaseToken");
                        long purchaseDate = object.getLong("purchaseTime");
                        String orderId = "";
                        // Outside test calls a purchase without orderId throws
                        // InvalidPurchaseException, which the JSONException catch does not handle,
                        // so the whole query fails; test calls get "QHTEST-" plus the purchase
                        // time.
                        if (!object.has("orderId")) {
                            if (!isTestCall) {
                                throw new InvalidPurchaseException("Order ID not found");
                            }
                            orderId = "QHTEST-" + purchaseDate;
                        } else {
                            orderId = object.getString("orderId");
                        }

                        // An item id that differs from the JSON productId also aborts the whole
                        // query, not just that entry.
                        if (!itemId.equals(productId)) {
                            if (LogHelper.enabled)
                                LogHelper.logMessage("INAPP_GOOGLE", 5, //$NON-NLS-1$
                                        "Product Id dont match");
                            throw new InvalidPurchaseException("Product ID does not match");
                        }
                        PurchaseResponse purchase = new PurchaseResponse(orderId, purchaseDate,
                                productId, token, null);
                        purchaseList.add(purchase);
                    } catch (JSONException e2) {
                        if (LogHelper.enabled)
                            LogHelper.logWithThrowable("INAPP_GOOGLE", 1,
                                    "Failed to retrieve purchases", e2); //$NON-NLS-1$
                    }
                }
                // A null token ends paging; otherwise the next page replaces bundle and the loop
                // repeats.
                String continuationToken = bundle.getString("INAPP_CONTINUATION_TOKEN");
                if (null != continuationToken) {
                    bundle = billingService.getPurchases(continuationToken);
                } else {
                    break;
                }
            } else {
                String continuationToken = bundle.getString("INAPP_CONTINUATION_TOKEN");
                if (null != continuationToken) {
                    bundle = billingService.getPurchases(continuationToken);
                } else {
                    break;
                }
            }
        }
        return purchaseList;
    }

}
