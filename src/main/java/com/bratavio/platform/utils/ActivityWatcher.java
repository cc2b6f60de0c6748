package com.bratavio.platform.utils;

import android.app.IActivityWatcher;

import com.bratavio.lib.logging.LogHelper;

/**
 * Class for monitoring activities
 */
public abstract class ActivityWatcher extends IActivityWatcher.Stub {

    /**
     * Set on every register call. It is true only if the most recent registration succeeded.
     */
    public static boolean isActivityWatcherSupported = false;

    /**
     * Registers activity watcher using reflection.
     */
    public static final void register(ActivityWatcher watcher)
    {
        java.lang.reflect.Method method = null;
        try {
            // The class and method are looked up by name, so a device without them ends in the
            // catch below and the app does not fail.
            Class<?> amnClass = Class.forName("android.app.ActivityManagerNative");
            java.lang.reflect.Method getDefault = amnClass.getDeclaredMethod("getDefault");
            Object amn = getDefault.invoke(null);
            method = amn.getClass().getDeclaredMethod("registerActivityWatcher", android.app.IActivityWatcher.class);
            method.invoke(amn, watcher);
            isActivityWatcherSupported = true;
        } catch (Exception e) {
            if (LogHelper.enabled) {LogHelper.logMessage("MAIN", 4, e.toString());}
            // Any failure while looking up or invoking the method leaves watching unsupported.
            isActivityWatcherSupported = false;
        }
    }

    /**
     * Unregisters activity watcher using reflection as {@link #register(ActivityWatcher)} does.
     */
    public static final void unregister(ActivityWatcher watcher)
    {
        java.lang.reflect.Method method = null;
        try {
            Class<?> amnClass = Class.forName("android.app.ActivityManagerNative");
            java.lang.reflect.Method getDefault = amnClass.getDeclaredMethod("getDefault");
            Object amn = getDefault.invoke(null);
            method = amn.getClass().getDeclaredMethod("unregisterActivityWatcher", android.app.IActivityWatcher.class);
            method.invoke(amn, watcher);
        } catch (Exception e) {
            if (LogHelper.enabled) {LogHelper.logMessage("MAIN", 4, e.toString());}
        }
    }

    /**
     * registers itself to watch activities.
     */
    public ActivityWatcher() {
        // Registration runs before subclass constructors, so a callback can arrive while subclass
        // fields are still unset.
        register(this);
    }

    /**
     * Unregisters from watching activities
     */
    @Override
    protected void finalize() throws Throwable {
        // Unregister before the superclass finalizer runs, so the service stops calling a
        // collected watcher.
        unregister(this);
        super.finalize();
    }
}
