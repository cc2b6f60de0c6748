/*
 * Holds one broadcast payload and moves it between JSON, a database row and typed getters.
 * deSerialize lets the JsonMessage base fill the ten values slots. It then builds infos from the
 * info array, choosing UpgradeBroadcastInfo or BroadcastMessage by each entry's type, and reads
 * actionIds from removeAction. toContentValues merges the first info's columns with the payload
 * columns into one row. fromCursor reverses that, rebuilding a one-entry infos list and the stored
 * slots, and keeps the row's _id in rowId for BroadcastMessageDbController.deleteMessage.
 */
package com.bratavio.sdk.broadcastmessage;

import android.content.ContentValues;
import android.database.Cursor;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.util.version.OsVersion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one received broadcast payload: ten JSON fields in values, indexed as in
 * initFieldNames, plus the parsed message infos. Maps to and from a BroadcastMessageTable row.
 */
class BroadcastMessageData extends JsonMessage implements ContentValuesProvider, Cloneable
{
    
    /**
     * Null until deSerialize finds an info array, setInfos is called or fromCursor runs; only its
     * first element ever reaches the database.
     */
    private List<BroadcastMessage> infos = null;
    /**
     * Filled from removeAction.actionIds by deSerialize; stays null when that field is absent, and
     * it is never written to the database.
     */
    private String[] actionIds;
    /**
     * The _id of the row loaded by fromCursor; 0 until fromCursor runs.
     */
    private int     rowId;

    public BroadcastMessageData() 
    {
        // 10 must match the number of keys set in initFieldNames. Every accessor here reads
        // values by those fixed indices.
        super(10);
        initFieldNames();
    }

    /**
     * Key order fixes the values index of each field. toContentValues, fromCursor and the
     * getters depend on it, so reordering breaks all of them.
     */
    private void initFieldNames()
    {
        keys[0]   = "requestToken";
        keys[1]   = "msgTime";
        keys[2]   = "recievedTime";
        keys[3]   = "PrefNetwork";
        keys[4]   = "country";
        keys[5]   = "productType";
        keys[6]   = "buildLanguage";
        keys[7]   = "osVersionInfo";
        keys[8]   = "info";
        keys[9]   = "removeAction";
    }
    
    public String getRequestToken()
    {
        return (String)this.values[0];
    }
    
    public List<BroadcastMessage> getInfos() 
    {
        return infos;
    }
    
    public void setInfos(List<BroadcastMessage> broadcastInfos) 
    {
        this.infos = broadcastInfos;
    }    
    
    @Override
    public void deSerialize(String json)
    {
        // Runs first so that values holds the parsed fields that every step below reads.
        super.deSerialize(json);
        
        if(LogHelper.enabled)
            LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "deSerialize this.values[BROADCAST_INFO] "
                +this.values[8] + " instance "+(this.values[8] instanceof JSONArray));
        
        if(this.values[8]!=null) {
            // The info slot is cast to JSONObject[], so it must hold an array of objects at this
            // point; a new infos list then replaces any earlier one.
            JSONObject[] broadcastInfos = (JSONObject[])this.values[8];
            if(LogHelper.enabled)
                LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "deSerialize array "+broadcastInfos);
            
