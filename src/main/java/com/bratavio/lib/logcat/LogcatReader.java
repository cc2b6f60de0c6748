package com.bratavio.lib.logcat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Dumps the device log that this app may read ("logcat -d -v threadtime") and hands each line to
 * the listeners.
 */
public class LogcatReader {

    private final List<LogListener> listeners = new ArrayList<LogListener>();

    public void addListener(LogListener listener) {
        listeners.add(listener);
    }

    /**
     * Reads the whole log once, on the calling thread, and returns when it has been passed on.
     */
    public void start() throws LogcatException {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v", "threadtime" });
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    LogLine logLine = new LogLine(line);
                    for (LogListener listener : listeners) {
                        listener.onLine(this, logLine);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new LogcatException("Reading logcat failed", e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
