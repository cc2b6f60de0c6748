package com.bratavio.lib.logcat;

/**
 * Receives the lines that a LogcatReader reads, one call a line, in log order.
 */
public interface LogListener {

    void onLine(LogcatReader logcatReader, LogLine logLine);
}
