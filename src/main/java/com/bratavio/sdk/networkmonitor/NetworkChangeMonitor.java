/*
 * Starts and stops watching for network changes, choosing the mechanism by platform level. Below
 * Android N (API 24) it registers a broadcast receiver for the connectivity-change action. On
 * later versions it registers two ConnectivityManager network callbacks, one for cellular and one
 * for Wi-Fi networks with internet capability. Static fields hold the receiver and callbacks, so a
 * repeated start is a no-op and stop can unregister them. Start and stop pick their path by the
 * same version check.
 */
package com.bratavio.sdk.networkmonitor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;

public class NetworkChangeMonitor {
    /**
     * Null in these static fields means "not registered"; the register and unregister methods set
     * and clear them.
     */
    private static ConnectivityManager.NetworkCallback mobileNetworkCallback;
    private static ConnectivityManager.NetworkCallback wifiNetworkCallback;
    private static ConnectivityChangeReceiver connectivityReceiver;


    public static void startMonitoring(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            registerConnectivityReceiver(context);
        } else {
            registerNetworkCallbacks(context);
        }
    }

    public static void stopMonitoring(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            unregisterConnectivityReceiver(context);
        } else {
            unregisterNetworkCallbacks(context);
        }
    }


    public static void registerConnectivityReceiver(Context context) {
        // Guards against registering a second receiver when start is called more than once.
        if (connectivityReceiver == null) {
            // Register for connectivity changes so we can keep track of new networks as they are made available
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            connectivityReceiver = new ConnectivityChangeReceiver();
            // The receiver is bound to this context, so unregistering should pass the same
            // context.
            context.registerReceiver(connectivityReceiver, filter);
        }
    }

    public static void unregisterConnectivityReceiver(Context context) {
        try {
            if (connectivityReceiver != null) {
                // The field is cleared only after a successful unregister; if unregisterReceiver
                // throws, the exception is ignored and the field stays set.
                context.unregisterReceiver(connectivityReceiver);
                connectivityReceiver = null;
            }
        } catch (Exception e) {
            //Do nothing if receiver is not registered previously
        }
    }


    /**
     * Reached from startMonitoring only on API 24 and above; direct callers must be on API 21 or
     * later.
     */
    @TargetApi(21)
    public static void registerNetworkCallbacks(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager nothing is registered and both callback fields stay null.
        if (cm == null) {
            if (LogHelper.enabled)
                LogHelper.logMessage("NETWORK_MONITOR_SDK", Log.WARN, "QhNetworkConnectivityManager:registerNetworkListener:Connectivity manager not supported by device");
        } else {
            // Add mobile and wifi  network monitor
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // Matches only networks that report internet capability and use cellular transport.
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            // The request is built every time, but registration is skipped when a mobile callback
            // already exists.
            if (mobileNetworkCallback == null) {
                mobileNetworkCallback = new NetworkStateChangeListener("NETWORK_MOBILE");
                cm.registerNetworkCallback(builder.build(), mobileNetworkCallback);
            }

            NetworkRequest.Builder builder1 = new NetworkRequest.Builder();
            builder1.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            // Same internet-capability requirement, for Wi-Fi transport.
            builder1.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            if (wifiNetworkCallback == null) {
                wifiNetworkCallback = new NetworkStateChangeListener("NETWORK_WIFI");
                cm.registerNetworkCallback(builder1.build(), wifiNetworkCallback);
            }
        }
    }

    @TargetApi(21)
    public static void unregisterNetworkCallbacks(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager the callback fields are left as they are.
        if (cm == null) {
            if (LogHelper.enabled)
                LogHelper.logMessage("NETWORK_MONITOR_SDK", Log.WARN, "QhNetworkConnectivityManager:unregisterNetworkListener:Connectivity manager not supported by device");
        } else {
            // Each callback is unregistered and cleared on its own, so a later register call
            // creates fresh ones.
            if(mobileNetworkCallback !=null) {
                cm.unregisterNetworkCallback(mobileNetworkCallback);
                mobileNetworkCallback = null;
            }
            if(wifiNetworkCallback !=null) {
                cm.unregisterNetworkCallback(wifiNetworkCallback);
                wifiNetworkCallback = null;
            }

        }
    }
}
