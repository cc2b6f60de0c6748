/*
 * Turns the JSON text from the Fortumo service price lookup into plain fields. The constructor
 * runs parseResponse once, which fills version, country, error code, error message and a list of
 * PriceEntry objects, and the getters then expose them. Parsing failures are logged and swallowed,
 * so callers see null getters rather than an exception.
 */
package com.bratavio.sdk.premium.fortumo;

import java.util.ArrayList;

import com.bratavio.lib.logging.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the Fortumo service price response of the form:
 * 
{
   "service_price_response": {
     "version": "...",     
     "country": "...",
      "error_code": "...",
      "error_message": "...",
      "prices": [
                {
                 "currency": "...",
                 "price": "...",
                 "price_display": "..."
                }
               ]
   }
 }
 */
class FortumoPriceResponse {
	private String version;
	private String country;
	private String errorCode;
	private String errorMessage; 

	/**
	 * Stays null when the response is null, empty or unparsable, or when the prices array is
	 * empty; otherwise holds one entry per array element, in server order.
	 */
	private ArrayList<PriceEntry> prices;

	public FortumoPriceResponse(String response){
		parseResponse(response);		
	}
						
	public String getVersion() {
		return version;
	}

	public String getCountry() {
		return country;
	}

	public ArrayList<PriceEntry> getPrices() {
		return prices;
	}

	public String getErrorCode() {
		return errorCode;
	}

	
	public String getErrorMessage() {
		return errorMessage;
	}


	/**
	 * Reads keys in order with getString, which throws on a missing key; the catch below absorbs
	 * it, so fields read before the failing key keep their values and later ones, prices included,
	 * stay null. For example, a response lacking error_message still sets version, country and
	 * errorCode.
	 */
	private void parseResponse(String response){
		if(response == null || response.isEmpty()){
			if(LogHelper.enabled){LogHelper.logMessage("INAPP",  5,"FortumoPriceDetailsResponse::parseResponse:null or empty server response.");}
			return;
		}

		if(LogHelper.enabled){LogHelper.logMessage("INAPP",  1,"FortumoPriceDetailsResponse::parseResponse:response: " + response);}

		try{
			JSONObject jsonObject = new JSONObject(response);
			JSONObject servicePriceResponse = jsonObject.getJSONObject("service_price_response");

			this.version = servicePriceResponse.getString("version");	
			this.country = servicePriceResponse.getString("country");	
			this.errorCode = servicePriceResponse.getString("error_code");
			this.errorMessage = servicePriceResponse.getString("error_message");

			JSONArray pricesArray = servicePriceResponse.getJSONArray("prices");
			if(pricesArray != null && pricesArray.length() > 0){
				String currency;
				String price;
				String priceToDisplay;
				this.prices = new ArrayList<PriceEntry>();
				// An element missing currency, price or price_display ends the loop through the
				// catch, leaving prices with only the entries added before it.
				for (int i = 0; i < pricesArray.length(); i++) {
					JSONObject priceObject = pricesArray.getJSONObject(i);
					
					currency = priceObject.getString("currency");
					price = priceObject.getString("price");
					priceToDisplay = priceObject.getString("price_display");
	
					PriceEntry pe = new PriceEntry(currency, price, priceToDisplay);
					this.prices.add(pe);
				}
			}
		}catch(JSONException e){
			if(LogHelper.enabled){LogHelper.logWithStackTrace("INAPP",  5,"FortumoPriceDetailsResponse::parseResponse:invalid server response.", e, true);}
			
			e.printStackTrace();
		} catch (Exception e) {
			if(LogHelper.enabled){LogHelper.logWithStackTrace("INAPP",  5,"FortumoPriceDetailsResponse::parseResponse:invalid server response.", e, true);}
			
			e.printStackTrace();
		}
	}	

	/**
	 * Non-static inner class, so each entry holds a reference to its enclosing response; only the
	 * display string has a getter.
	 */
	class PriceEntry{
		private String currency;
		private String price;
		private String priceDisplay;


		public PriceEntry(String currency, String price, String priceDisplay){			
			this.currency = currency;
			this.price = price;
			this.priceDisplay = priceDisplay;
		}
	
		
		public String getPriceDisplay() {
			return priceDisplay;
		}		

	}//end of PriceEntry class
}
