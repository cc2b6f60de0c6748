/*
 * Public static entry points that forward each call to FileEventManager; init stores the Context
 * that MediaMountMonitor later reads through FileEventManager.getContext() when it registers its
 * receiver.
 */
package com.bratavio.sdk.fileevent;

import android.content.Context;

public class FileEventSdk {

	public static void init(Context context) {
		FileEventManager.setContext(context);		
	}
		
	public static void startMonitoring(final FileEventListener fileEventListenerObject) {
		FileEventManager.startMonitoring(fileEventListenerObject);
	}
	
	public static void stopMonitoring() {
		FileEventManager.stopMonitoring();
	}
	
	public static void addWatch(MediaMountListener watcher) {
		FileEventManager.addWatch(watcher);
	}
	
	public static void removeWatch() {
		FileEventManager.removeWatch();
	}
}
