/*
 * Dials carrier call-forwarding codes to turn forward-always on or off and records the outcome in
 * stored settings. activate and deactivate ask the phone type from TelephonyInfo, build a tel: Uri
 * with the GSM or CDMA code, hand it to executeCall as a call intent, and then update
 * CallForwardSettings. If the phone type cannot be read or is unsupported, no Uri is built,
 * nothing is dialed and the settings are left unchanged. resetToDefault bypasses dialing and
 * writes the resource defaults straight into the settings.
 */
package com.bratavio.platform.callforward.controller;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.callforward.PrivacyTypes;
import com.bratavio.platform.utils.ResourceHelper;

public class CallForwardController
{
    /**
     * These three values are compared with the integer parsed from TelephonyInfo's phone type
     * string, so 0, 1 and 2 select none, GSM and CDMA. Any other value falls through both switches
     * and yields a null Uri.
     */
    private final int phoneTypeNone = 0;
    private final int phoneTypeGsm = 1;
    private final int phoneTypeCdma = 2;
    //@formatter:off
    private final String activationFormatGsm = "*21*%s#"; // Activate code for
                                                          // GSM
    private final String activationFormatCdma = "*72%s"; // Activate code for
                                                         // CDMA
    @SuppressWarnings("unused")
    private final int phoneTypeOther = 3;

    
    /**
     * Deactivation codes carry no number, so unlike the activation formats they are used as-is
     * rather than passed through String.format.
     */
    private final String deactivationCodeGsm = "#21#"; //Deactivate code for GSM
    private final String deactivationCodeCdma = "*73"; //Deactivate code for CDMA
    //@formatter:on

    /*
     * @description: This method returns whether Call forward Always is enabled
     * 
     * @param: none
     * 
     * @return: boolean True, if enabled False, otherwise
     */
    public static boolean isForwardAlwaysEnabled()
    {
        if ( LogHelper.enabled )
        {
            LogHelper.logMessage( "CALL_FORWARD", 3 , "CallForward Controller: isForwardAlwaysEnabled()");
        }
        // Static and read-only: it reports the stored preference, which falls back to the resource
        // default, and does not query the network.
        return CallForwardSettings.isForwardAlwaysEnabled();
    }

    /*
     * @description: Enable Forward always
     * 
     * @param: String number The number to where the calls are to be forwarded
     * 
     * @return void
     */
    public void activate( String phNumber )
    {
        
        // forward type 0: forward always
        Uri uri = getActivationUri( 0, phNumber);
        // A null Uri means an unsupported phone type or forward type, so nothing is dialed and the
        // stored flag and number stay as they were.
        if(uri==null)
        {
            if( LogHelper.enabled )
            {
                LogHelper.logMessage( "CALL_FORWARD" , 3,  "Call Forward Activate Null uri"  );
            }
                
        }
        
        else 
        {
            if(LogHelper.enabled)
                LogHelper.logMessage("CALL_FORWARD", 3,"CallForward Controller: activate uri: "+uri.toString());
            // Settings are written right after the intent is dispatched. executeCall returns
            // nothing, so the stored state reflects the request rather than any carrier response,
            // and it is written even when no dialer resolves.
            executeCall(uri);
            CallForwardSettings.enableForwardAlways(phNumber);
        }
    }

    /*
     * @description: Disable Forward always
     * 
     * @param: none
     * 
     * @return void
     */
    public void deactivate()
    {
        // forward type 0: forward always
        Uri uri = getDeactivationUri( 0);
        // Mirrors activate: null means no supported phone type, so nothing is dialed and the
        // stored state is kept.
        if(uri==null)
        {
            if( LogHelper.enabled )
            {
                LogHelper.logMessage( "CALL_FORWARD" , 3,  "Call Forward Deactivate Null uri"  );
            }
                
        }
        
        else 
        {
            if(LogHelper.enabled)
                LogHelper.logMessage("CALL_FORWARD", 3,"CallForward Controller: deactivate uri: "+uri.toString());
            executeCall(uri);
            // Only the enabled flag is cleared; the stored forward-to number is kept.
            CallForwardSettings.disableForwardAlways();
        }
    }

