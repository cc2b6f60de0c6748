/*
 * Base for JSON-backed messages that store their fields in two parallel arrays. keys[i] names a
 * JSON property and values[i] holds its parsed value. Subclasses fill keys in their constructors.
 * deSerialize then copies each matching property from a JSON string into the slot with the same
 * index.
 */
package com.bratavio.sdk.broadcastmessage;

import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonMessage {

	private int size      = 0;
    protected Object values[];
    protected String keys[];
    
	/**
	 * Both arrays get aSize slots, and every value starts as null until deSerialize or a subclass
	 * sets it.
	 */
	public JsonMessage(int aSize) {
		super();
		size					= aSize;
		values = new Object[size];
		keys   = new String[size];
	}
	
	public void deSerialize(String jsonString){
		// This check runs outside the try block, so an empty or mismatched key array throws to the
		// caller instead of being logged.
		if(keys == null || values == null || keys.length != values.length 
				|| keys.length == 0){
			throw new IllegalArgumentException("Invalid args to serialize.");
		}
		
		if (jsonString!=null){
			try{
				JSONObject json = new JSONObject(jsonString);
				Iterator<?> keysItr = json.keys();
				ArrayList<String> keyList = new ArrayList<String>();
				while(keysItr.hasNext()) {
				    String key = (String) keysItr.next();
				    keyList.add(key);
				}
				
				Object obj = null;
				for(int i = 0;i < keys.length; i++){
					// Keys missing from the JSON leave their earlier value in place.
					if(keyList.contains(keys[i])){
						 obj = json.get(keys[i]);
						if(obj instanceof String){
							values[i] = (String)obj;
						}
						else if(obj instanceof JSONArray){
							try{
								values[i] = toJsonObjectArray((JSONArray)obj);
							}catch(JSONException je){
								try{
									values[i] = toStringArray((JSONArray)obj);
								}catch(JSONException e){
									throw new IllegalArgumentException("Invalid args to deSerialize." 
											+ je.getMessage()+ " JsonString is:"+jsonString);	
								}
							}
						}
						else if(obj instanceof JSONObject){
							values[i] = (JSONObject)obj;
						}
						else if(obj instanceof Integer){
							values[i] = (Integer)obj;
						}
						else if(obj instanceof Long){
							values[i] = (Long)obj;
						}
					}	
				}
			}catch (Exception e) {
				if(LogHelper.enabled)
				{
					LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 5, 
							"JsonMessage.deSerialize(): Exception: " + e);
				}
			}
		}	
	}
	
	public static String[] toStringArray(JSONArray array) throws JSONException{
		    String[] values = new String[array.length()];
		    for(int i = 0; i < values.length; i++){
		        values[i] = array.getString(i);
		    }
		    return values;
    }
	
	/**
	 * Throws JSONException as soon as an element is not a JSONObject. deSerialize relies on this
	 * to fall back to toStringArray.
	 */
	public JSONObject[] toJsonObjectArray(JSONArray array) throws JSONException{
	    JSONObject[] values = new JSONObject[array.length()];
	    for(int i = 0; i < values.length; i++){
	        values[i] = array.getJSONObject(i);
	    }
	    return values;
	}

}
