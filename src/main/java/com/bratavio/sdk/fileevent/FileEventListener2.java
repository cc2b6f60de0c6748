package com.bratavio.sdk.fileevent;

/**
 * Called by MediaMountMonitor.notifyListeners from a task posted to DefaultBackgroundHandler.
 */
public interface FileEventListener2 {
	public void onMemoryCardStateChanged(int event, String path);
}
