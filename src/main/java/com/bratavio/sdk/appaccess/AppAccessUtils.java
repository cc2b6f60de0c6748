/*
 * Static helpers for the package: a blank-string test, finding the package of the default
 * call-handling activity, reading and replacing string sets in private SharedPreferences, and
 * checking whether an accessibility service from this app is enabled.
 */
package com.bratavio.sdk.appaccess;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import com.bratavio.lib.logging.LogHelper;

import java.util.List;
import java.util.Set;

/**
 * Utils used by any other classes.
 */
public class AppAccessUtils {
    
    /**
     * @param str string for validation.
     * @return If {@code true}, {@code str} is {@code null}, blank or the text "null".
     */
    public static boolean isBlankOrNull(final String str) {
        // Trimming applies only to the empty check, so "  " counts as blank but " null " does not,
        // because the "null" match is exact and case-sensitive.
        return str == null || "".equals(str.trim()) || "null".equals(str);
    }
    
    static String getDialerPackage(Context context) {
    	// Fallback returned when resolving fails, including when resolveActivity gives null and
    	// the field access below throws.
    	String dialerPackage = "com.android.phone";
        
        try
        {
        	final Intent intent = new Intent(Intent.ACTION_CALL);
			// A tel: URI lets the intent resolve to an activity that handles calls.
			intent.setData(Uri.parse("tel:12345"));
			
			final ResolveInfo defaultDialer = context.getPackageManager().resolveActivity
			(
					intent,
			        PackageManager.MATCH_DEFAULT_ONLY
			);
			
			dialerPackage = defaultDialer.activityInfo.packageName;
        }
        catch(Exception e)
        {
        }
		
        return dialerPackage;     
    }
    
    
    static Set<String> getStringSet(Context context, String prefName, String key, Set<String> defValue) {
 	   SharedPreferences prefs = context.getSharedPreferences(prefName,
 	           Context.MODE_PRIVATE);
 	  
 	   return prefs.getStringSet(key, defValue);
	}
    
    static void putStringSet(Context context,String prefName,String key, Set<String> values) {
        SharedPreferences preference = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // The key is removed and committed synchronously before the new set is applied, so the
        // write is not dropped when values equals the stored set; the same editor is reused after
        // the commit.
        editor.remove(key).commit();
        editor.putStringSet(key, values).apply();
    }
    
    static boolean isAccessibilityEnabled (Context context)
    {
		return checkAccessibilityServiceEnabled(context);
	}
	
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static boolean checkAccessibilityServiceEnabled(Context context) {
		
		try {
			AccessibilityManager accessibilityManager = ((AccessibilityManager) (context.getSystemService(Context.ACCESSIBILITY_SERVICE)));
			if (accessibilityManager == null)
				return false;
			
			// FEEDBACK_ALL_MASK returns enabled services of every feedback type.
			List<AccessibilityServiceInfo> enabledServiceList = accessibilityManager.getEnabledAccessibilityServiceList
			(
					AccessibilityServiceInfo.FEEDBACK_ALL_MASK
			);
				
			if (enabledServiceList == null)
				return false;
			// Look for an enabled accessibility service belonging to this app
			for (AccessibilityServiceInfo serviceInfo : enabledServiceList) 
			{
				ResolveInfo resolverInfo = serviceInfo.getResolveInfo();
				if (resolverInfo != null && resolverInfo.serviceInfo != null)
				{
					// Matches on package only, so any enabled service of this app counts.
					if (context.getPackageName().equals(resolverInfo.serviceInfo.packageName)) 
					{
						return true;
					}
				}
			}
		} 
		catch (Exception e) {
			if (LogHelper.enabled)
			{
				LogHelper.logMessage("APP ACCESS", Log.WARN, "SystemEventController: isAccessibilityServiceEnabled() : Exception: " + e);
			}
		}
		// Reached when no service matches or when an exception has been logged.
		return false;
	}  
    
	
}
