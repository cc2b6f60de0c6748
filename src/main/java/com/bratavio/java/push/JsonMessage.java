package com.bratavio.java.push;

import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.utils.LicenseUrls;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonMessage{

    protected String serverUrl="https://203.0.113.10:8444/" ;

    public JsonMessage(int length){
        this.length = length;
        keys = new String[this.length];
        values = new Object[this.length];
        loadWebConsoleUrl();
    }

    private void loadWebConsoleUrl(){
        serverUrl = LicenseUrls.getMobCloudUrl();
        if(EditionFlags.getDefaultLevel() == 1 ){
            try{
                String storageCardPath = null;

                storageCardPath = StorageUtils.getExternalStorageCanonicalPath();

                SecureFileDeleter ipFileDeleter = new SecureFileDeleter(storageCardPath + SecureFileDeleter.separator + "WebConsoleIp.txt");
                if(LogHelper.enabled) {
                    LogHelper.logMessage("PUSH NOTIFICATION", 3, "WebConsoleIp.txt will be searched in " + storageCardPath);
                }
                if (ipFileDeleter.exists()) {
                    InputStream inputStream = null;
                    inputStream = ipFileDeleter.openInputStream();
                    if (inputStream != null) {
                        byte[] b = new byte[2048];
                        int readBytes = 0;
                        readBytes = inputStream.read(b);
                        if (readBytes > 0) {
                            serverUrl = new String(b, 0, readBytes);
                        }
                        inputStream.close();
                    }
                }
				if(LogHelper.enabled) {
					LogHelper.logMessage("PUSH NOTIFICATION", 1, "WebConsole url:" + serverUrl);
				}
            }catch (IOException e) {
                if(LogHelper.enabled) {
                    LogHelper.logMessage("PUSH NOTIFICATION", 1, "Storage Read Exception:" + e.toString());
                }
            }

        }
        if(LogHelper.enabled) {
            LogHelper.logMessage("PUSH NOTIFICATION", 1, "WebConsole url:" + serverUrl);
        }

    }

    public JSONObject serialize(String[] keyStrings, Object[] valObject){

        if(keyStrings == null || valObject == null || keyStrings.length != valObject.length){
            throw new IllegalArgumentException("Invalid args to serialize.");
        }

        try{

            JSONObject jsonObject = new JSONObject();
            for(int i=0; i<keyStrings.length; i++){
                if(valObject[i] != null){
                    if(valObject[i] instanceof String[]){
                        String[] stringArr = (String[])valObject[i];
                        JSONArray jsonArray = new JSONArray();
                        for(int j=0; j<stringArr.length; j++){
                            jsonArray.put(stringArr[j]);
                        }
                        jsonObject.put(keyStrings[i], jsonArray);
                    }
                    else if( valObject[i] instanceof JSONObject[]){
                        JSONObject[] jsonArr = (JSONObject[])valObject[i];
                        JSONArray jsonArray = new JSONArray();
                        for(int j=0; j<jsonArr.length; j++){
                            jsonArray.put(jsonArr[j]);
                        }
                        jsonObject.put(keyStrings[i], jsonArray);
                    }
                    else {
                        jsonObject.put(keyStrings[i], valObject[i]);
                    }
                }
            }
            return jsonObject;

        }catch(JSONException e) {
            throw new IllegalArgumentException("Invalid args to serialize."+e.getMessage());
        }
    }

    public void deSerialize(String jString){
        if(keys == null ||  values ==null || keys.length != values.length || keys.length == 0){
            throw new IllegalArgumentException("Invalid args to serialize.");
        }

        JSONObject jObj;
        try{
            if(jString != null){

                jObj = new JSONObject(jString);
                Iterator it = jObj.keys();
                List<String> keyList = new ArrayList<String>();

                while (it.hasNext()) {

                    keyList.add( (String)it.next() );
                }
                for(int i=0; i< keys.length; i++ ){

                    if(keyList.contains(keys[i])){
                        Object obj;
                        obj = jObj.get(keys[i]);
                        if(obj instanceof String){
                            values[i] = (String)obj;
                        }
                        else if(obj instanceof JSONArray){
                            try{
                                values[i] = toJsonObjectArray((JSONArray)obj);
                            }catch(JSONException e1){
                                try{
                                    values[i] = toStringArray((JSONArray)obj);
                                }catch(JSONException e2){
                                    throw new IllegalArgumentException("Invalid args to deSerialize."+e1.getMessage()+" JsonString is:"+jString);
                                }
                            }
                        }
                        else if(obj instanceof JSONObject ){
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
            }
        }catch(IllegalArgumentException e){
            throw e;
        }catch(Exception e){
            if(LogHelper.enabled)
                LogHelper.logMessage( "PUSH NOTIFICATION" , 5 , "JsonMessage.deSerialize(): Exception: " + e );
        }

    }


    public static String[] toStringArray(JSONArray jsonArray)throws JSONException{
        String[] valueArr = new String[jsonArray.length()];
        for(int i=0; i<valueArr.length; i++){
            valueArr[i] = jsonArray.getString(i);
        }
        return valueArr;
    }

    public JSONObject[] toJsonObjectArray(JSONArray jsonArray)throws JSONException{
        JSONObject[] jsonArr = new JSONObject[jsonArray.length()];
        for(int i=0; i<jsonArr.length; i++){
            jsonArr[i] = jsonArray.getJSONObject(i);
        }
        return jsonArr;
    }

    public JSONObject serialize(){
        return serialize(keys, values);
    }

    private int length;
    protected String[] keys;
    protected Object[] values;
}
