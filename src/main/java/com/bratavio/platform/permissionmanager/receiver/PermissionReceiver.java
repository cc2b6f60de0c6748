/*
 * Listens for the platform broadcast sent when the Data Saver (background data restriction)
 * setting changes. On that action only, it logs the change and asks PermissionController to add
 * the data saver permission card, and it ignores any other action.
 */
package com.bratavio.platform.permissionmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.permissionmanager.controller.PermissionController;

public class PermissionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant comes first in the comparison, so an intent with a null action simply fails
        // the check.
        if (ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED.equals(intent.getAction())) {
            if (LogHelper.enabled)
                LogHelper
                        .logMessage("PERMISSION", 1,
                                "PermissionReceiver : Data Saver setting changed");

            // Add data saver permission card.
            PermissionController.addDataSaverCard();
        }
    }
}
