/*
 * Static entry points that filter, format and forward log messages to FileLogger. Each call
 * returns at once unless FileLogger.init has run and enabled is true. formatByLevel then returns
 * an empty string when that level's switch is off, which drops the message. Otherwise it builds a
 * line with time, thread id, tag and level marker, which FileLogger.log queues for the file.
 * Exceptions are caught so logging does not throw into the caller.
 */
package com.bratavio.lib.logging;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogHelper {
    /**
     * Set only through FileLogger.setLogEnabled; false until then, so nothing is written before
     * that call.
     */
    public static boolean enabled = false;
    public static void logMessage(String tag, int priority, String message) {
        if (!FileLogger.initialized || !enabled) {
            return;
        }
        try {
            String fmsg = formatByLevel(tag, priority, message);
            if (fmsg == null || fmsg.trim().equals("")) {
                return;
            }
            FileLogger.getInstance().log(fmsg);
        } catch (Exception e) {

        }
    }

    public static void logWithThrowable(String tag, int priority, String message, Throwable throwable) {

        if (!FileLogger.initialized || !enabled) {
            return;
        }
        try {
            // The throwable's toString is appended in brackets; a null throwable throws inside the
            // try, and the message is dropped.
            message += " [" + throwable.toString() + "]";

            String fmsg = formatByLevel(tag, priority, message);
            if (fmsg == null || fmsg.trim().equals("")) {
                return;
            }
            FileLogger.getInstance().log(fmsg);
        } catch (Exception e) {

        }
    }
    /**
     * Like logWithThrowable, but when logTrace is true the full stack trace from
     * Log.getStackTraceString follows on a new line.
     */
    public static void logWithStackTrace(String tag, int priority, String message, Throwable throwable, boolean logTrace) {

        if (!FileLogger.initialized|| !enabled) {
            return;
        }
        try {
            StringBuilder sb = new StringBuilder(message);
            sb.append(" ").append("[").append(throwable.toString()).append("]");
            if (logTrace) {
                sb.append("\n").append(Log.getStackTraceString(throwable));
            }
            String fmsg = formatByLevel(tag, priority, sb.toString());
            if (fmsg == null || fmsg.trim().equals("")) {
                return;
            }
            FileLogger.getInstance().log(fmsg);
        } catch (Exception e) {

        }
    }

    // priorities 1 to 5 stand for debug, verbose, info, warn and error
    private static String formatByLevel(String tag, int priority, String message) {
        // The empty string is the drop signal callers test for. Priorities outside 1 to 5 are
        // always formatted with "[O]", since no switch guards them.
        String fmsg = "";
        try {
            switch (priority) {
                case 1:
                    if (FileLogger.debugEnabled) {
                        fmsg = formatLine(tag, "[D]", message);
                    }
                    break;
                case 2:
                    if (FileLogger.verboseEnabled) {
                        fmsg = formatLine(tag, "[P]", message);
                    }
                    break;
                case 3:
                    if (FileLogger.infoEnabled) {
                        fmsg = formatLine(tag, "[I]", message);
                    }
                    break;
                case 4:
                    if (FileLogger.warnEnabled) {
                        fmsg = formatLine(tag, "[W]", message);
                    }
                    break;
                case 5:
                    if (FileLogger.errorEnabled) {
                        fmsg = formatLine(tag, "[E]", message);
                    }
                    break;
                default:
                    fmsg = formatLine(tag, "[O]", message);
            }
        } catch (Exception e) {

        }
        return fmsg;
    }

    /**
     * For example, tag "Net", level "[W]", message "timeout" on thread 12 gives "[dd:MM:yyyy
     * HH:mm:ss] [12] [Net] [W] timeout" with the current time filled in. If an exception occurs,
     * whatever was built so far is returned.
     */
    protected static String formatLine(String tag, String level, String message) {
        StringBuilder sb = new StringBuilder("");
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd:MM:yyyy HH:mm:ss");
            sb.append("[").append(sdf.format(new Date(System.currentTimeMillis()))).append("] ")
                    .append("[").append(String.valueOf(Thread.currentThread().getId())).append("] ")
                    .append("[").append(tag).append("] ")
                    .append(level)
                    .append(" ").append(message);
        } catch (Exception e) {

        }
        return sb.toString();
    }


}
