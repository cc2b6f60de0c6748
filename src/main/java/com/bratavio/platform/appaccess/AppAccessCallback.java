package com.bratavio.platform.appaccess;

/**
 * Callback interface for app access.
 * 
 */
public interface AppAccessCallback
{
	public void onAppAccessGranted();
	
	public void onAppAccessDenied();
	
	public void onAppAccessError(int errorCode);
	
}
