/*
 * Runs a virus-database update on a background thread and reports progress and the result to
 * registered listeners. update() starts the thread and waits under the lock until run() marks the
 * update as running. run() then drives doEngineUpdate through a fixed chain of steps: connectivity
 * check, native library init, URL probing, repeated availability checks and downloads, and the
 * apply step. Each failing step stops the chain and leaves its outcome in updateEvent. The final
 * event goes to ScanCallback listeners and to a local broadcast. A successful apply also triggers
 * a cloud cache refresh, and auto-updates are scheduled through JobSchedulerCompat.
 */
package com.bratavio.sdk.antivirus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.text.TextUtils;

import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.exception.util.StreamUtils;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.jobscheduler.TaskRequest;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.lib.net.exception.NetworkException;
import com.bratavio.lib.net.http.HttpClient;
import com.bratavio.qhupdate.QHUpdateAPI;
import com.bratavio.qhupdate.QHUpdateHandle;
import com.bratavio.qhupdate.QHUpdateStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements Runnable so that update() can pass this same object to a new Thread; the controller
 * and the thread body share state through instance fields rather than parameters.
 */
class UpdateManager implements Runnable {
    /**
     * Created lazily by getInstance and never cleared, so every caller in the process shares one
     * set of callbacks, lock and update state.
     */
    private static UpdateManager instance;

    /**
     * Holds listeners wrapped in MainThreadListener. Copy-on-write lets the update thread iterate
     * while other threads register or unregister, and each notify loop sees a snapshot taken when
     * it started.
     */
    private List<ScanCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Monitor that guards updateInProgress and the start handshake between update() and run().
     */
    private Object lock = new Object();

    private Context context;

    private QHUpdateAPI updateApi;
    private QHUpdateHandle updateHandle;
    private QHUpdateStatus updateStatus;
    /**
     * Last value passed to setProgress. downloadFileList uses it as the base for its per-file
     * steps, and reset sets it back to 0, so a listener that registers while idle is told 0.
     */
    private int progress;
    /**
     * Set in doApiInit for one run. Read by downloadFile, isInsideDownloadPath and deinitApi, and
     * cleared by reset.
     */
    private String downloadPath;
    private Thread updateThread;
    /**
     * Tried in array order by checkUrls; the first URL from which the whole file list downloads
     * wins.
     */
    private String[] updateUrls;
    /**
     * Holds the URL that succeeded in checkUrls; every later download in the same run uses it.
     */
    private String currentUrl;
    /**
     * Outcome written by the step that failed or by applyUpdate. A later write replaces an earlier
     * one, and doEngineUpdate copies it before reset clears it.
     */
    private UpdateEvent updateEvent;
    private boolean initialized;

    /**
     * Delay last accepted by startAutoUpdate; this class writes it there and never reads it.
     */
    long autoUpdateTimestamp;
    /**
     * Read and written only inside synchronized (lock); true from run's first locked block until
     * doEngineUpdate has returned.
     */
    private boolean updateInProgress = false;

    private UpdateManager() {
    }

    /**
     * Returns existing single instance of the class or creates new instance and
     * returns it.
     *
     * @return Created instance of UpdateManager class
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * Initializes Update Manager
     *
     * @param ctx  Application context
     * @param urls Update urls
     */
    public void init(Context ctx,
            String[] urls) {
        if (LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 1,
                    "UpdateManager: init()");

        this.context = ctx;
        this.updateUrls = urls;
        try {
            // The library is loaded from the engine directory on every init call; a failure here
            // surfaces later as the UnsatisfiedLinkError caught in doApiInit.
            System.load(SecureFileDeleter.combinePath(AntivirusController.getEnginePath(),
                    "libupdate.so"));
        } catch (Exception | UnsatisfiedLinkError e) {
            if (LogHelper.enabled) {
                LogHelper.logWithStackTrace("AntivirusSDK", 5,
                        "UpdateManager: init() : Error while loading : libupdate.so", e, true);
            }
            // Only logged, as LocalScanner does for libscanapi.so: the update goes on through QHUpdateAPI.
        }

        // An unstarted placeholder, so deinit always has a thread to interrupt; update replaces
        // it.
        updateThread = new Thread();

        initialized = true;
    }

