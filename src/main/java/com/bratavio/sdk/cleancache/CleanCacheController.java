/*
 * Scans installed apps for cache size and clears app caches, optionally deleting browser history,
 * through PackageManager methods found by reflection. A size run and a clean run each start a
 * watchdog Timer that reports to the registered listeners when the OS callbacks do not arrive in
 * time. Listener vectors are one-shot: each notification calls every entry and then empties the
 * list. calculateAndCleanCache chains the two runs by registering a size listener that starts
 * cleanCache, then blocks on the shared lock until notifyAll. Settings and the last clean time are
 * kept in EncryptedPrefs under "Mobsec".
 */
package com.bratavio.sdk.cleancache;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.format.size.ByteSizes;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.logging.LogHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Holds the state for one size run and one clean run at a time: the two watchdog timers, the two
 * size totals, the cleanDone flag that cleanCache polls, and the lock that calculateAndCleanCache
 * waits on.
 */
class CleanCacheController {
	private Timer sizeTimer;
	private Timer cleanTimer;
	/**
	 * Created lazily by getInstance on first call and reused after that.
	 */
	private static CleanCacheController instance;
	private final String defaultBrowserPackage = "com.android.browser";
	private final String chromePackage = "com.android.chrome";
	private final String chromeBookmarksUri = "content://com.android.chrome.browser/bookmarks";

	// Fallback used when the chrome bookmarks URI cannot be deleted
	private final String chromeHistoryUri = "content://com.android.chrome.browser/history";

	private String playStorePackage = "com.android.vending";
	private String suggestionsProviderAuthority = "com.google.android.finsky.RecentSuggestionsProvider";

	/**
	 * Pairs a size listener with the id used to remove it; removal matches on the id only, not on
	 * the listener object.
	 */
	private class CacheSizeListenerEntry {
		private CacheSizeListener listener;
		private int listenerId = -1;

		public CacheSizeListenerEntry(CacheSizeListener listener, int listenerId) {
			this.listener = listener;
			this.listenerId = listenerId;
		}
	}

	private class CacheCleanListenerEntry {
		private CacheCleanListener listener;
		private int listenerId = -1;

		public CacheCleanListenerEntry(CacheCleanListener listener, int listenerId) {
			this.listener = listener;
			this.listenerId = listenerId;
		}
	}

	private CleanCacheController() {}

	/**
	 * Reset to 0 at the start of each size run and raised only through incrementAttemptCount.
	 */
	private int attemptCount = 0;
	/**
	 * The two totals are summed when size listeners are notified and when calculateAndCleanCache
	 * returns; this class resets them to 0 and otherwise changes them only through the setters.
	 */
	private long internalCacheSize = 0;
	private long externalCacheSize = 0;

	private int cleanedFileCount = 0;
	private int pendingCount = 0;
	private int errorCount=0;

	/**
	 * Volatile because the clean watchdog sets it on the Timer thread while cleanCache polls it on
	 * another thread.
	 */
	private volatile boolean cleanDone = false;
	/**
	 * Monitor that calculateAndCleanCache waits on; notifyAll is sent at the end of cleanCache,
	 * from the clean watchdog and from the zero-size branch of its size listener.
	 */
	private Object lock = new Object();
	private boolean sizeCalculationDone = false;

	public static CleanCacheController getInstance() {
		if (null == instance) {
			instance = new CleanCacheController();
			return instance;
		}
		else {
			return instance;
		}
	}

	/**
	 * Both listener lists are emptied after each notification, so a listener must be added again
	 * for every run.
	 */
	private Vector<CacheSizeListenerEntry> sizeListeners = new Vector<CacheSizeListenerEntry>();
	private Vector<CacheCleanListenerEntry> cleanListeners = new Vector<CacheCleanListenerEntry>();
	private Vector<Object> pendingEntries = new Vector<Object>();

