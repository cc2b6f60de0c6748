package com.bratavio.sdk.optimization;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.jobscheduler.TaskRequest;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.optimizer.Optimizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * internal controller class for Optimize SDK library
 */
final class OptimizeController {

    /**
     * All state is static, so it is lost with the process; a job that fires afterwards sees
     * screenEnabled false and does nothing.
     */
    private static boolean screenEnabled = false;//flag to check if screen ON/OFF optimization is enabled or not
    private static OptimizeCallback screenCallback = null;//screen ON/OFF optimization callback for client app
    private static long screenOnDelay = 0;//delay to do optimization when screen goes ON
    private static long screenOffDelay = 0;//delay to do optimization when screen goes OFF
    private static boolean screenUseJob;//flag to know if client app want's SDK library to do optimization or client app will itself do
    private static OptimizeReceiver screenReceiver = null;//receiver registered for screen ON/OFF events

    private static boolean autoEnabled = false;//flag to check if auto optimization is enabled or not
    private static OptimizeCallback autoCallback = null;//auto optimization callback for client app
    private static long autoDelay = 0;//delay for auto optimization
    private static boolean autoUseJob;//flag to know if client app want's SDK library to do optimization or client app will itself do

    /**
     * @param context  client application context
     * @param mode     ON(0)/OFF(1)/ON & OFF(any other value) mode for client to choose to schedule for optimization
     * @param delayOn  delay to schedule for optimization in case of SCREEN_ON event
     * @param delayOff delay to schedule for optimization in case of SCREEN_OFF event
     * @param useJob   flag to know if client app want's SDK library to do optimization or client app will itself do
     * @param callback callback to call for client app
     */
    public static void startScreenOptimization(Context context, int mode, long delayOn, long delayOff, boolean useJob, OptimizeCallback callback) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OptimizationSdk", Log.DEBUG, "OptimizeController: startOptimizeOnScreenOnOff : On: " + delayOn + " OFF: " + delayOff);
        }
        // Flags are set before the receiver registers, so an event arriving right after
        // registration sees the new settings.
        screenEnabled = true;
        screenCallback = callback;
        screenUseJob = useJob;

        IntentFilter intentFilter = new IntentFilter();
        // Mode 0 changes only the on-delay and 1 only the off-delay; the other value stays.
        // Example: mode 2 with (5000, 8000), then mode 0 with (1000, 0), leaves on=1000, off=8000.
        if (mode == 0) {
            screenOnDelay = delayOn;
        } else if (1 == mode) {
            screenOffDelay = delayOff;
        } else {
            screenOnDelay = delayOn;
            screenOffDelay = delayOff;
        }
        //listen for screen ON/OFF events
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registers only once; later calls just update the settings and keep the first context's
        // registration.
        if (screenReceiver == null) {
            screenReceiver = new OptimizeReceiver();
            context.registerReceiver(screenReceiver, intentFilter);
        }
    }

    public static void stopScreenOptimization(Context context) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OptimizationSdk", Log.DEBUG, "OptimizeController: stopOptimizeOnScreenOnOff");
        }
        screenEnabled = false;
        // Unregister errors are logged and ignored so the pending job is still cancelled below.
        try {//remove existing receiver
            if (screenReceiver != null) {
                context.unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("OptimizationSdk", Log.DEBUG, "OptimizeController: stopOptimizeOnScreenOnOff : Exception");
            }
        }
        // 381 is the screen job id; this also drops a job scheduled before the stop.
        cancelJob(context, 381);
    }

    /**
     * function to be called when screen ON/OFF event comes
     *
     * @param action  ACTION_SCREEN_ON/ACTION_SCREEN_OFF
     */
    public static void onScreenStateChanged(Context context, String action) {
        // Each screen event replaces the pending job, so only the latest event's delay counts:
        // SCREEN_OFF then SCREEN_ON inside the off-delay leaves only the on-delay job.
        if (screenEnabled) {
            //cancel previously scheduled
            cancelJob(context, 381);
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // A delay of 0 or less schedules nothing after the cancel, so that event just
                // clears the pending job.
                scheduleJob(context, 381, screenOnDelay, true, false, false);
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                scheduleJob(context, 381, screenOffDelay, true, false, false);
            }
        }
    }

    /**
     * function called to calculate respawning apps
     */
    public static void calculateRespawningApps(Context context) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OptimizationSdk", Log.DEBUG, "OptimizeController: calculateRespawningApps");
        }
        // The database is created before counting so the increments have somewhere to go.
        OptimizeDbController.getInstance().createDatabase(context);
        stopNotRunningApps(context);
    }

    /**
     * function to get list of respawning apps
     */
    public static ArrayList<String> getAppList(Context context, int limit) {
        return RespawningAppsDb.getTopRespawningApps(context, limit);
    }

    /**
     * function to clear data from the SDK library for app
     */
    public static void clearAppData(String packageName) {
        RespawningAppsDb.resetRespawnCount(packageName);
    }

    /**
     * function to copy data from old db to new db used by SDK library
     */
    public static void copyLegacyData(Context context, DatabaseWrapper db) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OptimizationSdk", Log.DEBUG, "OptimizeController: copyLegacyData");
        }
        try {
            OptimizeDbController.getInstance().createDatabase(context);
            RespawningAppsDb.copyTable(context, db);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("OptimizationSdk", Log.WARN, "copyLegacyData()", e);
            }
        }
    }

    private static void scheduleJob(Context context, int jobId, long delay,
                                    boolean replacing, boolean charging, boolean idle) {
        // A non-positive delay schedules nothing; scheduling failures are logged, not thrown.
        if (delay > 0) {
            try {
                TaskRequest request = new TaskRequest(jobId, getJobComponent(context));
                request.setMinLatencyMillis(delay);
                // The replacing argument is what sets persistence; every caller passes true.
                request.setPersisted(replacing);
                request.setRequiresCharging(charging);
                request.setRequiresDeviceIdle(idle);
                final boolean scheduled = JobSchedulerCompat.scheduleJob(context, request);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("OptimizationSdk", 1, "scheduleJob() : JobId: " + jobId + " Scheduled: " + scheduled);
                }
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("OptimizationSdk", Log.WARN, "scheduleJob()", e);
                }
            }
        }
    }

    private static void cancelJob(Context context, int jobId) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OptimizationSdk", Log.DEBUG, "cancelJob() : JobId: " + jobId);
        }
        TaskRequest request = new TaskRequest(jobId, getJobComponent(context));
        JobSchedulerCompat.cancelJob(context, request);
    }

    /**
     * Both services turn the job id back into a processEvent call, so ids must match across them.
     */
    private static ComponentName getJobComponent(Context app) {
        final ComponentName component;
        if (DeviceInfo.isLollipopOrLater()) {
            component = new ComponentName(app, OptimizeJobSchedulerService.class);
        } else {
            component = new ComponentName(app, OptimizeGcmTaskService.class);
        }
        return component;
    }

    /**
     * Runs on the job services' background threads; ids other than 380 and 381 are ignored.
     */
    static void processEvent(Context applicationContext, int jobId) {
        switch (jobId) {
            case 380://auto optimization job
                if (LogHelper.enabled) {
                    LogHelper.logMessage("OptimizationSdk", Log.DEBUG, "OptimizeController: processEvent : AUTO");
                }
                if (autoEnabled) {
                    if (autoUseJob) {
                        notifyAppList(jobId, applicationContext);
                    } else if (autoCallback != null) {
                        autoCallback.onTrigger();
                    }
                    //schedule job again after delay for periodic optimization
                    scheduleJob(applicationContext, 380, autoDelay, true, false, false);
                }
                break;
            case 381://screen ON/OFF optimization job
                if (LogHelper.enabled) {
                    LogHelper.logMessage("OptimizationSdk", Log.DEBUG, "OptimizeController: processEvent : SCREEN");
                }
                // The screen job is one-shot; the next one is scheduled by the next screen event.
                if (screenEnabled) {
                    if (screenUseJob) {
                        notifyAppList(jobId, applicationContext);
                    } else if (screenCallback != null) {
                        screenCallback.onTrigger();
                    }
                }
                break;
        }
    }

    private static void notifyAppList(int jobId, Context applicationContext) {
        try {
            // The list from killRunningApps goes to the callback matching jobId. On
            // InterruptedException it is only printed and no callback runs.
            ArrayList<String> list = Optimizer.killRunningApps(applicationContext, null, false);
            if (jobId == 380) {
                if (autoCallback != null) {
                    autoCallback.onAppList(list);
                }
            } else if (jobId == 381) {
                if (screenCallback != null) {
                    screenCallback.onAppList(list);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // increments the respawn count of every running non-system app other than this one
    private static void stopNotRunningApps(Context applicationContext) {
        // The returned list is changed in place, so it must be mutable.
        List<String> runningAppsList = ApplicationUtils.getRunningPackageNames(applicationContext);

        String ownApp = applicationContext.getPackageName();
        if (ownApp != null) {
            // remove drops only the first occurrence of this app's package name.
            runningAppsList.remove(ownApp);
        }

        Iterator<String> iter = runningAppsList.iterator();
        while (iter.hasNext()) {
            String appPackage = iter.next();
            // System apps are skipped; each call adds 1 per counted package, so two calls count
            // twice.
            if (!ApplicationUtils.isSystemApp(applicationContext, appPackage)) {
                RespawningAppsDb.incrementRespawnCount(appPackage);
            }
        }

    }
}
