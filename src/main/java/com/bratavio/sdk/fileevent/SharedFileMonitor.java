/*
 * Builds a FileMonitor over the filtered storage directories. While it is started, it also listens
 * for media events, so any root they report is added as a new observed root.
 */
package com.bratavio.sdk.fileevent;

import com.bratavio.lib.exception.util.StorageUtils;

/**
 * A reference counted file observer on storage devices and root
 */
class SharedFileMonitor extends FileMonitor implements MediaMountListener {

    /**
     * Separate start count: the media subscription is added on the first start and dropped when
     * stop calls bring the count back to zero.
     */
    private int refCount = 0;

    public SharedFileMonitor() {
        super(StorageUtils.getFilteredStorageDirs());
    }

    @Override
    public void start() {
        synchronized (this) {
            if (refCount == 0) {
                MediaMountMonitor.addListener(this);
            }
            refCount++;
        }
        super.start();
    }

    @Override
    public void stop() {
        synchronized (this) {
            refCount--;
            if (refCount == 0) {
                MediaMountMonitor.removeListener(this);
            }
        }
        super.stop();
    }

    @Override
    public void onMemoryCardStateChanged(int event, String root) {
        addRoot(root);
    }

}