            if(broadcastInfos!=null) {
                infos = new ArrayList<BroadcastMessage>();
                
                for (int index = 0; index < broadcastInfos.length; index++) {
                    // Each entry is parsed inside its own try, so one bad entry is logged and
                    // skipped while the rest still reach infos.
                    try {
                        JSONObject   obj  = broadcastInfos[index];
                        BroadcastMessage b = null;
                        // The type match ignores case, so "upgrade" and "UPGRADE" both give
                        // UpgradeBroadcastInfo; a missing or different type gives a plain
                        // BroadcastMessage.
                        if("Upgrade".equalsIgnoreCase(obj.optString("type"))) {
                            b = new UpgradeBroadcastInfo();
                        }
                        else {
                            b = new BroadcastMessage();
                        }
                        if(LogHelper.enabled)
                            LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "deSerialize obj.toString "+obj.toString());
                        
                        b.deSerialize(obj.toString());
                        if(b!=null){
                            if(b instanceof UpgradeBroadcastInfo && LogHelper.enabled){
                                LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "deSerialize info instanceof  UpgradeBroadcastInfo");
                            }
                            infos.add(b);
                        }
                    }
                    catch (Exception lexException) {
                        if(LogHelper.enabled)
                            LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5,"BroadcastMessageData deSerialize Exception: ",lexException);
                    }
                }
            }
        }
        // removeAction is used only when it is a JSON object; on a JSONException, actionIds keeps
        // whatever value it held before.
        if ((this.values[9] != null) && (this.values[9] instanceof JSONObject))
        {
            JSONArray loActionInfo =  ((JSONObject)this.values[9]).optJSONArray("actionIds");

            try {
                actionIds = toStringArray(loActionInfo);
            } catch (JSONException e) {
                if(LogHelper.enabled)
                LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5, "Exception: ", e);
            }
        }
    }


    @Override
    public ContentValues toContentValues()
    {
        ContentValues values = null; 
                
        // Only the first info is stored: its columns seed the row and the payload columns are
        // added to it, so one table row holds both the message and the payload.
        if(infos!=null && infos.size()>0) {
            values = infos.get(0).toContentValues();
        }
        else {
            values = new ContentValues();
        }
        
        // Null slots are skipped, so an update built from these values leaves those columns
        // unchanged. The casts need msgTime and recievedTime as Long and PrefNetwork as Integer,
        // as fromCursor produces them. The info and removeAction slots are never written.
        if(this.values[0] != null)
            values.put("request_token", (String)this.values[0]);
        
        if(this.values[1] != null)
            values.put("sent_time", (Long)this.values[1]);
        
        if(this.values[2] != null)
            values.put("recieved_time", (Long)this.values[2]);
        
        if(this.values[3] != null)
            values.put("pref_network", (Integer)this.values[3]);
        
        if(this.values[4] != null)
            values.put("country", (String)this.values[4]);
        
        if(this.values[5] != null)
            values.put("product_type", (String)this.values[5]);
        
        // osVersionInfo may be a JSONObject after deSerialize or a String after fromCursor, so
        // toString stores either one as JSON text.
        if(this.values[7] != null)
            values.put("os_version", this.values[7].toString());
        
        if(this.values[6] != null)
            values.put("language", (String)this.values[6]);
        
        return values;
    }
    public void fromCursor(Cursor cursor)
    {
        BroadcastMessage info = null; 
        // msg_type picks the subclass the same way deSerialize uses type, so a stored upgrade row
        // loads back as UpgradeBroadcastInfo.
        String type = cursor.getString(cursor.getColumnIndex("msg_type"));
        
        if("Upgrade".equalsIgnoreCase(type)){
            info = new UpgradeBroadcastInfo();
        }
        else {
            info = new BroadcastMessage();
        }
        info.loadFromCursor(cursor);

        // infos is created or cleared here, so after this call it holds exactly the one info read
        // from this row.
        if(infos==null){
            infos = new ArrayList<BroadcastMessage>();
        }
        else {
            infos.clear();
        }
        
        infos.add(info);
         
        // Only the columns that toContentValues writes are read back; the info and removeAction
        // slots and actionIds keep their earlier contents.
        rowId         = cursor.getInt(cursor.getColumnIndex("_id")); 
        this.values[0]  = cursor.getString(cursor.getColumnIndex("request_token")); 
        this.values[1]  = cursor.getLong(cursor.getColumnIndex("sent_time")); 
        this.values[2]  = cursor.getLong(cursor.getColumnIndex("recieved_time")); 
        this.values[3]  = cursor.getInt(cursor.getColumnIndex("pref_network")); 
        this.values[4]  = cursor.getString(cursor.getColumnIndex("country"));
        this.values[5]  = cursor.getString(cursor.getColumnIndex("product_type"));
        // os_version comes back as a String, which the OS version getters parse.
        this.values[7]  = cursor.getString(cursor.getColumnIndex("os_version"));
        this.values[6]  = cursor.getString(cursor.getColumnIndex("language"));
    }

    /**
     * Unboxing means a null PrefNetwork slot throws NullPointerException instead of returning a
     * default.
     */
    public int getPrefNetwork() {
        return (Integer)this.values[3];
    }

    public String getLanguage() {
        return (String)this.values[6];
    }

    public String getCountry() {
        return (String)this.values[4];
    }

    /**
     * Accepts osVersionInfo either as a JSONObject or as JSON text and reads osVersionFrom; if
     * parsing or the cast fails, the error is logged and null is returned.
     */
    public OsVersion getFromOsVersion() {
        try {
            JSONObject json = null;
            
            if(this.values[7] instanceof JSONObject) {
                json = (JSONObject)this.values[7];
            }
            else
                json = new JSONObject((String)this.values[7]);
            
            return new OsVersion(json.optString("osVersionFrom"));
        }
        catch(Exception e){
            if(LogHelper.enabled)
                LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5,"Exception: getFromOsVersion",e);
        }
        return null;
    }
    
    /**
     * Parses osVersionInfo the same way as getFromOsVersion but reads osVersionTo; any failure is
     * logged and gives null.
     */
    public OsVersion getToOsVersion() {
        try {
            JSONObject json = null;
            
            if(this.values[7] instanceof JSONObject) {
                json = (JSONObject)this.values[7];
            }
            else
                json = new JSONObject((String)this.values[7]);
            
            return new OsVersion(json.optString("osVersionTo"));
        }
        catch(Exception e){
            if(LogHelper.enabled)
            LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5,"Exception: getToOsVersion",e);
        }
        
        return null;
    }
    
    /**
     * Shallow copy: the clone shares the infos list, actionIds and the values array with this
     * object.
     */
    @Override
    public Object clone() {
        Object cloned = null;
        
        try {
            // If the base clone throws CloneNotSupportedException, the error is logged and null is
            // returned, so callers must check the result.
            cloned = super.clone();
        }
        catch (CloneNotSupportedException e) {
            if(LogHelper.enabled)
                LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5,"Exception: clone",e);
        }
        
        
        return cloned;
    }

    /**
     * Returns the internal array itself, not a copy; it is null until deSerialize reads a
     * removeAction object.
     */
    public String[] getActionIds() {
        return actionIds;
    }
    
    public int getRowId(){
        return rowId;
    }
}
