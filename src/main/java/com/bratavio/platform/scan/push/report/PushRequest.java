/*
 * Two-field JSON message that carries a request token and an array of serialized scan reports;
 * both constructors set the key names, and only the second fills the values.
 */
package com.bratavio.platform.scan.push.report;

import com.bratavio.java.push.JsonMessage;

import org.json.JSONObject;

public class PushRequest extends JsonMessage
{
   public PushRequest()
   {
      super(2);
      loadWebConsoleUrl();
   }
   
   public PushRequest(String requestToken, JSONObject[] scanReports)
   {
      super(2);
      loadWebConsoleUrl();
      
      values[0] = requestToken;
      values[1] = scanReports;
   }

   // Sets the JSON keys of the request
   private void loadWebConsoleUrl()
   {
      keys[0] = "requestToken";
      keys[1] = "scanReport";
   }


}
