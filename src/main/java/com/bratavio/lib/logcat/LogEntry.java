package com.bratavio.lib.logcat;

/**
 * One line of the device log read by a LogReader.
 */
public class LogEntry {

    public final String line;

    public LogEntry(String line) {
        this.line = line;
    }
}
