package com.bratavio.java;

public interface ExtendedAppStateListener extends AppStateListener {

    /**
     * Called when the service has finished.
     */
	public void onFinish();
	
	/**
	 *  The call back provided when any error occurs.
	 */
	public void onError();
}
