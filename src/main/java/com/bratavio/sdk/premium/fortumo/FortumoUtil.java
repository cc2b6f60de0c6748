/*
 * Links the premium purchase types to the mp payment library. It builds a PaymentRequest for a
 * service, turns the library's PaymentResponse back into a PurchaseResponse with a PurchaseStatus,
 * and assembles the URL and query string for a price lookup. buildPaymentRequest calls
 * generateOrderId, so each request's product name combines a device identifier with the current
 * time. toPurchase copies a response's product name into the token. The two price helpers are
 * meant to be joined: the URL ends in "?" and the query starts with "mcc=". All methods are static
 * and keep no state between calls.
 */
package com.bratavio.sdk.premium.fortumo;

import android.content.Context;
import android.provider.Settings;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.sdk.premium.PurchaseResponse;
import com.bratavio.sdk.premium.PurchaseStatus;
import com.bratavio.sdk.premium.ResourceIds;
import com.bratavio.sdk.premium.VendorType;

import mp.PaymentRequest;
import mp.PaymentResponse;

/**
 * Package-private with only static methods, so only classes in this package can reach it.
 */
class FortumoUtil
{
    /**
     * Builds a product name of at most 32 characters. It starts from the secure Android ID,
     * falling back to IMEI 1 and then IMEI 2 when the one before is blank, and appends the current
     * time in milliseconds. For example, a 20-character id plus 13 millisecond digits makes 33
     * characters, so the last digit is cut off; a 16-character id gives 29 characters and is kept
     * whole.
     */
    static private String generateOrderId(Context context)
    {
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if(StringUtils.isBlank(androidID))
        {
            androidID = TelephonyInfo.getInstance(context).getImei1();

            if(StringUtils.isBlank(androidID))
            {
                androidID = TelephonyInfo.getInstance(context).getImei2();
            }
        }

        String orderId = androidID.concat(String.valueOf(System.currentTimeMillis()));

        // The limit keeps the first 32 characters, so when the id is shorter than the limit it
        // survives whole and only trailing time digits are dropped.
        if(orderId.length() > 32)
        {
            orderId = orderId.substring(0, 32);
        }

        if (LogHelper.enabled)
        {
            LogHelper.logMessage("INAPP", 1,"orderId/ product no.: "+orderId);
        }

        return (orderId);
    }

