package com.bratavio.sdk.fileevent;

/**
 * Receives file events from all monitored storage roots.
 */
public interface FileEventListener {
    /**
     * Call back to the listener when some media file event occurs.
     */
    void onFileEvent(int event, String filePath);

}
