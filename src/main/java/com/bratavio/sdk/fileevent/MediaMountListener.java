/*
 * Receives the event code and path given to MediaMountMonitor.notifyListeners, on the background
 * handler.
 */
package com.bratavio.sdk.fileevent;

public interface MediaMountListener {
	public void onMemoryCardStateChanged(int event, String path);
}
