/*
 * Push message with three fixed slots, "Token", "OTP" and "bm", held in the parallel keys and
 * values arrays of JsonMessage. loadWebConsoleUrl returns slot 2 as JSON text.
 */
package com.bratavio.platform.broadcast.backend.push;

import java.util.Arrays;

import org.json.JSONObject;

import com.bratavio.java.push.JsonMessage;

public class PushMessage extends JsonMessage{

    public PushMessage(){
        super(3);
        keys[0] = "Token";
        keys[1] = "OTP";
        keys[2] = "bm";
    }

    public synchronized String loadWebConsoleUrl(){
        // Slot 2 must hold a JSONObject or be null; any other type makes this cast throw
        // ClassCastException.
        JSONObject objMessage =(JSONObject) values [2];
        if(objMessage != null ){
            return objMessage.toString();
        }
        return "";
    }

    @Override
    public String toString() {
        return "PushMessage [HOST_NAME=" + serverUrl
                + ", _arrValues=" + Arrays.toString(values) + ", _arrKeys="
                + Arrays.toString(keys) + "]";
    }

}
