/*
 * Connects the app's generic payment flow to the Fortumo SDK. fetchSchemeDetails turns each
 * product into a SchemeDetails, taking a display price from the Fortumo price service over HTTP
 * and otherwise from the SDK's fetched price data. purchase later reads the service id and in-app
 * secret back out of that SchemeDetails (token and scheme name) and starts the SDK payment
 * activity with request code 200, and handleActivityResult validates and converts its result.
 * initialize and dispose bracket the lifetime of an SMS broadcast receiver registered for the SDK.
 */
package com.bratavio.sdk.premium.fortumo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.http.HttpClient;
import com.bratavio.sdk.premium.PaymentVendor;
import com.bratavio.sdk.premium.ProductDetails;
import com.bratavio.sdk.premium.PurchaseCallback;
import com.bratavio.sdk.premium.PurchaseResponse;
import com.bratavio.sdk.premium.ResourceIds;
import com.bratavio.sdk.premium.SchemeDetails;
import com.bratavio.sdk.premium.VendorType;

import java.util.ArrayList;
import java.util.List;

import mp.MpSMSReceiver;
import mp.MpUtils;
import mp.PaymentResponse;

/**
 * Implements the PaymentVendor interface for Fortumo.
 * 
 */
public class FortumoVendor implements PaymentVendor {

   
    /**
     * Set by initialize and cleared by dispose; null whenever no receiver is registered by this
     * object.
     */
    private MpSMSReceiver smsReceiver;

    /**
     * Expects a SchemeDetails built by fetchSchemeDetails, where the token carries the service id
     * and the scheme name carries the in-app secret. The context must be an Activity, or the cast
     * below throws.
     */
    @Override
    public void purchase(Context context, SchemeDetails purchaseInfo, PurchaseCallback callback) throws Exception {

        // get service id, inapp secret and extra payload and pass to fortumo sdk
        String serviceId = purchaseInfo.getToken();
        String inAppSecret = purchaseInfo.getSchemeName();
        
        if(LogHelper.enabled) { LogHelper.logMessage("INAPP", 1, "purchaseInfo.getServiceId(): " + serviceId); }
        if(LogHelper.enabled) { LogHelper.logMessage("INAPP", 1, "purchaseInfo.getInAppSecret(): <hidden>");  }

        // Blank values are rejected before the cast and intent construction, so no payment
        // activity is started for an incomplete scheme.
        if(StringUtils.isBlank(serviceId)){
            throw new Exception("Invalid input parameter service id.");
        }

        if(StringUtils.isBlank(inAppSecret)){
            throw new Exception("Invalid input parameter in app secret.");
        }

        if(LogHelper.enabled) { LogHelper.logMessage("INAPP", 1, "Selected vendor info: VendorType: " + purchaseInfo.getVendorType()); }

        // Create a payment request object and start payment via fortumo sdk
        Activity activity = (Activity)context;
        Intent paymentIntent = FortumoUtil.buildPaymentRequest(context, serviceId, inAppSecret, purchaseInfo.getPayload()).toIntent(activity);
        // The request code 200 must match the check in handleActivityResult, which throws for any
        // other code.
        activity.startActivityForResult(paymentIntent, 200);
    }

    /**
     * Accepts only request code 200 with RESULT_OK and a non-null intent, throwing otherwise, so a
     * cancelled payment surfaces as an exception rather than a response; displayGUI is not read.
     */
    @Override
    public PurchaseResponse handleActivityResult(Context context, int requestCode, int resultCode, Intent data, boolean displayGUI) throws Exception {

        if (200 != requestCode){
            if(LogHelper.enabled) { LogHelper.logMessage("INAPP", 5, "FortumoVendor::processPurchaseResult: Invalid request code: " + requestCode); }
            throw new Exception("Invalid request code: " + requestCode);
        }

        if(Activity.RESULT_OK != resultCode){
            if(LogHelper.enabled) { LogHelper.logMessage("INAPP", 5, "FortumoVendor::processPurchaseResult: Invalid result code: " + resultCode); }
            throw new Exception("Invalid result code: " + resultCode);
        }

        if(null == data){
            if(LogHelper.enabled) { LogHelper.logMessage("INAPP", 5, "FortumoVendor::processPurchaseResult: Invalid/null intent."); }
            throw new Exception("Invalid result intent data.");
        }

        PaymentResponse paymentResponse = new PaymentResponse(data);
        PurchaseResponse purchaseResponse = FortumoUtil.toPurchase(paymentResponse);
        return purchaseResponse;
    }

    @Override
    public boolean isProductOwned(String productId) {
        return false;
    }

    /**
     * Returns null rather than an empty list, so callers must check for null.
     */
    @Override
    public List<PurchaseResponse> queryPurchases(boolean isTest) {
        return null;
    }
    
