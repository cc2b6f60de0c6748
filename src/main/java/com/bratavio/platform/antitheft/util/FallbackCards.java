/*
 * Stub card helper whose members report no support and no visibility, return null for title,
 * subtitle and activity class, and do nothing when called.
 */
package com.bratavio.platform.antitheft.util;

public class FallbackCards {

    public static boolean isSupported() {
        return false;
    }

    public static String getTitle() {
        return null;
    }

    public static String getSubtitle() {
        return null;
    }

    public static boolean isVisible() {
        return false;
    }

    public static final void doNothing() {
        // nothing to do here
    }

    public static Class getActivityClass() {
        return null;
    }

}
