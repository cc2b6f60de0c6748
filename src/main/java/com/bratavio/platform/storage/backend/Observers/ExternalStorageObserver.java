package com.bratavio.platform.storage.backend.Observers;

import android.os.FileObserver;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class keeps a track of files and folders changed under /mnt/
 *
 */
public class ExternalStorageObserver extends FileObserver{

    private TimerTask notifyTask;
    private Timer timer;
    private static ExternalStorageObserver instance;
    private String lastPath;

    /**
     * Private constructor
     * @param path - Observed root directory
     */

    private ExternalStorageObserver(String path) {
        super(path);
    }

    /**
     * onEvent callback from the observed directory
     * @param event - Event which occourred on observed directory
     * @param path - File and directory for which the event occurred
     */
    @Override
    public void onEvent(int event, String path) {
        // An immediate dispatch happens only when lastPath is already set and differs from path;
        // all other events go through the 30-second debounce.
        if(lastPath != null && !lastPath.equals(path)){
            lastPath = path;
            if(LogHelper.enabled){
                LogHelper.logMessage("GENERAL", 1, "New Path found. Notify now : "+lastPath + " : "+path);
            }
            ApplicationManager.getInstance().dispatchEvent(40, lastPath, 32);
        }
        else {
            lastPath = path;
            // Each event restarts the countdown, so a burst is reported once, 30 s after its last
            // event. For example, events at 0, 20 and 40 s give one dispatch at 70 s.
            if(timer == null) {
                timer = new Timer();

            }
            else{
                // A cancelled Timer cannot schedule again, so a new one replaces it.
                timer.cancel();
                timer = new Timer();
            }
            notifyTask = new TimerTask() {
                @Override
                public void run() {

                    if (LogHelper.enabled) {
                        LogHelper.logMessage("GENERAL", 1, "ExternalPhotoContentObserver onChange ");
                    }
                    ApplicationManager.getInstance().dispatchEvent(40, lastPath, 32);
                }
            };
            timer.schedule(notifyTask, 30000);
        }
    }

    /**
     * Call this method to start the observation
     */
    public static void startMountWatch(){
        // Only one watcher on /mnt/ exists; later calls do nothing until stopMountWatch.
        if(instance == null) {
            instance = new ExternalStorageObserver("/mnt/");
            instance.startWatching();
        }
    }

    /**
     * Stop the observation
     */
    public static void stopMountWatch(){
        if(instance != null){
            // Stops delivery of events before the reference is dropped, so a later start creates a
            // fresh watcher.
            instance.stopWatching();
            if(instance.timer != null){
                instance.timer.cancel();
            }
            instance = null;
        }
    }
}