    /**
     * Adds one SchemeDetails per product, in input order, even when its price lookups fail. Each
     * product costs a blocking HTTP call and possibly up to about 9 seconds of polling in
     * fetchPriceText, all on the calling thread.
     */
    @Override
    public List<SchemeDetails> fetchSchemeDetails(Context context,
			List<ProductDetails> productListFromMasterPackage) {
    	List<SchemeDetails> schemeDetailsList = new ArrayList<SchemeDetails>();
    	
        for (ProductDetails productDetails : productListFromMasterPackage) {
        	// The product's price field carries the Fortumo service id and its SKU carries the
        	// in-app secret.
        	String serviceId = productDetails.getPrice();
        	String inAppSecret = productDetails.getSku();
        	ArrayList<FortumoPriceResponse.PriceEntry> priceEntryList = null;
        	////////////////////////////////////////////// get fortumo scheme details from fortumo server ////////////////////////////////		
			try {
	        	if(LogHelper.enabled){LogHelper.logMessage("INAPP",  1,"Fortumo::getSchemeDetails:ServiceId: " + serviceId);}	        	

	        	if(LogHelper.enabled){LogHelper.logMessage("INAPP",  1,"Fortumo::getSchemeDetails:InAppSecret: <hidden>");}

				String uri = FortumoUtil.getFetchPriceDetailsUrl(serviceId);
				
				String query = FortumoUtil.getFetchPriceDetailsRequestQuery(null,null);

				String priceResponse = null;
				

				// A blank URL skips the network call and leaves priceEntryList null, so the SDK
				// lookup below supplies the price.
				if(!StringUtils.isBlank(uri)) {
					HttpClient httpClient = new HttpClient();
					priceResponse = httpClient.get(uri, query);								

					// Parse the response from server.
					FortumoPriceResponse cloudResponse = new FortumoPriceResponse(priceResponse);				

					if(LogHelper.enabled){LogHelper.logMessage("INAPP",  1,"Fortumo::getSchemeDetails:country: " + cloudResponse.getCountry());}

					if(LogHelper.enabled){LogHelper.logMessage("INAPP",  1,"Fortumo::getSchemeDetails:version: " + cloudResponse.getVersion());}

					if(LogHelper.enabled){LogHelper.logMessage("INAPP",  1,"Fortumo::getSchemeDetails:error code: " + cloudResponse.getErrorCode());}

					if(LogHelper.enabled){LogHelper.logMessage("INAPP",  1,"Fortumo::getSchemeDetails:country: " + cloudResponse.getErrorMessage());}

					priceEntryList = cloudResponse.getPrices();
				}
			} 
			catch (Exception e) {
				if(LogHelper.enabled){LogHelper.logWithThrowable("INAPP",  5,"exception occurred while fetching fortumo pricing details.", e);}
			}
			SchemeDetails priceData = new SchemeDetails();
			// Only the first price entry is used; a blank or "-" display value triggers the SDK
			// lookup. For example, prices [{price_display: "-"}] leads to fetchPriceText.
			String priceToDisplay = priceEntryList != null && priceEntryList.size() > 0 ? priceEntryList.get(0).getPriceDisplay() : "";
			if(StringUtils.isBlank(priceToDisplay) || "-".equals(priceToDisplay)){
				priceToDisplay = fetchPriceText(context, productDetails);
			}			
			// SchemeDetails fields are reused: orderId holds the display price, receipt the
			// product title, userId a fixed vendor label, status the logo drawable id, and token
			// and scheme name the values that purchase reads back.
			priceData.setOrderId(priceToDisplay);
			priceData.setSchemeName(inAppSecret);
			priceData.setVendorType(VendorType.FORTUMO.getValue());
			priceData.setReceipt(productDetails.getTitle());
			priceData.setUserId("Fortumo");
			priceData.setStatus(ResourceIds.Drawable2.ic_fortumo_logo);
			priceData.setToken(serviceId);
			Integer quantity = productDetails.getQuantity();
			// A missing quantity is stored as 0.
			if(null != quantity){
				priceData.setAmount(quantity.intValue());
			}else{
				priceData.setAmount(0);
			}
			if(LogHelper.enabled){LogHelper.logMessage("INAPP",  1,"priceData: " + priceData.getOrderId());} 
			schemeDetailsList.add(priceData);
        		
        }
    	
		return schemeDetailsList;
	}

	/**
	 * Asks the SDK to fetch price data, then polls its result up to three times. Each empty
	 * attempt, the last included, is followed by a 3-second sleep, so three empty results block
	 * for about 9 seconds. Returns the first string, or "" when none is non-blank or an exception
	 * is caught.
	 */
	private String fetchPriceText(Context context, ProductDetails productDetails){
		String serviceId = productDetails.getPrice();
		String inAppSecret = productDetails.getSku();
		MpUtils.fetchPaymentData(context, serviceId, inAppSecret);
		List<String> paymentDetailsList = null;

		try
		{
			if(LogHelper.enabled){LogHelper.logMessage("INAPP",  1,"Fortumo::getSchemeDetails:ServiceId: " + serviceId);}
			
			if(LogHelper.enabled){LogHelper.logMessage("INAPP",  1,"Fortumo::getSchemeDetails:InAppSecret: <hidden>");}
			
			for (int attemptCount = 0; attemptCount < 3; attemptCount++) {
				paymentDetailsList = MpUtils.getFetchedPriceData(context, serviceId.trim(), inAppSecret.trim());

				if(paymentDetailsList != null && paymentDetailsList.size() > 0) {
					break;
				}
				else {
					if(attemptCount < 3){
						Thread.sleep(3000);
					}
				}
			}
		}
		catch (Exception e)
		{
			if(LogHelper.enabled){LogHelper.logWithThrowable("INAPP",  5,"exception occurred while fetching fortumo pricing details.", e);}
		}
		return paymentDetailsList != null && paymentDetailsList.size() > 0 && !StringUtils.isBlank(paymentDetailsList.get(0)) ? paymentDetailsList.get(0) : "";
	}
 
   
    /**
     * The BROADCAST_SMS permission argument limits delivery to senders holding it; the receiver is
     * unregistered in dispose, which must get the same context.
     */
    @Override
	public void initialize(Context context) {
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		smsReceiver = new MpSMSReceiver();
		context.registerReceiver(smsReceiver, filter, "android.permission.BROADCAST_SMS", null);
		
	}

	@Override
	public void dispose(Context context) {
		// Nulling the field afterwards makes a repeated dispose do nothing.
		if(smsReceiver != null) {
			// Unregister the receiver for the intent
			context.unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
		
	}

	/**
	 * Always reports Fortumo as available; no device or configuration check is made.
	 */
	@Override
	public boolean isAvailable() {
		return true;
	}	


}
