package com.bratavio.sdk.cleancache;

import android.content.Context;

/**
 * Static entry points that delegate to the clean cache controller.
 */
public class CleanCacheManager {

	/** Registers a listener for the cache size of the given task. */
	public static boolean requestCacheSize(final CacheSizeListener cacheListener, final int taskId) {

		return CleanCacheController.getInstance().addCacheSizeListener(cacheListener, taskId);
	}

	/** Removes the cache size listener of the given task. */
    public static boolean isTaskPending(final int taskId) {

		return CleanCacheController.getInstance().removeCacheSizeListener(taskId);
	}

	/** Starts the cache size calculation. */
	public static void setAlarm(final Context context, final long delay) {

		// The delay is handed to startSizeCalculation. No job is scheduled here.
		CleanCacheController.getInstance().startSizeCalculation(context, delay);
	}

	/** Registers a listener for the cache clean of the given task. */
	public static boolean requestCacheClean(final CacheCleanListener cacheListener, final int taskId) {

		return CleanCacheController.getInstance().addCacheCleanListener(cacheListener, taskId);
	}

	/** Removes the cache clean listener of the given task. */
	public static boolean isCleanTaskPending(final int taskId) {

		return CleanCacheController.getInstance().removeCacheCleanListener(taskId);
	}

	/** Cleans the cache. */
	public static void scheduleAutoClean(final Context context) {

		// Cleaning starts at once rather than being scheduled.
		CleanCacheController.getInstance().cleanCache(context);
	}

	/** Returns whether auto clean is enabled. */
	public static boolean isCleanDue(final Context context) {

		return CleanCacheController.isAutoCleanEnabled(context);
	}

	public static void setAutoCleanEnabled(final Context context, final boolean status) {

		// This stores the clear history setting, the same one read by isCacheCleanRunning.
		CleanCacheController.setClearHistoryEnabled(context, status);
	}

	public static boolean isCacheCleanRunning(final Context context) {

		// This reads the clear history setting, not whether a clean is in progress.
		return CleanCacheController.isClearHistoryEnabled(context);
	}
	
	public static void setNextCleanTime(final Context context, final long timestamp) {

		CleanCacheController.scheduleAutoClean(context, timestamp);
	}

	public static void resetCleanState(final Context context) {

		CleanCacheController.cancelAutoClean(context);
	}

	public static long getCacheSize(final Context context) {

		// The value comes from calculateAndCleanCache.
		return CleanCacheController.getInstance().calculateAndCleanCache(context);
	}

	public static boolean isCleanScheduled(final Context context) {

		// The result comes from wasCleanedRecently, not from the job scheduler.
		return CleanCacheController.wasCleanedRecently(context);
	}

}
