/*
 * Declares the operations on a lockable app entry: locking by secret, PIN or lock type, unlocking,
 * refreshing its state and launching it, each given a Context.
 */
package com.bratavio.sdk.appaccess;

import android.content.Context;

/**
 * Application access controller.
 */
public interface AppAccessController extends AppItem {
	void setLocked(final Context context, final String secret, final boolean isLocked);

	void lockWithPin(final Context context, final int locktype, final String pin);

	void lockApp(final Context context, final String pin);

	void unlockApp(final Context context, final String pin);

	void refreshState(final Context context);

	void launchApp(final Context context);
}
