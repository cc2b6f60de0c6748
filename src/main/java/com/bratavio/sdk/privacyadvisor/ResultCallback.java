package com.bratavio.sdk.privacyadvisor;

/**
 * Callback receiving a result.
 */
public interface ResultCallback {
	
	/** called with the result
	 * @param result - result object
	 */
	
	public void onResult(Object result);
}
