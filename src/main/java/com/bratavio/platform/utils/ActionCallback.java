package com.bratavio.platform.utils;

/**
 * Handler for after action is completed.
 */
public interface ActionCallback {
	/**
	 * Called when the action finishes. It carries no result or error value.
	 */
	public void detachListener();
}
