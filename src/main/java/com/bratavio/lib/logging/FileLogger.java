/*
 * Process-wide singleton that appends log lines to a size-capped file, doing the file work on the
 * looper of DefaultBackgroundHandler rather than on the caller's thread. init reads a LogConfig,
 * fills in defaults and copies the per-level switches into static flags that LogHelper reads. It
 * must run first, because LogHelper forwards nothing until initialized is true. log may echo to
 * logcat and then calls enqueue, which posts the line as a Message. On the background thread,
 * writeLine moves the file to a single backup once it reaches maxFileSize and then appends.
 */
package com.bratavio.lib.logging;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bratavio.lib.background.DefaultBackgroundHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class FileLogger {

    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static FileLogger instance = null;

    private String tag;
    private String logFileName;
    private String backupFileName;
    private long maxFileSize;
    private String logDir;
    private Handler handler;
    /**
     * These flags are static so LogHelper can test them without an instance; initialized becomes
     * true only at the end of init.
     */
    static boolean initialized = false;
    /**
     * When true, log also writes to logcat, and setLogEnabled forces LogHelper.enabled on whatever
     * argument it is given.
     */
    static boolean debugLog;
    static boolean debugEnabled = true;
    static boolean verboseEnabled = true;
    static boolean infoEnabled = true;
    static boolean warnEnabled = true;
    static boolean errorEnabled = true;

    private FileLogger() {
    }
    public static FileLogger getInstance() {
        if (instance == null) {
            instance = new FileLogger();
        }
        return instance;
    }


    public void init(Context context, LogConfig logConfig) {
        // Assigned before setLogEnabled so that the override already applies to this call.
        debugLog = logConfig.debugLog;
        setLogEnabled(logConfig.enabled);
        // A null or empty app name is replaced by a fixed default, which is written back into the
        // caller's LogConfig. File names become the name plus ".log" and the name plus ".bak".
        if (logConfig.appName == null || logConfig.appName.equals("")) {
            logConfig.appName = "Mobsec";
        }
        this.logFileName = logConfig.appName + ".log";
        this.backupFileName = logConfig.appName + ".bak";

        if(logConfig.tag == null || logConfig.tag.equals("")) {
            this.tag = "Mobsec";
        } else {
            this.tag = logConfig.tag;
        }

        if (logConfig.maxFileSize <= 0) {
            // A zero or negative size falls back to 1024 * 1024 * 2 = 2,097,152 bytes.
            this.maxFileSize = 1024 * 1024 * 2; //2MB
        } else {
            this.maxFileSize = logConfig.maxFileSize;
        }
        // A null or whitespace-only directory falls back to "log" under the app's data directory.
        if (logConfig.logDirectory == null || logConfig.logDirectory.trim().equals("")) {
            this.logDir = defaultLogDir(context);
        } else {
            this.logDir = logConfig.logDirectory;
        }
        this.debugEnabled = logConfig.debugEnabled;
        this.verboseEnabled  = logConfig.verboseEnabled;
        this.infoEnabled  = logConfig.infoEnabled;
        this.warnEnabled  = logConfig.warnEnabled;
        this.errorEnabled  = logConfig.errorEnabled;
        this.initialized = true;
    }
    public void setLogEnabled(boolean enabled) {
        // For example, enabled=false with debugLog=true still turns logging on.
        LogHelper.enabled = enabled || debugLog;
    }


    public void enqueue(String message) {

        // Created on the first enqueue and bound to the background looper. Messages are handled
        // one at a time in send order, so lines keep their order and rotation never overlaps a
        // write from this handler.
        if (handler == null) {
            handler = new Handler(DefaultBackgroundHandler.getInstance().getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // String payloads use the file names, directory and size fixed by init.
                    if (msg.obj instanceof String) {
                        writeLine((String) msg.obj, logFileName, backupFileName, logDir, maxFileSize);
                    } else if (msg.obj instanceof LogMessage) {
                        LogMessage logMessage = (LogMessage) msg.obj;
                        // A LogMessage carries its own LogConfig, so its file names, directory and
                        // size limit come from that config instead of from init.
                        String messageLogFile = logMessage.config.appName + ".log";
                        String messageBackupFile = logMessage.config.appName + ".bak";

                        writeLine(logMessage.fileName, messageLogFile, messageBackupFile, logMessage.config.logDirectory, logMessage.config.maxFileSize);                    }
                }
            };
        }
        Message msg = handler.obtainMessage();
        msg.obj = message;
        handler.sendMessage(msg);
    }


    private static String defaultLogDir(Context context) {
        // A parent path P without a trailing separator becomes P + separator + "log"; one that
        // already ends in a separator just gets "log".
        String pdir = context.getFilesDir().getParent();
        if (!pdir.endsWith(File.separator)) {
            pdir = pdir + File.separator;
        }
        return pdir + "log";
    }

    /**
     * The size is checked before writing, so the file can exceed the limit by the last line.
     * Example with a limit of 2,097,152: once the log reaches 2,097,152 bytes, the old backup is
     * removed, the log is renamed to the backup name, and a new empty log is created. The line is
     * then appended to the new file, because logFile names a path rather than an open file.
     */
    private void writeLine(String message, String logFileName, String backupFile, String logDIr, long maxFileSize) {
        OutputStreamWriter osw = null;
        FileOutputStream fos = null;
        try {
            // create application log file if it does not exists already
            // move it to the backup file once it reaches the size limit
            File logFile = new File(logDIr, logFileName);
            // On the first write, createFile makes any missing directories as well as the file.
            if (!logFile.exists()) {
                createFile(logFileName,logDIr);
            } else {
                long fileSize = logFile.length();
                if (fileSize >= maxFileSize) {
                    File backup = new File(logDIr, backupFile);
                    // Only one backup is kept; the previous one is discarded before the rename.
                    if (backup.exists()) {
                        backup.delete();
                    }
                    backup.createNewFile();
                    logFile.renameTo(backup);
                    createFile(logFileName, logDIr);
                }
            }
            // Opened in append mode, so existing lines are kept.
            fos = new FileOutputStream(logFile, true);
            osw = new OutputStreamWriter(fos);
            osw.write(message + "\n");
            osw.flush();
        } catch (Exception e) {
            // just eat up any exception
        } finally {
            // Every exception, including those from close, is swallowed, so a failed write never
            // throws into the background looper.
            if (osw != null) {
                try {
                    osw.close();
                } catch (Exception e1) { }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) { }
            }
        }
    }

    /**
     * Creates missing directories, then an empty file. Failures are ignored, in which case the
     * FileOutputStream in writeLine either creates the file itself or throws and is swallowed.
     */
    private void createFile(String logFileName, String logDIr) {
        try {
            File dir = new File(logDIr);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File logFile = new File(logDIr, logFileName);
            logFile.createNewFile();

        } catch (Exception e) {

        }
    }

    /**
     * The logcat copy is written only when debugLog is set; the file copy is always queued.
     */
    public void log(String format) {
        if (debugLog) {
            Log.i(tag, format);
        }
        enqueue(format);
    }


    private class LogMessage {
        public LogConfig config;
        public String fileName;
    }
}
