/*
 * Binder callback run when the package manager finishes removing cached data. Whatever the package
 * or success flag, it marks the controller's clean as done and then cancels the controller's clean
 * timer.
 */
package com.bratavio.sdk.cleancache;

import android.content.pm.IPackageDataObserver;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;

/**
 * Receives the callback after an application's cache has been removed.
 */
public class PackageDataObserver extends IPackageDataObserver.Stub {

	@Override
	public void onRemoveCompleted(final String packageName, final boolean succeeded) {

		if (LogHelper.enabled) {
			LogHelper.logMessage("CLEAN_CACHE_JAR", Log.DEBUG,
					"PackageDataObserver:Cache is Cleaned : " + packageName + ":" + succeeded);
		}

		CleanCacheController.getInstance().setCleanDone();
		CleanCacheController.getInstance().cancelCleanTimer();

	}
}
