package com.bratavio.platform.callforward.controller;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.callforward.PrivacyTypes;
import com.bratavio.platform.utils.ResourceHelper;

/**
 * This class maintains all the call forward settings.
 */
public class CallForwardSettings
{

    private static CallForwardSettings instance = null;

    /**
     * 
     * @description : This method checks whether fwd always flag is set or not.
     *              Falls back to the resource bool forwardAlwaysEnabled
     * 
     * @param : none
     * 
     * @return: return true if set else false
     */

    public static boolean isForwardAlwaysEnabled()
    {
        // All settings here share the "PREF_CALL_FORWARD" prefs file. Setters and getters must use
        // the same file and key names.
        return EncryptedPrefs.getBoolean( ApplicationManager.getAppContext(), "PREF_CALL_FORWARD", "forwardAlwaysEnabled" ,
                ResourceHelper.getBooleanResource( PrivacyTypes.BoolIds.forwardAlwaysEnabled ) );
    }

    /**
     * 
     * @description : This method sets the value for the forwardAlwaysEnabled
     *              preference
     * 
     * @param : booelan enabled The boolean value to be set
     * 
     * @return: void
     */
    protected static void setForwardAlwaysEnabled( boolean enabled )
    {
        
        if(LogHelper.enabled)
            LogHelper.logMessage("CALL_FORWARD", 5, "CallForwardSettings-> setForwardAlwaysEnabled to :" + enabled);
        
        EncryptedPrefs.putBoolean( ApplicationManager.getAppContext(), "PREF_CALL_FORWARD", "forwardAlwaysEnabled" , enabled );
       
       
        
    }

    /**
     * 
     * @description : This method sets the value for the forwardAlwaysToNumber
     *              preference
     * 
     * @param : string number The phone number to which calls are to be
     *        forwarded
     * 
     * @return: void
     */
    protected static void setForwardAlwaysToNumber( String number )
    {
        
        if(LogHelper.enabled)
            LogHelper.logMessage("CALL_FORWARD", 5, "CallForwardSettings-> set forward number to:" +number );
        
        EncryptedPrefs.putString( ApplicationManager.getAppContext(), "PREF_CALL_FORWARD", "forwardAlwaysToNumber" , number );
       
        
    }

    /**
     * 
     * @description : This method enables Forward Always with given no
     * 
     * @param : String number The phone number to which calls are to be forwarded
     * 
     * @return: void
     */
    protected static void enableForwardAlways( String number )
    {
        if(LogHelper.enabled)
            LogHelper.logMessage("CALL_FORWARD", 5, "CallForwardSettings-> enableFrwdAlways() to number: " + number);
        
        // The flag is written before the number. Each is a separate write, so a failure between
        // them leaves the flag on with the previous number.
        setForwardAlwaysEnabled( true );
        setForwardAlwaysToNumber(number);

    }

    /**
     * 
     * @description : This method disables Forward Always
     * 
     * @param : none
     * 
     * @return: void
     */
    protected static void disableForwardAlways()
    {
       
        if(LogHelper.enabled)
            LogHelper.logMessage("CALL_FORWARD", 5, "CallForwardSettings-> disableFrwdAlways()");
        
        // The stored number is kept, so a later read still shows the last target.
        setForwardAlwaysEnabled( false );
        
    }

    /**
     * Copies only the forward number from the "Mobsec" prefs file into this file, falling back to
     * the resource default when the key is missing. The enabled flag is not copied.
     */
    public static void copyDefaultSettings()
    {
        
        if(LogHelper.enabled)
            LogHelper.logMessage("CALL_FORWARD", 1, "copyDefaultSettings()");

        try
        {
            setForwardAlwaysToNumber( EncryptedPrefs.getString( ApplicationManager.getAppContext(), "Mobsec",
                     "forwardAlwaysToNumber" ,
                    ResourceHelper.getStringResource( PrivacyTypes.StringIds.forwardAlwaysToNumber )));
           
            
        }
        catch( Exception e )
        {
            if(LogHelper.enabled)
            {
                LogHelper.logWithThrowable( "CALL_FORWARD", 5, "copyDefaultSettings()", e );
            }
        }

    }
    
}
