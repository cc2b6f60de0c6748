/*
 * Watches one storage root recursively and reports completed writes and moves-in to the listener
 * held by FileEventManager. A further event kind is reported only once this root's card has been
 * confirmed as mounted. scanTree starts watching and subscribes to MediaMountMonitor, and stopAll
 * undoes both. Media events for this root either stop the watch or restart it with the card
 * flagged as available.
 */
package com.bratavio.sdk.fileevent;

import android.os.FileObserver;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.logging.LogHelper;

class QhFileObserver extends RecursiveFileObserver implements MediaMountListener {
    /**
     * Set only after an available event for this exact root on a device with removable storage;
     * cleared on each scanTree, and events for the 0x1000 bit are dropped while it is false.
     */
    private boolean cardAvailable;

    public QhFileObserver(FileMonitor fileMonitor, String rootPath) {
        super(rootPath, FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO
                | 0x1000);

    }

    @Override
    public void onEvent(int event, String path) {
        // Nothing to be done here
    }

    /**
     * Starts watching this root and listens for media state changes
     */
    public void scanTree() {
        cardAvailable = false;
        startWatching();
        MediaMountMonitor.addListener(this);
    }

    public void stopAll() {
        stopWatching();
        MediaMountMonitor.removeListener(this);
    }

    @Override
    public void stopWatching() {
        super.stopWatching();
    }

    @Override
    public void onFileEvent(int event, String dir, String path) {

        String filePath = joinPath(dir, path);
        if (new SecureFileDeleter(filePath).isValid()) {
            // Masking with 0x1fff drops any higher flag bits the event carries before the switch
            // compares it.
            switch (event & 0x1fff) {
                case FileObserver.CLOSE_WRITE:
                case FileObserver.MOVED_TO:
                    if (FileEventManager.listener != null) {
                        FileEventManager.listener.onFileEvent(18, filePath);
                    }
                    break;
                case 0x1000:
                    if (!dir.contains("/Android/data")) {
                        if (cardAvailable) {
                            if (FileEventManager.listener != null) {
                                FileEventManager.listener.onFileEvent(23, filePath);
                            }
                        }
                    }
                    break;
                default:
            }

        }
    }

    @Override
    public void onMemoryCardStateChanged(final int event, final String path) {

        switch (event) {
            case 0: // EXTERNAL_MEDIA_WARNING
                if (LogHelper.enabled)
                    LogHelper.logMessage("FileEventSdk", 1, "QhFileObserver: onMemoryCardStateChanged() : EXTERNAL_MEDIA_WARNING");

                // A warning for this root stops watching, without touching cardAvailable or the
                // MediaMountMonitor subscription.
                if (getRootPath().equals(path))
                    stopWatching();

                break;

            case 1: // EXTERNAL_MEDIA_UNAVAILABLE
                if (LogHelper.enabled)
                    LogHelper.logMessage("FileEventSdk", 1, "QhFileObserver: onMemoryCardStateChanged() : EXTERNAL_MEDIA_UNAVAILABLE");

                break;
            case 2: // EXTERNAL_MEDIA_AVAILABLE

                if (LogHelper.enabled)
                    LogHelper.logMessage("FileEventSdk", 1, "QhFileObserver: onMemoryCardStateChanged() : EXTERNAL_MEDIA_AVAILABLE path: " + path);

                // On devices that report no removable storage, available events are ignored and
                // cardAvailable stays false.
                if (!DeviceInfo.hasRemovableStorage(FileEventManager.getContext())) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("FileEventSdk", 1,
                                "QhFileObserver: onMemoryCardStateChanged() : SD card not available, so stop processing");
                    break;
                }

                if (!getRootPath().equals(path)) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("FileEventSdk", 1, "QhFileObserver: onMemoryCardStateChanged() : SD card returning as not equal: " + getRootPath() + "," + path);
                    break;
                }

                // The watch is restarted with the flag set; the unavailable event only logs, so
                // this is the path by which a returning card resumes watching after a warning
                // stopped it.
                stopWatching();
                cardAvailable = true;
                startWatching();
                break;

            default:

        }
    }
}
