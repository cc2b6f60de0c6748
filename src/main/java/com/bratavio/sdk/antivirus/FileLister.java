/*
 * Walks directory trees breadth-first from one or more root paths on its own thread and pushes
 * each regular file found onto the output queue, then null as an end marker. Pending directories
 * sit in a DedupQueue, and any child path present in the seen table is skipped along with its
 * subtree. The lister never adds to seen itself; entries come from the table passed in or from
 * markSeen. stop clears the running flag, which every loop checks, so the walk ends early.
 */
package com.bratavio.sdk.antivirus;

import android.util.Log;

import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.logging.LogHelper;

import java.util.Hashtable;

class FileLister implements Runnable
{
    private Object              lock;
    private FileQueue           output;
    private String[]            paths;
    /**
     * Keys are full paths built as parent path plus child name; only the keys are looked up.
     */
    private Hashtable           seen;

    private Thread              thread;
    /**
     * Volatile so the walking loops see a stop made from another thread.
     */
    private volatile boolean    running;

    public FileLister(FileQueue output, String path)
    {
        this(output, new String[] {path});
    }
    
    public FileLister(FileQueue output, String[] paths)
    {
        this(output, paths, new Hashtable());
    }

    public FileLister(FileQueue output, String[] paths, Hashtable seen)
    {
        super();

        this.output     = output;
        this.paths      = paths;
        this.seen       = seen;

        lock            = new Object();
    }

    //=======================================
    // lister event handlers
    //=======================================

    public void onFile(SecureFileDeleter file)     {}

    //=======================================
    // seen path functions
    //=======================================

    public void markSeen(String path)
    {
        // The key and value are both the path; adding a path that is already present has no
        // further effect.
        seen.put(path, path);
    }

    //===========================
    // main functions
    //===========================

    public synchronized void stop()
    {
        if (LogHelper.enabled)
        LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "FileLister: " + "stop()");
        // Does nothing unless running, so repeated calls and the call at the end of run are
        // harmless.
        if (running)
        {
            synchronized (lock)
            {
                running = false;
            }

            thread = null;
        }
    }

    public void run()
    {
        if (LogHelper.enabled)
        LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "FileLister: " + "run()");
        // running is set and notify called while holding lock, which wakes one thread waiting on
        // lock, if any.
        synchronized (lock)
        {
            running = true;
            lock.notify();
        }

    	try
    	{
    	    // Each root is added to the queue and drained fully before the next root; a stop skips
    	    // the remaining roots. Roots themselves are not checked against seen.
    	    FileQueue queue = new DedupQueue();
    
    		for (int p=0; running && (p < paths.length); p++)
    		{
                queue.add(new SecureFileDeleter(paths[p]));
        		listFiles(queue);
    		}
    	}
    	catch (Exception e)
    	{
            if (LogHelper.enabled)
            LogHelper.logWithThrowable("AntivirusSDK", Log.WARN, "FileLister: ", e);
    	}

        // The null marker is added even after an exception or a stop, so a consumer of output
        // always sees the end.
        output.add(null);
        stop();
    }

    private void listFiles(FileQueue queue)
    {
        if (LogHelper.enabled)
        LogHelper.logMessage("AntivirusSDK", Log.DEBUG, "FileLister: " + "listFiles()");
        try
        {
            // Directories are removed in the order they were added, giving breadth-first order:
            // all of one level before the next.
            while (running && (!queue.isEmpty()))
            {
                SecureFileDeleter parent = (SecureFileDeleter) queue.remove();
                SecureFileDeleter[] list = parent.listFiles();

                if (list != null)
                {
                    for(int f=0; running && (f<list.length); f++)
                    {
                        try
                        {
                            String path = SecureFileDeleter.combinePath(parent.getPath(), list[f].getName());
                            if (!seen.containsKey(path))
                            {
                                SecureFileDeleter file = new SecureFileDeleter(path);

                                // Directories go back into the work queue and regular files go to
                                // output; anything that is neither goes to onFile, which does
                                // nothing by default.
                                if (file.isDirectory())
                                {
                                    queue.add(file);
                                }
                                else if (file.isFile())
                                {
                                    output.add(file);
                                }
                                else
                                {
                                    onFile(file);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            // A failure on one entry is logged and the loop moves on to the next
                            // sibling.
                            if (LogHelper.enabled)
                            LogHelper.logWithThrowable("AntivirusSDK", Log.WARN, "FileLister: " + "listFiles(): ", e);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            if (LogHelper.enabled)
            LogHelper.logWithThrowable("AntivirusSDK", Log.WARN, "FileLister: " + "listFiles()", e);
        }
    }
}
