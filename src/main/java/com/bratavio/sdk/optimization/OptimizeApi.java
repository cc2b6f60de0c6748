package com.bratavio.sdk.optimization;

import android.content.Context;

import com.bratavio.lib.database.DatabaseWrapper;

import java.util.ArrayList;

/**
 * This class acts as main interface between Client and the Optimize SDK
 */
public final class OptimizeApi {

    /**
     * Function used by client to start optimization on screen ON/OFF events.
     * Optimization is scheduled after the specified delay; a delay of 0 or less schedules nothing.
     *
     * @param context    client application context
     * @param mode       ON(0)/OFF(1)/ON & OFF(any other value) mode for client to choose to schedule for optimization
     * @param delayOn    delay to schedule for optimization in case of SCREEN_ON event
     * @param delayOff   delay to schedule for optimization in case of SCREEN_OFF event
     */
    public static void scheduleOptimization(Context context, int mode, long delayOn, long delayOff) {
        if (context == null) {
            throw new IllegalArgumentException("null context");
        }
        // useJob is true and the callback null, so processEvent takes the notifyAppList path and
        // no client callback runs. Only the delays chosen by mode are updated; the other keeps its
        // earlier value, initially 0.
        OptimizeController.startScreenOptimization(context, mode, delayOn, delayOff, true, null);
    }

    /**
     * Function used by client to stop screen ON/OFF optimization
     *
     * @param context client application context
     */
    public static void stopScreenOptimization(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("null context");
        }
        // Unregisters the screen receiver and cancels any pending screen job.
        OptimizeController.stopScreenOptimization(context);
    }

    /**
     * Function used by client to calculate list of respawning apps
     *
     * @param context client application context
     */
    public static void calculateRespawningApps(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("null context");
        }
        OptimizeController.calculateRespawningApps(context);
    }

    /**
     * Function used by client to get list of respawning apps
     *
     * @param context client application context
     */
    public static ArrayList<String> getAppList(Context context, int limit) {
        if (context == null) {
            throw new IllegalArgumentException("null context");
        }
        // limit is passed on unchecked to RespawningAppsDb.
        return OptimizeController.getAppList(context, limit);
    }

    /**
     * Function used by client to clear data from the SDK library
     *
     * @param packageName package name of app for which client want's to clear the data
     */
    public static void clearAppData(String packageName) {
        // Needs no context; resets the stored respawn count for this package.
        OptimizeController.clearAppData(packageName);
    }

    /**
     * Function used by client to copy data from old db to new db used by SDK library
     */
    public static void copyLegacyData(Context context, DatabaseWrapper db) {
        if (context == null) {
            throw new IllegalArgumentException("null context");
        }
        // Failures inside are caught and logged, never thrown to the client.
        OptimizeController.copyLegacyData(context, db);
    }
}
