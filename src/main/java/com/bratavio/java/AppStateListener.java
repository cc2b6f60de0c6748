package com.bratavio.java;

import com.bratavio.java.status.Section;

public interface AppStateListener extends Section {

    /**
	 * The OnResume() of apps lifecycle.
	 */
	public void onResume();

	/**
	 *  The OnPause() of apps lifecycle.
	 */
	public void onPause();

	/**
	 * The OnDestroy() of apps lifecycle.
	 */
	public void onDestroy();
}
