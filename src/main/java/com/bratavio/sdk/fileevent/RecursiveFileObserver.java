/*
 * Watches a directory tree by attaching a DirWatcher to each readable directory and passing events
 * in the caller's mask to onFileEvent, along with the directory's current path. startWatching and
 * stopWatching hand the work to a ScanThread or a StopThread, both serialized on syncLock, so a
 * stop runs after any scan in progress. Watchers and their paths sit in parallel lists indexed by
 * slot and guarded by lock, with freed slots chained through freeIndex. A MOVED_FROM followed by a
 * MOVED_TO renames every stored path under the moved directory.
 */
package com.bratavio.sdk.fileevent;

import android.os.FileObserver;
import android.os.SystemClock;

import com.bratavio.lib.logging.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

// Observes filesystems recursively - as they happen
abstract class RecursiveFileObserver extends FileObserver {

    /**
     * One observer per directory, where index is its slot in paths and childObservers, or the next
     * free slot once it has been removed. The extra mask bits make structural changes reach
     * onEvent even when the caller's mask leaves them out.
     */
    private class DirWatcher extends FileObserver {
	    private int index;

        private DirWatcher(int i, String path) {
		    super(path, mask | CREATE | MOVE_SELF | MOVED_FROM | MOVED_TO | DELETE_SELF);
		    index = i;
        }

        public void onEvent(int event, String path) {
            String fpath = null;
            // The path is looked up by slot rather than stored, so a rename applied by
            // renamePrefix is seen here; null means stopAll has run or the slot is out of range.
            String p = getPath(index);
            if (p == null) {
                return;
            }

            try {
                fpath = joinPath(p, path);
                switch (event & FileObserver.ALL_EVENTS) {
                // Only a directory that is already watched is recorded; a later MOVED_TO of a
                // directory renames it, and any other MOVED_TO drops the pending source.
                case FileObserver.MOVED_FROM:
                    File f = new File(fpath);
                    setMovedFrom(fpath);
                    break;
                case FileObserver.MOVED_TO:
                    f = new File(fpath);
                    if (f.isDirectory() && f.canRead()) {
                        onMovedTo(fpath);
                    }
                    else {
                        movedFromPath = null;
                    }
                    break;
                // A new directory gets its own watcher, but its contents are not scanned.
                case FileObserver.CREATE:
                    f = new File(fpath);
                    if (f.isDirectory() && f.canRead()) {
                        addWatcher(joinPath(p, path));
                    }
                    break;
                case FileObserver.DELETE_SELF:
                    removeWatcher(this);
                    break;
                }
            }
            catch (Exception e) {      }
            
            // The bookkeeping above always runs, while events are forwarded only when they are in
            // the caller's mask and watching is true.
            if (watching) {
                if ((mask & event) != 0) {
                    onFileEvent(event, p, path);
                }
            }
        }
    }

    /**
     * Notifies the starter only after taking syncLock, so a StopThread started later has to wait
     * until this scan finishes.
     */
    private class ScanThread extends Thread {
        public void run() {
            synchronized(syncLock) {
                synchronized(startLock) {
                    startLock.notify();
                }
                Thread.yield();
                scanTree();
            }
        }
    }

    private class StopThread extends Thread {
        public void run() {
            synchronized(syncLock) {
                synchronized(startLock) {
                    startLock.notify();
                }
                Thread.yield();
                stopAll();
            }
        }
    }

    private String rootPath;
    private ArrayList<DirWatcher> childObservers;
    private ArrayList<String> paths;
    private int freeIndex;
    private volatile String movedFromPath;
    private boolean watching;
    private Object startLock;
    private Object syncLock;
    private Object lock;
    private int mask;
    
    public RecursiveFileObserver(String rootPath, int mask) {
        super(rootPath, mask);
        this.rootPath = rootPath;
        this.mask = mask;
        watching = false;
        startLock = new Object();
        syncLock = new Object();
    }
    
    /**
     * joinPath("/sd", "a") and joinPath("/sd/", "a") both give "/sd/a", and a null f returns p
     * unchanged.
     */
    static String joinPath(String p, String f) {
    	StringBuilder sb = new StringBuilder(p);
        if (f != null) {
	    	if (!p.endsWith("/")) {
	    		sb.append('/');
	    	}
	    	sb.append(f);
        }
    	return sb.toString();
    }

    String getRootPath() {
        return this.rootPath;
    }
    
    public synchronized void startWatching() {
        if (watching == false) {
            watching = true;
            // The new thread can notify only after wait releases startLock, so the notify cannot
            // be missed, and the caller stays blocked until the thread holds syncLock.
            synchronized(startLock) {
                new ScanThread().start();
                try {
                    startLock.wait();
                }
                catch (InterruptedException ignored) {      }
            }
        }
    }

