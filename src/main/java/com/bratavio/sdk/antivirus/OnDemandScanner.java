/*
 * Keeps a single scanner that queues scan requests, runs one at a time, and tallies the results
 * into a shared ScanResultAggregate. A request goes from startScan into a list of at most five
 * items. consumeScanQueue takes the first item in sorted order and hands it to executeScan, and
 * beginScan then starts the "OnDemandScannerThread" worker, which runs runScan. runScan dispatches
 * on the mode to app, storage, folder or custom-app scans and ends in destructGlobals, which
 * reports completion, returns scanState to 10 and starts the next queued item. Stopping works
 * through scanLock: stop sets stopRequested, and the worker's next notifyIfStopped throws
 * IllegalAccessException, which the start methods turn into result 4.
 */
package com.bratavio.sdk.antivirus;

import android.os.Looper;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.logging.LogHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

class OnDemandScanner
{

	/*
	 * private inner class that walks the file system and adds the sizes of the
	 * files it finds to 'totalFileSize'.
	 */
	private class FileTreeWalker
	{

		/* stores the canonical paths visited so far, so that no path is counted twice. */
		private LinkedList visitedPaths = new LinkedList();

		public FileTreeWalker()
		{
			// NO-OP
		};

		/**
		 * The public accessor method to invoke walk.
		 * 
		 * @param file
		 */
		public synchronized void walk(File file)
		{
			// Canonical paths are compared so that a file reached twice, for example through a
			// symbolic link or through two overlapping source folders, adds its length to
			// totalFileSize only once. Directories recurse through collectPath, which calls walk
			// again for each child. An IOException from getCanonicalPath skips the entry and is
			// logged at level 5.
			try
			{
				if (!visitedPaths.contains(file.getCanonicalPath()))
				{
					visitedPaths.add(file.getCanonicalPath());
					// An entry that is neither a directory nor a regular file is still recorded as
					// visited but adds nothing to the total.
					if(file.isDirectory()){
						collectPath(this, file.getAbsolutePath ());}
					else if(file.isFile()){
						totalFileSize += file.length();}
				}
			} catch (IOException e)
			{
				if (LogHelper.enabled)
				{
					LogHelper.logWithThrowable("AntivirusSDK", 5,
							"OnDemandScanner: addAndGetSize()", e);
				}
			}
		}
	}

	/**
	 * The scanner starts in state 10, so isIdle is true until executeScan moves it to 20.
	 */
	private OnDemandScanner(){
		if (LogHelper.enabled)
			LogHelper.logMessage("AntivirusSDK", 3,
					"OnDemandScanner: OnDemandScanner()");
		
		scanState = 10;
		scanPriorityList = new ArrayList<ScanItem>(1);
	}
	
	static private OnDemandScanner instance = null;
	
	/**
	 * The instance is created on the first call, and later calls return it. isIdle also reads the
	 * state through this method.
	 */
	public static OnDemandScanner getInstance()
	{
		if(instance == null)
		{
			instance = new OnDemandScanner();
		}
		return instance;
	}
	
	private ArrayList<ScanItem> scanPriorityList;    // Stores all the pending scan requests
	
	/**
	 * The thread that drains the queue for background requests. consumeScanQueue clears it only
	 * when it finds the list empty, so a new background thread is created only after the queue has
	 * drained.
	 */
	private Thread initScanQueueExecutioner;

