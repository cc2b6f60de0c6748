/*
 * On a boot broadcast, posts an event carrying the intent through ApplicationManager. Only when
 * the license-agreed flag in encrypted preferences is true does it also start the antitheft
 * background service and queue the startup verify task on a background looper. startProtection is
 * public and static, so the service start can be called without a receiver instance.
 */
package com.bratavio.platform.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.AntitheftUtil;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.platform.utils.StartupTasks;

public class OnBootServiceLauncher extends BroadcastReceiver{
        
        @Override
        public void onReceive(Context context, Intent intent) {
                
                // The event is posted before the license check, so it goes out on every delivery
                // even when protection is not started.
                ApplicationManager.getInstance().postEvent(3, intent, 39);
                if (EncryptedPrefs.getBoolean(context, "Mobsec", "PREF_LICENSE_AGREED")) {  
                        if (LogHelper.enabled)
                                LogHelper.logMessage("GENERAL", 3, "on boot called starting service");
                
                        if (LogHelper.enabled)
                                LogHelper.logMessage("GENERAL", 3, "on boot called" + isOrderedBroadcast());
                        startProtection();
                        // Verification is posted to a looper from BackgroundHandler instead of
                        // running inside onReceive on the main thread.
                        BackgroundHandler.createLooper().post(StartupTasks.createVerifyRunnable());
                }
        }          
        
        static public void startProtection() {            
                AntitheftUtil.startBackgroundService();
        }

}
