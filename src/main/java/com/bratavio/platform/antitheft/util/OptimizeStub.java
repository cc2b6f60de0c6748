/*
 * Reports the optimize feature as off, because isEnabled returns false.
 */
package com.bratavio.platform.antitheft.util;

public class OptimizeStub {

    public static boolean isEnabled() {
        return false;
    }

}
