/*
 * Runs real-time malware protection on one background thread. File-change callbacks from
 * FileEventSdk become path strings on a queue. Package add and replace broadcasts go to a
 * PackageInstallReceiver, and scanPackage turns a package name into an InstalledApp queue item.
 * The scanner thread removes items one at a time and scans them. startRealTimeProtection creates
 * the queue, starts the thread and blocks until the thread signals on lock; stopRealTimeProtection
 * wakes the thread and waits for it to leave its loop. Three hashtables filter file events and are
 * cleared together when file monitoring stops. Outcomes go to ThreatsDb and to the
 * ScanResultCallback given at start.
 */
package com.bratavio.sdk.antivirus;

import android.content.IntentFilter;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.fileevent.FileEventListener;
import com.bratavio.sdk.fileevent.MediaMountListener;
import com.bratavio.sdk.fileevent.FileEventSdk;

import java.io.File;
import java.util.Hashtable;

/**
 * A single process-wide instance that is both the event listener and the body of the scanner
 * thread, so events and scans share the same fields.
 */
final class RealTimeScanner implements FileEventListener,
        MediaMountListener, Runnable
{
    /**
     * Set only when a run starts. It is null-checked before every callback.
     */
    private ScanResultCallback listener;
    /**
     * Created on start before the thread runs and set to null on stop, so enqueue depends on
     * running already being false by then.
     */
    private SyncQueue queue;
    private Thread scanThread;
    /**
     * Monitor for the start and stop handshake with the scanner thread. It is separate from the
     * instance monitor that guards running and enqueue.
     */
    private Object lock;
    private static RealTimeScanner instance;
    /**
     * Cleared under this object's monitor and read inside the synchronized enqueue, so no item is
     * added once stop has cleared it.
     */
    private boolean running;
    private PackageInstallReceiver appInstallReceiver;
    private boolean appScanEnabled;
    /**
     * Passed to the cleaners and recorded with each threat. The value 4 also turns on duplicate
     * filtering and turns off the quarantine handling.
     */
    private int actionToTake;
    private Hashtable excludedPaths;
    private Hashtable skipOnce;
    /**
     * Maps a path either to the path itself, for event types 17 and 23, or to a Long time, for
     * type 18. Only a Long entry can make a later event count as a recent duplicate.
     */
    private Hashtable scanHistory;

    private RealTimeScanner()
    {
        running = false;
        lock = new Object();
        excludedPaths = new Hashtable();
        skipOnce = new Hashtable();
        scanHistory = new Hashtable();
    }

    /**
     * Creates the instance on first use; every later call returns that same object, so the caches
     * and the queue are shared by all callers.
     */
    static RealTimeScanner getInstance()
    {
        if(instance == null)
            instance = new RealTimeScanner();
        return instance;
    }

    void startRealTimeProtection(ScanResultCallback listener, int action, boolean isSystemAppScan, boolean isFileScan, boolean isRealTimeSdCardScanEnabled)
    {
        if(LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 1, (new StringBuilder()).
                    append("RealTimeScanner: startRealTimeProtection() : actionToBeTaken : ").
                    append(action).append(" App Scan : ").
                    append(isSystemAppScan).append(" File Scan : ").
                    append(isFileScan).append(" SD Card: ").
                    append(isRealTimeSdCardScanEnabled).toString());
        // Applied even when the scanner is already running, so a repeat call can switch app
        // scanning without restarting the thread.
        appScanEnabled = isSystemAppScan;
        // A second call while running changes only appScanEnabled; the listener, the action and
        // the monitors keep the first run's settings.
        if(!running)
        {
            running = true;
            this.listener = listener;
            actionToTake = action;
            scanThread = new Thread(this, "VirusProtectionScannerThread");
            // Wait until the scanner thread has started
            synchronized(lock)
            {
                // The queue exists before the thread starts. The thread cannot notify until wait()
                // releases lock, so its start signal is never lost.
                queue = new MessageQueue();
                scanThread.start();
                try
                {
                    lock.wait();
                }
                catch(InterruptedException interruptedexception) { }
            }
            // The receiver is also registered when only user notification is on; scanPackage then
            // ignores packages because appScanEnabled is false.
            if(isSystemAppScan || AntivirusManager.getInstance().isNotifyUser())
                registerAppInstallEvent();
            FileEventSdk.init(AntivirusController.getInstance().getContext());
            if(isFileScan)
                startFileMonitor();
            if(isRealTimeSdCardScanEnabled)
                startSdCardMonitor();
        }
    }

    void stopRealTimeProtection()
    {
        if(LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 1, "RealTimeScanner: stopRealTimeProtection()");
        // Cleared under the instance monitor so it cannot change while enqueue is adding an item.
        synchronized(this)
        {
            running = false;
        }
        appScanEnabled = false;
        // Wake the scanner thread and wait until it has finished
        synchronized(lock)
        {
            // The null item matches none of the types in run, so the loop goes back to its running
            // check, which now fails and ends the thread.
            queue.add(null);
            scanThread.interrupt();
            try
            {
                lock.wait();
            }
            catch(InterruptedException interruptedexception) { }
            if(queue instanceof SyncQueue)
                ((SyncLinkedQueue)queue).dispose();
            queue = null;
        }
        // The receiver is kept while user notification is on, the same condition that registers it
        // on start.
        if(!AntivirusManager.getInstance().isNotifyUser())
            unregisterAppInstallEvent();
        // Stopping the file monitor also clears the three caches.
        stopFileMonitor();
        stopSdCardMonitor();
    }

    void registerAppInstallEvent()
    {
        // Drops any earlier receiver first, so repeated calls don't stack registrations.
        unregisterAppInstallEvent();
        appInstallReceiver = new PackageInstallReceiver();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentfilter.addAction("android.intent.action.PACKAGE_REPLACED");
        intentfilter.addDataScheme("package");
        AntivirusController.getInstance().getContext().registerReceiver(appInstallReceiver, intentfilter);
    }

    void unregisterAppInstallEvent()
    {
        // Any exception, such as Android's for a receiver that is no longer registered, is logged
        // and swallowed, so stop and toggle calls carry on.
        try
        {
            if(appInstallReceiver != null)
                AntivirusController.getInstance().getContext().unregisterReceiver(appInstallReceiver);
        }
        catch(Exception exception)
        {
            if(LogHelper.enabled)
                LogHelper.logWithThrowable("AntivirusSDK", 5, "RealTimeScanner: unregisterAppInstallEvent", exception);
        }
    }

    public void setEnableRealTimeFileMonitor(boolean enable)
    {
        if(LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 1, (new StringBuilder()).append("RealTimeScanner: setEnableRealTimeFileMonitor() : ").append(enable).toString());
        // Toggles only the monitor; the thread and the queue stay as they are. Turning it off also
        // clears the caches.
        if(enable)
            startFileMonitor();
        else
            stopFileMonitor();
    }

    public void setEnableRealTimeAppScan(boolean enable)
    {
        if(LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 1, (new StringBuilder()).append("RealTimeScanner: setEnableRealTimeAppScan() : ").append(enable).toString());
        // scanPackage reads this flag, so it is set before the receiver changes.
        appScanEnabled = enable;
        if(enable)
            getInstance().registerAppInstallEvent();
        else
        if(!AntivirusManager.getInstance().isNotifyUser())
            getInstance().unregisterAppInstallEvent();
    }

    void startFileMonitor()
    {
        FileEventSdk.startMonitoring(this);
    }

    void stopFileMonitor()
    {
        FileEventSdk.stopMonitoring();
        resetCaches();
    }

    void startSdCardMonitor()
    {
        FileEventSdk.addWatch(this);
    }

    void stopSdCardMonitor()
    {
        FileEventSdk.removeWatch();
    }

    private void resetCaches()
    {
        if(LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 3, "RealTimeScanner: reset()");
        // After the clear, a path reported by event 17 or 23 can be queued again.
        scanHistory.clear();
        excludedPaths.clear();
        skipOnce.clear();
    }

    void scanPackage(String pkg)
    {
        if(appScanEnabled)
        {
            // Excluded packages and this app's own package are never queued.
            if(AntivirusController.getInstance().isExcludedPath(pkg) || pkg.equals(AntivirusController.getInstance().getContext().getPackageName()))
                return;
            InstalledApp app = new InstalledApp(pkg);
            // Queued only when the app has a source path and is either a non-system app, or a
            // system app that is enabled while scanMode is not 0. For example, a system app with
            // scanMode 0 is dropped.
            if(app.sourcePath != null && (!app.isSystemApp || AntivirusManager.getInstance().scanMode != 0 && ScanUtils.isAppEnabled(AntivirusController.getInstance().getContext(), pkg)))
                enqueue(app);
        }
    }

    @Override
    public void onFileEvent(int eventType, String path)
    {
        if(AntivirusController.getInstance().isExcludedPath(path))
            return;
        // Wall-clock time of the event, used as the change time for the duplicate checks on type
        // 18.
        long lastModified = System.currentTimeMillis();
        switch(eventType)
        {
        case 17:
        case 23:
            // The first matching event uses up a one-shot skip, and that path is not queued.
            if(skipOnce.containsKey(path))
            {
                skipOnce.remove(path);
                break;
            }
            // Each path is queued at most once until the caches reset; its history entry holds the
            // path string.
            if(!excludedPaths.containsKey(path) && !scanHistory.containsKey(path))
            {
                scanHistory.put(path, path);
                enqueue(path);
            }
            break;

        case 18:
            if(skipOnce.containsKey(path))
            {
                skipOnce.remove(path);
                break;
            }
            // Unlike types 17 and 23, a path already in history is queued again unless
            // isRecentDuplicate skips it. History then holds this event's time.
            if(!excludedPaths.containsKey(path) && !isRecentDuplicate(path, lastModified))
            {
                scanHistory.put(path, Long.valueOf(lastModified));
                enqueue(path);
            }
            break;
        }
    }

    @Override
    public void onMemoryCardStateChanged(int event, String path)
    {
        switch(event)
        {
        // Only event 2 is passed on, as onFileScanned with the path. Other events are ignored.
        case 2:
            if(listener != null)
                listener.onFileScanned(path);
            break;
        default:
            break;
        }
    }

    private synchronized void enqueue(Object object)
    {
        if(running)
            queue.add(object);
    }

    public void run()
    {
        // The starter holds lock until it calls wait, so this notify cannot happen before the
        // starter is waiting.
        synchronized(lock)
        {
            // Releases the starter waiting in startRealTimeProtection.
            lock.notify();
        }
        do
        {
            if(!running)
                break;
            // Items are handled strictly in order on this thread. Any other type, including the
            // null that stop adds, is dropped.
            Object msg = queue.remove();
            if(msg instanceof String)
                scanFile((String)msg);
            else if(msg instanceof InstalledApp)
                scanApp((InstalledApp)msg);
            else
            if(msg instanceof Runnable)
                runTask((Runnable)msg);
        } while(true);
        // Signals stopRealTimeProtection that the thread has left the loop.
        synchronized(lock)
        {
            lock.notify();
        }
    }

    private void scanFile(String filePath)
    {
        // onWarning is sent before the scan, and even when the scan below is skipped.
        if(listener != null)
            listener.onWarning(filePath);
        // The scan runs only if isExcluded returns true for the key VirusProtectionScanner.
        // clearExcluded is called right after the scan.
        if(running && AntivirusController.getInstance().isExcluded("VirusProtectionScanner"))
        {
            ScanResult result = AntivirusManager.getInstance().scanFile(new File(filePath), true);
            AntivirusController.getInstance().clearExcluded();
            if(result == null)
                return;
            // Cleaning runs only when result is 0 and resultCode is 3; every other outcome takes
            // the vulnerability branch.
            if(result.result == 0 && result.resultCode == 3)
            {
                ScanResult cleanResult = null;
                // When scanSource is 2, the cleaning goes to CloudScanner with the path and the
                // result. Otherwise LocalScanner gets only the action.
                if(2 == result.scanSource)
                {
                    cleanResult = CloudScanner.getInstance().cleanFile(Integer.valueOf(actionToTake).intValue(), filePath, result);
                } else
                {
                    cleanResult = LocalScanner.getInstance().clean(Integer.valueOf(actionToTake));
                }
                ThreatFile entry = new ThreatFile();
                // For example, action 1 with a clean result of 0 is stored as code 3.
                entry.setActionTaken(actionCode(actionToTake, cleanResult));
                entry.setPath(filePath);
                entry.setTimestamp(System.currentTimeMillis());
                entry.setVirusName(result.threatName);
                entry.setVirusType(result.threatType);
                ThreatEntry td = new ThreatEntry(entry, 6, 0, System.currentTimeMillis(), -1, 0);
                long inserted = ThreatsDb.getInstance().addThreat(td);
                if(LogHelper.enabled)
                    LogHelper.logMessage("AntivirusSDK", 1, (new StringBuilder()).append("RealTimeScanner: onFileScanned() : Resolved file entry insert : ").append(inserted > 0L).toString());
                Object quarantineEntry = cleanResult.getExtra("quarantined_file_entry");
                // With a quarantine entry and any action but 4, the entry is attached to the
                // result and the same threat is stored again with resolution 2.
                if(actionToTake != 4 && quarantineEntry != null)
                {
                    result.putExtra("quarantined_file_entry", quarantineEntry);
                    td.setResolution(2);
                    if(ThreatsDb.getInstance().addThreat(td) > 0L && LogHelper.enabled)
                        LogHelper.logMessage("AntivirusSDK", 1, "RealTimeScanner: onFileScanned() : file successfully Quarantined");
                }
                AntivirusController.removeVulnerability(filePath);
                if(listener != null)
                    listener.onFileFound(filePath, result);
            } else
            {
                // The local cleaner is called with action 0 here. The vulnerability result is
                // attached only when updateVulnerabilityResult returns true.
                LocalScanner.getInstance().clean(Integer.valueOf(0));
                VulnerabilityScanResult vulnResult = AntivirusController.getInstance().getFileResult(new File(filePath), true);
                if(vulnResult != null && AntivirusController.updateVulnerabilityResult(filePath, vulnResult, 1))
                    result.extraInfo = vulnResult;
                if(listener != null)
                    listener.onFileFound(filePath, result);
            }
        }
    }

    private void scanApp(InstalledApp app)
    {
        if(LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 1, (new StringBuilder()).append("RealTimeScanner: doAppScan() : Scanning ").append(app.packageName).toString());
        if(listener != null)
            listener.onScanStarted(app.packageName);
        if(running && AntivirusController.getInstance().isExcluded("VirusProtectionScanner"))
        {
            ScanResult result = AntivirusManager.getInstance().scanPackage(app.packageName, true);
            AntivirusController.getInstance().clearExcluded();
            if(result == null)
                return;
            ApplicationThreat extra = (ApplicationThreat)result.getExtra("application_threat_entry");
            // Without an application_threat_entry extra, nothing is stored or reported.
            if(extra == null)
                return;
            extra.setAction(actionToTake);

            // A nonzero result calls genericClean with 0 and reports nothing.
            if(result.result != 0)
            {
                LocalScanner.getInstance().genericClean(Integer.valueOf(0));
                return;
            }
            
            // For any resultCode other than 3, no threat is stored. Unresolved entries for the
            // package are removed, and the result is reported with a status flag of true.
            if(result.resultCode != 3)
            {
                LocalScanner.getInstance().genericClean(Integer.valueOf(0));
                VulnerabilityScanResult vulnResult = AntivirusManager.getInstance().getPackageResult(app.packageName, true);
                if(vulnResult != null && AntivirusController.updateVulnerabilityResult(app.packageName, vulnResult, 0))
                    result.extraInfo = vulnResult;
                ThreatsDb.removeUnresolvedEntry(app.packageName);
                if(listener != null)
                    listener.onThreatFound(app.packageName, result);
                if(AntivirusManager.getInstance().isNotifyUser())
                    AntivirusManager.getInstance().updateScanStatus(app.packageName, true);
                return;
            }
            
            // The action was just set from actionToTake, so this is the action-4 case. The threat
            // is stored with a third argument of 0 and is not reported to the listener.
            if(extra.getAction() == 4)
            {
                LocalScanner.getInstance().genericClean(Integer.valueOf(0));
                ThreatEntry tmp = new ThreatEntry(extra, 6, 0, System.currentTimeMillis(), -1, 0);
                long skipInsert = ThreatsDb.getInstance().addThreat(tmp);
                if(LogHelper.enabled)
                    LogHelper.logMessage("AntivirusSDK", 3, (new StringBuilder()).append("RealTimeScanner: doAppScan() : Skipped Threat insert : ").append(skipInsert > 0L).toString());
                
                return;
            }
            
            // The threat is stored with a third argument of 1 only for a non-upload result or when
            // scanMode is 2. The listener and the scan status are updated in both cases, with a
            // status flag of false.
            if(!result.isUpload || AntivirusManager.getInstance().scanMode == 2)
            {
                ThreatEntry tmp = new ThreatEntry(extra, 6, 1, System.currentTimeMillis(), -1, 0);
                long inserted = ThreatsDb.getInstance().addThreat(tmp);
                if(LogHelper.enabled)
                    LogHelper.logMessage("AntivirusSDK", 3, (new StringBuilder()).append("RealTimeScanner: doAppScan() : Threat insert : ").append(inserted > 0L).toString());
            }
            AntivirusController.removeVulnerability(app.packageName);

            if(listener != null)
                listener.onThreatFound(app.packageName, result);
            
            if(AntivirusManager.getInstance().isNotifyUser())
                AntivirusManager.getInstance().updateScanStatus(app.packageName, false);

        }
    }

    // With action 4, a change within one second of the last recorded one is skipped
    private boolean isRecentDuplicate(Object obj, long timestamp)
    {
        boolean skipScan = false;
        // For other actions every type 18 event is queued. For example, with a last Long of 5000
        // and a new time of 5800, the difference of 800 is within 1000, so the entry becomes 5800
        // and the scan is skipped. At 6900 the difference is 1100, and the caller queues the path.
        if(actionToTake == 4)
        {
            Object lastScan = scanHistory.get(obj);
            if(lastScan instanceof Long)
            {
                long lastModified = ((Long)lastScan).longValue();
                if(timestamp - lastModified <= 1000L)
                {
                    // Storing the new time means a run of changes each less than a second apart
                    // keeps being skipped.
                    scanHistory.put(obj, Long.valueOf(timestamp));
                    skipScan = true;
                }
            }
        }
        return skipScan;
    }

    /**
     * Actions 2 and 1 give 2 and 3 when result.result is 0, and 4 and 5 otherwise. Action 4 gives
     * 1, and any other action gives 0.
     */
    private int actionCode(int action, ScanResult result)
    {
        int code = 0;
        switch(action)
        {
        case 4:
            code = 1;
            break;

        case 2:
            code = result.result == 0 ? 2 : 4;
            break;

        case 1:
            code = result.result == 0 ? 3 : 5;
            break;
        }
        return code;
    }

    private void runTask(Runnable task)
    {
        task.run();
    }

    /**
     * The next event 17, 23 or 18 for this path is ignored and its entry removed; resetCaches also
     * clears it.
     */
    public void markSkipOnce(String path)
    {
        if(skipOnce != null)
            skipOnce.put(path, path);
    }

    /**
     * A null path is ignored. An excluded path is not queued for events 17, 23 or 18 until it is
     * removed or the caches reset.
     */
    public void addExcludedPath(String path)
    {
        if(path != null && excludedPaths != null)
            excludedPaths.put(path, path);
    }

    public void removeExcludedPath(String path)
    {
        if(excludedPaths != null)
            excludedPaths.remove(path);
    }

}