    public synchronized void stopWatching() {
        if (watching) {
            watching = false;
            synchronized(startLock) {
                new StopThread().start();
                try {
                    startLock.wait();
                }
                catch (InterruptedException ignored) {      }
            }
        }
    }

    /**
     * Walks the tree breadth first: each dequeued directory gets a watcher, its readable
     * subdirectories are queued, and the null from an empty queue ends the loop. The lists and
     * lock are created here, before any watcher exists.
     */
    private void scanTree() {
        childObservers = new ArrayList<DirWatcher>();
        paths = new ArrayList<String>();
        lock = new Object();
        freeIndex = -1;
       
        Queue queue = new LinkedQueue();
        File root = new File(rootPath);
        queue.enqueue(root); 

        while (watching) {
            File f = (File) queue.dequeue();

            if (f == null) {
                break;
            }
            
            File[] list = null;
            
            try {
            	list = f.listFiles();
            }
            catch (OutOfMemoryError o) {
            	System.gc();
                SystemClock.sleep(400);
                queue.enqueue(f);
            	continue;
            }
            
            String path = f.getAbsolutePath();
            addWatcher(path);
            
            if ((list == null) || (list.length == 0)) {
                continue;
            }

            for (int i = 0; (watching == true) && (i < list.length); i++) {
                f = list[i];
                
                if (f.canRead() == false) {
                    continue;
                }

                if (f.isDirectory()) {
                    queue.enqueue(f); 
                }
                else if ((mask & 0x1000) != 0) { // custom event bit reported for files found during the scan
                	onFileEvent(0x1000, f.getAbsolutePath(), null);
                }
            }
        }
    }

    /**
     * Nulling the lists makes getPath return null, so events still arriving on stopped watchers
     * are dropped.
     */
    private void stopAll() {
        synchronized(lock) {
            Iterator<DirWatcher> iterator = childObservers.iterator();
            while (iterator.hasNext()) {
                iterator.next().stopWatching();
            }
            childObservers = null;
            paths = null;
        }
        System.gc();
    }

    private String getPath(int index) {// returns null if index no longer exists
        ArrayList<String> paths = this.paths;
    	if (paths != null) { // stopping
	        if ((index >= 0) && (index < paths.size())) {
	            return paths.get(index);
	        }
    	}
        return null;
    }

    private void addWatcher(String path) {
        if (path == null) {
            return;
        }
        
        synchronized(lock) {
            DirWatcher w;
            // Reuses a free slot when there is one: with freeIndex 3 and watcher 3 holding -1, the
            // new watcher takes slot 3 and freeIndex becomes -1.
            if (freeIndex < 0) {
                int index = childObservers.size();
                w = new DirWatcher(index, path);
                childObservers.add(index, w);
                paths.add(index, path);
            }
            else {
                int index = freeIndex;
                freeIndex = childObservers.get(freeIndex).index;
                w = new DirWatcher(index, path);
                childObservers.set(index, w);
                paths.set(index, path);
            }
            try {
            	w.startWatching();
            }
            catch (Exception e) {
            	LogHelper.logWithThrowable("FileEventSdk", 5, "RecursiveFileObserver : Exception: ", e);
            }
        }
    }

    /**
     * Pushes the slot onto the free list by storing the old head in the watcher's index.
     */
    private void removeWatcher(DirWatcher w) {
        synchronized(lock) {
            int index = w.index;
            w.index = freeIndex;
            freeIndex = index;
            w.stopWatching();
        }
    }

    private void setMovedFrom(String path) {
        synchronized(lock) {
            // Only watched directories are tracked; the source no longer exists on disk.
            if (!paths.contains(path)) {
                return;
            }
            // A pending source that never got its MOVED_TO has left the tree, so its watcher is
            // removed before the new source is recorded.
            if (movedFromPath != null) { // removed
                int index = paths.indexOf(movedFromPath);
                removeWatcher(childObservers.get(index));
            }
            movedFromPath = path;
        }
    }

    private void onMovedTo(String path) {
        synchronized(lock) {
            if (movedFromPath == null) {
                addWatcher(path);
            }
            else { // rename movedFromPath dir to movedToPath
                renamePrefix(movedFromPath, path);
                movedFromPath = null;
            }
        }
    }

    /**
     * Rewrites each stored path that starts with oldPrefix, so moving /sd/a to /sd/b turns /sd/a/x
     * into /sd/b/x; callers hold lock.
     */
    private void renamePrefix(String oldPrefix, String newPrefix) {
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            if ((path != null) && (path.startsWith(oldPrefix))) {
                String s = newPrefix + path.substring(oldPrefix.length());
                paths.set(i, s);
            }
        }
    }
    
    /**
     * parent is the watched directory's current path and file is the name from the event; for
     * files found by the scan, parent is the full file path and file is null.
     */
    protected abstract void onFileEvent(int event, String parent, String file);
}
