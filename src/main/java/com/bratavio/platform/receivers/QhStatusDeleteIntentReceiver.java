/*
 * Cancels the notification whose numeric id arrives as the broadcast's data string.
 */
package com.bratavio.platform.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.platform.antitheft.util.NotificationHelper;

public class QhStatusDeleteIntentReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context _context, Intent intent) {
                
                try {
                        // The data string must be a plain decimal integer such as "27000". A null
                        // or non-numeric value throws and is swallowed, so no notification is
                        // cancelled.
                        int id = Integer.parseInt(intent.getDataString());
                        NotificationHelper.cancelNotification(_context, id);
                } catch (Exception e) {
                }           
                
        }

}