    /**
     * Converts a payment library response into a PurchaseResponse, mapping service id to scheme,
     * product name to token and payment code to purchase id. It also copies the user id, sets
     * vendor type FORTUMO and derives a status from the billing status. Returns null when given
     * null, so callers must check the result.
     */
    static PurchaseResponse toPurchase(PaymentResponse oPaymentResponse)
    {
        PurchaseResponse purchaseResponse = null;
        PurchaseStatus purchaseStatus = null;
        if (oPaymentResponse == null)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("INAPP", 5,"Invalid payment response.");
            }
            return(purchaseResponse);
        }

        if (LogHelper.enabled)
        {
            LogHelper.logMessage("INAPP", 1,"response.getBillingStatus(): "+oPaymentResponse.getBillingStatus());
        }

        if (LogHelper.enabled)
        {
            LogHelper.logMessage("INAPP", 1,"response.getDate(): "+oPaymentResponse.getDate());
        }

        if (LogHelper.enabled)
        {
            LogHelper.logMessage("INAPP", 1,"response.getCreditAmount(): "+oPaymentResponse.getCreditAmount());
        }

        if (LogHelper.enabled)
        {
            LogHelper.logMessage("INAPP", 1,"response.getPaymentCode(): "+oPaymentResponse.getPaymentCode());
        }

        if (LogHelper.enabled)
        {
            LogHelper.logMessage("INAPP", 1,"response.getCreditName(): "+oPaymentResponse.getCreditName());
        }

        if (LogHelper.enabled)
        {
            LogHelper.logMessage("INAPP", 1,"response.getPriceAmount(): "+oPaymentResponse.getPriceAmount());
        }

        if (LogHelper.enabled)
        {
            LogHelper.logMessage("INAPP", 1,"response.getProductName(): "+oPaymentResponse.getProductName());
        }

        if (LogHelper.enabled)
        {
            LogHelper.logMessage("INAPP", 1,"response.getPriceCurrency(): "+oPaymentResponse.getPriceCurrency());
        }

        if (LogHelper.enabled)
        {
            LogHelper.logMessage("INAPP", 1,"response.getServiceId(): "+oPaymentResponse.getServiceId());
        }

        if (LogHelper.enabled)
        {
            LogHelper.logMessage("INAPP", 1,"response.getUserId(): "+oPaymentResponse.getUserId());
        }

        if (LogHelper.enabled)
        {
            LogHelper.logMessage("INAPP", 1,"response.getMessageId(): "+oPaymentResponse.getMessageId());
        }

        purchaseResponse = new PurchaseResponse();
        purchaseResponse.setSelectedScheme(oPaymentResponse.getServiceId());
        purchaseResponse.setToken(oPaymentResponse.getProductName());

        // The date may be null; in that case the purchase date is left unset, and otherwise the
        // value of getTime() is stored.
        if(oPaymentResponse.getDate() != null)
        {
            purchaseResponse.setPurchaseDate(oPaymentResponse.getDate().getTime());
        }

        purchaseResponse.setPurchaseId(oPaymentResponse.getPaymentCode());
        purchaseResponse.setUserId(oPaymentResponse.getUserId());
        purchaseResponse.setVendorType(VendorType.FORTUMO.getValue());

        purchaseStatus = new PurchaseStatus();

        // Map the billing status to a purchase result code (103 pending, 101 success, 102 failed)
        switch(oPaymentResponse.getBillingStatus())
        {
            case 1:
                purchaseStatus.setCode(103);
                purchaseStatus.setMessage("Transaction is Pending");
                break;

            case 2:
                purchaseStatus.setCode(101);
                purchaseStatus.setMessage("Purchase Successful.");
                break;

            case 3:
                purchaseStatus.setCode(102);
                purchaseStatus.setMessage("Purchase Failed");
                break;

            // Any status other than 1 or 2, including 3, ends with failure code 102, so an
            // unrecognised value from the library is reported as a failed purchase rather than a
            // pending one.
            default:
                purchaseStatus.setCode(102);
                purchaseStatus.setMessage("Purchase Failed");

        }
        purchaseResponse.setPurchaseResult(purchaseStatus);
        return(purchaseResponse);
    }

    /**
     * Assembles a payment request for the given service id and key with displayString as its
     * display string. Each call gets a fresh product name from generateOrderId and uses the
     * ic_fortumo_logo drawable as its icon, so every call yields a new order id.
     */
    static PaymentRequest buildPaymentRequest(Context context, String serviceId, String serviceKey, String displayString)
    {
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("INAPP", 3,"ScrFortumoPurchase::getPaymentRequest().");
        }

        PaymentRequest.PaymentRequestBuilder paymentRequestBuilder = new PaymentRequest.PaymentRequestBuilder();

        paymentRequestBuilder.setService(serviceId, serviceKey);

        paymentRequestBuilder.setDisplayString(displayString);

        paymentRequestBuilder.setProductName(FortumoUtil.generateOrderId(context));

        paymentRequestBuilder.setType(1);

        paymentRequestBuilder.setIcon(ResourceIds.Drawable2.ic_fortumo_logo);

        return(paymentRequestBuilder.build());
    }

    private static String getServiceBaseUrl()
    {
        return ("https://billing-service.example/api/v1/services/");
    }

    /**
     * Returns the price lookup URL for serviceId, ending in "?" so that the output of
     * getFetchPriceDetailsRequestQuery can be appended directly. A blank id yields null. For
     * serviceId "abc" the result is the base URL followed by "abc/prices?".
     */
    static String getFetchPriceDetailsUrl(String serviceId)
    {
        String fetchPriceRequest = null;

        if(StringUtils.isBlank(serviceId))
        {
            if(LogHelper.enabled)
            {
                LogHelper.logMessage("INAPP",5,"FortumoUtil::getFetchPriceDetailsUrl:invalid serviceId.");
            }
        }
        else
        {
            fetchPriceRequest = getServiceBaseUrl() + serviceId + "/prices?";

            if(LogHelper.enabled)
            {
                LogHelper.logMessage("INAPP",1,"FortumoUtil::getFetchPriceDetailsUrl:fetchPriceRequest: " + fetchPriceRequest);
            }
        }

        return(fetchPriceRequest);
    }

    /**
     * A blank mcc returns null even if mnc is set, while a blank mnc is simply left out. For mcc
     * "123" and mnc "45" the result is "mcc=123&mnc=45"; with mnc blank it is "mcc=123".
     */
    static String getFetchPriceDetailsRequestQuery(String mcc, String mnc)
    {
        String fetchPriceRequest = null;

        if(StringUtils.isBlank(mcc))
        {
            if(LogHelper.enabled)
            {
                LogHelper.logMessage("INAPP",5,"FortumoUtil::getFetchPriceDetailsRequestQuery:invalid mcc.");
            }
        }
        else
        {
            fetchPriceRequest = "mcc=" + mcc;

            if(!StringUtils.isBlank(mnc))
            {
                if(LogHelper.enabled)
                {
                    LogHelper.logMessage("INAPP",1,"FortumoUtil::getFetchPriceDetailsRequestQuery:found valid mnc.");
                }

                fetchPriceRequest = fetchPriceRequest + "&mnc=" + mnc;
            }

            if(LogHelper.enabled)
            {
                LogHelper.logMessage("INAPP",1,"FortumoUtil::getFetchPriceDetailsRequestQuery:fetchPriceRequest: " + fetchPriceRequest);
            }
        }

        return(fetchPriceRequest);
    }
}
