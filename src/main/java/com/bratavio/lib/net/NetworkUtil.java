package com.bratavio.lib.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.net.ConnectivityManagerCompat;
import android.telephony.TelephonyManager;

/**
 * @brief Utility functions for using andriod networking.
 * <p>
 */
public class NetworkUtil
    implements NetworkTypes
{
    /**
     * @brief Returns true if network is connected.
     * @return  boolean             True if network is connected, else false.
     * @param   aContext            Context for retriving services.
     */
    public static boolean isConnected(Context aContext)
    {
        boolean                 vReturn     = false;
        // A null manager is treated as not connected.
        ConnectivityManager     vCnnMngr    = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (vCnnMngr != null)
        {
            NetworkInfo vActiveNetwork  = vCnnMngr.getActiveNetworkInfo();

            // No active network on the device.
            if (vActiveNetwork != null)
            {
                // Connecting counts as connected.
                vReturn = vActiveNetwork.isConnectedOrConnecting();
            }
        }

        return (vReturn);
    }

    /**
     * @brief Returns true if network type is connected.
     * @return  boolean             True if network is of specfied type and connected, else false.
     * @param   aContext            Context for retriving services.
     * @param   aNwType             Nw type to query.
     */
    public static boolean isNetworkTypeConnected(Context aContext, int aNwType)
    {
        boolean                 vReturn         = false;
        ConnectivityManager     vCnnMngr        = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo             vActiveNetInfo  = null;

        if(vCnnMngr != null)
        {
            // Below M, the requested type is looked up directly, so a non-default network of that
            // type also counts. From M on, only the default network is checked, and the result is
            // true only when its type equals aNwType.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                // Get network info.
                NetworkInfo vNetInfo    = vCnnMngr.getNetworkInfo(aNwType);

                // Query specific network type if it is connected.
                if (vNetInfo != null)
                {
                    vReturn = vNetInfo.isConnectedOrConnecting();
                }
            }
            // For Android M upwards, rely on active network privileges.
            else
            {
                // Default network.
                Network vActiveNetwork = vCnnMngr.getActiveNetwork();

                // If network available,
                if(vActiveNetwork != null)
                {
                    // Get the associated network info, if any.
                    vActiveNetInfo  = vCnnMngr.getNetworkInfo(vActiveNetwork);

                    // If we have network info associated with the network,
                    if(vActiveNetInfo != null)
                    {
                        // If any internet connection on the network, it must be
                        // the network for which the query is made.
                        vReturn = aNwType == vActiveNetInfo.getType();
                    }
                }
            }
        }

        return (vReturn);
    }

    /**
     * @brief Checks whether an Android device has any connection.
     * @return  int                 0 if connected, 1 if there is no connection.
     * @param   aContext            Context for retriving services.
     */
    public static int getConnectivityStatus(Context aContext)
    {
        // Request 1 means any connection.
        return (getConnectivityStatus(aContext, 1));
    }

    /**
     * @brief Checks the requested connectivity of an Android device.
     * @return  int                 0 if the requested connectivity is available, else a non-zero code.
     * @param   aContext            Context for retriving services.
     * @param   aStatus             Requested connectivity.
     * <p>
     * Requested connectivity:
     * 1 - Any connection.
     * 2 - Wifi connection.
     * 3 - Mobile connection.
     *
     * Non-zero results:
     * 1 - No connection.
     * 2 - No wifi connection.
     * 3 - No mobile connection.
     * 4 - Wifi connection on while mobile connection was requested.
     * <p>
     */
    public static int getConnectivityStatus(Context aContext, int aStatus)
    {
        int vReturn    = 0;

        // An unknown aStatus returns 0, the same as success.
        switch(aStatus)
        {
            case 1:
            {
                // Return 1 if not connected, return 0 else.
                vReturn = isConnected(aContext) ? 0 : 1;
            }
            break;

            case 2:
            {
                // Return 2 if no wifi connection available, return 0 else.
                vReturn = isNetworkTypeConnected(aContext, ConnectivityManager.TYPE_WIFI) ? 0 : 2;
            }
            break;

            // Wifi is tested first, so with wifi up the result is 4 even when mobile is also
            // connected. This case has no break and falls into default, which only breaks.
            case 3:
            {
                // Return 4, if wifi connection is on.
                // Return 3, if mobile connection is off.
                // Return 0, mobile connection is on.
                if(isNetworkTypeConnected(aContext, ConnectivityManager.TYPE_WIFI))
                {
                    vReturn = 4;
                }
                else if(!isNetworkTypeConnected(aContext, ConnectivityManager.TYPE_MOBILE))
                {
                    vReturn = 3;
                }
            }

            default:
                break;
        }

        return vReturn;
    }

    /**
     * @brief Returns network connection type such as 2G, 3G etc.
     * @return  String              The network type name.
     * @param   aNwType             The network type as per the connectivty manager.
     * @param   aSubType            The network sub-type as per the conncetivity manager.
     */
    public static String getNetworkName(int aNwType, int aSubType)
    {
        String  vReturn = "NETWORK_UNKNOWN";

        // Bluetooth, dummy, ethernet, DUN and MMS types all keep NETWORK_UNKNOWN.
        switch(aNwType)
        {
            // Mobile network
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            {
                // Fetch actual network generation.
                vReturn  = getNetworkGeneration(aSubType);
            }
            break;

            case ConnectivityManager.TYPE_WIFI:
            {
                // Index 1 of networkTypeNames is NETWORK_WIFI; reordering that array changes this
                // result.
                vReturn  = networkTypeNames[1];
            }
            break;

            case ConnectivityManager.TYPE_BLUETOOTH:
            case ConnectivityManager.TYPE_DUMMY:
            {
                // Do nothing.
            }
            break;

            case ConnectivityManager.TYPE_WIMAX:
            {
                // WiMAX is reported as 4G whatever the subtype.
                vReturn  = "NETWORK_4G";
            }
            break;

            case ConnectivityManager.TYPE_ETHERNET:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            {
            }
            break;
        }

        return vReturn;
    }

    /**
     * @brief Returns the network generation.
     * @return  String      Network name.
     * @param   aSubType     The network sub-type as per the conncetivity manger.
     */
    public static String getNetworkGeneration(int aSubType)
    {
        String  vReturn = "NETWORK_UNKNOWN";

        // Subtypes not listed, such as GPRS, stay NETWORK_UNKNOWN.
        switch(aSubType)
        {
            // 2G
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            {
                // 2G generation.
                vReturn  = "NETWORK_2G";
            }
            break;

            // 3G
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            {
                // 3G generation.
                vReturn  = "NETWORK_3G";
            }
            break;

            // HSPA+ Network
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            {
                // 3.5G generation.
                vReturn  = "NETWORK_3G";
            }
            break;

            // 4G
            case TelephonyManager.NETWORK_TYPE_LTE:
            {
                // 4G generation/
                vReturn  = "NETWORK_4G";
            }
            break;
        }

        return vReturn;
    }

    /**
     * @brief Returns the network name.
     * @return  String  The network name.
     * @param   aContext Context of the application.
     */
    public static String getNetworkTypeName(Context aContext)
    {
        // Every branch below assigns this, and getNetworkName never returns null, so the method
        // never returns null.
        String                  vReturn             = null;       // No network
        ConnectivityManager     vConnectivityMng    = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (vConnectivityMng == null)
        {
            vReturn = "NETWORK_NOT_CONNECTED";
        }
        else
        {
            NetworkInfo vNetworkInfo = vConnectivityMng.getActiveNetworkInfo();

            if (vNetworkInfo == null)
            {
                vReturn = "NETWORK_NOT_CONNECTED";
            }
            else // We are connected to a network.
            {
                int vType       = vNetworkInfo.getType();
                int vSubType    = vNetworkInfo.getSubtype();

                // An unknown result for TYPE_MOBILE, HIPRI or SUPL on a connected network becomes
                // NETWORK_2G; DUN and MMS stay unknown. Example: TYPE_MOBILE with a GPRS subtype
                // gets NETWORK_UNKNOWN from getNetworkGeneration and NETWORK_2G here.
                vReturn = getNetworkName(vType, vSubType);

                // If type is unknown and a mobile network is connected, safely conclude
                // that its 2G.
                vReturn = "NETWORK_UNKNOWN".equals(vReturn)  &&
                          vNetworkInfo.isConnected() &&
                          (ConnectivityManager.TYPE_MOBILE == vType   ||
                          ConnectivityManager.TYPE_MOBILE_HIPRI == vType      ||
                          ConnectivityManager.TYPE_MOBILE_SUPL == vType) ? "NETWORK_2G"
                                                     : vReturn;
            }
        }

        return vReturn;
    }

    /**
     * @brief Flag for connectivity network.
     * @return boolean True if active network is metered, else false.
     * @param aContext  Context of the application.
     */
    public static boolean isActiveNetworkMetered(Context aContext)
    {
        boolean                 vReturn = false;
        ConnectivityManager     vMgr    = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (vMgr != null)
        {
            // A null manager yields false, which reports the network as unmetered.
            vReturn = ConnectivityManagerCompat.isActiveNetworkMetered(vMgr);
        }

        return (vReturn);
    }

    /**
     * Checks for JellyBeanMr2 (API 18) on Sony devices.
     * @return boolean False if JellyBeanMr2 on a Sony device, else true.
     */
    public static boolean isSonyJellyBeanMr2()
    {
        // Matches API 18 exactly; the manufacturer is compared case-insensitively.
        boolean vIsSdkJellyBeanMr2  = android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2;
        boolean vIsSony             = android.os.Build.MANUFACTURER.equalsIgnoreCase("sony");

        // False only for a Sony device on API 18, true otherwise.
        return (!vIsSdkJellyBeanMr2 || !vIsSony);
    }

    /**
     * @brief Returns the simplified network type name.
     * @param   aContext Context of the application.
     * @return  String  The simplfied network type name.
     * <p>
     * An abstraction for getNetworkTypeName(),
     * @see::getNetworkTypeName()
     * <p>
     * This one cuts down on the number of network
     * types logged on the system.
     */
    public static String getSimplifiedNetworkType(Context aContext)
    {
        String  vNetworkType    = getNetworkTypeName(aContext);

        // 2G, 3G and 4G all become NETWORK_MOBILE. NETWORK_WIFI, NETWORK_UNKNOWN and
        // NETWORK_NOT_CONNECTED pass through unchanged.
        return  ("NETWORK_2G".equals(vNetworkType) ||     // 2G Network ?
                 "NETWORK_3G".equals(vNetworkType) ||     // 3G Network ?
                 "NETWORK_4G".equals(vNetworkType))       // 4G Network ?
                 ? "NETWORK_MOBILE" : vNetworkType;
    }
}
