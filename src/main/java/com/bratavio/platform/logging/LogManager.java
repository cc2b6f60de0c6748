/*
 * Gathers the app's log files and device details and packages them into a support email. A lazily
 * created singleton holds one deletion timer and the isTablet flag that buildSupportBody reads.
 * copyLogFiles copies the internal logs to the external app directory and moves crash_ files to
 * the external cache. createSupportIntent then writes information.txt, dumps logcat, copies an ANR
 * trace and attaches whichever of these files exist. It attaches the external copies of the log
 * files, not the internal originals, so copyLogFiles has to run first. scheduleLogDeletion removes
 * the same set of files five minutes after it is called, unless cancelDeletionTimer runs first.
 */
package com.bratavio.platform.logging;

import com.bratavio.lib.logging.LogHelper;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.text.SpannableStringBuilder;

import com.bratavio.java.StateUpdater;
import com.bratavio.java.license2.LicenseManager;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.exception.util.StreamUtils;
import com.bratavio.lib.logcat.LogLine;
import com.bratavio.lib.logcat.LogListener;
import com.bratavio.lib.logcat.LogcatException;
import com.bratavio.lib.logcat.LogcatReader;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.share.ShareInfo;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.platform.resources.AppResources;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.antitheft.util.ScanUtil;
import com.bratavio.platform.utils.LicenseUrls;
import com.bratavio.platform.utils.ProductKeyWatcher;
import com.bratavio.sdk.cloudmessage.FcmRegistrationFacade;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LogManager {

    /**
     * Set by the first getInstance call and returned by every later call.
     */
    private static LogManager instance = null;
    /**
     * Holds the Timer from the most recent scheduleLogDeletion call; each call replaces it, and
     * cancelDeletionTimer acts only on the Timer held here.
     */
    private Timer deletionTimer;
    /**
     * Private and never reassigned in this class, so buildSupportBody always writes the "Phone"
     * labels.
     */
    private boolean isTablet = false;

    /**
     * Base name of the main log and its archive, <base>.log and <base>.bak, in both the internal
     * log folder and the external app path. It is public and mutable, so changing it redirects
     * every path built afterwards, deletions included.
     */
    public static String logFileBaseName = "Fonetastic";
    public static String productName = "Fonetastic";

    /**
     * Private, so getInstance is the only way to get an object.
     */
    private LogManager() {
    }

    public static LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    /**
     * Copies the files from internal storage to external storage
     */
    public void copyLogFiles() {
        // The paths below are joined by plain string concatenation, so both base paths must
        // already end with a separator for files to land inside those directories. The internal
        // log is <base path>log/<base>.log, while the external copies sit directly in the external
        // app path.
        final Context appContext = ApplicationManager.getAppContext();
        final String intStoragePath = StorageUtils.getAppBasePath(appContext);
        final String extStoragePath = StorageUtils.getAppExternalPath(appContext);
        final String internalLogFileName = intStoragePath + "log" + File.separator + LogManager.logFileBaseName + ".log";
        try {

            // internal
            File newDir = new File(internalLogFileName);
            // When the internal log is missing, its folder and an empty log are created first, so
            // the copy step further down always has a source. mkdir creates only the last folder
            // level, so the base path itself must already exist.
            if (!newDir.exists()) {
                newDir = new File(newDir.getParent());
                newDir.mkdir();
                newDir = new File(internalLogFileName);
                newDir.createNewFile();
            }

            // mkdirs also creates any missing parent folders, so the external directory exists
            // before any copy writes into it.
            newDir = new File(StorageUtils.getAppExternalPath(appContext));
            if (newDir.exists()) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("GENERAL",
                            3,
                            "SD Directory exists");
                }
            } else {
                newDir.mkdirs();
                if (LogHelper.enabled) {
                    LogHelper.logMessage("GENERAL",
                            3,
                            "SD Directory Created");
                }
            }

            // Each copy step below runs only when its source file exists, and it overwrites the
            // external file (append is false). An exception in any step ends the whole try block,
            // so the later files are skipped, but moveCrashFiles still runs afterwards.
            String regFilePath = StorageUtils.buildPath(appContext, "actmod.log", "register");
            File f = new File(regFilePath);
            if (f.exists()) {
                InputStream in = new FileInputStream(f);
                OutputStream out = new FileOutputStream(extStoragePath + "actmod.log", false);
                copyStream(in, out);
                in.close();
                out.flush();
                out.close();
            }

            // Copies the main internal log to <external path><base>.log, which is the file
            // createSupportIntent requires before it builds any intent.
            if (new File(internalLogFileName).exists()) {
                InputStream in1 = new FileInputStream(internalLogFileName);
                String filePath = extStoragePath + LogManager.logFileBaseName + ".log";
                OutputStream out = new FileOutputStream(filePath, false);
                copyStream(in1, out);
                in1.close();
                out.flush();
                out.close();
            }

            // The .bak archive sits next to the main log in the internal log folder and is copied
            // under the same name.
            String internalArchFileName = intStoragePath + "log" + File.separator + LogManager.logFileBaseName + ".bak";
            if (new File(internalArchFileName).exists()) {
                InputStream in = new FileInputStream(internalArchFileName);
                OutputStream out = new FileOutputStream(extStoragePath + LogManager.logFileBaseName + ".bak", false);
                copyStream(in, out);
                in.close();
                out.flush();
                out.close();
            }

            // These two logs are found through StorageUtils.resolveInternalPath rather than the
            // log folder, and they keep their file names in the external directory.
            String feedbackFileName = StorageUtils.resolveInternalPath(appContext, "cloudscanapi.log");
            if (new File(feedbackFileName).exists()) {
                InputStream in = new FileInputStream(feedbackFileName);
                OutputStream out = new FileOutputStream(extStoragePath + "cloudscanapi.log", false);
                copyStream(in, out);
                in.close();
                out.flush();
                out.close();
            }

            feedbackFileName = StorageUtils.resolveInternalPath(appContext, "modqhupd.log");
            if (new File(feedbackFileName).exists()) {
                InputStream in = new FileInputStream(feedbackFileName);
                OutputStream out = new FileOutputStream(extStoragePath + "modqhupd.log", false);
                copyStream(in, out);
                in.close();
                out.flush();
                out.close();
            }

        } catch (Exception e) {
            String message = "QhLogManager::copyLogFiles(): " + e.getMessage();
            if (LogHelper.enabled) {
                LogHelper.logMessage("GENERAL",
                        5,
                        message);
            }
        }

        // Called outside the try block, so crash files are still moved when one of the log copies
        // failed.
        moveCrashFiles();
    }

    /**
     * Moves files whose names start with crash_ from the internal cache to the external cache.
     * Each file is copied, given the source's modification time and then deleted.
     * createSupportIntent later picks the newest of these files by that time, so the timestamp has
     * to survive the move.
     */
    private void moveCrashFiles() {
        try {
            Context appContext = ApplicationManager.getAppContext();
            File cacheDir = appContext.getCacheDir();
            File sdCacheDir = appContext.getExternalCacheDir();
            // keep only the crash_ files
            File[] files = cacheDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String name) {
                    return name.startsWith("crash_");
                }
            });
            // listFiles returns null when the folder cannot be listed; both null and an empty
            // array skip the loop.
            if ((files != null) && (files.length > 0)) {
                for (File src : files) {
                    String name = src.getName();
                    File copyFile = new File(sdCacheDir, name);
                    // The source is deleted only after its copy succeeded. A failed file is logged
                    // and stays in the internal cache for the next run, and the loop goes on with
                    // the rest.
                    try {
                        StreamUtils.copy(new FileInputStream(src),
                                new FileOutputStream(copyFile));
                        copyFile.setLastModified(src.lastModified());
                        src.delete();
                    } catch (IOException ex) {
                        String message = "Coudl not copy file " + name;
                        if (LogHelper.enabled) {
                            LogHelper.logWithThrowable("GENERAL",
                                    4,
                                    message,
                                    ex);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            String message = ex.getMessage();
            if (LogHelper.enabled) {
                LogHelper.logMessage("GENERAL",
                        5,
                        message);
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte file is written
     * as 1024, 1024 and 452 bytes. It neither flushes nor closes, so callers close both streams
     * themselves.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Creates an empty <base>.log in the internal log folder if none exists. It does not create
     * the folder itself, and any exception, including one from a missing folder, is dropped
     * without logging.
     */
    public void createLogFile() {
        try {
            Context appContext = ApplicationManager.getAppContext();
            String path = StorageUtils.getAppBasePath(appContext);
            File logFile = new File(path + "log" + File.separator + LogManager.logFileBaseName + ".log");
            if (logFile != null && !logFile.exists()) {
                logFile.createNewFile();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Lists the label of each installed package, one per line, under a heading; flag 0 requests no
     * extra package data. If an exception occurs, the names appended so far stay and "Unknown"
     * follows them.
     */
    public String getInstalledApps() {
        StringBuilder sb = new StringBuilder();
        sb.append("Installed Application: \n______________________ \n");

        try {
            final PackageManager packageManager = ApplicationManager.getAppContext().getPackageManager();
            List<PackageInfo> packageList = packageManager
                    .getInstalledPackages(0);
            for (PackageInfo packageInfo : packageList) {
                CharSequence applicationName = packageInfo.applicationInfo
                        .loadLabel(packageManager);
                sb.append(applicationName.toString());
                sb.append("\n");
            }
            sb.append("\n\n");
        } catch (Exception e) {
            sb.append("Unknown\n\n");
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("GENERAL",
                        5,
                        " ",
                        e);
            }
        }
        return sb.toString();
    }

    /**
     * Reads only the first line of /proc/meminfo and returns its second and third
     * whitespace-separated fields. For example, "MemTotal:  2048000 kB" gives "2048000 kB". An
     * IOException leaves the value "Unknown".
     */
    public String getMemInfo() {
        String memInfo = "Unknown";
        try {
            FileReader fstream = new FileReader("/proc/meminfo");
            BufferedReader in = new BufferedReader(fstream, 8192);
            String rp = in.readLine();
            String[] MemArray = rp.split("\\s+");// Split the line by spaces
            memInfo = MemArray[1] + " " + MemArray[2];
            in.close();
        } catch (IOException e) {
        }
        return memInfo;
    }

    /**
     * Lists the class name of each running service, up to 50 of them. On newer Android releases
     * the platform returns only the caller's own services here. On failure, "Unknown" is appended
     * after any names already added.
     */
    public String getRunningServices() {

        StringBuilder sb = new StringBuilder();
        sb.append("Services on the mobile: \n_______________________ \n");
        try {
            int maxNumber = 50;
            ActivityManager activityManager = (ActivityManager) ApplicationManager.getAppContext().getSystemService(Activity.ACTIVITY_SERVICE);

            List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(maxNumber);
            for (ActivityManager.RunningServiceInfo s : runningServices) {
                sb.append(s.service.getClassName());
                sb.append("\n");
            }
        } catch (Exception e) {
            sb.append("Unknown");
        }
        return sb.toString();
    }

    /**
     * deletes log files.
     */
    public void deleteLogFiles() {
        // Removes each internal file and its external copy; deleteFile skips files that are
        // absent, so repeated calls do nothing to files already gone. The list matches the files
        // produced by copyLogFiles and createSupportIntent, so a new attachment also needs an
        // entry here. crash_ files in the caches are not touched.
        try {
            Context appContext = ApplicationManager.getAppContext();
            final String intStoragePath = StorageUtils.getAppBasePath(appContext);
            final String extStoragePath = StorageUtils.getAppExternalPath(appContext);

            deleteFile(intStoragePath + "log" + File.separator + LogManager.logFileBaseName + ".log");
            deleteFile(extStoragePath + LogManager.logFileBaseName + ".log");

            deleteFile(intStoragePath + "log" + File.separator + LogManager.logFileBaseName + ".bak");
            deleteFile(extStoragePath + LogManager.logFileBaseName + ".bak");

            // delete device info file from internal and external storage
            String deviceInfoFileName = StorageUtils.resolveInternalPath(appContext, "information.txt");
            deleteFile(deviceInfoFileName);
            deleteFile(extStoragePath + "information.txt");

            // delete logcatdump.log
            deleteFile(extStoragePath + "logcatdump.log");

            // delete the activation log
            String regFilePath = StorageUtils.buildPath(appContext, "actmod.log", "register");
            deleteFile(regFilePath);
            deleteFile(extStoragePath + "actmod.log");

            // logcatdump.log and traces.txt are only ever written to the external path, by
            // createSupportIntent, so only that copy is removed.
            deleteFile(extStoragePath + "traces.txt");

            // delete the cloud scan log
            String feedbackFileName = StorageUtils.resolveInternalPath(appContext, "cloudscanapi.log");
            deleteFile(feedbackFileName);
            deleteFile(extStoragePath + "cloudscanapi.log");

            // delete auto-update log
            feedbackFileName = StorageUtils.resolveInternalPath(appContext, "modqhupd.log");
            deleteFile(feedbackFileName);
            deleteFile(extStoragePath + "modqhupd.log");

        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("GENERAL",
                        5,
                        " ",
                        e);
            }
        }
    }

    /**
     * Returns true only when the file existed and File.delete succeeded; a missing file or an
     * exception gives false. deleteLogFiles ignores the result.
     */
    private boolean deleteFile(String fileName) {
        try {
            File logFile = new File(fileName);
            if (logFile != null && logFile.exists()) {
                return logFile.delete();
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("GENERAL",
                        5,
                        " ",
                        e);
            }
        }
        return false;
    }

    /**
     * cancel stops the pending deletion and purge drops cancelled tasks from the Timer's queue. A
     * cancelled Timer accepts no new tasks, which is why scheduleLogDeletion creates a fresh one.
     * The field still holds the cancelled Timer afterwards, and calling cancel on it again is
     * permitted.
     */
    public void cancelDeletionTimer() {
        if (deletionTimer != null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("ACTIVATION",
                        1,
                        "Reseting log file deletion timer.");
            }
            deletionTimer.cancel();
            deletionTimer.purge();
        }
    }

    /**
     * Schedules one deleteLogFiles run 300000 ms after the call. Each call creates a new Timer and
     * overwrites the field, so an earlier Timer that was not cancelled first still fires its own
     * task.
     */
    public void scheduleLogDeletion() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("ACTIVATION",
                    1,
                    "Starting timer log file deletion timer");
        }
        deletionTimer = new Timer();
        TimerTask deletItionTask = new TimerTask() {
            @Override
            public void run() {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("ACTIVATION",
                            1,
                            "Began Deletion");
                }
                // This runs on the Timer's own background thread, not on the thread that scheduled
                // it.
                deleteLogFiles();
            }
        };
        //Schedule the deletion task to get executed after 5 minutes
        deletionTimer.schedule(deletItionTask, 5 * 60 * 1000);
    }

    /**
     * Creates an intent for sending support mail with the attachment.
     *
     * @return Intent for sending support mail
     */
    public Intent createSupportIntent(String emailBodyHint) {
        // Stays null when information.txt or the external main log is missing or unreadable, or
        // when any step throws, so callers must handle a null result.
        Intent intent = null;
        Context context = ApplicationManager.getAppContext();
        try {
            String appName = context.getString(AppResources.StringRes.app_name);
            final StringBuilder subject = new StringBuilder();
            // The subject is "<app name>_LOGS: " followed by "Unregistered!" when the device
            // settings are not protected, or by the country code otherwise, e.g. "<app name>_LOGS:
            // IN".
            subject.append(appName).append("_LOGS: ");
            DeviceSettings settings = ApplicationManager.getInstance().getDeviceSettings();
            if (!settings.isProtected()) {
                subject.append("Unregistered!");
            } else {
                String countryCode = settings.getCountryCode();
                subject.append(countryCode);
            }
            final ArrayList<Uri> uris = new ArrayList<>();
            // attach device info
            writeInformationFile();
            // writeInformationFile has just regenerated this file. If it still cannot be read, no
            // other file is attached and null is returned.
            String infoPath = StorageUtils.getAppExternalPath(context) + "information.txt";
            File infoFile = new File(infoPath);
            if (infoFile.exists() && infoFile.canRead()) {

                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                final String authority = context.getPackageName() + ".provider";

                Uri emilUri;

                // Up to API level N a plain file URI is used. Above N, each file is shared through
                // FileProvider under the authority <package>.provider, which must be declared with
                // paths that cover these files. getUriForFile throws IllegalArgumentException for
                // a file outside those paths, and the catch below then returns null.
                if (currentapiVersion <= Build.VERSION_CODES.N) {
                    emilUri = Uri.fromFile(infoFile);
                } else {
                    emilUri = FileProvider.getUriForFile(context, authority, infoFile);
                }
                uris.add(emilUri);

                // attach the main log file
                String internalLogFileName = StorageUtils.getAppExternalPath(context)
                        + LogManager.logFileBaseName + ".log";
                File logFile = new File(internalLogFileName);
                // The main log is required. Without its external copy, for example when
                // copyLogFiles has not run, none of the files below are attached and no intent is
                // built.
                if (logFile.exists() && logFile.canRead()) {

                    if (currentapiVersion <= Build.VERSION_CODES.N) {
                        emilUri = Uri.fromFile(logFile);
                    } else {
                        emilUri = FileProvider.getUriForFile(context, authority, logFile);
                    }
                    uris.add(emilUri);

                    String internalArchFileName = StorageUtils.getAppExternalPath(context)
                            + LogManager.logFileBaseName + ".bak";
                    File llogFile = new File(internalArchFileName);
                    // The archive is optional and, unlike the other files, is checked only for
                    // existence and not for readability.
                    if (llogFile.exists()) {
                        if (currentapiVersion <= Build.VERSION_CODES.N) {
                            emilUri = Uri.fromFile(llogFile);
                        } else {
                            emilUri = FileProvider.getUriForFile(context, authority, llogFile);
                        }

                        uris.add(emilUri);
                    }
                    //attach android logcat dump
                    String logcatPath = StorageUtils.getAppExternalPath(context) + "logcatdump.log";
                    File logcatFile = new File(logcatPath);
                    // dumpLogcat runs before the check. When the reader fails it deletes the file,
                    // and the check then leaves it out.
                    dumpLogcat(logcatFile);
                    if (logcatFile.exists() && logcatFile.canRead()) {

                        if (currentapiVersion <= Build.VERSION_CODES.N) {
                            emilUri = Uri.fromFile(logcatFile);
                        } else {
                            emilUri = FileProvider.getUriForFile(context, authority, logcatFile);
                        }

                        uris.add(emilUri);
                    }
                    //attach traces file
                    String tracesPath = StorageUtils.getAppExternalPath(context) + "traces.txt";
                    File tracesFile = new File(tracesPath);
                    // copyTracesFile refreshes traces.txt only when the system trace has changed
                    // and names this app, and it deletes the copy when the trace names another
                    // app. If the trace was already seen, any earlier copy is left in place and
                    // still attached.
                    copyTracesFile(tracesFile);
                    if (tracesFile.exists() && tracesFile.canRead()) {

                        if (currentapiVersion <= Build.VERSION_CODES.N) {
                            emilUri = Uri.fromFile(tracesFile);
                        } else {
                            emilUri = FileProvider.getUriForFile(context, authority, tracesFile);
                        }
                        uris.add(emilUri);
                    }

                    String logName = "actmod.log";
                    String activationLogPath = StorageUtils.getAppExternalPath(context) + logName;
                    File activationFile = new File(activationLogPath);
                    // A missing or unreadable activation log is only logged; the intent is still
                    // built without it.
                    if (activationFile.exists() && activationFile.canRead()) {

                        if (currentapiVersion <= Build.VERSION_CODES.N) {
                            emilUri = Uri.fromFile(activationFile);
                        } else {
                            emilUri = FileProvider.getUriForFile(context, authority, activationFile);
                        }

                        uris.add(emilUri);
                    } else {

                        if (LogHelper.enabled) {
                            LogHelper.logMessage("LOGGER",
                                    5,
                                    "Attachment error for actmod.log");
                        }
                    }

                    // attach the cloud scan log
                    String cloudScanLogPath = StorageUtils.getAppExternalPath(context) + "cloudscanapi.log";
                    File cloudscanlFile = new File(cloudScanLogPath);
                    if (cloudscanlFile.exists() && cloudscanlFile.canRead()) {

                        if (currentapiVersion <= Build.VERSION_CODES.N) {
                            emilUri = Uri.fromFile(cloudscanlFile);
                        } else {
                            emilUri = FileProvider.getUriForFile(context, authority, cloudscanlFile);
                        }

                        uris.add(emilUri);
                    } else {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("LOGGER",
                                    5,
                                    "Attachment error for cloudscanapi.log");
                        }
                    }

                    // attach the modqhupd log
                    String autoUpdateLogPath = StorageUtils.getAppExternalPath(context) + "modqhupd.log";
                    File autoUpdatelFile = new File(autoUpdateLogPath);
                    if (autoUpdatelFile.exists() && autoUpdatelFile.canRead()) {

                        if (currentapiVersion <= Build.VERSION_CODES.N) {
                            emilUri = Uri.fromFile(autoUpdatelFile);
                        } else {
                            emilUri = FileProvider.getUriForFile(context, authority, autoUpdatelFile);
                        }

                        uris.add(emilUri);
                    } else {

                        if (LogHelper.enabled) {
                            LogHelper.logMessage("LOGGER",
                                    5,
                                    "Attachment error for modqhupd.log");
                        }
                    }

                    // attach the qhdebug log
                    String debugLogPath = "/sdcard/qhdebug.log";
                    // Read from a fixed /sdcard path rather than from the app directories, and
                    // attached only when present and readable.
                    File debuglFile = new File(debugLogPath);
                    if (debuglFile.exists() && debuglFile.canRead()) {

                        if (currentapiVersion <= Build.VERSION_CODES.N) {
                            emilUri = Uri.fromFile(debuglFile);
                        } else {
                            emilUri = FileProvider.getUriForFile(context, authority, debuglFile);
                        }

                        uris.add(emilUri);
                    } else {

                        if (LogHelper.enabled) {
                            LogHelper.logMessage("LOGGER",
                                    5,
                                    "Attachment error for qhdebug.log");
                        }
                    }

                    // iterate over all crash_ files in the external cache dir and determine the
                    // most recently modified file
                    File[] files = context.getExternalCacheDir() != null ? context.getExternalCacheDir().listFiles(
                            new FilenameFilter() {
                                @Override
                                public boolean accept(File file, String name) {
                                    return name.startsWith("crash_");
                                }
                            }) : null;

                    // files is null when there is no external cache dir or listing fails. Only the
                    // crash file with the largest lastModified is attached, and ties keep the
                    // earlier entry. For example, times 100, 300 and 300 select the second file.
                    if (files != null && files.length > 0) {

                        File mostRecentFile = files[0];
                        long lastModTime = mostRecentFile.lastModified();
                        for (int i = 1; i < files.length; ++i) {
                            File f = files[i];
                            long fileLastModTime = f.lastModified();
                            if (fileLastModTime > lastModTime) {
                                mostRecentFile = f;
                                lastModTime = fileLastModTime;
                            }
                        }
                        if (mostRecentFile.exists() && mostRecentFile.canRead()) {

                            if (currentapiVersion <= Build.VERSION_CODES.N) {
                                emilUri = Uri.fromFile(mostRecentFile);
                            } else {
                                emilUri = FileProvider.getUriForFile(context, authority, mostRecentFile);
                            }

                            uris.add(emilUri);
                        }
                    }

                    // prepare intent
                    String body = buildSupportBody();
                    // The single recipient comes from LicenseUrls.getSupportEmailUrl, and the body
                    // from buildSupportBody.
                    String[] recipients = new String[1];
                    recipients[0] = LicenseUrls.getSupportEmailUrl();

                    // Holds one package-name prefix, handed to UiUtils.createChooserIntent inside
                    // ShareInfo along with the other fields.
                    final ArrayList<String> exclusiveFilterList = new ArrayList<>(1);
                    exclusiveFilterList.add("com.bratavio.");

                    ShareInfo shareInfo = new ShareInfo();
                    shareInfo.subject = subject.toString();
                    shareInfo.message = body;
                    // The caller's hint becomes the ShareInfo title, not part of the body.
                    shareInfo.title = emailBodyHint;
                    shareInfo.contentType = "text/plain";
                    // ACTION_SEND_MULTIPLE is used because uris can hold several attachments; the
                    // mail text itself is plain text.
                    shareInfo.action = Intent.ACTION_SEND_MULTIPLE;
                    shareInfo.exclusiveFilterList = exclusiveFilterList;
                    shareInfo.uris = uris;
                    shareInfo.recipients = recipients;
                    intent = UiUtils.createChooserIntent(context, shareInfo);


                } else {
                    // Reached when the external main log is missing or unreadable.
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("LOGGER",
                                5,
                                "Attachment error for mobsec.log");
                    }
                }
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("LOGGER",
                            5,
                            "Attachment error for information.txt");
                }
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("GENERAL",
                        5,
                        " ",
                        e);
            }
            Thread.currentThread().getStackTrace();
        }
        return intent;
    }

    /**
     * Builds the email text in this order: greeting, OS and model, app version, virus database
     * date, product key, license dates, build type, a gap for the issue and a disclaimer block. An
     * exception stops further lines, but everything appended before it is still returned.
     */
    private String buildSupportBody() {
        final StringBuilder body = new StringBuilder();
        // Only whether StateUpdater flag 1 is set decides if the virus database date or
        // "Unregistered" is shown.
        boolean isRegistered = StateUpdater.isFlagSet(1L);
        body.append("Hello Technical Support,");
        body.append("\n\n");
        body.append("Following are the ");
        body.append(ApplicationManager.getAppContext().getString(AppResources.StringRes.app_name));
        body.append(" and device details.");
        body.append("\n\n");

        Context context = ApplicationManager.getAppContext();
        try {
            body.append(isTablet ? "Tablet OS: " : "Phone OS: ").append(Build.VERSION.RELEASE).append("\n");
            body.append(isTablet ? "Tablet Model: " : "Phone Model: ").append(Build.MODEL).append("\n");
            body.append(ApplicationManager.getAppContext().getString(AppResources.StringRes.app_name))
                    .append(" Version: ")
                    .append(ApplicationUtils.getAppVersionName(context, context.getPackageName()))
                    .append("\n");
            body.append("Virus Database Date: ");
            if (isRegistered) {
                body.append(DateUtils.formatDate(ScanUtil.getVirusDatabaseDate(), "dd/MM/yyyy"));
            } else {
                body.append("Unregistered");
            }
            body.append("\n");
            body.append("Product Key: ");
            ApplicationManager appMgr = ApplicationManager.getInstance();
            DeviceSettings settings = appMgr.getDeviceSettings();
            if (!settings.isProtected()) {
                body.append("Unregistered!");
            } else {
                // A protected device for which isDeviceRooted is true gets the trial-copy text
                // instead of a key.
                if (settings.isDeviceRooted()) {
                    body.append("This is a trial copy.");
                } else {
                    // FP editions show the server URL from DeviceSettings in place of the license
                    // key. The text goes through ProductKeyWatcher.afterTextChanged on an editable
                    // copy, which may change it in place, and the resulting text is what the mail
                    // shows.
                    final String content = (EditionFlags.isFpEdition())
                            ? settings.getServerUrl() : appMgr.getLicenseKey();
                    SpannableStringBuilder sb = new SpannableStringBuilder(content);
                    ProductKeyWatcher keyWatcher = new ProductKeyWatcher(null);
                    keyWatcher.afterTextChanged(sb);
                    body.append(sb.toString());
                }
            }
            body.append("\n");

            // The license date line appears only for protected settings and shows getInstallDate.
            if (settings.isProtected()) {
                body.append("License Valid till: ");
                body.append(appMgr.getInstallDate());
                body.append("\n");
            }
            // The premium date line needs both the advance FDN edition and auto scan turned on.
            if (EditionFlags.isAdvanceFdn()) {
                if (settings.isAutoScanOn()) {
                    body.append("Premium Features Valid till: ");
                    body.append(appMgr.getLastCheckDate());
                    body.append("\n");
                }
            }

            body.append("Build Type: ");
            body.append(getBuildType());
            body.append("\n\n\n");
            body.append("Please enter issue details here: ");
            body.append("\n\n\n\n");
            body.append(context.getString(AppResources.StringRes.disclaimer_design));
            body.append("\n");
            body.append(ApplicationManager.getAppContext().getString(AppResources.StringRes.disclaimer_text));
            body.append("\n\n");
            body.append(context.getString(AppResources.StringRes.disclaimer_content));
            body.append("\n");
            body.append(ApplicationManager.getAppContext().getString(AppResources.StringRes.disclaimer_design));
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("GENERAL",
                        5,
                        " ",
                        e);
            }
        }

        return body.toString();
    }

    /**
     * Maps the DeviceSettings separator character to a product label, then adds an edition label
     * from the first EditionFlags check that matches, so the order of the checks decides ties. For
     * example, 'N' with only isAdvancePaid true gives "Advanced - Paid". 'Q', 'R' and 'S' return
     * "Not Applicable" with no edition part, and any unlisted character gives "Unknown - " plus
     * the edition.
     */
    private String getBuildType() {
        StringBuilder buildTypeStr = new StringBuilder();
        DeviceSettings settings = ApplicationManager.getInstance().getDeviceSettings();
        final char crcProductId = settings.getSeparator();
        switch (crcProductId) {
            case 'K':
            case 'T':
            case 'U':
            case 'V':
                buildTypeStr.append("Fonetastic");
                break;
            case 'P':
                buildTypeStr.append("Mobile");
                break;
            case 'M':
                buildTypeStr.append("Basic");
                break;
            case 'N':
                buildTypeStr.append("Advanced");
                break;
            case 'Q':
            case 'R':
            case 'S':
                return buildTypeStr.append("Not Applicable").toString();
            default:
                buildTypeStr.append("Unknown");
                break;
        }
        buildTypeStr.append(" - ");

        if (EditionFlags.isGpe()) {
            buildTypeStr.append("Market");
        } else if (EditionFlags.isAdvanceFdn()) {
            buildTypeStr.append("Free");
        } else if (EditionFlags.isAdvancePaid()) {
            buildTypeStr.append("Paid");
        } else if (EditionFlags.isFpInternet()) {
            buildTypeStr.append("Multi Device Internet");
        } else if (EditionFlags.isFpTotal()) {
            buildTypeStr.append("Multi Device Total");
        } else if (EditionFlags.isAntivirusEdition()) {
            buildTypeStr.append("AntiVirus");
        } else {
            buildTypeStr.append("Unknown");
        }

        return buildTypeStr.toString();
    }

    /**
     * Recreates the external information.txt from scratch with user details, device details,
     * installed apps and running services, each followed by a newline. On failure the streams are
     * closed in the catch, and the file may be left empty or partly written; createSupportIntent
     * attaches whatever is there.
     */
    private void writeInformationFile() {
        FileOutputStream fou = null;
        OutputStreamWriter myOutWriter = null;
        try {
            File logFile = null;
            Context context = ApplicationManager.getAppContext();
            logFile = new File(StorageUtils.getAppExternalPath(context)
                    + "information.txt");
            if (logFile != null) {
                if (logFile.exists()) {
                    logFile.delete();
                }

                // Because the old file is deleted first, stale content never remains; if a write
                // below fails, the file is empty or partial instead.
                logFile.createNewFile();

                fou = new FileOutputStream(logFile, false);
                myOutWriter = new OutputStreamWriter(fou);
                // OutputStreamWriter without a charset argument uses the platform default
                // encoding.
                myOutWriter.write(getUserDetails());
                myOutWriter.write("\n");
                myOutWriter.write(getDeviceDetails());
                myOutWriter.write("\n");

                myOutWriter.write(getInstalledApps());
                myOutWriter.write("\n");

                myOutWriter.write(getRunningServices());
                myOutWriter.write("\n");

                myOutWriter.flush();
                myOutWriter.close();
                fou.close();
            }

        } catch (Exception e) {
            try {
                myOutWriter.flush();
                myOutWriter.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                fou.close();
            } catch (Exception ex) {
                //ignore
            }

            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("GENERAL",
                        5,
                        " ",
                        e);
            }
        }
    }

    /**
     * Collects the manufacturer, model, OS release, external storage size, RAM and identifiers.
     * The last three lines are the values LicenseManager returns as activated, printed next to the
     * current IMEI, IMSI and Wi-Fi MAC so the two sets can be compared. An exception ends the list
     * and appends "Unknown".
     */
    private String getDeviceDetails() {
        StringBuilder deviceDetails = new StringBuilder();
        deviceDetails.append("Device Details: \n");
        deviceDetails.append("_______________ \n");
        try {

            deviceDetails.append("Vendor Name: ");
            deviceDetails.append(Build.MANUFACTURER);
            deviceDetails.append("\n");

            deviceDetails.append("Model: ");
            deviceDetails.append(Build.MODEL);
            deviceDetails.append("\n");

            deviceDetails.append("Firmware Version: ");
            deviceDetails.append(Build.VERSION.RELEASE);
            deviceDetails.append("\n");

            deviceDetails.append("SDCard size: ");
            // The size is the raw byte count from StorageUtils.getExternalTotalBytes, written only
            // when external storage is mounted.
            if (StorageUtils.isExternalMounted()) {
                final long totalMemory = StorageUtils.getExternalTotalBytes();
                deviceDetails.append(totalMemory);
                deviceDetails.append(" bytes");
            } else {
                deviceDetails.append("Not Available");
            }
            deviceDetails.append("\n");

            deviceDetails.append("RAM size: ");
            deviceDetails.append(getMemInfo());
            deviceDetails.append("\n");

            Context appContext = ApplicationManager.getAppContext();
            deviceDetails.append("IMEI Number: ");
            deviceDetails.append(TelephonyInfo.getInstance(appContext).getImei1());
            deviceDetails.append("\n");

            deviceDetails.append("SIM Number: ");
            deviceDetails.append(TelephonyInfo.getInstance(appContext).getImsi());
            deviceDetails.append("\n");
            deviceDetails.append("WiFi MAC ID: ");
            deviceDetails.append(DeviceInfo.getWifiMacAddress(appContext));
            deviceDetails.append("\n");

            LicenseManager licenseManager = LicenseManager.getInstance();
            deviceDetails.append("IMEI Number Saved: ");
            deviceDetails.append(licenseManager.getActivatedImeiNumber());
            deviceDetails.append("\n");

            deviceDetails.append("SIM Number Saved: ");
            deviceDetails.append(licenseManager.getActivatedSimNumber());
            deviceDetails.append("\n");

            deviceDetails.append("WiFi MAC ID Saved: ");
            deviceDetails.append(licenseManager.getActivatedWiFiMacId());
            deviceDetails.append("\n");
            deviceDetails.append("\n");

        } catch (Exception e) {
            deviceDetails.append("Unknown\n\n");
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("GENERAL",
                        5,
                        " ",
                        e);
            }
        }

        return deviceDetails.toString();
    }

    /**
     * Builds the user section of information.txt. The same StateUpdater flag as buildSupportBody
     * gates the user name, product key, license lines, FCM ID and database date. An exception
     * appends "Unknown" after whatever was written.
     */
    private String getUserDetails() {
        StringBuilder sb = new StringBuilder();
        sb.append("User Details:\n_____________\n");
        boolean isRegistered = StateUpdater.isFlagSet(1L);
        ApplicationManager appMgr = ApplicationManager.getInstance();

        try {
            //username
            sb.append("UserName: ");
            if (isRegistered) {
                sb.append(com.bratavio.java.license2.LicenseManager.getInstance().getActivatedUserName());
            } else {
                sb.append("Unregistered!");
            }
            sb.append("\n");
            //product key
            sb.append("Product Key: ");
            if (isRegistered) {
                // The product key uses the same server-URL-or-license-key choice and the same
                // ProductKeyWatcher pass as buildSupportBody.
                final String content = (EditionFlags.isFpEdition())
                        ? appMgr.getDeviceSettings().getServerUrl() : appMgr.getLicenseKey();
                SpannableStringBuilder sb1 = new SpannableStringBuilder(content);
                ProductKeyWatcher keyWatcher = new ProductKeyWatcher(null);
                keyWatcher.afterTextChanged(sb1);
                sb.append(sb1.toString());
            } else {
                sb.append("Un-registered!");
            }
            sb.append("\n");

            Context context = ApplicationManager.getAppContext();
            if (isRegistered) {
                // Editions other than advance FDN show Expiry Date from getInstallDate. Advance
                // FDN shows the premium date when auto scan is on, and the free-copy line
                // otherwise.
                if (!EditionFlags.isAdvanceFdn()) {
                    sb.append("Expiry Date: ");
                    sb.append(appMgr.getInstallDate());
                    sb.append("\n");
                } else {
                    DeviceSettings settings = appMgr.getDeviceSettings();
                    if (settings.isAutoScanOn()) {
                        sb.append("\n");
                        sb.append("Premium Features Valid till: ");
                        sb.append(appMgr.getLastCheckDate());
                        sb.append("\n");
                    } else {
                        sb.append("\n");
                        sb.append("This is a free copy. ");
                        sb.append("\n");
                    }
                }

                // The ID comes from FcmRegistrationFacade.loadFcmId and is written only when the
                // flag is set.
                sb.append("GCM ID: ");
                String gcmId = FcmRegistrationFacade.loadFcmId(context);
                sb.append(gcmId);
                sb.append("\n");
            }
            sb.append("Build Type: ");
            sb.append(getBuildType());
            sb.append("\n");

            final String prodName = ApplicationManager.getAppContext().getString(AppResources.StringRes.app_name);
            sb.append(prodName);
            sb.append("\n");

            sb.append("Version: ");
            sb.append(ApplicationUtils.getAppVersionName(context, context.getPackageName()));
            sb.append("\n");
            sb.append("Virus Database Date: ");
            if (isRegistered) {
                sb.append(DateUtils.formatDate(ScanUtil.getVirusDatabaseDate(),
                        "dd/MM/yyyy"));
            } else {
                sb.append("Unregistered");
            }

            sb.append("\n\n");
        } catch (Exception e) {
            sb.append("Unknown");
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("GENERAL",
                        5,
                        " ",
                        e);
            }
        }
        return sb.toString();
    }

    /**
     * Writes each logcat line the reader reports to the file as text plus a newline, encoded with
     * the platform default charset. The file is opened before the reader starts. A
     * FileNotFoundException leaves no dump, and a LogcatException deletes the file. A write error
     * on one line is ignored, so the lines after it are still written.
     */
    private void dumpLogcat(final File file) {
        OutputStream out;
        try {
            out = new FileOutputStream(file);
            final LogcatReader logcatReader = new LogcatReader();
            logcatReader.addListener(new LogListener() {

                @Override
                public void onLine(final LogcatReader logcatReader,
                                   final LogLine logLine) {
                    try {
                        out.write(logLine.toString().getBytes());
                        out.write('\n');
                    } catch (IOException e) {
                        //ignore
                    }
                }
            });
            logcatReader.start();
        } catch (final FileNotFoundException e) {
        } catch (final LogcatException e) {
            file.delete();
        }
    }

    /**
     * Copies the system ANR trace only when it is new and belongs to this app. Newness is the
     * source's lastModified, compared with the value stored in default SharedPreferences after
     * each check. A missing file reports 0, which equals the default, so with nothing stored yet
     * it returns at once. For example, a trace with time 1700 is processed and 1700 is stored, and
     * the next call with the same time returns early.
     */
    private void copyTracesFile(final File copy) {
        final File src = new File("/data/anr/traces.txt");
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationManager.getAppContext());
        final long timestamp = src.lastModified();

        if (timestamp == preferences.getLong("/data/anr/traces/txt:timestamp", 0)) {
            // we have already seen this traces.txt
            return;
        }

        boolean fileMatchesApp = false;
        try {
            String app = ApplicationManager.getAppContext().getPackageName();
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(src)));
            String line = in.readLine();
            while (line != null) {
                // The first line containing "Cmd line" decides: it matches when it contains this
                // app's package name. A trace without such a line, or one that cannot be read,
                // counts as not matching.
                if (line.contains("Cmd line")) {
                    fileMatchesApp = line.contains(app);
                    break;
                }
                line = in.readLine();
            }
            in.close();
        } catch (IOException e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("LOGGER",
                        4,
                        "reading traces.txt " + e.toString());
            }
        }

        if (fileMatchesApp) {
            try {
                StreamUtils.copy(new FileInputStream(src), new FileOutputStream(copy));
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("LOGGER",
                            4,
                            "copying traces.txt " + e.toString());
                }
            }
        } else {
            // Removes an earlier copy so that a trace from another app, or an older trace, is not
            // attached.
            copy.delete();
        }

        // The timestamp is stored even when reading or copying failed, so the same trace is not
        // tried again. commit writes the preference synchronously before returning.
        preferences.edit().putLong("/data/anr/traces/txt:timestamp", timestamp).commit();
    }
}
