package com.bratavio.platform.systemevent.controller;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.bratavio.java.notifier.SystemEventNotifier;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.systemevent.services.AccessibilityEventMonitorService;
import com.bratavio.platform.utils.NameValueHolder;

/**
 * Turns the events of the app's accessibility service into the app's own events: a change of the
 * foreground application is posted to the listeners of event 62 as event 120, with the package
 * name as the value of a NameValueHolder (its name is the window class). It also answers whether
 * the accessibility service is on.
 */
public class SystemEventController {

    /** The package of the last foreground window seen; "" when none or after the service is unbound. */
    public static String lastPackageName = "";

    private SystemEventController() {
    }

    /**
     * Number of listeners registered for the given event; 0 when there is no notifier for it.
     */
    public static int getEventCount(int event) {
        SystemEventNotifier notifier = ApplicationManager.getInstance().getNotifier(event);
        return notifier != null ? notifier.listenerCount() : 0;
    }

    /**
     * Posts event 120 to the foreground-app listeners (event 62) when a window of another package
     * comes to the front.
     */
    public static void processAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                || event.getPackageName() == null) {
            return;
        }
        String packageName = event.getPackageName().toString();
        if (packageName.equals(lastPackageName)) {
            return;
        }
        lastPackageName = packageName;
        if (LogHelper.enabled)
            LogHelper.logMessage("SYSTEM EVENT NOTIFIER", 1, "foreground package: " + packageName);
        if (getEventCount(62) > 0) {
            NameValueHolder holder = new NameValueHolder();
            holder.setName(event.getClassName() != null ? event.getClassName().toString() : "");
            holder.setValue(packageName);
            ApplicationManager.getInstance().postEvent(62, holder, 120);
        }
    }

    /**
     * True while the app's accessibility service is connected.
     */
    public static boolean isOwnAccessibilityServiceEnabled() {
        return AccessibilityEventMonitorService.instance != null;
    }

    /**
     * True when accessibility is on in the system settings and the app's accessibility service is
     * among the enabled services.
     */
    public static boolean isAccessibilitySettingsOn(Context context) {
        int enabled = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        if (enabled != 1) {
            return false;
        }
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        ComponentName own = new ComponentName(context, AccessibilityEventMonitorService.class);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(services);
        for (String service : splitter) {
            ComponentName component = ComponentName.unflattenFromString(service);
            if (own.equals(component)) {
                return true;
            }
        }
        return false;
    }
}
