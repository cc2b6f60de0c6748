/*
 * Holds a fixed public array of permission name strings.
 */
package com.bratavio.platform.scan;

public class PermissionConstants {

 public static final String[] permissions ={
	 
	    
    "android.permission.WRITE_EXTERNAL_STORAGE",
    "L_WRITE_SD_CARD",
	   
	  };
}