	/**
	 * Appends without checking for duplicates, so two entries may share one id.
	 */
	public synchronized boolean addCacheSizeListener(CacheSizeListener listener, int listenerId) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:addCacheSizeCalculatedListener : added "
			);
		}
		CacheSizeListenerEntry entry = new CacheSizeListenerEntry(listener, listenerId);
		return sizeListeners.add(entry);
	}

	public synchronized boolean addCacheCleanListener(CacheCleanListener listener, int listenerId) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:addCacheCleanedListener : added ");
		}
		CacheCleanListenerEntry entry = new CacheCleanListenerEntry(listener, listenerId);
		return cleanListeners.add(entry);
	}

	/**
	 * Removes only the first entry whose id matches and returns true; an id of -1 returns false
	 * without scanning, as does an id that is not found.
	 */
	public synchronized boolean removeCacheSizeListener(int listenerId) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:removeCacheSizeListener:called method for removing listener of cache size");
		}

		if (null != sizeListeners && -1 != listenerId) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:removeCacheSizeListener:removing listener of cache size");
			}
			Iterator<CacheSizeListenerEntry> iterator = sizeListeners.iterator();
			if (null != iterator) {
				while (iterator.hasNext()) {
					CacheSizeListenerEntry listenerEntry = iterator.next();
					if (listenerEntry.listenerId == listenerId) {
						iterator.remove();
						if (LogHelper.enabled) {
							LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:removeCacheSizeListener:Removed size listener from list:" + listenerId);
						}
						return true;
					}

				}
			}
			else {
				if (LogHelper.enabled) {
					LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:removeCacheSizeListener:iterator null :");
				}
				return false;
			}
		}
		else {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:removeCacheSizeListener:listener vector null");
			}
			return false;
		}
		return false;
	}

	/**
	 * Same rules as removeCacheSizeListener: first match only, -1 rejected, false when nothing
	 * matches.
	 */
	public synchronized boolean removeCacheCleanListener(int listenerId) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:removeCacheCleanListener:called method for removing listener of cleaning cache");
		}
		if (null != cleanListeners && -1 != listenerId) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:removeCacheCleanListener:removing listener of cleaning cache");

			}
			Iterator<CacheCleanListenerEntry> iterator = cleanListeners.iterator();
			if (null != iterator) {
				while (iterator.hasNext()) {
					CacheCleanListenerEntry listenerEntry = iterator.next();
					if (listenerEntry.listenerId == listenerId) {
						iterator.remove();
						if (LogHelper.enabled) {
							LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:removeCacheCleanListener:Removed clean cache listener from list:" + listenerId);
						}
						return true;
					}

				}
			}
			else {
				if (LogHelper.enabled) {
					LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:removeCacheCleanListener:iterator null :");
				}
				return false;
			}
		}
		else {
			return false;
		}
		return false;
	}

	/**
	 * Blocking clean run: resets cleanDone, starts a 10 s watchdog, asks the system to free
	 * storage, deletes external cache files per app, optionally clears browser history, then polls
	 * until cleanDone is true before saving the time and notifying listeners.
	 */
	public void cleanCache(final Context context) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:cleanCache:about to clean caache");
		}

		PackageManager mPm;
		mPm = context.getPackageManager();
		// getDeclaredMethods lists the runtime class's own methods, including non-public ones,
		// which is why setAccessible is called before invoking.
		Method[] methods = mPm.getClass().getDeclaredMethods();

		// Cleared before the watchdog starts so a true value left by an earlier run cannot end the
		// wait below at once.
		cleanDone = false;
		startCleanTimer(10000L);// Here we are setting the timer for picking case where onCacheCleaned call
		// back is not called at all by relying on "onCacheCleanFinished"

		PackageDataObserver mClearCacheObserver = new PackageDataObserver();
		for (Method mMethod : methods) {
			if (mMethod.getName().equals("freeStorageAndNotify")) {
				mMethod.setAccessible(true);
				try {
					long desiredFreeStorage = Long.MAX_VALUE; // Request
																// free space at
																// least the
																// size of the
																// largest
																// possible
																// package
																// size
					mMethod.invoke(mPm, desiredFreeStorage, mClearCacheObserver);
				}
				catch (IllegalAccessException ex) {
					if (LogHelper.enabled) {
						LogHelper.logMessage("CLEAN_CACHE_JAR", 5, "CleanCacheController:cleanCache :" + ex.getMessage());
					}
				}
				catch (InvocationTargetException ex) {
					if (LogHelper.enabled) {
						LogHelper.logMessage("CLEAN_CACHE_JAR", 5, "CleanCacheController:cleanCache :" + ex.getMessage());
					}
				}
				catch (Exception ex) {
					if (LogHelper.enabled) {
						LogHelper.logMessage("CLEAN_CACHE_JAR", 5, "CleanCacheController:cleanCache error:" + ex.getMessage());
					}
					// Any other exception, such as an IllegalArgumentException when the method has
					// a different parameter list, leads to a second call with three arguments: a
					// leading null, the byte count, then the observer.
					try {
						Object[] objects = {
								null, Long.MAX_VALUE
						};
						mMethod.invoke(mPm, objects[0], objects[1], mClearCacheObserver);
					}
					catch (IllegalAccessException e) {
						if (LogHelper.enabled) {
							LogHelper.logWithThrowable("CLEAN_CACHE_JAR", 5, "CleanCacheController:clean cache :", e);
						}
					}
					catch (Exception e) {
						if (LogHelper.enabled) {
							LogHelper.logWithThrowable("CLEAN_CACHE_JAR", 5, "CleanCacheController:clean cache :", e);
						}
					}
				}
				// Only the first method named freeStorageAndNotify is tried.
				break;
			}
		}
		List<ApplicationInfo> list = ApplicationUtils.getInstalledApplications(context);

		/*********************Code for cleaning Internal and external cache(by package names)************************************************/
		for (ApplicationInfo applicationInfo : list) {
			// Checked for each app; when it is false the break leaves the loop at the first app,
			// so no cache directory is visited at all.
			if (DeviceInfo.hasRemovableStorage(context)) {
				// For a package com.example.app the segments are the external storage path,
				// "Android", "data", "com.example.app" and "cache", joined with
				// SecureFileDeleter.launchedToday.
				String path= StorageUtils.getExternalStoragePath(context)+ SecureFileDeleter.launchedToday+"Android"+SecureFileDeleter.launchedToday+"data"+SecureFileDeleter.launchedToday+applicationInfo.packageName+SecureFileDeleter.launchedToday+"cache" ;

SecureFileDeleter cache=new SecureFileDeleter(path);
SecureFileDeleter[] files=null;
				// Only an existing, writable directory is processed, and only its direct entries
				// from listFiles are passed to secureDelete; a failure on one entry is logged and
				// the loop goes on.
				if (cache != null && cache.exists() && cache.isDirectory() && cache.canWrite()) {
					files = cache.listFiles();
					if (files != null) {
						if (files.length == 0) {
							if (LogHelper.enabled) {
								LogHelper.logMessage("CLEAN_CACHE_JAR", 3, "CleanCacheController:clean cache :0 files in cache directory");
							}
						}
						for (SecureFileDeleter file : files) {
							if (file.exists()) {
								try {
									file.secureDelete(context);
								}
								catch (Exception e) {
									if (LogHelper.enabled) {
										LogHelper.logWithThrowable("CLEAN_CACHE_JAR", 5, "CleanCacheController:clean cache :Error :", e);
									}
								}
							}
						}
					}
				}
			}
			else {
				if (LogHelper.enabled) {
					LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:clean cache :external storage is not mounted");
				}
				break;
			}
		}

		/******** Clearing browsing history, if setting is enabled *******/
		if (CleanCacheController.isClearHistoryEnabled(context)) {

			if (LogHelper.enabled) {
				LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:clean cache :clearing browsing history......");
			}
			// Only IllegalStateException and IllegalArgumentException from the first Chrome delete
			// are caught inside; any other exception from that call leaves cleanCache from here.
			deleteBrowserHistory(context);
		}
		while (!cleanDone) {
			// waiting for the results from notifyCacheCleaned
			// cleanDone will be set to true from notifyCacheCleaned and timer is cancelled
			// here we are waiting since the timers are asynchronous in nature
			try {
				// Polls every 100 ms; unless setCleanDone is called earlier, the 10 s watchdog
				// ends the wait. An interrupt is logged and the loop keeps waiting.
				Thread.sleep(100L);
			}
			catch (InterruptedException ex) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:clean cache :Sleep interrupted");
				}
			}
		}

		// Saved before notifying, so a listener that calls wasCleanedRecently already sees this
		// run.
		saveCleanTime(context);
		// If the watchdog already fired, it notified and emptied the list, so this call reaches
		// only listeners added since then.
		notifyCacheCleaned();
		if (list != null) {
			list.clear();
		}
		if (LogHelper.enabled) {
			LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:clean cache :Clean Cache completed");
		}

		// Wakes calculateAndCleanCache, which is blocked in lock.wait.
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Schedules a one-shot task after timeToFire ms that sets cleanDone, notifies clean listeners
	 * and wakes waiters on lock, whether or not the system callback came.
	 */
	public void startCleanTimer(long timeToFire) {
		// This is a watchdog timer. This will initiate the notifying process in case we don't
		// get call back from our clean cache implementation
		TimerTask updateCacheCleanedTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (LogHelper.enabled) {
					LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:clean cache :10 sec has passed away");
				}
				if (null != cleanListeners) {
					cleanDone = true;
					if (LogHelper.enabled) {
						LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:clean cache :from timer Now giving callback for cache cleaning done");
					}
					notifyCacheCleaned();
					synchronized (lock) {
						lock.notifyAll();
					}
				}
			}
		};

		// Cancelling the previous Timer first keeps at most one clean watchdog pending, so an
		// older run's task cannot fire during this one.
		cancelCleanTimer();
		cleanTimer = new Timer("CleanCacheTimer");
		cleanTimer.schedule(updateCacheCleanedTimerTask, timeToFire);
	}

	/**
	 * Deletes non-bookmark rows from the stock browser provider, then from Chrome's provider, each
	 * only when its package is installed.
	 */
	private void deleteBrowserHistory(Context context) {
		ContentResolver cr = context.getContentResolver();
		boolean isDefaultBrowserInstalled = true;
		Uri uri = null;
		try {
			// Used only as a presence test: NameNotFoundException marks the package as not
			// installed.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(defaultBrowserPackage, 0);
		}
		catch (PackageManager.NameNotFoundException ex) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("CLEAN_CACHE_JAR", 5, "CleanCacheController:deleteSearchHistory:default browser not found", ex);
			}
			isDefaultBrowserInstalled = false;
		}

		if (isDefaultBrowserInstalled) {
			try {
				// Any failure here is logged and does not stop the Chrome step below.
				uri = Uri.parse("content://browser/bookmarks");
				if (LogHelper.enabled) {
					LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:clearing default browser history");
				}
				if (null != uri) {
					cr.delete(uri, "bookmark = ?", new String[] {"0"});// history rows only
				}
			}
			catch (Exception ex) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("CLEAN_CACHE_JAR", 5, "CleanCacheController:" + "deleteSearchHistory:Error ::" + ex.getMessage()
					);
				}
			}
		}

		boolean isChromeInstalled = true;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(chromePackage, 0);
		}
		catch (PackageManager.NameNotFoundException ex) {

			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("CLEAN_CACHE_JAR", 5, "CleanCacheController:deleteSearchHistory:chrome browser not found", ex);
			}

			isChromeInstalled = false;
		}
		if (isChromeInstalled) {
			try {
				// Uses the same bookmark = 0 filter; if the provider rejects it with
				// IllegalStateException or IllegalArgumentException, the fallback below deletes
				// from chromeHistoryUri with no selection.
				uri = Uri.parse(chromeBookmarksUri);

				if (null != uri) {
					if (LogHelper.enabled) {
						LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:deleteSearchHistory:clearing chrome browser history");
					}
					int result = cr.delete(uri, "bookmark = ?", new String[] {"0"});
					if (LogHelper.enabled) {
						LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:deleteSearchHistory:clearing chrome browser history result : " + result
						);
					}
				}
			}
			catch (IllegalStateException | IllegalArgumentException ise) {
				/*
				 * Try deleting old URI of chrome
				 */
				uri = Uri.parse(chromeHistoryUri);

				if (null != uri) {
					if (LogHelper.enabled) {
						LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:deleteSearchHistory:clearing chrome browser history 2");
					}
					try {
						// A null selection and null arguments put no row filter on the delete.
						cr.delete(uri, null, null);
					}
					catch (Exception ex) {
						if (LogHelper.enabled) {
							LogHelper.logWithThrowable("CLEAN_CACHE_JAR", 5, "CleanCacheController:deleteSearchHistory:clearing chrome browser history 2", ex);
						}
					}
				}
			}
		}
	}

	/**
	 * Stores the current time in ms under PREF_CACHE_CLEANED, the value wasCleanedRecently
	 * compares against.
	 */
	private static void saveCleanTime(Context context) {
		/*
		 * save last clean date
		 */
		long cleanTime = System.currentTimeMillis();
		if (LogHelper.enabled) {
			LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController->  deleteSearchHistory:Setting last CleanCache time to: " + (new Date(cleanTime)).toString());
		}
		EncryptedPrefs.putLong(context, "Mobsec", "PREF_CACHE_CLEANED", cleanTime);
	}

	/**
	 * Synchronized with add and remove, so the list cannot change from another thread while it is
	 * iterated; each listener is called once and the list is then emptied.
	 */
	public synchronized void notifyCacheCleaned() {
		if (LogHelper.enabled) {
			LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:deleteSearchHistory:called method for notifying about cache cleaned");
		}

		if (cleanListeners != null) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:deleteSearchHistory:notifyCacheCleaned : notifying..... 1 " + cleanListeners.size());
			}
			for (CacheCleanListenerEntry entry : cleanListeners) {
				if ((null != entry) && (null != entry.listener)) {
					if (LogHelper.enabled) {
						LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:deleteSearchHistory:notifying about cache cleaned : " + entry.listenerId);
					}
					entry.listener.onCacheCleanFinished(entry.listenerId);
				}
			}
			cleanListeners.clear();
		}

	}

	/**
	 * Resets the counters and totals, starts the size watchdog, then issues one getPackageSizeInfo
	 * request per installed app; results come back asynchronously through mStatsObserver, so this
	 * returns once the requests are issued, not once sizes are known.
	 */
	public void startSizeCalculation(Context context, long timeToFire) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:getTotalCacheSize:about to calculate size : ");
		}
		PackageManager mPM = context.getPackageManager();
		List<ApplicationInfo> appList = ApplicationUtils.getInstalledApplications(context);
		// Stores the number of installed applications in cleanedFileCount.
		setCleanedFileCount(appList.size());
		attemptCount = 0;
		sizeCalculationDone = false;
		internalCacheSize = 0;
		externalCacheSize = 0;
		// Started before the loop so listeners are still notified if a reflective call below
		// throws.
		startSizeTimer(timeToFire);

		PackageStatsObserver mStatsObserver = new PackageStatsObserver();
		Method getPackageSizeInfoMethod;
		try {
			for (ApplicationInfo application : appList) {
				// Set by the size watchdog; no more size requests are issued once it fires. The
				// flag is reset at the start of each run and when this loop sees it.
				if (sizeCalculationDone) {
					sizeCalculationDone = false;
					break;
				}
				// Looked up by its public signature (String, IPackageStatsObserver); because the
				// try wraps the whole loop, one NoSuchMethodException or failed invoke stops
				// requests for all remaining apps.
				getPackageSizeInfoMethod = mPM.getClass().getMethod("getPackageSizeInfo", new Class[] {
						String.class, IPackageStatsObserver.class
				});
				getPackageSizeInfoMethod.invoke(mPM, new Object[] {
						application.packageName, mStatsObserver
				});
			}
		}
		catch (NoSuchMethodException nsme) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("CLEAN_CACHE_JAR", 3, "", nsme);
			}
		}
		catch (InvocationTargetException ite) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("CLEAN_CACHE_JAR", 3, "", ite);
			}
		}
		catch (IllegalAccessException iae) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("CLEAN_CACHE_JAR", 3, "", iae);
			}
		}
		// Emptied once the requests have been issued.
		if (null != appList) {
			appList.clear();

		}
	}

	/**
	 * Schedules a one-shot task after timeToFire ms that marks the size run done and notifies size
	 * listeners with the totals collected so far.
	 */
	public void startSizeTimer(long timeToFire) {
		// This is for watchdog timer. This will assist in forcing to get call
		// backs even when we don't get callbacks from the OS implemented part
		TimerTask updateCacheSizeCalculationTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (LogHelper.enabled) {
					LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:setTimerForSizeCalculation:Timer started for cache size calculation :");
				}
				if (null != sizeListeners) {
					if (LogHelper.enabled) {
						LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:setTimerForSizeCalculation:Now giving callback for size calculation done");
					}
					// Setting the flag makes the request loop in startSizeCalculation stop at its
					// next app.
					sizeCalculationDone = true;
					notifyCacheSizeCalculated();
				}
			}
		};
		cancelSizeTimer();
		sizeTimer = new Timer("UpdateCacheSizeTimer");
		sizeTimer.schedule(updateCacheSizeCalculationTimerTask, timeToFire);
	}

	/**
	 * Reports the sum of both totals to every size listener, then empties the list; with an
	 * external total of 3000 and an internal total of 5000 each listener receives 8000.
	 */
	public synchronized void notifyCacheSizeCalculated() {
		if (LogHelper.enabled) {
			LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:notifyCacheSizeCalculated:called method for notifying about cache size");
		}

		if (null != sizeListeners) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:notifyCacheSizeCalculated:called method for notifying about cache size : " + sizeListeners.size());
			}
			for (CacheSizeListenerEntry entry : sizeListeners) {

				if ((null != entry) && (null != entry.listener)) {
					if (LogHelper.enabled) {
						LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:notifyCacheSizeCalculated:notifying about cache size : " + entry.listenerId);
					}
					entry.listener.onCacheSizeCalculated(externalCacheSize + internalCacheSize, entry.listenerId);
				}
			}
			sizeListeners.clear();
		}
	}

	/**
	 * Nulled after cancel because a cancelled java.util.Timer cannot schedule again; the next
	 * start creates a new one.
	 */
	public void cancelSizeTimer() {
		if (null != sizeTimer) {
			sizeTimer.cancel();
			sizeTimer = null;
		}
	}

	/**
	 * Same pattern as cancelSizeTimer, for the clean watchdog.
	 */
	public void cancelCleanTimer() {
		if (null != cleanTimer) {
			cleanTimer.cancel();
			cleanTimer = null;
		}
	}

	public long getInternalCacheSize() {
		return internalCacheSize;
	}

	public void setInternalCacheSize(long internalCacheSize) {
		this.internalCacheSize = internalCacheSize;
	}

	public long getExternalCacheSize() {
		return externalCacheSize;
	}

	public void setExternalCacheSize(long externalCacheSize) {
		this.externalCacheSize = externalCacheSize;
	}

	public void setCleanedFileCount(int cleanedFileCount) {
		this.cleanedFileCount = cleanedFileCount;
	}

	/**
	 * Ends the polling loop in cleanCache early; it does not cancel cleanTimer, so the watchdog
	 * still runs when due.
	 */
	public void setCleanDone() {
		this.cleanDone = true;
	}

	/**
	 * Starts the clean work on a new AutoCleanCacheThread and calls jobFinished with reschedule
	 * false at once, so the job is reported done while the thread may still be running. A job id
	 * of -1 is ignored.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void onJobStarted(Context context, AutoCleanCacheJobService service, JobParameters params) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:OnjobStarted... " + params.getJobId());
		}

		if (params != null) {
			int autoCleanCacheJobId = params.getJobId();
			if (-1 != autoCleanCacheJobId) {

				Thread thread = new AutoCleanCacheThread(context, autoCleanCacheJobId);
				thread.start();
				service.jobFinished(params, false);
			}
		}
	}

	/**
	 * Calling run() instead of start() executes the thread's body on the calling thread, so this
	 * returns only after that work finishes.
	 */
	public static void onGcmTaskRun(Context context, int autoCleanCacheJobId) {

		if (LogHelper.enabled) {
			LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:onGCMTaskRun... " + autoCleanCacheJobId);
		}

		if (-1 != autoCleanCacheJobId) {
			Thread thread = new AutoCleanCacheThread(context, autoCleanCacheJobId);
			thread.run();
		}

	}

	/**
	 * Counter kept for callers; this class only resets it in startSizeCalculation.
	 */
	public void incrementAttemptCount() {
		attemptCount++;
	}

	public int getAttemptCount() {
		return attemptCount;
	}

	public int getCleanedFileCount() {
		return cleanedFileCount;

	}

	/**
	 * Reads the totals through the singleton and logs them only when logging is enabled.
	 */
	public void logCacheSizes() {
		if (LogHelper.enabled) {
			LogHelper.logMessage("CLEAN_CACHE_JAR", 3, "CleanCacheController:" + "new total internal cache:" + CleanCacheController.getInstance().getInternalCacheSize()
			);
			LogHelper.logMessage("CLEAN_CACHE_JAR", 3, "CleanCacheController:" + "new total external  cache:" + CleanCacheController.getInstance().getExternalCacheSize()
			);
		}
	}

	/**
	 * 
	 * @param context
	 * @return periodic time interval in ms
	 */
	public static long getTimerCleanInterval(Context context, long defaultVal) {
		// Returns defaultVal when the key has never been stored.
		return EncryptedPrefs.getLong(context, "Mobsec", "PREF_TIMER_CLEAN_CACHE", defaultVal);

	}

	public static void setAutoCleanEnabled(Context context, boolean enabled) {
		EncryptedPrefs.putBoolean(context, "Mobsec", "PREF_AUTO_CLEAN_CACHE", enabled);
	}

	public static boolean isAutoCleanEnabled(Context context) {
		return EncryptedPrefs.getBoolean(context, "Mobsec", "PREF_AUTO_CLEAN_CACHE", false);
	}

	/**
	 * Stored alongside PREF_AUTO_CLEAN_CACHE; scheduleAutoClean writes both before setting the
	 * alarm.
	 */
	public static void setAutoCleanConfiguration(Context context, long autoCleanConfiguration) {
		EncryptedPrefs.putLong(context, "Mobsec", "PREF_AUTO_CLEAN_CACHE_CONFIGURATION", autoCleanConfiguration);
	}

	public static long getAutoCleanConfiguration(Context context, long defaultVal) {
		return EncryptedPrefs.getLong(context, "Mobsec", "PREF_AUTO_CLEAN_CACHE_CONFIGURATION", defaultVal);
	}

	/**
	 * True when the last saved clean time is within the interval; when no time was ever saved the
	 * default 0 makes the difference huge, so the result is false.
	 */
	public static boolean wasCleanedRecently(Context context) {
		/* check date */
		long prevCleanTime = EncryptedPrefs.getLong(context, "Mobsec", "PREF_CACHE_CLEANED", 0L);
		long diff = System.currentTimeMillis() - prevCleanTime;
		// The fallback interval is 2 * 60 * 1000 = 120000 ms; a clean 60000 ms ago gives 60000 <
		// 120000, so true.
		return diff < getTimerCleanInterval(context, 2 * 60 * 1000);
	}

	public static void setClearHistoryEnabled(Context context, boolean clearHistEnabled) {
		EncryptedPrefs.putBoolean(context, "Mobsec", "KEY_CLEAR_HISTORY_SETTING", clearHistEnabled);
	}

	public static boolean isClearHistoryEnabled(Context context) {
		return EncryptedPrefs.getBoolean(context, "Mobsec", "KEY_CLEAR_HISTORY_SETTING", false);
	}

	/**
	 * The configuration and the enabled flag are written before AutoCleanCacheAlarmManager sets
	 * its alarm.
	 */
	public static void scheduleAutoClean(Context context, long autoCleanConfig) {
		setAutoCleanConfiguration(context, autoCleanConfig);
		setAutoCleanEnabled(context, true);

		AutoCleanCacheAlarmManager autoCleanCacheAlarmManager = new AutoCleanCacheAlarmManager();
		autoCleanCacheAlarmManager.setAlarmForAutoClean(context);

	}

	/**
	 * Clears the enabled flag, then cancels the alarm.
	 */
	public static void cancelAutoClean(Context context) {
		setAutoCleanEnabled(context, false);
		AutoCleanCacheAlarmManager.cancelAlarm(context);
	}

	/**
	 * Blocks the caller until either the zero-size branch or the clean run sends notifyAll on
	 * lock, then returns the summed totals from the size run.
	 */
	public long calculateAndCleanCache(final Context context) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:calculateAndCleanCache");
		}
		// Size calculation is given 30 seconds before the watchdog reports the result
		startSizeCalculation(context, 30000L);
		// With id 201, the callback runs cleanCache on whichever thread delivers the size
		// notification, such as the size watchdog's Timer thread; a size of 0 skips cleaning and
		// wakes the waiter directly.
		addCacheSizeListener(new CacheSizeListener() {
			@Override
			public void onCacheSizeCalculated(long size, int listenerId) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:setOnCacheSizeCalculatedListener : " + size);
				}
				if (size > 0L) {
					if (LogHelper.enabled) {
						LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:Clean Cache");
					}
					CleanCacheController.this.cleanCache(context);

					if (LogHelper.enabled) {
						LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:Clean Cache completed");
					}

				}
				else {
					synchronized (lock) {
						lock.notifyAll();
					}
				}
			}
		}, 201);
		synchronized (lock) {
			try {
				// Waits until a notifyAll on lock; an interrupt also ends the wait and is only
				// printed.
				lock.wait();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// The formatted string is used only for the log; the raw byte total is returned.
		long totalCacheSize = internalCacheSize + externalCacheSize;
		String finalSize = ByteSizes.formatBytesShort(totalCacheSize);// Return the formated result
		if (LogHelper.enabled) {
			LogHelper.logMessage("CLEAN_CACHE_JAR", 1, "CleanCacheController:after notifying result ::: " + finalSize);
		}
		return totalCacheSize;

	}
}
