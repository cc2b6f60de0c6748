/*
 * A single upgrade entry with three string fields: source version, target version and link. They
 * are stored by index in the inherited values array, either through deSerialize or by copying from
 * a JSONObject in fromJson.
 */
package com.bratavio.sdk.broadcastmessage;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.util.version.AppVersion;

import org.json.JSONObject;

class UpgradeItem extends JsonMessage{
	
	public UpgradeItem() {
	    super(3);
	    initKeys();
	}
	
	private void initKeys(){
	    keys [0]  =   "appVersionFrom";
	    keys [1]  =   "appVersionTo";
	    keys [2]  =   "link";
	}
	
	@Override
	public void deSerialize(String jsonString) {
    	super.deSerialize(jsonString);
	}
	
	/**
	 * optString turns each missing field into an empty string rather than null, so the getters
	 * never see null after this call.
	 */
	public void fromJson(JSONObject jObj){
		values[0]		= jObj.optString("appVersionFrom");
		values[1]		= jObj.optString("appVersionTo");
		values[2]		= jObj.optString("link");
	}
	
	/**
	 * Returns null when the stored text cannot be parsed as an AppVersion or is not a String. The
	 * error is logged.
	 */
	public AppVersion getVersionFrom() {
		AppVersion version = null;
		try{
		    version = new AppVersion((String)values[0]);
		}catch(Exception e){
    		if(LogHelper.enabled)
    		{
                   LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5,
                		   "Exception: ", e);
                   
                }
		}
		return version;
	}

	public AppVersion getVersionTo() {
		AppVersion version = null;
		try{
		          version = new AppVersion((String)values[1]);
		}catch(Exception e){
	  		if(LogHelper.enabled)
	  		{
	                 LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5,
	              		   "Exception: ", e);
	                 
	              }
			}
	
		return version;
	}
	
	public String getLink() {
		return (String)values[2];
	}
}