	/*
	 * adds scan requested to scan task queue
	 */
	public void startScan(final ScanItem scanItem)
	{
		if(LogHelper.enabled)
			LogHelper.logMessage("AntivirusSDK", 3,
					"OnDemandScanner: startScan() : scanItem " + scanItem.toString());
		
		// With five items already queued, the item at the last index is removed before the new one
		// is appended, so the size stays at 5. The list is sorted only in consumeScanQueue, so the
		// dropped item is the tail of whatever order the list is in at that moment.
		synchronized(scanPriorityList){
		if(scanPriorityList.size() >= 5){
			if(LogHelper.enabled)
				LogHelper.logMessage("AntivirusSDK", 1,
						"OnDemandScanner: startScan() : scanPriorityList.size() >= 5");
			scanPriorityList.remove(scanPriorityList.size() - 1);
		}
		
		scanPriorityList.add(scanItem);
		}
		
		// A background request waits 500 ms on its own thread and then starts only if the scanner
		// is idle at that moment. Otherwise the item stays queued until a running scan's
		// destructGlobals takes it.
		if(scanItem.isBackgroundScan()){	
			if(LogHelper.enabled)
				LogHelper.logMessage("AntivirusSDK", 3,
						"OnDemandScanner: startScan() : background scan");
			if(initScanQueueExecutioner == null) {
				if(LogHelper.enabled)
					LogHelper.logMessage("AntivirusSDK", 3,
							"OnDemandScanner: startScan() : initScanQueueExecutioner null");
				
				initScanQueueExecutioner = new Thread(new Runnable() {
		        	
		            @Override
		            public void run() {
		            	
		            	try {
							// An interruption of this sleep is printed, and the idle check still
							// runs.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
		            	
		            	if(isIdle()){
		            		if(LogHelper.enabled)
								LogHelper.logMessage("AntivirusSDK", 3,
										"OnDemandScanner: startScan() : idle");
		            		consumeScanQueue();
		            	}
		            }
		        });
				initScanQueueExecutioner.start();
		    }
		}
		else{
			if(LogHelper.enabled)
				LogHelper.logMessage("AntivirusSDK", 3,
						"OnDemandScanner: startScan() : not background");
			// When the scanner is busy, the item stays queued. destructGlobals picks it up after
			// the running scan completes.
			if(isIdle()){
				consumeScanQueue();
        	}
		}
	}
	
	/**
	 * consumeScanQueue takes at most one item per call. executeScan returns once the worker is
	 * started, so this method does not wait for the scan to finish.
	 */
	private void consumeScanQueue(){
		
		if(!scanPriorityList.isEmpty()){
			if(LogHelper.enabled)
				LogHelper.logMessage("AntivirusSDK", 3,
						"OnDemandScanner: consumeScanQueue() : scan priority queue not empty");
			try{
				// Collections.sort uses ScanItem's natural ordering, so index 0 is the first item
				// in that order. It is removed before executeScan so it is never started twice.
				// If an exception occurs, it is logged and the item is not retried.
				ScanItem scanItemToExecute;
				synchronized(scanPriorityList){
					Collections.sort(scanPriorityList);
					scanItemToExecute = scanPriorityList.get(0);
					scanPriorityList.remove(0);
				}
				executeScan(scanItemToExecute);
			}catch (Exception e) {
				if(LogHelper.enabled){
					LogHelper.logWithStackTrace("AntivirusSDK", 5, "OnDemandScanner: consumeScanQueue()", e, true);
				}
			}
		}
		else{
			if(LogHelper.enabled)
				LogHelper.logMessage("AntivirusSDK", 3,
						"OnDemandScanner: consumeScanQueue() : scan priority queue empty");
			// Clearing the field lets the next background request start a new drain thread.
			initScanQueueExecutioner = null;
		}
	}
	
	/**
	 * scanState is set to 20 under the instance lock before any worker starts, so isIdle turns
	 * false at once and a second request queues instead of starting. The counters and the
	 * category, source and callback are copied into fields that initializeGlobals, scanFile and
	 * destructGlobals read.
	 */
	private void executeScan(ScanItem scanItem){
		if(LogHelper.enabled)
			LogHelper.logMessage("AntivirusSDK", 3,
					"OnDemandScanner: executeScan()");			
		
		synchronized(this){
			scanState = 20;
		}
		// The current time is stored here, and getScanSummary reports it as startTime.
		setScanSizeLimit(System.currentTimeMillis());
		bytesScanned = 0;
		filesCounted = 0;
		scanCategory = scanItem.getScanType();
		scanSource = scanItem.getActivitySource();
		scanCallback = scanItem.getProgressCallback();
		
		// On Android's main thread, beginScan is called from a new thread. The old aggregate's
		// counters are zeroed first, so progress readers see zeros instead of the previous scan's
		// totals until the new aggregate is assigned.
		if(Thread.currentThread().equals(Looper.getMainLooper().getThread())){
			if(scanResult != null){
				scanResult.totalSize = 0;
				scanResult.appsScanned = 0;
				scanResult.filesScanned = 0;
				scanResult.scannedSize = 0;
				scanResult.appThreats = 0;
			}
			
			new Thread(){
				public void run(){
					scanResultBundle = beginScan(scanItem.getScanType(), scanItem.getSources ());
					// initializeGlobals on the worker also assigns scanResult from this same
					// bundle, so both end up on the same aggregate whichever runs first.
					scanResult = (ScanResultAggregate) scanResultBundle.getExtra("scan_result_aggregate");
				}
			}.start();
		}else{
			scanResultBundle = beginScan(scanItem.getScanType(), scanItem.getSources ());
			scanResult = (ScanResultAggregate) scanResultBundle.getExtra("scan_result_aggregate");
		}
	}
	
	/*
	 * Begins the scanning process. Is a single entry point for all scanning
	 * operations. The function receives the scanning mode, creates a new thread
	 * named "OnDemandScannerThread" and runs the scan on it.
	 * 
	 * @param Object mode : An Integer indicating the scanning mode. Any other
	 *        object is not accepted.
	 * 
	 * @param String sources[] : the folders or apps to be scanned by the custom scans.
	 * 
	 * @return ScanResult result : the result bundle holding the scan result
	 *         aggregate, or null if mode is not an Integer.
	 */
	public synchronized ScanResult beginScan(Object mode, String sources[])
	{
		ScanResult result = null;

		if (mode instanceof Integer)
		{
			final int modeValue = (Integer) mode;

			// create a result bundle holding the aggregate of the scan.
			result = new ScanResult();
			result.putExtra("scan_result_aggregate", new ScanResultAggregate());
			// scanType picks the action for infected files in scanFile (1 repair, 2 delete, 4
			// skip, anything else quarantine) and feeds mapScanType.
			scanType = AntivirusController.getProductVersion();

			// creating the lock object for synchronizing between ui and background thread
			scanLock = new Object();
			
			// A fresh lock and cleared flags are set before the worker starts, so a stop request
			// left over from an earlier scan is not seen by this one.
			synchronized (scanLock)
			{
				paused = false;
				stopRequested = false;

				// invoke the worker thread
				final ScanResult nextResult = result;
				final String[] inputSources = sources;
				// The bundle is returned to the caller right away. Its result code holds its
				// initial value until initializeGlobals sets it to 3 and the chosen mode sets its
				// final code.
				Thread compassThread = new Thread("OnDemandScannerThread")
				{
					public void run()
					{
						runScan(modeValue, nextResult, inputSources);
					}
				};
				compassThread.start();
			}
		}
		return result;
	}
	
	/*
	 * sets up the environment and calls the function for the requested scanning
	 * mode. When the scanner could not be claimed the mode falls back to -1, which
	 * fails the scan.
	 * 
	 * @param mode : An integer indicating the scanning mode.
	 * 
	 * @param result : the result bundle of the scan.
	 * 
	 * @param sources[] : the folders or apps to be scanned by the custom scans.
	 * 
	 * @return ScanResults : the result bundle holding the outcome of the scan
	 */
	private ScanResult runScan(int mode, ScanResult result, String[] sources)
	{
		if (LogHelper.enabled)
			LogHelper.logMessage("AntivirusSDK", 3,
					"OnDemandScanner: scan()");

		// When isExcluded returns false, the mode becomes -1, so the switch falls to default and
		// the bundle ends with result 1 without scanning anything.
		boolean setPolicyExcluded = AntivirusController.getInstance().isExcluded("OnDemandScanner");
		
		if (!setPolicyExcluded)
		{
			mode = -1;
		}
		// initializeGlobals sets result 3 and state 20 before dispatch. Each mode case then
		// overwrites the result with 0 (finished) or 4 (stopped). Cases 1 and 7 ignore the
		// returned bundle because startAppScan changes the same object.
		result = initializeGlobals(mode, result);
		
		switch (mode)
		{
		case 1:
			if (LogHelper.enabled)
				LogHelper.logMessage("AntivirusSDK", 3,
						"OnDemandScanner: scan() : All app scan");
			startAppScan(result, false);
			break;
			
		case 2:
			if (LogHelper.enabled)
				LogHelper.logMessage("AntivirusSDK", 3,
						"OnDemandScanner: scan() : Full scan");
			result = startFullScan(result, false);
			break;
			
		case 3:
			if (LogHelper.enabled)
				LogHelper.logMessage("AntivirusSDK", 3,
						"OnDemandScanner: scan() : Memory Card");
			result = startMemoryCardScan(result);
			break;
			
		case 4:
			if (LogHelper.enabled)
				LogHelper.logMessage("AntivirusSDK", 3,
						"OnDemandScanner: scan() : Custom folder scan");
			result = startCustomFoldersScan(result, sources);
			break;
			
		case 5:
			if (LogHelper.enabled)
				LogHelper.logMessage("AntivirusSDK", 3,
						"OnDemandScanner: scan() : Custom apps scan");
			result = startCustomAppScan(result, sources);
			break;
			
		case 7:
			if (LogHelper.enabled)
				LogHelper.logMessage("AntivirusSDK", 3,
						"OnDemandScanner: scan() : Optimized All app scan");
			startAppScan(result, true);
			break;
			
		case 8:
			if (LogHelper.enabled)
				LogHelper.logMessage("AntivirusSDK", 3,
						"OnDemandScanner: scan() : Optimized Full scan");
			result = startFullScan(result, true);
			break;
			
		default:
			result.result = 1;
			if (LogHelper.enabled)
				LogHelper.logMessage("AntivirusSDK", 3,
						"OnDemandScanner: scan() : Default");
			break;
		}

		// The exclusion is cleared only when this scan claimed it.
		if (setPolicyExcluded)
			AntivirusController.getInstance().clearExcluded();

		// destructGlobals runs for every mode, including default. It also starts the next queued
		// item from this worker thread.
		destructGlobals(result);
		return result;
	}
	
	/**
	 * scanResultBundle is the bundle that beginScan returned. scanResult is the aggregate inside
	 * it that every counter and getter uses.
	 */
	private ScanResult scanResultBundle;
	private ScanResultAggregate scanResult;

	private int scanType;
	private int scanCategory;
	private int scanSource;
	private ScanListener scanCallback;
	/**
	 * Updated by stopScan and interruptScan, and reported as endTime.
	 */
	private long lastActivityTime;
	/**
	 * These two counters are reset in executeScan and read only by getScanSummary in this class.
	 */
	private long bytesScanned = 0;
	private long filesCounted = 0;
	/**
	 * Holds the last file path or app label being scanned. scanFile also passes it to cleanFile
	 * and removeVulnerability.
	 */
	private String currentPath;
	/**
	 * Holds the start timestamp that executeScan passes to setScanSizeLimit.
	 */
	private long scanSizeLimit;
	
	/**
	 * State values: 10 idle, 20 running, 40 interrupted.
	 */
	private int scanState;

	private SerialExecutor executionPaths;
	private RootQueuePair[] scanTasks; // one root queue per path to scan
	/**
	 * scanTargets[i] is paired by index with scanTasks[i] in runScanTasks.
	 */
	private FileLister[] scanTargets;

	
	/*
	 * declares the synchronization lock and the flags used to pause and stop
	 * the scanning threads.
	 */
	private Object scanLock;
	/**
	 * While paused is true, waitIfPaused blocks. Once stopRequested is true, notifyIfStopped
	 * throws.
	 */
	private boolean paused;
	private boolean stopRequested;
	
	/**
	 * onScanStarted fires with the category and source that executeScan copied. A new
	 * SerialExecutor is made for each scan.
	 */
	private ScanResult initializeGlobals(int mode, ScanResult bundle)
	{
		if (LogHelper.enabled)
			LogHelper.logMessage("AntivirusSDK", 3,
					"OnDemandScanner: initializeGlobals()");
		
		scanState = 20;

		if (scanCallback != null)
		{
			scanCallback.onScanStarted(scanCategory, scanSource);
		}
		
		// create executor object that will be used for walking the file system
		// simultaneously along several paths
		executionPaths = new SerialExecutor();
		
		scanResult = (ScanResultAggregate) bundle.getExtra("scan_result_aggregate");

		// Result 3 is a placeholder that each mode case overwrites.
		bundle.result = 3;
		return bundle;
	}
	
	/*
	 * Reports the finished scan, starts the next queued scan and stops the
	 * current one.
	 */
	private void destructGlobals(ScanResult bundle)
	{
		// The callback gets the final result code in auxCount: 0 finished, 4 stopped, 1 not run.
		if (LogHelper.enabled)
			LogHelper.logMessage("AntivirusSDK", 3,
					"OnDemandScanner: destructGlobals()");
		
		// notify calling object that scan has completed
		
		if(scanCallback != null){
			
			if(scanResult != null){
				scanResult.auxCount = bundle.result;
			}
			
			scanCallback.onScanComplete(scanCategory, scanSource, scanResult);
		}

		stopScan();
		
		// Each completed scan starts at most one queued item. This happens after stopScan sets
		// the state back to 10.
		consumeScanQueue();
	}
	
	/**
	 * Accumulator written by FileTreeWalker.walk. prepareCustomFolderPaths resets it before each
	 * walk.
	 */
	private long totalFileSize = 0;
	
	/*
	 * Hands every existing entry of the given directory to the walker.
	 */
	private void collectPath(FileTreeWalker walker, String dir)
	{
		// Only the direct children are listed here. Deeper levels are reached when walk calls back
		// into this method. Example: a folder holding a.txt (10 bytes) and sub/b (5 bytes) gives
		// 10 from a.txt plus 5 through sub, so 15 in total. A null listFiles result is treated as
		// an empty folder.
		File dirPath = new File(dir);
		if (dirPath != null && dirPath.exists() && dirPath.isDirectory())
		{
			final File[] files = dirPath.listFiles();
			if (files != null && files.length > 0)
			{
				for (File f : files)
				{
					if (f != null && f.exists())
					{
						walker.walk(f);
					}
				}
			}
		}
	}

	/**
	 * The bundle's result is 0 when every app was scanned and 4 when a stop request threw
	 * IllegalAccessException partway through. The counts go into the shared aggregate, not the
	 * bundle.
	 */
	private ScanResult startAppScan(ScanResult result, boolean optimized)
	{
		if (LogHelper.enabled)
			LogHelper.logMessage("AntivirusSDK", 3,
					"OnDemandScanner: startAppScan()");
		
		boolean status = false;
		try
		{
			scanInstalledApplications(scanResult, optimized);
			status = true;
		} catch (IllegalAccessException ex)
		{
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("AntivirusSDK", 5,
						"OnDemandScanner: startAppScan()", ex);
		}
		if (status)
		{
			result.result = 0;
		} else
		{
			result.result = 4;
		}
		return result;
	}

	/**
	 * The executor starts first, and prepareExecutionPaths hands it the file listers, which can
	 * run while the apps are scanned on this thread. The queues are drained afterwards. If the app
	 * scan is stopped, the && skips runScanTasks, and the queues are not drained.
	 */
	private ScanResult startFullScan(ScanResult result, boolean optimized){
		executionPaths.start();
		
		// queue the file listers for all storage paths
		prepareExecutionPaths(StorageUtils.getAllStoragePaths());
		boolean status = false;
		try
		{
			// scan the apps first and then the files
			scanInstalledApplications(scanResult, optimized);
			status = true;
		} catch (IllegalAccessException ex)
		{
			if (LogHelper.enabled)
				LogHelper.logWithStackTrace("AntivirusSDK", 1, "OnDemandScanner: startFullScan(): ", ex, true);
		}
		if (status && runScanTasks())
			result.result = 0;
		else
			result.result = 4;
		// stop the current multithreaded instance
		executionPaths.stop();
		
		return result;
	}

	private ScanResult startMemoryCardScan(ScanResult result){
		if (LogHelper.enabled)
			LogHelper.logMessage("AntivirusSDK", 3,
					"OnDemandScanner: startMemoryCardScan()");

		executionPaths.start();
		// Only the filtered storage directories are used here, not all storage paths.
		prepareExecutionPaths(StorageUtils.getFilteredStorageDirs());
		if (runScanTasks())
			result.result = 0;
		else
			result.result = 4;
		// make a call to stop the current multithreaded instance
		executionPaths.stop();
		return result;
	}

	private ScanResult startCustomFoldersScan(ScanResult result, String[] inputSources)
	{
		if (LogHelper.enabled)
			LogHelper.logMessage("AntivirusSDK", 3,
					"OnDemandScanner: startCustomFoldersScan()");

		executionPaths.start();

		prepareCustomFolderPaths(inputSources);
		if (runScanTasks())
			result.result = 0;
		else
			result.result = 4;

		executionPaths.stop();
		return result;
	}
	
	/**
	 * A null source array is replaced by a one-element array, so the loops below always have an
	 * array.
	 */
	private void prepareCustomFolderPaths(String[] sources){
		if (LogHelper.enabled)
			LogHelper.logMessage("AntivirusSDK", 3,
					"OnDemandScanner: prepareExecutionPathsForCustomFolders()");

		if (sources == null)
			sources = new String[]
			{ "" };
		
		String tempPath = AntivirusController.getTempPath();
		// One walker covers all sources, so overlapping folders count once. Example: with "/a" and
		// "/a/b", the children of /a/b are already visited during /a and add nothing the second
		// time.
		totalFileSize = 0;
		FileTreeWalker walker = new FileTreeWalker();
		for (String inputSourceName : sources)
		{
			collectPath(walker, inputSourceName);
		}
		// The walked size is added to totalSize, the denominator of getProgressPercent.
		scanResult.totalSize += totalFileSize;
		
		scanTasks = ScanUtils.createHelpers(new ArrayList<String>(Arrays.asList(sources)));
		scanTargets = ScanUtils.createListers(scanTasks, tempPath, scanResult);
		for (FileLister scanTarget : scanTargets)
		{
			executionPaths.execute(scanTarget);
		}
	}
	
	/*
	 * Retrieves the list of installed applications and scans each of them.
	 * 
	 * @exception IllegalAccessException will be thrown when a user issued Stop
	 * request on the current scan session.
	 */
	private void scanInstalledApplications(ScanResultAggregate result, boolean onlyDownloaded)
			throws IllegalAccessException
	{
		// The first pass adds every app's count and size to the totals, and the second pass scans
		// the apps. This way the progress denominator is complete before scannedSize starts to
		// grow. Example: apps of 40 MB and 60 MB show 40% after the first one. A stop during the
		// second pass leaves scannedSize partial.
		if (LogHelper.enabled)
			LogHelper.logMessage("AntivirusSDK", 3,
					"OnDemandScanner: scanInstalledApplications()");

		ArrayList<InstalledApp> infos = ScanUtils.getInstalledApplicationsList(AntivirusController.getInstance().getContext(), onlyDownloaded);
		result.totalFiles += infos.size();
		Iterator<InstalledApp> itr = infos.iterator();
		while (itr.hasNext())
		{
			result.totalSize += itr.next ().apkSize;
		}
		itr = infos.iterator();
		while (itr.hasNext())
		{
			InstalledApp app = itr.next();
			scanApplication(app, result);
			result.scannedSize += app.apkSize;
		}
	}
	
	/**
	 * Each queue is drained until it yields null, and then its paired lister is stopped. A stop
	 * request ends the loop, leaves the remaining pairs untouched, and returns false.
	 */
	private boolean runScanTasks(){
		//	scan for each of the task root paths
		boolean status = true;
		try
		{
			for (int i = 0; i < scanTargets.length; ++i)
			{
				scanFiles(scanResult, scanTasks[i].getQueue ());
				scanTargets[i].stop();
			}
		} catch (IllegalAccessException ex)
		{
			status = false;
		}
		return status;
	}
	
	/**
	 * Works in the same two passes as scanInstalledApplications, over apps built from the given
	 * sources.
	 */
	private void scanCustomApplications(ScanResultAggregate res, String[] sources)
			throws IllegalAccessException
	{
		if (LogHelper.enabled)
			LogHelper.logMessage("AntivirusSDK", 3,
					"OnDemandScanner: scanCustomApplications()");

		InstalledApp[] apps = ScanUtils.toInstalledApps(sources);
		res.totalFiles += apps.length;
		for (InstalledApp app : apps)
		{
			res.totalSize += app.apkSize;
		}
		for (InstalledApp app : apps)
		{
			scanApplication(app, res);
			res.scannedSize += app.apkSize;
		}
	}

	/**
	 * Sets result 0 or 4 in the same way as startAppScan.
	 */
	private ScanResult startCustomAppScan(ScanResult result, String[] inputSources)
	{
		if (LogHelper.enabled)
			LogHelper.logMessage("AntivirusSDK", 3,
					"OnDemandScanner: startAppScan()");
		
		boolean status = false;
		try
		{

			scanCustomApplications(scanResult, inputSources);
			status = true;

		} catch (IllegalAccessException ex)
		{
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("AntivirusSDK", 5,
						"OnDemandScanner: startAppScan()", ex);
		}
		if (status)
		{
			result.result = 0;
		} else
		{
			result.result = 4;
		}
		return result;
	}

	/*** Interface definitions for controlling the scan process ***/
	
	/* User has requested to stop the scan */
	public void stopScan()
	{
		if (LogHelper.enabled)
			LogHelper.logMessage("AntivirusSDK", 3,
					"OnDemandScanner: stopScan()");
		synchronized (this)
		{
			
			lastActivityTime = System.currentTimeMillis();
			// Any state other than 10, including 40, is stopped and reset to 10. lastActivityTime
			// is updated even when the scanner is already idle.
			if (scanState != 10)
			{
				stop();

				AntivirusController.getInstance().releaseWakeLock();
				
				scanState = 10;
			}
		}
	}
	
	public void interruptScan()
	{
		if (LogHelper.enabled)
			LogHelper.logMessage("AntivirusSDK", 3,
					"OnDemandScanner: InterruptScan()");
		// The timestamp is written before the lock is taken.
		lastActivityTime = System.currentTimeMillis();

		synchronized (this)
		{
			// State 40 keeps isIdle false until the worker's destructGlobals calls stopScan, which
			// sets 10. getProgressPercent reports 100 while the state is 40.
			if(scanState != 10 && scanState != 40)
			{
				scanState = 40;
				
				stop();
				
				AntivirusController.getInstance().releaseWakeLock();
			}
		}
	}

	/* call this method to stop the scan immediately. */

	public void stop()
	{
		if (LogHelper.enabled)
			LogHelper.logMessage("AntivirusSDK", 3,
					"OnDemandScanner: stop()");
		try
		{
			// scanLock is null until the first beginScan.
			if (scanLock != null)
			{
				synchronized (scanLock)
				{
					paused = false;
					stopRequested = true;
					// Clearing paused together with the notify means a woken worker does not wait
					// again. Its next notifyIfStopped then throws.
					scanLock.notify();
				}
			}

			SyncQueue queue;
			// Each task's queue is disposed when it is a MessageQueue and then cleared. Any
			// exception in this method is logged and not rethrown.
			for (RootQueuePair task : scanTasks)
			{
				queue = task.getQueue ();
				if (queue instanceof MessageQueue)
				{
					((MessageQueue) queue).dispose();
				}
				task.clearQueue();
			}
		} catch (Exception e)
		{
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("AntivirusSDK", 5, "OnDemandScanner: stop()", e);
		}
	}
	

	public static boolean isIdle()
	{
		return (getInstance().scanState == 10);
	}

	/**
	 * executeScan passes the current time, which getScanSummary later reports as startTime.
	 */
	public void setScanSizeLimit(long scanSizeLimit)
	{
		this.scanSizeLimit = scanSizeLimit;
	}

	private void waitIfPaused()
	{
		if (scanLock != null)
		{
			synchronized (scanLock)
			{
				// A single wait is used, which ends on a notify from stop or notifyIfStopped, or
				// on interruption.
				if (paused)
				{
					try
					{
						scanLock.wait();
					} catch (InterruptedException e)
					{
						// NO-OP
					}
				}
			}
		}
	}

	/**
	 * The thrown IllegalAccessException is the stop signal. It unwinds scanFile, scanFiles and
	 * scanApplication up to the start methods, which map it to result 4. The notify passes the
	 * wake-up on to another waiter.
	 */
	private void notifyIfStopped()throws IllegalAccessException
	{
		if (scanLock != null)
		{
			synchronized (scanLock)
			{
				if (stopRequested)
				{
					scanLock.notify();
					throw new IllegalAccessException();
				}
			}
		}
	}

	/**
	 * A null from the queue ends the loop normally. The pause and stop checks run before each
	 * remove. Any other exception is logged, and the loop goes on with the next item.
	 */
	private void scanFiles(ScanResultAggregate scanStats, SyncQueue queue)
			throws IllegalAccessException
	{
		if (LogHelper.enabled)
			LogHelper.logMessage("AntivirusSDK", 3,
					"OnDemandScanner: scanFiles()");

		SecureFileDeleter secureFile;
		while (true)
		{
			try
			{
				waitIfPaused();
				notifyIfStopped();
				secureFile = (SecureFileDeleter) queue.remove();

				if (secureFile == null)
					break; // poisoned
				// totalFiles counts an item before it is scanned, while scannedSize grows only
				// after scanFile returns.
				scanStats.totalFiles++;

				String fileName  = secureFile.getFilePath();
				long fileSize = secureFile.getFileSize();
				scanFile(fileName, scanStats);
				scanStats.scannedSize += fileSize;
			} 
			catch (IllegalAccessException ex)
			{
				throw ex;
			}
			catch (Exception e){
				if (LogHelper.enabled)
					LogHelper.logWithThrowable("AntivirusSDK", 5, "OnDemandScanner: scanFiles()", e);
				continue;
			}
		}
	}

	private void scanFile(String name, ScanResultAggregate scanStats) throws IllegalAccessException
	{
		// The path is added to the real-time scanner's exclusions before this scan reads the file.
		currentPath = name;
		RealTimeScanner.getInstance ().addExcludedPath (name);
		ScanResult result = AntivirusController.getInstance().scanFile(new File(name), false);

		// A null result leaves the file uncounted in filesScanned.
		if (result == null){
			return;
		}
			
		// If a setter throws, the failure is logged and the partly filled entry is still used
		// below.
		ThreatFile threatEntry = new ThreatFile();
		try{
			threatEntry.setActionTaken(mapScanType(scanType));
			threatEntry.setPath(name);
			threatEntry.setTimestamp(System.currentTimeMillis());
			threatEntry.setVirusName(result.threatName);
			threatEntry.setVirusType(result.threatType);
		}catch(Exception e){
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("AntivirusSDK", 5, "OnDemandScanner: scanFile()", e);
		}
		
		// The stop check runs after the scan call and before anything is recorded, so a stopped
		// file adds no counts.
		waitIfPaused();
		notifyIfStopped();
		// Results other than 0 are neither counted nor reported.
		if(result.result == 0)
		{
			if(result.isUpload)
			{
				if(scanCallback != null){
					scanCallback.onScanError(name);
				}
			}
			
			// Any result code other than 3 (malware found) is counted and handled as a clean
			// result. Only result code 3 reaches the cleaning branch.
			if(result.resultCode != 3){
				scanStats.filesScanned++;
				LocalScanner.getInstance().genericClean(0);
				
				VulnerabilityScanResult fileResult = AntivirusController.getInstance().getFileResult(new File(name), false);
				if(fileResult != null){
					// Files pass 1 to updateVulnerabilityResult, while packages in scanApplication
					// pass 0.
					if(AntivirusController.updateVulnerabilityResult(name, fileResult, 1)){
						if(scanCallback != null){
							scanCallback.onAppRemoved(fileResult);
						}
					}
					
					if(fileResult.uploadFile){
						if(scanCallback != null){
							scanCallback.onScanError(name);
						}
					}
				}
				
			}else{
				
				scanStats.filesScanned++;
				
				// On an unrooted device, infected files under a system path are counted in
				// filesScanned and nothing more is done.
				if (!ScanUtils.isSystemPath(name) || DeviceInfo.isDeviceRooted())
				{
					ScanResult cleanResult = null;
					// A scanSource of 2 is cleaned through CloudScanner; every other value goes
					// through LocalScanner.
					if (2 == result.scanSource)
					{
						cleanResult = CloudScanner.getInstance().cleanFile(scanType, currentPath, result);
					}else
					{
						cleanResult = LocalScanner.getInstance().clean(scanType);
					}
					
					Object fileEntry =  cleanResult.getExtra("quarantined_file_entry");
					if (fileEntry != null)
					{
						ListenerHolder listenerHolder = new ListenerHolder();
						listenerHolder.setCallback((QuarantineEntry) fileEntry);
						listenerHolder.setListener(threatEntry);
						scanStats.quarantineHolders.add(listenerHolder);
					}

					// Threats for which isSystemScanType returns true are neither counted, recorded nor
					// reported.
					if (!ScanUtils.isSystemScanType(result.threatType, name))
					{
						/*
						 * Increments the count of threats in the current scanResult set
						 */
						if (scanType == 4
								|| !ScanUtils.isSystemPath(name))
						{
							// fileThreats counts the file when scanType is 4 or the path is not a
							// system path.
							scanStats.fileThreats++;
						}

						// A result code of 0 from the cleaner counts as removed.
						boolean removed = (cleanResult.result == 0);

						/*
						 * Get the reference to the database, and initialize the fields of the Threat
						 * entry object
						 */
						ThreatsDb threatsDb = ThreatsDb.getInstance();

						if (scanType == 1)
						{
							if (LogHelper.enabled)
								LogHelper.logMessage("AntivirusSDK", 3,
										"OnDemandScanner: scanFile() : Repair option");
							if (removed)
							{
								if (LogHelper.enabled)
									LogHelper.logMessage("AntivirusSDK", 3,
											"OnDemandScanner: scanFile() : File threat repaired successfully");
								
								scanStats.repairedFilesVector.add(threatEntry);

								ThreatEntry databaseEntry = new ThreatEntry(threatEntry, scanCategory, 0, System.currentTimeMillis(),0,scanSource);
								// On success the threat is stored with resolution 0, and then the
								// same entry is stored again with resolution 2.
								threatsDb.addThreat(databaseEntry);
								databaseEntry.setResolution(2);
								threatsDb.addThreat(databaseEntry);
								
								AntivirusController.removeVulnerability(currentPath);
								
							} else
							{
								if (LogHelper.enabled)
									LogHelper.logMessage("AntivirusSDK", 5,
											"OnDemandScanner: scanFile() : File threat repair failed");
								
								// System-path failures go to systemFilesVector, which
								// getUnresolvedAppCount reads. Other failures go to
								// repairFailedFilesVector.
								if (ScanUtils.isSystemPath(name))
								{
									scanStats.systemFilesVector.add(threatEntry);
								}else
								{
									scanStats.repairFailedFilesVector.add(threatEntry);
								}
								ThreatEntry databaseEntry = new ThreatEntry(threatEntry, scanCategory, 1, System.currentTimeMillis(), 0,scanSource);
								threatsDb.addThreat(databaseEntry);
							}
						} else if (scanType == 2)
						{
							if (LogHelper.enabled)
								LogHelper.logMessage("AntivirusSDK", 3,
										"OnDemandScanner: scanFile() : Delete option");
							
							if (removed)
							{
								if (LogHelper.enabled)
									LogHelper.logMessage("AntivirusSDK", 1,
											"OnDemandScanner: scanFile() : File threat deleted successfully");
								
								scanStats.deletedFilesVector.add(threatEntry);

								ThreatEntry databaseEntry = new ThreatEntry(threatEntry, scanCategory, 0, System.currentTimeMillis(), 0,scanSource);
								threatsDb.addThreat(databaseEntry);
								databaseEntry.setResolution(2);
								threatsDb.addThreat(databaseEntry);
								
								AntivirusController.removeVulnerability(currentPath);
								
							} else
							{
								if (LogHelper.enabled)
									LogHelper.logMessage("AntivirusSDK", 5,
											"OnDemandScanner: scanFile() : File threat delete failed");
								
								if (ScanUtils.isSystemPath(name))
								{
									scanStats.systemFilesVector.add(threatEntry);
								} else
								{
									scanStats.deleteFailedFilesVector.add(threatEntry);
								}
								ThreatEntry databaseEntry = new ThreatEntry(threatEntry, scanCategory, 1, System.currentTimeMillis(), 0,scanSource);
								threatsDb.addThreat(databaseEntry);
							}
						}
						else
						{
							// Any scanType other than 1 or 2, including 4, records the file as
							// quarantined with resolution 0.
							scanStats.quarantinedFilesVector.add(threatEntry);
							ThreatEntry databaseEntry = new ThreatEntry(threatEntry, scanCategory, 0, System.currentTimeMillis(), 0,scanSource);
							threatsDb.addThreat(databaseEntry);
						}
						if (scanCallback != null)
						{
							// The callback gets the scan result with the path added as the
							// "file_path" extra.
							result.putExtra("file_path", currentPath);
							scanCallback.onThreatFound(result);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Example: 2 gives 2, 4 gives 1, and 1 or any other value gives 3.
	 */
	private int mapScanType(int scanType){
		switch(scanType){
		case 2:
			return 2;
		case 4:
			return 1;
		}
		return 3;
	}

	/*
	 * invokes the antivirus interface to scan the specified application for
	 * threats.
	 * 
	 * @exception IllegalAccessException is thrown when the user has issued a Stop
	 * command.
	 */

	private void scanApplication(InstalledApp app,
			ScanResultAggregate stats) throws IllegalAccessException
	{
		// Excluded packages are skipped entirely and not counted in appsScanned.
		if(!AntivirusController.getInstance().isExcludedApp(app.packageName))
		{
			currentPath = app.appLabel ;
			waitIfPaused();
			notifyIfStopped();

			RealTimeScanner.getInstance ().addExcludedPath (app.sourcePath);
			ScanResult appInfo = AntivirusManager.getInstance().scanRequest(app, false);
			if (appInfo != null)
			{
				// With no "application_threat_entry" extra, the app is not counted.
				ApplicationThreat entry = (ApplicationThreat) appInfo.getExtra("application_threat_entry");
				if (entry != null)
				{
					waitIfPaused();
					notifyIfStopped();
					/* verdict = were there any errors or threats found? */
					if (appInfo.result == 0)
					{
						if(appInfo.isUpload)
						{
							if(scanCallback != null){
								scanCallback.onScanError(app.sourcePath);
							}
						}
						if(appInfo.resultCode != 3){
							
							RealTimeScanner.getInstance ().addExcludedPath (app.sourcePath);
							
							stats.appsScanned++;
							LocalScanner.getInstance().genericClean(0);
							
							// When entries for the package are removed from the unresolved list,
							// onThreatResolved is called with null.
							if(ThreatsDb.removeUnresolvedEntry(app.packageName) > 0){	
								
								if (LogHelper.enabled)
									LogHelper.logMessage("AntivirusSDK", 1,
											"OnDemandScanner: scanApplication : Threat deleted from unresolved list");
								if (scanCallback != null)
									scanCallback.onThreatResolved(null);
							}
							
							VulnerabilityScanResult fileResult = AntivirusController.getInstance().getPackageResult(app.packageName, false);
							if(fileResult != null){
								if(AntivirusController.updateVulnerabilityResult(app.packageName, fileResult, 0)){
									if(scanCallback != null){
										scanCallback.onAppFound(fileResult);
									}
								}
								
								if(fileResult.uploadFile){
									if(scanCallback != null){
										scanCallback.onScanError(app.sourcePath);
									}
								}
							}
							
							if (AntivirusManager.getInstance().isNotifyUser()){
								AntivirusManager.getInstance().updateScanStatus(app.packageName, true);
							}
							
						}
						else
						{
							// With scanType 4, the threat is only recorded as skipped: the app
							// goes into the skipped vectors and a database entry with resolution
							// 0.
							if (scanType == 4)
							{
								stats.appsScanned++;
								stats.appThreats++;
								stats.appsSkippedVector.add(app);
								stats.skippedAppThreatsVector.add(entry);

								entry.setAction(scanType);
								ThreatEntry databaseEntry = new ThreatEntry(entry, scanCategory, 0, System.currentTimeMillis(), 0,scanSource);
								long insertStatus = ThreatsDb.getInstance().addThreat(databaseEntry);
								if (LogHelper.enabled)
									LogHelper.logMessage("AntivirusSDK", 1,
											"OnDemandScanner: scanApplication : Skipped Threat insert: "
											+ (insertStatus > 0));

							} else
							{

								RealTimeScanner.getInstance ().addExcludedPath (app.sourcePath);
								
								stats.appsScanned++;
								stats.appThreats++;

								LocalScanner.getInstance().genericClean(0);
								// Only non-system apps, or any app when scanMode is 2, are added
								// to threatList and stored as unresolved (resolution 1). The
								// vulnerability removal and onThreatResolved below run either way.
								if (!app.isSystemApp
										|| AntivirusManager.getInstance().scanMode == 2)
								{
									stats.threatList.addElement(entry);
									/* Insert into the unresolved items table */
									ThreatEntry databaseEntry = new ThreatEntry(entry, scanCategory, 1, System.currentTimeMillis(), 0,scanSource);
									long insertStatus = ThreatsDb.getInstance().addThreat(databaseEntry);
									if (LogHelper.enabled)
										LogHelper.logMessage("AntivirusSDK", 1,
												"OnDemandScanner: scanApplication : App Threat insert: "
												+ (insertStatus > 0));

								}

								AntivirusController.removeVulnerability(app.packageName);
								if (scanCallback != null)
									scanCallback.onThreatResolved(appInfo);
								
								if (AntivirusManager.getInstance().isNotifyUser())
									AntivirusManager.getInstance().updateScanStatus(app.packageName, false);
							}

						}
					}
				}
			}
		}
	}

	/**
	 * Unlike custom folders, the total here comes from each path's used bytes, not from walking
	 * the files. Example: two paths using 3 GB and 1 GB add 4 GB to totalSize. Each lister is then
	 * handed to the executor.
	 */
	private void prepareExecutionPaths(ArrayList<String> sources){
		if (LogHelper.enabled)
			LogHelper.logMessage("AntivirusSDK", 3,
					"OnDemandScanner: prepareExecutionPaths()");

		if (sources == null)
			sources = new ArrayList<String>();

		String tempPath = AntivirusController.getTempPath();
		for (String inputSourceName : sources)
		{
			scanResult.totalSize += StorageUtils.getUsedBytesOfPath(inputSourceName);
		}
		scanTasks = ScanUtils.createHelpers(sources);
		scanTargets = ScanUtils.createListers(scanTasks, tempPath, scanResult);
		for (FileLister scanTarget : scanTargets)
		{
			executionPaths.execute(scanTarget);
		}
	}
	
	/*** Getter Methods ***/
	
	public int getRemovedCount()
	{
		// Returns filesScanned, the number of files that got result 0 in scanFile, infected or
		// not. Each getter below returns 0 before any aggregate exists.
		return scanResult == null ? 0 : scanResult.filesScanned;
	}
	
	public int getSkippedCount()
	{
		return scanResult == null ? 0 : scanResult.fileThreats;
	}

	public int getDeletedCount()
	{
		// Returns appsScanned, which counts clean apps, threats and skipped apps.
		return scanResult == null ? 0 : scanResult.appsScanned;
	}

	public int getQuarantinedCount()
	{
		// Returns appThreats from scanApplication.
		return scanResult == null ? 0 : scanResult.appThreats;
	}
	
	public int getRepairedCount()
	{
		return scanResult == null ? 0 : scanResult.repairedFilesVector.size();
	}
	
	public int getDeleteFailedCount()
	{
		// Returns the size of deletedFilesVector, the files deleted successfully.
		return scanResult == null ? 0 : scanResult.deletedFilesVector.size();
	}

	public int getThreatCount()
	{
		return scanResult == null ? 0 : scanResult.quarantinedFilesVector.size();
	}
	
	public int getAppThreatCount()
	{
		return scanResult == null ? 0 : scanResult.repairFailedFilesVector.size();
	}
	
	public int getAppRepairFailedCount()
	{
		return scanResult == null ? 0 : scanResult.appsSkippedVector.size();
	}
	
	public int getAppDeleteFailedCount()
	{
		return scanResult == null ? 0 : scanResult.appsRemovedVector.size();
	}
	
	public int getUnresolvedAppCount()
	{
		return scanResult == null ? 0 : scanResult.systemFilesVector.size();
	}
	
	/**
	 * While running, the value is the ratio scannedSize/totalSize capped at 99, so 100 appears
	 * only in states 10 and 40. Example: 150 of 200 MB gives 75, and 200 of 200 MB gives 99. A
	 * zero total gives 0 instead of dividing by zero.
	 */
	public int getProgressPercent()
	{
		if (scanState == 10)
			return 100;
		else if (scanState == 40)
			return 100;
		else
		{
			if (scanResult == null || scanResult.totalSize == 0)
				return 0;
			
			int p = (int) ((100 * scanResult.scannedSize) / scanResult.totalSize);
			return p > 99 ? 99 : p;
		}
	}
	
	public int getScanState()
	{
		return scanState;
	}
	
	public ScanProgress getScanSummary(){
		ScanProgress progress = new ScanProgress();
		
		progress.scanPercentage = getProgressPercent();
		progress.fileBeingScanned = currentPath;
		// fileCount adds files scanned and apps scanned.
		progress.fileCount = getInstance().getRemovedCount() + getDeletedCount();
		progress.applicationThreatCount = getQuarantinedCount();
		progress.skippedCount = getSkippedCount();
		progress.startTime = scanSizeLimit;
		progress.endTime = lastActivityTime;
		progress.bytesScanned = bytesScanned;
		progress.filesCounted = filesCounted;
		
		progress.deleteFailedCount = getDeleteFailedCount();
		progress.threatCount = getThreatCount();
		progress.repairedCount = getRepairedCount();
		progress.appDeleteFailedCount = getAppDeleteFailedCount();
		progress.appRepairFailedCount = getAppRepairFailedCount();
		// deleteFailedCount and deleteFailedTotal both read the same getter.
		progress.deleteFailedTotal = getDeleteFailedCount();
		progress.appThreatCount = getAppThreatCount();
		progress.reservedCount = 0;
		progress.unresolvedAppCount = getUnresolvedAppCount();
		
		return progress;
	}
}
