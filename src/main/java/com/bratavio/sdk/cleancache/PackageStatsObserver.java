/*
 * Binder callback that adds each package's cache sizes to the shared CleanCacheController totals
 * and counts each reply. When the count reaches the controller's expected count, it logs the
 * sizes, cancels the size timer and notifies listeners. External cache size is added only on
 * Honeycomb or later.
 */
package com.bratavio.sdk.cleancache;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;

/**
 * Receives package statistics and adds their cache sizes to the controller's totals.
 */
public class PackageStatsObserver extends IPackageStatsObserver.Stub {

	@Override
	public void onGetStatsCompleted(final PackageStats pStats, final boolean succeeded) {

		CleanCacheController mInstance = CleanCacheController.getInstance();

		if (LogHelper.enabled) {
			LogHelper.logMessage("CLEAN_CACHE_JAR", 1,
					"PackageStatsObserver:internal cacheSize: " + pStats.cacheSize);
		}

		// Sizes are added even when succeeded is false.
		mInstance.setInternalCacheSize(mInstance.getInternalCacheSize() + pStats.cacheSize);

		if (DeviceInfo.isHoneycombOrLater()) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CLEAN_CACHE_JAR", 1,
						"PackageStatsObserver:external cacheSize: " + pStats.externalCacheSize);
			}
			mInstance.setExternalCacheSize(mInstance.getExternalCacheSize() + pStats.externalCacheSize);

		} else {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CLEAN_CACHE_JAR", 1,
						"PackageStatsObserver:cannot calculate external cache size: ");
			}

		}

		mInstance.incrementAttemptCount();

		// The check is for equality, so only the reply that brings the count exactly to the target
		// notifies; with 40 expected replies, the 40th fires it.
		if (mInstance.getAttemptCount() == mInstance.getCleanedFileCount()) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CLEAN_CACHE_JAR", 1,
						"PackageStatsObserver:Done calculating cache size");
			}
			mInstance.logCacheSizes();
			mInstance.cancelSizeTimer();
			mInstance.notifyCacheSizeCalculated();
		}

	}
}
