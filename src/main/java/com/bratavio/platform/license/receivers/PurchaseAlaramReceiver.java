/*
 * Starts purchase verification through the PurchaseVerifier singleton for every broadcast
 * received, without reading the intent.
 */
package com.bratavio.platform.license.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.platform.license.backend.PurchaseVerifier;

public class PurchaseAlaramReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PurchaseVerifier.getInstance().startVerification();
    }

}
