/*
 * Shows or hides the quick-settings notification as this section is left or entered: onExit
 * schedules a delayed update on the main thread, and onEnter dismisses the feature at once.
 */
package com.bratavio.platform.services;

import android.os.Handler;
import android.os.Looper;

import com.bratavio.java.status.Section;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.quicksettings.actions.QuickSettingsNotification;

public class QuickSettingsNotificationService implements Section {

    public void onExit()
    {
        if(LogHelper.enabled)
            LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", 1, "Starting Quick Settings Notification Service");
        Handler handler = new Handler(Looper.getMainLooper());
        // The task runs on the main looper 700 ms later, and feature index 31 is read when it
        // runs, not when it is posted, so a change made within that window is taken into account.
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                if(ApplicationManager.getInstance().isEnabledAt(31))
                    QuickSettingsNotification.getInstance().updateAllIconsAndShowNotification();
            }

           
        }, 700L);
    }

    public void onEnter()
    {
        if(LogHelper.enabled)
            LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", 1, "Stopping Quick Settings Notification Service");
        QuickSettingsNotification.getInstance().dismissFeature();
    }
}