    /**
     * Uninitializes update manager and releases all resources
     */
    public void deinit() {
        if (LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 1,
                    "UpdateManager: deinit()");

        if (updateThread != null) {
            updateThread.interrupt();
        }

        // Also cancels any scheduled auto-update job, using the same id and component as
        // startAutoUpdate.
        cancelUpdateJob();

        // After this, update and startAutoUpdate return false until init is called again.
        initialized = false;
    }

    /**
     * Register callback listener for update updates
     *
     * @param listener Callback listener
     */
    public void registerCallback(ScanCallback listener) {
        if (LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 3,
                    "UpdateManager: registerCallback()");

        if (listener == null) {
            throw new IllegalArgumentException(
                    "registerCallback : Invalid callback");
        }

        // Listeners are stored wrapped. unregisterCallback removes through a new wrapper, so
        // removal depends on MainThreadListener equality matching the wrapped listener.
        callbacks.add(new MainThreadListener(listener));

        // Called directly on the caller's thread rather than through the wrapper, with the current
        // progress, which is 0 when no update is running.
        listener.onProgress(progress);
    }

    /**
     * Unregisters a callback listener for update updates
     *
     * @param listener Callback listener
     */
    public void unregisterCallback(ScanCallback listener) {
        if (LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 3,
                    "UpdateManager: unregisterCallback()");

        if (listener == null) {
            throw new IllegalArgumentException(
                    "unregisterCallback : Invalid callback");
        }

        callbacks.remove(new MainThreadListener(listener));
    }

