/*
 * Watches the MediaStore external images URI and reports changes as event 40 with argument 94 on
 * ApplicationManager. Below Android N, registerObserver installs a single ContentObserver. From N
 * on, it schedules content-trigger job 826 and installs the observer only if scheduling fails.
 * When that job runs, StorageJobHandler dispatches the same event and calls registerObserver
 * again. onChange sends at most one event per 30-second window. unregisterObserver cancels the job
 * and removes the observer.
 */
package com.bratavio.platform.storage.backend.Observers;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;

import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.jobscheduler.TaskRequest;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.MainHandler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class will observer content change for photos on any storage.
 * Built as singleton
 */
public class PhotoContentObserver extends  ContentObserver{

    /**
     * Non-null only while the observer is registered with the content resolver;
     * removePhotoObserver resets it.
     */
    private static PhotoContentObserver instance = null;
    /**
     * Written by the Timer thread and read on the handler thread, so it is volatile to make the
     * reset visible across threads.
     */
    private volatile boolean timerActive = false;
    private TimerTask resetTask;

    /**
     * Private constructor
     * @param handler - Handler from ContentObserver
     */
    private PhotoContentObserver(Handler handler){
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange){
        // The one-argument callback is routed to the Uri overload, which does not use the uri.
        this.onChange(selfChange, null);
    }

    /**
     * Override this method to handle change in image repository.
     *
     * @param selfChange selfChange
     * @param uri        uri
     */

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if(LogHelper.enabled){
            LogHelper.logMessage("GENERAL", 1, "ExternalPhotoContentObserver onChange " + timerActive);
        }
        // Throttle trace: a change at 0s dispatches and sets the flag, a change at 10s is dropped,
        // the timer clears the flag at 30s, and the next change dispatches again.
        if(!timerActive) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("GENERAL", 1, "ExternalPhotoContentObserver onChange ");
            }
            ApplicationManager.getInstance().dispatchEvent(40,
                    null,
                    94);
            timerActive = true;

            // Each window gets its own Timer and thread; the task cancels it after its single run,
            // so no thread outlives the window.
            final Timer timer = new Timer();
            resetTask = new TimerTask() {
                @Override
                public void run() {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("GENERAL", 1, "PhotoContentObserver : timer reset");
                    }
                    timerActive = false;
                    timer.cancel();

                }
            };

            timer.schedule(resetTask, 30000);
        }
    }

    /**
     * Interface to register the observer based on OS version
     */
    public static void registerObserver(){
        // Older releases always use the in-process observer.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            addPhotoObserver();
        }
        else{
            if(LogHelper.enabled){
                LogHelper.logMessage("GENERAL", 1, "PhotoContentObserver : scheduling job");
            }
            // If the content-trigger job cannot be scheduled, the observer is used instead, so
            // changes are still reported.
            if(!scheduleJob(ApplicationManager.getAppContext())){
                if(LogHelper.enabled){
                    LogHelper.logMessage("GENERAL", 1, "PhotoContentObserver : scheduling job failed");
                }
                addPhotoObserver();
            }
        }
    }

    /**
     * method to create content observer
     */

    private static void addPhotoObserver(){

        // Repeated calls do nothing while an instance exists, so the observer is registered at
        // most once.
        if(instance == null) {
            if(LogHelper.enabled){
                LogHelper.logMessage("GENERAL", 1, "PhotoContentObserver : addAddPhotoObserver enters ");
            }
            instance = new PhotoContentObserver(new MainHandler());
            // With notifyForDescendants false, changes reported only on individual item URIs below
            // this collection do not trigger onChange.
            ApplicationManager.getAppContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, instance);
        }
    }

    /**
     * Method to schedule a JobScheduler for observing Image URIs
     * @param context Application Context
     * @return true if the job was scheduled successfully
     */

    @TargetApi(Build.VERSION_CODES.N)
    private static boolean scheduleJob(Context context) {
        // Job id 826 must match the case in StorageJobHandler.dispatchJob and the id used in
        // cancelJob.
        TaskRequest task = new TaskRequest(826, new ComponentName(context, StorageJobSchedulerService.class));
        task.setTriggerContentUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        task.setRequiresBatteryNotLow(true);
        task.setDeadlineMillis(30000L);

        // The boolean from JobSchedulerCompat decides whether registerObserver falls back to the
        // observer.
        return JobSchedulerCompat.scheduleContentTriggerJob(context, task);

    }

    /**
     * Method to cancel JobScheduler created for Photo content observer
     * @param context - Application context
     */

    private static void cancelJob(Context context) {
        // A fresh TaskRequest with the same id 826 and service component as scheduleJob identifies
        // the job to cancel.
        JobSchedulerCompat.cancelJob(context, new TaskRequest(826, new ComponentName(context, StorageJobSchedulerService.class)));
    }

    /**
     * Unregister the Photo content observer
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void unregisterObserver(){

        // Both branches remove the observer, because on N and later it may have been installed as
        // the fallback when scheduling failed.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            removePhotoObserver();
        }
        else{
            cancelJob(ApplicationManager.getAppContext());
            removePhotoObserver();
        }
    }

    /**
     * Unregister content observer.
     */

    private static void removePhotoObserver(){

        if(instance != null) {
            if(LogHelper.enabled){
                LogHelper.logMessage("GENERAL", 1, "PhotoContentObserver : removePhotoObserver enters ");
            }
            ApplicationManager.getAppContext().getContentResolver().unregisterContentObserver(instance);
            // Clearing the instance lets a later registerObserver create and register a new
            // observer.
            instance = null;
        }
    }
}
