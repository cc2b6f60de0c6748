/*
 * The getter always returns a null intent, and the reset does nothing.
 */
package com.bratavio.platform.antitheft.util;

import android.content.Intent;

public class NoOpIntents {

    public static Intent getEmptyIntent() {
        return null;
    }

    public static void resetIntentState() {
    }
}
