/*
 * Holds no state: both setters do nothing, and both queries always return false.
 */
package com.bratavio.platform.antitheft.util;

public class StubFlags {

    public static void resetStubFlags() {}
    public static boolean isStubActive() { return false; }
    public static void setStubFlagOn(boolean flag) {}
    public static boolean isStubOn() { return false; }
}
