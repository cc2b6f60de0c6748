package com.bratavio.lib.logcat;

/**
 * The device log could not be read or cleared.
 */
public class LogReadException extends Exception {

    public LogReadException(String message, Throwable cause) {
        super(message, cause);
    }
}
