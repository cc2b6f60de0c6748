package com.bratavio.lib.logcat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device log lines of one tag ("logcat -d -s TAG:*"), oldest first; clear empties the
 * log ("logcat -c") so that the next read returns only what was logged since.
 */
public class LogReader {

    private final String tag;

    public LogReader(String tag) {
        this.tag = tag;
    }

    public List<LogEntry> readEntries() throws LogReadException {
        List<LogEntry> entries = new ArrayList<LogEntry>();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-s", tag + ":*" });
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    entries.add(new LogEntry(line));
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new LogReadException("Reading the log of " + tag + " failed", e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return entries;
    }

    public void clear() throws LogReadException {
        try {
            Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-c" });
            process.waitFor();
        } catch (IOException e) {
            throw new LogReadException("Clearing the log failed", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new LogReadException("Clearing the log was interrupted", e);
        }
    }
}
