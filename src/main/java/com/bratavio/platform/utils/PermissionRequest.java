package com.bratavio.platform.utils;

/**
 * This class represents request for permission
 * 
 *
 */
public class PermissionRequest extends AppInfo {

	private String[] permissions;
	/**
	 * Constructor
	 * @param appInfo information of application that requests permissions
	 * @param permissions list of permissions
	 */
	public PermissionRequest(AppInfo appInfo, String[] permissions){
		super(appInfo);
		// The array is stored as given, and getPermissions hands out the same array.
		this.permissions = permissions;
	}
	/**
	 * @return list of permissions
	 */
	public String[] getPermissions(){
		return permissions;
	}

	
}
