/*
 * Holds one listener on ApplicationManager events. When this app's own package is reported
 * modified, it re-runs a check. While the license flag in EncryptedPrefs is false, that check
 * posts a non-clearable notification showing the app name. Tapping the notification relaunches the
 * app through its launch intent. run serves as both the check and the Runnable posted to the
 * background looper, so the same object is scheduled repeatedly.
 */
package com.bratavio.platform.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.resources.AppResources;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.constants.NotificationMessages;
import com.bratavio.platform.notification.NotificationData;

/**
 * Listens for application events and shows the activation notification
 * while the license has not been agreed to.
 */
public class ApplicationStateMonitor
        implements EventListener, Runnable
{

    /**
     * Created when the class is first initialized; the private constructor registers this object
     * with ApplicationManager at that point.
     */
    private static final ApplicationStateMonitor instance = new ApplicationStateMonitor();
    
    private ApplicationStateMonitor()
    {
    	registerLegacyRefresh();
    	// Registers for event 5 with the value 1000. A second registration, for event 17, happens
    	// only on API levels 14 to 17.
    	ApplicationManager.getInstance().addListener(5, this, 1000);
    }

    private void registerLegacyRefresh()
    {
    	 int apiLevel = Build.VERSION.SDK_INT;
    	 
    	 if(apiLevel == Build.VERSION_CODES.ICE_CREAM_SANDWICH 
    			 || apiLevel == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 
    			 || apiLevel == Build.VERSION_CODES.JELLY_BEAN 
    			 || apiLevel == Build.VERSION_CODES.JELLY_BEAN_MR1)
    		ApplicationManager.getInstance().addListener(17, this, 0);
    }
    
    private void onTick(long currentTime)
    {
        ensureInitialized();
    }

    public static void ensureInitialized()
    {
    }

    private void onAppModified(AppInfo appInfo)
    {
        // Only changes to this app's own package trigger the re-check; events for other packages
        // are ignored.
        if (appInfo.getPackageName().equals(ApplicationManager.getAppContext().getPackageName()))
        {
            if (LogHelper.enabled)
            {
                LogHelper.logMessage( "MAIN",
						1, 
						"QhApplicationStateMonitor.onApplicationModified");
            }
            // Re-check the activation state a few times
            BackgroundHandler.createLooper().removeCallbacks(this);
            // Pending runs are cleared first so that repeated events do not pile up. The loop then
            // posts four runs, at 0, 333, 666 and 999 ms.
            for (int i = 0; i < 4; i++)
                BackgroundHandler.createLooper().postDelayed(this, 333L * i);
        }
    }

    @Override
    public int onEvent(int eventId, Object eventData)
    {
        // The event data must match the id: 27 carries a Long (a null would fail on unboxing) and
        // 50 carries an AppInfo. Every id returns 2.
        switch (eventId)
        {
            case 27:
                onTick((Long) eventData);
                break;
            case 50:
                onAppModified((AppInfo) eventData);
                break;
            default:
                break;
        }

        return 2;
    }

    @Override
    public void run()
    {
        if (!EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_LICENSE_AGREED"))
        {
            NotificationData notification = new NotificationData();
            // Every run uses the same id, 14002, so repeated runs address one notification.
            notification.setNotificationId(14002);
            notification.setTitle(ResourceHelper.getStringResource(AppResources.StringRes.app_name));
            notification.setText(ResourceHelper.getStringResource(NotificationMessages.notActivatedMsg));
            // FLAG_NO_CLEAR keeps the notification in place when the user clears all
            // notifications.
            notification.setFlags(Notification.FLAG_NO_CLEAR);
            notification.setContentIntent(getLaunchPendingIntent());
            NotificationHelper.showNotification(ApplicationManager.getAppContext(), notification);
        }
    }

    public PendingIntent getLaunchPendingIntent()
    {
        // getLaunchIntentForPackage returns null when the package has no launcher activity. In
        // that case the notification gets a null content intent.
        Intent appLaunchIntent = ApplicationManager.getAppContext().getPackageManager().getLaunchIntentForPackage(ApplicationManager.getAppContext().getPackageName());
        PendingIntent launchPendingIntent = null;
        if (appLaunchIntent != null)
        {
            // NEW_TASK is required to start an activity from the application context. CLEAR_TOP
            // brings an existing instance forward and closes the activities above it.
            appLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 for this
            // intent before creating a new one.
            launchPendingIntent =
                    PendingIntent.getActivity(ApplicationManager.getAppContext(), 0, appLaunchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        return launchPendingIntent;
    }
}
