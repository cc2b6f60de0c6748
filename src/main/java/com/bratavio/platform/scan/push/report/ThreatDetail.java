/*
 * Six-slot JSON message for one threat, with name, location and app strings plus two integer codes
 * sent under the type and actionTaken keys.
 */
package com.bratavio.platform.scan.push.report;

import com.bratavio.java.push.JsonMessage;

class ThreatDetail extends JsonMessage
{
  
 ThreatDetail(String threatName, String threatAt, String appName, String appIcon, int threatType, int threatAction)
 {
   super(6);
   
   keys[0] = "name";
   keys[1] = "location";
   keys[2] = "appName";
   keys[3] = "appIcon";
   keys[4] = "type";
   keys[5] = "actionTaken";
   
   values[0] = threatName;
   values[1] = threatAt;
   values[2] = appName;
   values[3] = appIcon;
   values[4] = threatType;
   values[5] = threatAction;
 }
}
