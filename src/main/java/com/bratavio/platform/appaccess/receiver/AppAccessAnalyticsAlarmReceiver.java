/*
 * Handles each broadcast it receives by calling AppAccessController.reportBlockAppRange(),
 * ignoring the intent's action and extras.
 */
package com.bratavio.platform.appaccess.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.platform.appaccess.AppAccessController;

public class AppAccessAnalyticsAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppAccessController.reportBlockAppRange();
    }
}
