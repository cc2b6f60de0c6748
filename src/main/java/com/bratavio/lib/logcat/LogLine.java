package com.bratavio.lib.logcat;

/**
 * One line of the device log as logcat printed it.
 */
public class LogLine {

    private final String text;

    public LogLine(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
