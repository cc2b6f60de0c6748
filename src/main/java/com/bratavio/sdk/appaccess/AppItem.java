package com.bratavio.sdk.appaccess;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Application in launcher.
 */
interface AppItem {

	/**
	 * @return display name for UI.
	 */
	String getName();

	/**
	 * @return description for UI.
	 */
	String getDescription();

	/**
	 * @return icon for UI.
	 */
	Drawable getIcon(final Context context);

	/**
	 * Unlike isSystemApp and isEnabled, installation state needs a Context on every call.
	 */
	int getPriority();

	void setPriority(int pri);

	/**
	 * @return Is it system app.
	 */
	boolean isSystemApp();

	/**
	 * @return Is app enabled.
	 */
	boolean isEnabled();

	/**
	 * @return Is app installed.
	 */
	boolean isInstalled(Context context);

	int getCategory();
}
