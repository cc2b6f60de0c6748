/*
 * Two constant lists of permission names: callPermissions is monitoredPermissions without
 * WRITE_CONTACTS, and both end with the non-Android name "NOTIFICATION_ACCESS".
 */
package com.bratavio.platform.privacyprotection;

public class PrivacyPermissions {
	
	public final static String[] monitoredPermissions = new String[] {
		"android.permission.WRITE_CONTACTS",
		"android.permission.WRITE_CALL_LOG",
		"android.permission.PROCESS_OUTGOING_CALLS",
		"android.permission.CALL_PHONE",
		"NOTIFICATION_ACCESS"
    };
	
	public static final String[] callPermissions = new String[] {
		"android.permission.WRITE_CALL_LOG",
		"android.permission.PROCESS_OUTGOING_CALLS",
		"android.permission.CALL_PHONE",
		"NOTIFICATION_ACCESS"
	};
}
