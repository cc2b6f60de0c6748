package com.bratavio.lib.logcat;

/**
 * The device log could not be read (logcat could not be run or its output broke off).
 */
public class LogcatException extends Exception {

    public LogcatException(String message, Throwable cause) {
        super(message, cause);
    }
}
