/*
 * Receives a broadcast that carries a wrapped PendingIntent and fires it only while the license
 * backend reports the app as licensed; otherwise the wrapped action is dropped.
 */
package com.bratavio.platform.license.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.platform.license.backend.LicenseBackend2;

public class LicenseUnregisteredNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PendingIntent actionIntent = intent.getParcelableExtra("wrapped_pending_intent");
        if (actionIntent != null) {
            if (!LicenseBackend2.getInstance().isLicensed()) {
                return;
            }

            try {
                // A CanceledException is caught and ignored, so a cancelled intent simply does
                // nothing.
                actionIntent.send();

            } catch (PendingIntent.CanceledException e) {
            }
        }
    }

}
