/*
 * Keeps an ordered table of feature name strings whose positions act as indexes: slot 0 holds an
 * empty string, so EXPIRY sits at index 1 and BEFORE_DOWNLOAD_SCAN at index 46.
 */
package com.bratavio.platform.constants;

public class FeatureNames {

    /**
     * Inserting or reordering an entry shifts the index of every later name; appending at the end
     * leaves existing indexes unchanged.
     */
    public static final String featureNames[]={
            "",//0
            "EXPIRY",
            "VIRUS_SCAN",
            "ANTITHEFT",
            "ANTISPAM",
            "CALL_BLOCK",
            "SMS_SCAN",
            "BACKUP",
            "WEB_SECURITY",
            "FIREWALL",
            "VIRUS_PROTECTION",
            "UPDATE",
            "BACKUP_MONITOR",
            "NETWORK_MONITOR",
            "OPTIMIZATION",
            "PUSH_SERVICE",
            "MESSENGER_SERVICE",
            "CONTINUOUS_TRACE_SERVICE",
            "SECURE_DELETE",
            "SHARE",
            "PRIVACY_ADVISER",
            "SECURITY_ADVISER",
            "PRIVACY_PROTECTION",
            "UNINSTALL_PROTECTION",
            "PERSONAL_SECURITY",
            "WIDGET",
            "CALL_FORWARD",
            "REGISTER_TO_TRAI",
            "QUARANTINE",
            "ENHANCED_NOTIFICATION",
            "SMS_WALLET",
            "QUICKSETTINGS_NOTIFICATION",
            "STORAGE",
            "VAULT",
            "APP_ACCESS",
            "INTERNATIONAL_CALL_BLOCK",
            "GALLERY_VAULT",
            "BATTERY",
            "CLEAN_CACHE",
            "MOVE_DATA",
            "FLOATING_WINDOW",
            "BROADCAST_MESSAGE",
            "PERMISSION_MANAGER",
            "DOCUMENT_VAULT",
            "SYSTEM_EVENT_NOTIFIER",
			"SAFE_BOX",
			"BEFORE_DOWNLOAD_SCAN"
     };

    /**
     * Counts the empty slot 0 as well, so the result is one more than the number of named
     * features: 47 for the 46 names shown.
     */
    public static int count(){
        return featureNames.length;
    }
}
