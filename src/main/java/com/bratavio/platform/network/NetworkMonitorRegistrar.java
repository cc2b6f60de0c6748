/*
 * Registers and unregisters the app's connectivity listeners, choosing by Android version. Below
 * API 24 it uses a ConnectivityReceiver for the connectivity broadcast. From API 24 it uses two
 * NetworkStateCallback instances, one for cellular and one for Wi-Fi, each requiring internet
 * capability. The static fields hold what is currently registered, so repeated register calls add
 * no duplicates. unregister releases exactly those objects and nulls the fields so a later
 * register works again, and it tests the same version boundary as register so it undoes the
 * matching mechanism.
 */
package com.bratavio.platform.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.receivers.ConnectivityReceiver;

public class NetworkMonitorRegistrar {
    /**
     * Set on register and cleared on unregister, so each field is non-null while its listener is
     * in place.
     */
    private static ConnectivityReceiver receiver;
    private static ConnectivityManager.NetworkCallback mobileCallback;
    private static ConnectivityManager.NetworkCallback wifiCallback;
    /**
     * register for connectivity changes: a broadcast receiver below API 24, network callbacks otherwise
     *
     */
    public static void register(Context applicationContext){

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            registerReceiver(applicationContext);
        } else {
            registerNetworkCallbacks(applicationContext);
        }
    }


    /**
     * unregister whatever {@link #register(Context)} registered.
     *
     */
    public static void unregister(Context applicationContext){
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N) {
            unregisterReceiver(applicationContext);
        }else {
            unregisterNetworkCallbacks(applicationContext);
        }

    }

    public static void registerReceiver(Context applicationContext) {

        // The null check makes a second call a no-op instead of registering another receiver.
        if (receiver == null) {
            IntentFilter filter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
            receiver = new ConnectivityReceiver();

            applicationContext.registerReceiver(receiver, filter);
        }
    }

    public static void unregisterReceiver(Context applicationContext){
        // Any exception from the system call is swallowed, so callers never see a failure here.
        try {
            if (receiver != null) {
                applicationContext.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void registerNetworkCallbacks(Context applicationContext) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager nothing is registered and both callback fields stay null,
        // so a later unregister also returns early.
        if (connectivityManager == null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("GENERAL", 5, "Connectivity manager not supported by device.");
            }
            return;
        }
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Matches networks that have internet capability on the cellular transport; its callback
        // reports NETWORK_MOBILE.
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        if (mobileCallback == null) {
            mobileCallback = new NetworkStateCallback("NETWORK_MOBILE");
            connectivityManager.registerNetworkCallback(builder.build(), mobileCallback);
        }

        // A fresh builder is needed because transport types accumulate: reusing the first would
        // make the Wi-Fi request also match cellular networks.
        builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        if (wifiCallback == null) {
            wifiCallback = new NetworkStateCallback("NETWORK_WIFI");
            connectivityManager.registerNetworkCallback(builder.build(), wifiCallback);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void unregisterNetworkCallbacks(Context applicationContext){
        final ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("GENERAL", 5, "Connectivity manager not supported by device.");
            }
            return;
        }
        // Each callback is unregistered only if it is set and is then cleared, so calling this
        // twice is harmless.
        if(mobileCallback != null) {
            connectivityManager.unregisterNetworkCallback(mobileCallback);
            mobileCallback = null;
        }
        if (wifiCallback != null) {
            connectivityManager.unregisterNetworkCallback(wifiCallback);
            wifiCallback = null;
        }
    }
}