    /*
     * @description: Get mmi code uri for activation of call forwarding
     * 
     * @param: int forwardType Forwarding Type (0 = forward always) - and
     * the number to forward to.
     * 
     * @return Uri mmi code uri to be used for activation, or null
     */
    private Uri getActivationUri( int forwardType, String phoneNutmber)
    {
        // The 0 here is only a starting value. The try block overwrites it, and either caught
        // exception resets it to phoneTypeNone, which makes the method return null.
        int phoneType = 0;

        try
        {
        	
            // The phone type arrives as a string, so a non-numeric value throws
            // NumberFormatException and lacking telephony permission throws SecurityException;
            // both are treated as no phone.
            phoneType = Integer.parseInt( TelephonyInfo.getInstance( ApplicationManager.getAppContext()  ).getPhoneType1()) ;

        }
        catch(SecurityException se)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logWithThrowable( "CALL_FORWARD", 5, "SecurityException::: ", se );
            }
            phoneType = phoneTypeNone;
        }
        catch(NumberFormatException ne)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logWithThrowable( "CALL_FORWARD", 5, "NumberFormatException::: ", ne );
            }
            phoneType = phoneTypeNone;
        }
        

        switch( phoneType )
        {
            case phoneTypeNone:
                if ( LogHelper.enabled )
                {
                    LogHelper.logMessage( "CALL_FORWARD", 3 , "CallForward Controller: getActivationMMICode(): phone type NONE");
                }        
                break;

            case phoneTypeGsm:
                switch( forwardType )
                {
                    case 0: // forward always
                        if ( LogHelper.enabled )
                        {
                            LogHelper.logMessage( "CALL_FORWARD", 3 , "CallForward Controller: getActivationMMICode(): phone type GSM:"
                                    + "FRWD Type is Forward always" );
                        }
                        // Example: with phNumber "5551234" the format gives the scheme-specific
                        // part "*21*5551234#", and "#" is added as the Uri fragment.
                        return Uri.fromParts( "tel", String.format( activationFormatGsm, phoneNutmber ), "#" );

                }
                break;

            case phoneTypeCdma:
                switch( forwardType )
                {
                case 0: // forward always
                    if ( LogHelper.enabled )
                    {
                        LogHelper.logMessage( "CALL_FORWARD" , 3,"CallForward Controller: getActivationMMICode(): phone type CDMA:"
                                + "FRWD Type is Forward always" );
                    }
                    // For CDMA the number is appended directly, for example "*725551234", and the
                    // fragment is empty.
                    return Uri.fromParts( "tel", String.format( activationFormatCdma, phoneNutmber ), "" );
            
                }
                break;                    
        }
        // Reached for phone type none, for any unrecognised phone type, and for any forwardType
        // other than 0 on GSM or CDMA.
        return null;
    }

    /*
     * @description: Get mmi code uri for deactivation of call forwarding
     * 
     * @param: int forwardType Forwarding Type (0 = forward always)
     * 
     * @return Uri mmi code uri to be used for deactivation, or null
     */
    private Uri getDeactivationUri( int forwardType)
    {
        int phoneType = 0;

        try
        {
            // Same lookup and exception handling as getActivationUri; a failure gives
            // phoneTypeNone and a null result.
            phoneType = Integer.parseInt( TelephonyInfo.getInstance( ApplicationManager.getAppContext() ).getPhoneType1() ) ;

        }
        catch(SecurityException se)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logWithThrowable( "CALL_FORWARD", 5, "SecurityException::: ", se );
            }
            phoneType = phoneTypeNone;
        }
        catch(NumberFormatException ne)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logWithThrowable( "CALL_FORWARD", 5, "NumberFormatException::: ", ne );
            }
            phoneType = phoneTypeNone;
        }
        

        switch( phoneType )
        {
            case phoneTypeNone:
                if ( LogHelper.enabled )
                {
                    LogHelper.logMessage( "CALL_FORWARD" , 3,"CallForward Controller: getDeActivationMMICode(): phone type NONE" );
                }        
                break;

            case phoneTypeGsm:
                switch( forwardType )
                {
                    case 0: // forward always
                        if ( LogHelper.enabled )
                        {
                            LogHelper.logMessage( "CALL_FORWARD" , 3,"CallForward Controller: getDeActivationMMICode(): phone type GSM:"
                                    + "FRWD Type is Forward always" );
                        }
                        // The GSM deactivation code is sent with the same "#" fragment as
                        // activation.
                        return Uri.fromParts( "tel", deactivationCodeGsm, "#" );

                }
                break;

            case phoneTypeCdma:
                switch( forwardType )
                {
                case 0: // forward always
                    if ( LogHelper.enabled )
                    {
                        LogHelper.logMessage( "CALL_FORWARD" , 3,"CallForward Controller: getDeActivationMMICode(): phone type CDMA:"
                                + "FRWD Type is Forward always" );
                    }
                    return Uri.fromParts( "tel", deactivationCodeCdma, "" );
            
                }
                break;
                    
        }
        // Null when the phone type is none or unrecognised, or when forwardType is not 0.
        return null;
    }

    /*
     * @description: execute the call to activate or deactivate call frwd
     * 
     * @param: Uri uri The mmi code uri used for activation or deactivation
     * 
     * @return void
     */
	private void executeCall( Uri uri )
    {
        if ( LogHelper.enabled )
        {
            LogHelper.logMessage("CALL_FORWARD", 3,"CallForward Controller: executeCall() uri=" + uri.toString() ) ;
        }
        // ACTION_CALL dials the code directly instead of opening the dialer for the user to
        // confirm.
        Intent intent = new Intent( Intent.ACTION_CALL );
        // The intent is started from the application context rather than an Activity, which
        // Android only allows when FLAG_ACTIVITY_NEW_TASK is set.
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

        intent.setData( uri );

        String brand = Build.BRAND;
         
        // The brand test matches "micromax" in any case but "xolo" only in all lower or all upper
        // case. The slot extras are added only when the brand matches and TelephonyInfo reports a
        // dual-SIM preference.
        try
        {
         // Dual-SIM Micromax/Xolo handsets: direct the call to slot zero
         if ( (brand.equalsIgnoreCase("micromax") || brand.contains("xolo") || brand.contains("XOLO")) 
        		 && TelephonyInfo.getInstance( ApplicationManager.getAppContext() ).isDualSimPref())
         {
        	if(LogHelper.enabled){
        	LogHelper.logMessage("CALL_FORWARD", 3,"CallForward Controller: brand match and dualsim");
        	}
             // Both extra keys receive the same slotZero value, so whichever key the handset's
             // phone app reads, the code is dialed from slot zero.
             intent.putExtra("com.android.phone.extra.slot", TelephonyInfo.getInstance( ApplicationManager.getAppContext() ).slotZero);
             intent.putExtra("subscription", TelephonyInfo.getInstance( ApplicationManager.getAppContext() ).slotZero);
             intent.putExtra("call.direct", true);

        }
         }
        catch(SecurityException se)
        {
            if (LogHelper.enabled)
            {
                // If the dual-SIM check throws, the intent is still dispatched, just without the
                // slot extras.
                LogHelper.logWithStackTrace("CALL_FORWARD", 5, "executeCall:SecurityException",se, true);
            }
        }
        
        // Checking for a matching activity first avoids the exception startActivity would throw
        // when no handler exists; in that case the code is silently not dialed apart from the log.
        if( ApplicationManager.getAppContext().getPackageManager().resolveActivity( intent,
                PackageManager.MATCH_DEFAULT_ONLY ) != null )
        {
            ApplicationManager.getAppContext().startActivity( intent );
        }
        else if ( LogHelper.enabled )
        {
            LogHelper.logMessage( "CALL_FORWARD", 1 , "No activity found to call MMI Code" );
        }
    }

    /*
     * @description: reset to default value
     * 
     * @param: none
     * 
     * @return void
     */
    public void resetToDefault()
    {
        if( LogHelper.enabled )
        {
            LogHelper.logMessage( "CALL_FORWARD", 3 , "CallForward Controller: resetToDefault()" );
        }
        
        // Writes the resource defaults straight into the stored settings without dialing any code,
        // so the network forwarding state is not changed here.
        CallForwardSettings.setForwardAlwaysEnabled( ResourceHelper.getBooleanResource( PrivacyTypes.BoolIds.forwardAlwaysEnabled ) );
        CallForwardSettings.setForwardAlwaysToNumber(ResourceHelper.getStringResource( PrivacyTypes.StringIds.forwardAlwaysToNumber) );
    }

}
