package com.bratavio.sdk.fileevent;

import android.content.Context;

class FileEventManager {

    /**
     * Read directly by QhFileObserver; null after stopMonitoring, which suppresses event delivery.
     */
    static FileEventListener listener;
    private static FileMonitor monitor;

    private static Context context;
    /*
     * Listener registered with MediaMountMonitor through addWatch()
     */
    private static MediaMountListener watchControl;

    /**
     * Must be set before media-available events arrive, because QhFileObserver reads it for the
     * removable storage check.
     */
    public static void setContext(Context context) {
        FileEventManager.context = context;
    }

    /**
     * Starts monitoring the storage roots and reports file events
     * to the given listener.
     *
     * @param fileEventListener Listener which will handle events
     */
    public static void startMonitoring(FileEventListener fileEventListener) {
        listener = fileEventListener;
        monitor = new SharedFileMonitor();
        monitor.start();
    }

    /**
     * Stops file monitoring and clears the listener
     */
    public static void stopMonitoring() {
        // Safe before any startMonitoring call; the listener is cleared either way.
        if (monitor != null)
            monitor.stop();

        listener = null;
    }


    /**
     * Only the latest watcher is remembered for removeWatch.
     */
    public static void addWatch(MediaMountListener watcher) {
        watchControl = watcher;
        MediaMountMonitor.addListener(watcher);
    }

    /**
     * Removes the registered watch. If no watch is added,
     * no change will take place
     */
    public static void removeWatch() {
        if (watchControl != null) {
            MediaMountMonitor.removeListener(watchControl);
            watchControl = null;
        }
    }

    static Context getContext() {
        return context;
    }
}
