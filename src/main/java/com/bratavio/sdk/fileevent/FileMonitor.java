package com.bratavio.sdk.fileevent;

import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Holds one observer per storage root. Start and stop are reference counted through startCount,
 * and all access to that count happens under the monitor lock.
 */
class FileMonitor {
    private ArrayList<String> roots;
    private Vector observers;
    private int startCount;

    /**
     * Creates an observer for each of the given storage roots
     */
    public FileMonitor(ArrayList<String> storageRoots) {
        roots = storageRoots;
        observers = new Vector();
        startCount = 0;

        int size = roots.size();
        for (int i = 0; i < size; i++) {
            String root = roots.get(i);
            observers.addElement(new QhFileObserver(this, root));
        }
    }

    /**
     * Adds an observer for a new root; it is started right away
     * when monitoring is running
     *
     * @param path root path of the new observer
     */
    void addRoot(final String path) {
        synchronized (this) {
            // Duplicate roots are ignored, so repeated media events for the same path add only one
            // observer.
            if (roots.contains(path)) {
                if (LogHelper.enabled)
                    LogHelper.logMessage("FileEventSdk", 1,
                            "FileMonitor: addRoot(): not adding as already added : " + path);
            } else {
                roots.add(path);
                QhFileObserver observer = new QhFileObserver(this, path);
                observers.addElement(observer);
                // While monitoring runs, the new observer starts at once and is told its root is
                // available. Otherwise it waits for start().
                if (startCount > 0) {
                    observer.scanTree();
                    // 2: external media available
                    observer.onMemoryCardStateChanged(2, path);
                }
            }
        }
    }

    /**
     * Starts all observers on the first call; calls are counted
     */
    public void start() {
        synchronized (this) {
            // Only the first start() starts the observers; later calls only increase the count.
            if (startCount == 0) {
                int size = observers.size();
                for (int i = 0; i < size; i++) {
                    ((QhFileObserver) observers.elementAt(i)).scanTree();
                }
            }
            startCount++;
        }
    }

    public void stop() {
        synchronized (this) {
            startCount--;
            // Observers stop only when the count drops back to zero, so each stop() must match an
            // earlier start().
            if (startCount == 0) {
                int size = observers.size();
                for (int i = 0; i < size; i++) {
                    ((QhFileObserver) observers.elementAt(i)).stopAll();
                }
            }
        }
    }

}