    /**
     * Triggers Update Engine
     *
     * @return True if update process started successfully
     */
    public boolean update() {
        if (LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 1,
                    "UpdateManager: update()");

        boolean ret = false;
        if (!initialized) {
            if (LogHelper.enabled)
                LogHelper.logMessage("AntivirusSDK", 1,
                        "UpdateManager: update() : Not initialized");
        } else {

            synchronized (lock) {
                // A second caller while an update runs gets false and starts nothing.
                if (updateInProgress) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("AntivirusSDK", 1,
                                "UpdateManager: update() : Already in progress");
                    lock.notifyAll();
                } else {
                    // A fresh thread for each run replaces the placeholder, so deinit interrupts
                    // the thread that is actually running.
                    updateThread = new Thread(this, "UpdateEngineThread");
                    updateThread.start();
                    try {
                        // Blocks until run() has set updateInProgress and called notifyAll, so
                        // once this returns true a second update call already sees the update as
                        // running. run() can only take the lock after wait() releases it.
                        lock.wait();
                    } catch (InterruptedException ex) {
                    }
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Runs the update engine on separate thread
     */
    @Override
    public void run() {
        if (LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 1,
                    "UpdateManager: Executing update thread");

        // The running flag is set and the waiting caller woken under the lock; update has no
        // other signal to wait for.
        synchronized (lock) {
            updateInProgress = true;
            lock.notifyAll();
        }
        // Listeners are notified outside the lock, so a slow callback cannot delay the handshake
        // in update().
        notifyUpdateStarted();
        UpdateEvent event = doEngineUpdate();
        synchronized (lock) {
            // Cleared before onResult is delivered, so an update() call made from a result
            // listener is not refused as already in progress.
            updateInProgress = false;
        }
        // The event can be null, for example when updateUrls is empty and no step set one;
        // listeners receive it as is.
        notifyUpdateResult(event);

        if (Thread.interrupted()) {
        }
    }

    /**
     * Notifies all the callback listeners that update engine started to work
     */
    private void notifyUpdateStarted() {
        for (ScanCallback listener : callbacks) {
            listener.onStarted();
        }
    }

    /**
     * Updates progress of update engine
     *
     * @param current represents current progress
     */
    private void setProgress(int current) {
        // Stored before notifying, so a listener that registers during the loop still sees the
        // newest value.
        this.progress = current;
        for (ScanCallback listener : callbacks) {
            listener.onProgress(current);
        }
    }

    /**
     * Notifies all the callback listeners about result of update process
     *
     * @param event update event
     */
    private void notifyUpdateResult(UpdateEvent event) {
        for (ScanCallback listener : callbacks) {
            listener.onResult(event);
        }
    }

    /**
     * Performs end-to-end update of engine
     *
     * @return Update event
     */
    private UpdateEvent doEngineUpdate() {
        if (LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 1,
                    "UpdateManager: doEngineUpdate()");

        boolean updateStatus = false;
        // Every run starts listeners at 0. The steps below raise progress in tens: 10 in
        // doApiInit, then 20 to 90, then 100.
        setProgress(0);

        // Shadows the field. True only if connectivity is fine and the native library initialized;
        // doApiInit is not called when the connectivity check fails.
        boolean initialized = checkInitState() && doApiInit();

        if (LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 1,
                    "UpdateManager: doEngineUpdate() : initialized: "
                            + initialized);

        // Each step runs only if all earlier ones returned true. A step that fails has usually set
        // updateEvent, either itself or through getFileNamesToDownload or downloadFileList.
        if (!initialized) {
            updateStatus = false;
        } else if (!checkUrls())
            updateStatus = false;
        else if (!checkUpdateAvailable())
            updateStatus = false;
        else if (!downloadFiles())
            updateStatus = false;
        else if (!checkLatestUpdateAvailable())
            updateStatus = false;
        else if (!checkDownloadableFiles())
            updateStatus = false;
        else if (!checkUpdateApplicable())
            updateStatus = false;
        else if (!checkFileNamesValid())
            updateStatus = false;
        else
            updateStatus = applyUpdate();

        if (LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 1,
                    "UpdateManager: doEngineUpdate() : Update Status: "
                            + updateStatus);

        // deinitApi uses updateApi and downloadPath, which are only set up when doApiInit has
        // run.
        if (initialized) {
            deinitApi();
        }

        // When deinitApi ran, listeners receive 100 twice, once there and once here.
        setProgress(100);

        // Must run before reset, because it reads updateEvent, which reset clears.
        updateLastCheckTime();

        // Copied because reset nulls the field; this copy is what is broadcast and returned to
        // run.
        UpdateEvent event = updateEvent;

        reset();
        sendUpdateEvent(updateStatus, event);

        return event;
    }

    /**
     * Checks initial conditions to be satisfied before performing configured
     * update
     */
    private boolean checkInitState() {
        boolean ret = true;

        // Any non-zero status counts as failure, and the status value itself is carried into the
        // event.
        int connectionStatus = NetworkUtil.getConnectivityStatus(context, 1);

        if (connectionStatus != 0) {
            updateEvent = createEventWithCode(connectionStatus);
            ret = false;
        }
        return ret;
    }

    /**
     * Initializes native update engine
     */
    private boolean doApiInit() {
        boolean ret = true;

        try {
            setProgress(10);

            downloadPath = getDownloadPath();
            if (LogHelper.enabled)
                LogHelper.logMessage("AntivirusSDK", 1,
                        "UpdateManager: doApiInit() : downloadPath: "
                                + downloadPath);

            updateApi = new QHUpdateAPI();
            updateHandle = new QHUpdateHandle();
            updateStatus = new QHUpdateStatus();

            // A false return and a status code other than 1 are both treated as failure, and the
            // library status is turned into the event.
            if (!updateApi.InitUpdate(updateHandle,
                    AntivirusController.getEnginePath(), downloadPath,
                    updateStatus)
                    || isApiError()) {
                if (LogHelper.enabled)
                    LogHelper.logMessage("AntivirusSDK", 5,
                            "UpdateManager: doApiInit() : Update lib init failed");
                updateEvent = createStatusEvent();
                ret = false;
            } else {
                // java.io.File.delete removes the directory only when it is empty; mkdirs then
                // makes sure it exists before downloads start.
                File dnDir = new File(downloadPath);
                dnDir.delete();
                dnDir.mkdirs();
            }
        } catch (UnsatisfiedLinkError e) {
            // updateEvent is not set here, so unless an earlier step set one, it stays null and
            // sendUpdateEvent skips the broadcast.
            if (LogHelper.enabled)
                LogHelper.logWithThrowable("AntivirusSDK", 5,
                        "UpdateManager: doApiInit() : Exception: ", e);
            ret = false;
        }

        return ret;
    }

    /**
     * Returns update download path
     */
    private String getDownloadPath() {
        // Both branches use the same "dnfile" directory name, placed on external storage when it
        // is mounted and in app storage otherwise.
        return StorageUtils.isExternalMounted() ? StorageUtils
                .resolveExternalPath(context, "dnfile") : StorageUtils
                .resolveAppPath(context, "dnfile");
    }

    /**
     * Checks if at-least one update URL is working properly and gets all the
     * update files download
     */
    private boolean checkUrls() {
        boolean ret = true;
        setProgress(20);

        // The file list is fetched once and reused for every URL; if it is null, downloadFileList
        // fails for every URL and the event comes from getFileNamesToDownload.
        String[] filesToDownload1 = getFileNamesToDownload();

        ret = false;
        // Progress carries over between attempts. For example, if the first URL fails after two of
        // four files, the next attempt starts its steps from 22 instead of 20.
        for (String url : updateUrls) {
            currentUrl = url;
            // Null or empty entries are skipped without any network access.
            if (!TextUtils.isEmpty(currentUrl)
                    && downloadFileList(filesToDownload1)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Checks if update is available or not
     */
    private boolean checkUpdateAvailable() {
        setProgress(30);

        boolean isUpdateAvailable = updateApi.IsUpdateAvailable(updateHandle,
                updateStatus);
        // The library answer counts only when the status code is also 1.
        boolean ret = isUpdateAvailable && !isApiError();

        if (!ret) {
            if (LogHelper.enabled)
                LogHelper.logMessage("AntivirusSDK", 5,
                        "UpdateManager: doAvailableCheck1() : isUpdateAvailable : "
                                + isUpdateAvailable + " Status: "
                                + updateStatus.iStatusCode);
            updateEvent = createStatusEvent();
        }

        return ret;
    }

    /**
     * Downloads all the update files
     */
    private boolean downloadFiles() {
        setProgress(40);

        String[] filesToDownload1 = getFileNamesToDownload();

        // The list is fetched again after the availability check, so the download follows whatever
        // the library now reports.
        return (downloadFileList(filesToDownload1));
    }

    /**
     * Checks again if update is still available or not
     */
    private boolean checkLatestUpdateAvailable() {
        setProgress(50);

        // Same query as checkUpdateAvailable, repeated after the download; a failure here also
        // replaces updateEvent from the library status.
        boolean isUpdateAvailable = updateApi.IsUpdateAvailable(updateHandle,
                updateStatus);
        boolean ret = isUpdateAvailable && !isApiError();

        if (!ret) {
            if (LogHelper.enabled)
                LogHelper.logMessage("AntivirusSDK", 5,
                        "UpdateManager: doAvailableCheck2() : isUpdateAvailable : "
                                + isUpdateAvailable + " status: "
                                + updateStatus.iStatusCode);
            updateEvent = createStatusEvent();
        }

        return ret;
    }

    /**
     * Downloads the files currently reported by the update library.
     */
    private boolean checkDownloadableFiles() {
        setProgress(60);

        String[] filesToDownload2 = getFileNamesToDownload();

        return (downloadFileList(filesToDownload2));
    }

    /**
     * Checks if update is applicable or not
     */
    private boolean checkUpdateApplicable() {
        setProgress(70);

        // A false answer or a status code other than 1 stops the chain before applyUpdate.
        boolean isUpdateAvailable = updateApi.IsUpdateApplicable(updateHandle,
                updateStatus);
        boolean ret = isUpdateAvailable && !isApiError();

        if (!ret) {
            if (LogHelper.enabled)
                LogHelper.logMessage("AntivirusSDK", 5,
                        "UpdateManager: doApplicableCheck() : isUpdateAvailable : "
                                + isUpdateAvailable + " status: "
                                + updateStatus.iStatusCode);
            updateEvent = createStatusEvent();
        }

        return ret;
    }

    /**
     * Downloads the files currently reported by the update library.
     */
    private boolean checkFileNamesValid() {
        setProgress(80);

        String[] filesToDownload2 = getFileNamesToDownload();

        return (downloadFileList(filesToDownload2));
    }

    private boolean applyUpdate() {
        boolean ret = false;
        if (LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 1,
                    "UpdateManager: doApply() : Start");

        setProgress(90);

        // The apply happens only when isExcluded("UpdateService") returns true; otherwise the
        // library status becomes the event and this step returns false.
        if (!AntivirusController.getInstance().isExcluded("UpdateService")) {
            updateEvent = createStatusEvent();
        } else {
            // Read before ApplyUpdate, so the event keeps the old database date, while
            // createEventWithTimestamp reads the date again after the apply.
            long fromDate = AntivirusController.getVdbDate();

            if (LogHelper.enabled)
                LogHelper.logMessage("AntivirusSDK", 1,
                        "UpdateManager: doApply() : Virus DB date: " + fromDate);

            boolean applyUpdateResult = updateApi.ApplyUpdate(updateHandle,
                    updateStatus);
            ret = applyUpdateResult && !isApiError();

            if (ret) {
                // Engine details are reloaded and exclusions cleared only after a successful
                // apply.
                LocalScanner.getInstance().loadEngineDetails();
                AntivirusController.getInstance().clearExcluded();
                updateEvent = createEventWithTimestamp(fromDate);
                if (LogHelper.enabled)
                    LogHelper.logMessage("AntivirusSDK", 1,
                            "UpdateManager: doApply() : End");
            } else {
                if (LogHelper.enabled)
                    LogHelper.logMessage("AntivirusSDK", 5,
                            "UpdateManager: doApply() : applyUpdateResult: "
                                    + applyUpdateResult);
                updateEvent = createStatusEvent();
            }
        }

        return ret;
    }

    /**
     * Deinitializes native update engine
     */
    private void deinitApi() {
        setProgress(100);

        // A failed DeInit is only logged; the download cleanup below runs either way.
        if (!updateApi.DeInit(updateHandle) && LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 5,
                    "UpdateManager: doApiDeInit() : API De-init failed");

        File downloadDirectory = new File(downloadPath);
        // java.io.File.listFiles returns null when the path is not a directory or cannot be read,
        // so the empty array lets the loop run zero times.
        File[] downloadedFiles = downloadDirectory.listFiles();
        if (downloadedFiles == null) {
            downloadedFiles = new File[] {};
        }

        for (File f : downloadedFiles) {
            // Only top-level entries are deleted, so the directory delete below succeeds only when
            // it has no subdirectories left.
            f.delete();
        }

        downloadDirectory.delete();
    }

    /**
     * Resets all the details related to updates
     */
    private void reset() {
        progress = 0;
        updateStatus = null;
        updateHandle = null;
        updateApi = null;
        currentUrl = null;
        downloadPath = null;
        updateEvent = null;
    }

    /**
     * Returns array of file names to be downloaded
     */
    private String[] getFileNamesToDownload() {
        // Queried anew on each call, so each download step follows the library's current list.
        String[] ret = updateApi.GetFileNameToDownload(updateHandle,
                updateStatus);

        // A null or empty list, or a status code other than 1, yields null and sets the event.
        // With status code 2 that event is the success event, result 3.
        if (ret == null || ret.length <= 0 || isApiError()) {
            updateEvent = createStatusEvent();
            ret = null;
        }

        return ret;
    }

    /**
     * Downloads all files from provided list
     *
     * @param files list of file names
     */
    private boolean downloadFileList(String[] files) {
        // A null list means getFileNamesToDownload already set the event, so returning false
        // leaves that event in place.
        if (files == null || files.length <= 0) {
            return false;
        }

        HttpClient client = new HttpClient(120000, 1);

        int noOfFiles = files.length;
        int count = 0;
        // Each call spreads 10 points over its files. For example, starting at 20 with 4 files
        // gives 20, 22, 25 and 27 (count*10/4 with integer division), and the caller's next
        // setProgress moves it on.
        int startPercent = progress;
        int endPercent = 10;

        for (String fileName : files) {
            int percent = (count * endPercent / noOfFiles) + startPercent;
            setProgress(percent);

            // Incremented after computing percent, so the first file reports the starting value.
            count++;

            try {
                if (!downloadFile(client, currentUrl, fileName)) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage(
                                "AntivirusSDK",
                                1,
                                "UpdateManager: doDownloadFiles() : File download failed : "
                                        + fileName);
                    // A null stream for any file fails the whole list, and later files are not
                    // attempted.
                    return false;
                }
            } catch (IOException e) {
                if (LogHelper.enabled)
                    LogHelper.logWithStackTrace("AntivirusSDK", 5,
                            "UpdateManager: doDownloadFiles() : IOException", e, true);

                // Running out of space gets its own event (result 5); any other I/O failure gets
                // the generic failure event.
                if (isLowSpace(e)) {
                    updateEvent = createDownloadFailedEvent();
                } else {
                    updateEvent = createFailureEvent();
                }

                return false;
            } catch (Exception e) {
                updateEvent = createFailureEvent();
                if (LogHelper.enabled)
                    LogHelper.logWithStackTrace("AntivirusSDK", 5,
                            "UpdateManager: doDownloadFiles() : Exception: ", e, true);
                return false;
            }
        }

        return true;
    }

    /**
     * Checks if device storage does not have enough space to download updates
     *
     * @param ex IOException object
     */
    private boolean isLowSpace(IOException ex) {
        boolean ret = false;
        if (ex == null) {
            return false;
        }

        try {
            // ErrnoException and OsConstants exist only from API 21, so older devices fall back to
            // matching "ENOSPC" in the message text.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ret = ex.getMessage() != null
                        && ex.getMessage().contains("ENOSPC");
                if (LogHelper.enabled)
                    LogHelper.logMessage("AntivirusSDK", 1,
                            "UpdateManager: isLowSpace : isNoSpace below Lollipop: "
                                    + ret);

                return ret;
            }

            Throwable cause = ex.getCause();
            // On API 21 and later only an ErrnoException cause is inspected; any other cause
            // counts as not low on space.
            if (cause == null || !(cause instanceof ErrnoException)) {
                return false;
            }

            // Compares against the platform constant instead of parsing the message.
            ret = ((ErrnoException) cause).errno == OsConstants.ENOSPC;

            if (LogHelper.enabled)
                LogHelper.logMessage("AntivirusSDK", 1,
                        "UpdateManager: isLowSpace : isNoSpace: " + ret);

            return ret;
        } catch (Exception e) {
            if (LogHelper.enabled)
                LogHelper.logWithThrowable("AntivirusSDK", 5,
                        "UpdateManager: isLowSpace()", e);
            return false;
        }
    }

    /**
     * Downloads single file from provided URL
     *
     * @param client   HTTP client
     * @param url      Provide download URL
     * @param fileName Name of file to download
     * @throws NetworkException
     * @throws FileNotFoundException
     */
    private boolean downloadFile(HttpClient client, String url, String fileName)
            throws NetworkException, FileNotFoundException {
        boolean bRet = true;

        if (LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 1,
                    "UpdateManager: doDownloadFile() : URL: " + url
                            + " fileName: " + fileName);

        File targetFile = new File(downloadPath, fileName);
        // File names come from the update library, so a name that resolves outside the download
        // directory, such as one starting with "..", is refused before any request is made.
        if (!isInsideDownloadPath(targetFile)) {
            return false;
        }

        // The file is requested at the base URL joined to the file name with "/".
        InputStream inputStream = client.getStream(url + "/" + fileName, null);

        if (inputStream == null) {
            bRet = false;
        } else {
            StreamUtils.copy(inputStream,
                    new FileOutputStream(targetFile));
        }

        return bRet;
    }

    /**
     * Checks that the given file resolves to a location within the download
     * directory
     *
     * @param file File to check
     */
    private boolean isInsideDownloadPath(File file) {
        try {
            String base = new File(downloadPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            // The separator is appended so that a sibling directory such as "dnfile2" does not
            // pass as a prefix match for "dnfile". Canonical paths resolve ".." segments and
            // symbolic links first.
            return target.startsWith(base.endsWith(File.separator) ? base
                    : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Checks if the update library reported an error
     */
    private boolean isApiError() {
        // Status code 1 is the only value treated as no error.
        return updateStatus.iStatusCode != 1;
    }

    private UpdateEvent createStatusEvent() {
        // Status code 2 maps to the success event (result 3); any other code maps to result 2 with
        // zero dates.
        if (updateStatus.iStatusCode == 2) {
            return createSuccessEvent();
        } else {
            long toDate = System.currentTimeMillis();
            String vdbVersion = AntivirusController.getVdbVersion();
            return new UpdateEvent(2, toDate, 0, 0, vdbVersion, 0);
        }
    }

    private UpdateEvent createEventWithCode(int result) {
        long toDate = System.currentTimeMillis();
        String vdbVersion = AntivirusController.getVdbVersion();
        // The only event built with the seven-argument constructor, which carries the connectivity
        // status from checkInitState.
        return new UpdateEvent(4,
                result, toDate, 0, 0, vdbVersion, 0);
    }

    private UpdateEvent createFailureEvent() {
        long toDate = System.currentTimeMillis();
        String vdbVersion = AntivirusController.getVdbVersion();

        return new UpdateEvent(2, toDate, 0, 0,
                vdbVersion, 0);
    }

    private UpdateEvent createSuccessEvent() {
        long toDate = System.currentTimeMillis();
        long votDate = AntivirusController.getVdbDate();
        String vdbVersion = AntivirusController.getVdbVersion();

        // The database date is read at call time and passed in two argument positions.
        return new UpdateEvent(3, toDate, votDate,
                votDate, vdbVersion, 0);
    }

    private UpdateEvent createEventWithTimestamp(long vdbDate) {
        long toDate = System.currentTimeMillis();
        long votDate = AntivirusController.getVdbDate();
        String vdbVersion = AntivirusController.getVdbVersion();

        // vdbDate is the date from before the apply, and votDate is read afterwards, so one event
        // carries both.
        return new UpdateEvent(1, toDate,
                vdbDate, votDate, vdbVersion, 0);
    }

    private UpdateEvent createDownloadFailedEvent() {
        long toDate = System.currentTimeMillis();
        String vdbVersion = AntivirusController.getVdbVersion();

        return new UpdateEvent(5, toDate, 0, 0,
                vdbVersion, 0);
    }

    private void updateLastCheckTime() {
        if (updateEvent != null) {
            // Result 3 stores the current time, any other result stores the database date, and a
            // null event stores nothing.
            boolean isUpdateSuccess = updateEvent.getResult() == 3;
            AntivirusController
                    .setLastUpdateTime(isUpdateSuccess ? System
                            .currentTimeMillis() : AntivirusController
                            .getVdbDate());
        }
    }

    private void sendUpdateEvent(boolean updateStatus, UpdateEvent event) {
        if (event == null) {
            if (LogHelper.enabled)
                LogHelper.logMessage("AntivirusSDK", 3,
                        "UpdateManager: doSendUpdateEvent : Null UpdateEvent obj");
            return;
        }

        // Sent through LocalBroadcastManager, so only receivers registered in this app's process
        // get it.
        Intent intent = new Intent("com.bratavio.sdk.antivirus.ACTION_ENGINE_UPDATED");
        intent.putExtra("updateStatus", event.getResult());
        intent.putExtra("updateFromDate", event.getFromTimeStamp());
        intent.putExtra("updateToDate", event.getToTimeStamp());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        // This parameter shadows the field of the same name and is the boolean result of the step
        // chain, not the library status object.
        if (updateStatus) {
            if (LogHelper.enabled)
                LogHelper.logMessage("AntivirusSDK", 1,
                        "UpdateManager: doSendUpdateEvent : VDB Update success, Start Cloud cache refresh");

            // The cloud cache is refreshed only after a successful apply, never on failure or an
            // early return.
            CloudScanner.getInstance().cacheRefresh();
        }
    }

    /**
     * Starts auto update service
     *
     * @param timestamp time duration
     */
    public boolean startAutoUpdate(long timestamp) {
        if (LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 1,
                    "UpdateManager: startAutoUpdate() : IsInitialized: "
                            + initialized + " timestamp: " + timestamp);

        boolean retStatus = false;
        // A non-positive delay is rejected, as is a manager that is not initialized.
        if (!initialized || timestamp <= 0) {
            return false;
        }

        autoUpdateTimestamp = timestamp;

        try {
            // Job id 527 and the component must match those in cancelUpdateJob, or the cancel
            // will not find this job.
            TaskRequest request = new TaskRequest(
                    527,
                    getUpdateJobComponent(context));
            // The job is scheduled with timestamp as its minimum delay, persisted, under the
            // secondary network mode, and needs neither charging nor idle.
            request.setMinLatencyMillis(timestamp);
            request.setPersisted(true);
            request.setNetworkType(JobSchedulerCompat.SCHEDULER_MODE_SECONDARY);
            request.setRequiresCharging(false);
            request.setRequiresDeviceIdle(false);
            // Any exception while building or scheduling the job is logged and turns into a false
            // return.
            retStatus = JobSchedulerCompat.scheduleJob(context, request);

        } catch (Exception e) {
            if (LogHelper.enabled)
                LogHelper.logWithThrowable("AntivirusSDK", 5,
                        "UpdateManager: startAutoUpdate()", e);
        }
        return retStatus;
    }

    private void cancelUpdateJob() {
        if (LogHelper.enabled)
            LogHelper.logMessage("AntivirusSDK", 1,
                    "UpdateManager: cancelUpdateJob()");

        // Builds a request with the same job id and component as startAutoUpdate so that the
        // cancel matches the scheduled job.
        TaskRequest request = new TaskRequest(527,
                getUpdateJobComponent(context));
        JobSchedulerCompat.cancelJob(context, request);
    }

    private ComponentName getUpdateJobComponent(Context context) {
        // Picks UpdateJobSchedulerService on API 21 and later and UpdateGcmTaskService on earlier
        // versions, so scheduling and cancelling on the same device always name the same
        // component.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new ComponentName(
                context, UpdateJobSchedulerService.class) : new ComponentName(context,
                UpdateGcmTaskService.class);
    }
}
