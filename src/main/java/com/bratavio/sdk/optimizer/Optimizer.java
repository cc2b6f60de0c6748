/*
 * Public static entry points that forward directly to OptimizeController for memory readings and
 * the background-only package-stopping sweep.
 */
package com.bratavio.sdk.optimizer;

import android.content.Context;

import java.util.ArrayList;

public final class Optimizer {

    public static MemoryStats getMemoryStats(Context context) {
        return OptimizeController.collectMemoryStats(context);
    }

    public static ArrayList<String> killRunningApps(Context context, ArrayList<String> protectedApps, boolean killAll) throws InterruptedException {
        return OptimizeController.killRunningApps(context, protectedApps, killAll);
    }

}
