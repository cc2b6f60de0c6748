/*
 * Extends a broadcast message with a list of app upgrades stored in values[12] under the key
 * "upgrade". That slot holds a JSONObject[] after deSerialize and a JSON string after
 * loadFromCursor. parseUpgrades accepts either form and rebuilds the upgrades list of UpgradeItem
 * objects. This is why both entry points call it after the superclass has filled values.
 */
package com.bratavio.sdk.broadcastmessage;

import android.content.ContentValues;
import android.database.Cursor;

import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UpgradeBroadcastInfo extends BroadcastMessage{

	private List<UpgradeItem> upgrades = null;
	
	public UpgradeBroadcastInfo(){
		super(13);
		initKeys();
	}
	
	private void initKeys(){
	    keys[12]								= "upgrade";
	}
	
	@Override
	public void deSerialize(String jsonString) {
		super.deSerialize(jsonString);
		if(LogHelper.enabled)
		{
			LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, 
					"UpgradeBroadcastInfo deSerialize "+jsonString);
		}
		parseUpgrades();
	}
	
	@Override
	public ContentValues toContentValues(){
	    ContentValues values = super.toContentValues();
	    // The "upgrade" column is written only when the slot holds a non-empty JSONObject[]. If it
	    // holds the string form read from a cursor, nothing is added here.
	    if(this.values[12] != null && 
	    	    this.values[12] instanceof JSONObject[]
	    	    )
	    	{
	    	    JSONObject[] jsonObjectArray  = (JSONObject[])this.values[12];
	    	    JSONArray arrJsonUpgrade = new JSONArray();
	    	    if(jsonObjectArray.length > 0)
	    	    {
		    	    for (int i = 0; i < jsonObjectArray.length; i++) {
		    	    	arrJsonUpgrade.put(jsonObjectArray[i]);
		    	    }
		    	    values.put("upgrade", arrJsonUpgrade.toString());
	    	    }
           	}
	    return values;
	}
	
	@Override
	public void loadFromCursor(Cursor cursor){
	    super.loadFromCursor(cursor);
        // The database keeps the upgrades as a JSON array string. parseUpgrades converts it into
        // items.
        values[12]    		= 
            cursor.getString(cursor.getColumnIndex("upgrade"));
        
	    parseUpgrades();
	}
	
	public List<UpgradeItem> getUpgrades() {
		return upgrades;
	}
	
	/**
	 * If the string is not valid JSON, upgrades ends up null. If the array is empty, upgrades ends
	 * up an empty list.
	 */
	private void parseUpgrades(){
		if(upgrades != null)
		{
			upgrades.clear();
			upgrades = null;
		}
		if(values[12]!=null
		   && (values[12] instanceof JSONObject[] || 
				   values[12] instanceof String)
		  )
		{
			JSONObject[] jsonObjectArray = null;
			if(values[12] instanceof JSONObject[]){
				jsonObjectArray = (JSONObject[])values[12];
			}else{
				try {
					jsonObjectArray = toJsonObjectArray(new JSONArray((String) values[12]));
				} catch (JSONException e) {
					if(LogHelper.enabled)
					{
						LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5, 
								"UpgradeBroadcastInfo: JSONException: parseUpgrade", e);
					}
				}
			}
			
			if(jsonObjectArray != null)
			{
			    upgrades = new ArrayList<UpgradeItem>();
			    // A null element or an item that fails to parse is logged and skipped, so one bad
			    // entry does not drop the rest of the list.
			    for(int i = 0; i < jsonObjectArray.length; ++i) {
			    	try {
			    		JSONObject jObj = jsonObjectArray[i];
			    		if(jObj != null ){
			    			UpgradeItem upgrade = new UpgradeItem();
			    			upgrade.fromJson(jObj);
			    			if(LogHelper.enabled)
							{
								LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, 
										"UpgradeBroadcastInfo: parseUpgrade adding to upgrade list " + jObj.toString());
							}
			    			upgrades.add(upgrade);
			    		}
			    	}catch(Exception e){
			    		if(LogHelper.enabled)
						{
							LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5, 
									"UpgradeBroadcastInfo: Exception: parseUpgrade", e);
						}
			    	}
			    }
			}
		}
		else{
			
			if(LogHelper.enabled)
			{
				LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, 
						"UpgradeBroadcastInfo: parseUpgrade arrValues[UPGRADE] " + values[12]);
			}
		}
	}

}
