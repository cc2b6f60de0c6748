package com.bratavio.platform.license.backend;

/**
 * Clock of the licence checks.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /** Current wall-clock time in milliseconds. */
    public static long now() {
        return System.currentTimeMillis();
    }
}
