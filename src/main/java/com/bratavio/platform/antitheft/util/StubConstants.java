/*
 * Three fixed members: noOp does nothing, isStubDisabled returns false, and getStubString returns
 * null.
 */
package com.bratavio.platform.antitheft.util;

public class StubConstants {

    public static final void noOp() {
    }

    public static final boolean isStubDisabled() {
        return false;
    }

    public static final String getStubString() {
        return null;
    }

}
