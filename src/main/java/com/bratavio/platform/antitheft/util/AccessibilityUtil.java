/*
 * Static helpers that register and unregister event listeners with the application manager, then
 * make the running accessibility monitor service reapply its configuration. They also check
 * whether the service is enabled and pass global actions through to it. The service is reached
 * through its static instance, so calls that need it do nothing while that instance is null.
 */
package com.bratavio.platform.antitheft.util;

import android.content.Context;
import android.os.Build;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.systemevent.controller.SystemEventController;
import com.bratavio.platform.systemevent.services.AccessibilityEventMonitorService;

public class AccessibilityUtil {
    /**
     * listener must be an EventListener, or the cast throws ClassCastException before anything is
     * registered.
     */
    public static void applyAccessibilityFilter(int event,Object listener, int filter){
        ApplicationManager.getInstance().addListener(event, (EventListener) listener, filter);
        // Reconfigures the service after the listener set changed, so the new filter takes effect.
        refreshAccessibilityService();
    }

    public static void removeAccessibilityFilter(int event,Object listener, int filter){
        ApplicationManager.getInstance().removeListener(event, (EventListener) listener,filter);
        refreshAccessibilityService();
    }

    public static boolean isAccessibilityEnabled(){
        return SystemEventController.isOwnAccessibilityServiceEnabled();
    }

    public static void performGlobalAction(int action){
        if (AccessibilityEventMonitorService.instance != null) {
            // performGlobalAction exists on accessibility services only from API level 16.
            if (Build.VERSION.SDK_INT >= 16){
                AccessibilityEventMonitorService.instance.performGlobalAction(action);
            }
        }
    }

    public static boolean isAccessibilityServiceRunning(Context context){
        return SystemEventController.isAccessibilitySettingsOn(context);
    }

    public static void refreshAccessibilityService(){
        if (AccessibilityEventMonitorService.instance != null) {
            AccessibilityEventMonitorService.instance.configureServiceInfo();
        }
    }
}
