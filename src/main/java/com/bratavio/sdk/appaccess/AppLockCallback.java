package com.bratavio.sdk.appaccess;

import android.content.Context;

/**
 * The overlay compares entered text with getName() and sizes input from getPriority(), both
 * inherited.
 */
interface AppLockCallback extends AppItem {
    /**
     * Called when the lock screen has been unlocked successfully.
     *
     * @param lockedPackage The name of the application package that was unlocked.
     */
    void onUnlocked(String lockedPackage);

    /**
     * Called once the lock overlay has been removed after a successful unlock.
     *
     * @param context The current applicationContext.
     */
    void onDismissed(Context context);
}
