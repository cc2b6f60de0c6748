/*
 * Offers logging, error-reporting, flag and formatting calls that do nothing: every method has an
 * empty body, each boolean method returns false, and each String method returns null, so callers
 * must handle null results.
 */
package com.bratavio.platform.antitheft.util;

import com.bratavio.java.push.JsonMessage;

public class NoOpApi {
    public static void logMessage(String logSource, int logLevel, Object logParam) {}
    public static void setDuration(long lockDuration) {}
    public static void logMessageWithFlag(String logSource, int logLevel, Object logParam, boolean noDuplicate) {}
    public static void logEvent(String category, String action, String label, int oid) {}
    /**
     * Always reports false, so any check gated on it never passes.
     */
    public static boolean isAllowed(String className, String[] methodName, String methodParams, int methodId) { return false; }
    public static void reportError(JsonMessage message) {}
    public static String getStubText() { return null; }
    public static void setStubFlag(boolean flag) {}
    public static String getStubName(Object object, String name, String defaultName) { return null; }
    public static void resetStub() {}
    public static void showMessage(String logSource, String logMessage,int noOfLines, Object another) {}
    public static String formatMessage(String prefix,String[] params,String suffix, String messages, boolean alert_popup) { return null; }
    public static String getStubValue(String key,String any) { return null; }
    public static void clearStubState() {}
    public static void setStubTag(String value) {}
    public static void execute() {}
}
