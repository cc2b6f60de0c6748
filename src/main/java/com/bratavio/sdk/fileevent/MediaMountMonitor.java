/*
 * Keeps a list of MediaMountListener callbacks and one broadcast receiver for media eject,
 * unmount, checking, mount and bad-removal intents, registered while at least one listener exists.
 * notifyListeners delivers each event to every listener on the shared background handler.
 */
package com.bratavio.sdk.fileevent;

import android.content.Intent;
import android.content.IntentFilter;

import com.bratavio.lib.background.DefaultBackgroundHandler;
import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;

class MediaMountMonitor {

	private static ExternalMediaReceiver externalMediaReceiver;
	
	private static ArrayList<MediaMountListener> listeners = new ArrayList<MediaMountListener>(); 
	
	/**
	 * A listener already in the list is ignored, and the receiver is registered only when the
	 * first listener is added.
	 */
	static synchronized void addListener(MediaMountListener listener) {
    	if (!listeners.contains(listener)) {
    		listeners.add(listener);
    		if (listeners.size() == 1) { // was zero
    			register();
    		}
    	}
    }
    
	/**
	 * Unregisters whenever the list ends up empty, even when the given listener was not in it.
	 */
	static synchronized void removeListener(MediaMountListener listener) {
    	if (listeners.contains(listener)) {
    		listeners.remove(listener);
    	}
    	if (listeners.size() == 0) { // became zero
    		unregister();
    	}
    }
   
    /**
     * The file data scheme is required because media intents carry a file URI; any failure is
     * logged and leaves the receiver unregistered.
     */
    private static void register() {
        try {
        	externalMediaReceiver = new ExternalMediaReceiver();
    		IntentFilter intentFilter = new IntentFilter();
     		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
     		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
     		intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
     		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
     		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
    		intentFilter.addDataScheme("file"); 
    		FileEventManager.getContext().registerReceiver(externalMediaReceiver, intentFilter);
        }
        catch(Exception e) {
        	if (LogHelper.enabled) LogHelper.logWithThrowable("FileEventSdk", 5, "SDCardStateChangeMonitor : register", e);
        }
    }

    private static void unregister() {
        try {
    		if (externalMediaReceiver != null) {
    			FileEventManager.getContext().unregisterReceiver(externalMediaReceiver);
    		}
        }
        catch(Exception e) {
        	if (LogHelper.enabled) LogHelper.logWithThrowable("FileEventSdk", 5, "SDCardStateChangeMonitor : unregister", e);
        }
    }

    /**
     * Runs on the background handler, and the list is copied under the class lock so listeners can
     * add or remove themselves during callbacks without disturbing the loop.
     */
    static void notifyListeners(final int event, final String path) {
    	DefaultBackgroundHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
        		final ArrayList<MediaMountListener> snapshot;
        		synchronized (MediaMountMonitor.class) {
        			snapshot = new ArrayList<MediaMountListener>(listeners);
        		}
        		final int size = snapshot.size();
    	        for (int i = 0; i < size; i++) {
    	        	snapshot.get(i).onMemoryCardStateChanged(event, path);
    	        }
    		}
    	}); 
    }
}
