/*
 * Answers each clean-cache query with false or an empty label, and setPending and reset change
 * nothing.
 */
package com.bratavio.platform.antitheft.util;

public class CleanCacheStub {

    public static boolean isSupported() {
        return false;
    }

    public static boolean isPending() {
        return false;
    }

    public static void setPending(boolean pending) {

    }

    public static String getLabel() {
        return "" ;
    }

    public static void reset() {
    }
}
