/*
 * Names each settings store by a string resource id rather than by a file name string, so callers
 * resolve the int through the resources to get the actual name. Each field copies its id from
 * StringRes once, when the class initializes, and is public static final, so it cannot be
 * reassigned.
 */
package com.bratavio.platform.constants;

import com.bratavio.platform.resources.AppResources.StringRes;

public class SettingsFiles  {

    /**
     * Two fields holding the same resource id would resolve to one file name, so each store here
     * keeps its own StringRes entry.
     */
    public static final int mainSettingsFile = StringRes.MAIN_SETTINGS_FILENAME;

    public static final int callBlockerSettingsFile = StringRes.CALL_BLOACKER_SETTINGS_FILENAME;

    public static final int whitelistSettingsFile = StringRes.WHITELIST_SETTINGS_FILENAME;

    public static final int blacklistSettingsFile = StringRes.BLACKLIST_SETTINGS_FILENAME;

    public static final int trustedSimsSettingsFile = StringRes.TRUSTED_SIMS_SETTINGS_FILENAME;

    public static final int antitheftSettingsFile = StringRes.ANTITHEFT_SETTINGS_FILENAME;

    public static final int autofeatureSettingsFile = StringRes.AUTOFEATURE_SETTINGS_FILENAME;

    /**
     * A second antitheft store with its own resource, ANTITHEFT_SETTINGS_FILENAME2, separate from
     * antitheftSettingsFile; if both resources held the same text, both fields would name one
     * store.
     */
    public static final int antitheftSettingsFileAlt = StringRes.ANTITHEFT_SETTINGS_FILENAME2;

    public static final int antispamSettingsFile = StringRes.ANTISPAM_SETTINGS_FILENAME;

    public static final int excludedWebsitesSettingsFile = StringRes.EXCLUDED_WEBSITES_SETTINGS_FILENAME;

    public static final int restrictedWebsitesSettingsFile = StringRes.RESTRICTED_WEBSITES_SETTINGS_FILENAME;

    public static final int websecuritySettingsFile = StringRes.WEBSECURITY_SETTINGS_FILENAME;

    public static final int firewallSettingsFile = StringRes.FIREWALL_SETTINGS_FILENAME;

    public static final int securityAdviserSettingsFile = StringRes.SECURITY_ADVISER_SETTINGS_FILENAME;

    public static final int blockKeywordListSettingsFile = StringRes.BLOCKKEYWORDLIST_SETTINGS_FILENAME;

    public static final int pushSettingsFile = StringRes.PUSH_SETTINGS_FILENAME;

    public static final int privacyProtectionSettingsFile = StringRes.PRIVACY_PROTECTION_SETTINGS_FILENAME;

    public static final int privateContactListSettingsFile = StringRes.PRIVATE_CONTACT_LIST_SETTINGS_FILENAME;

    public static final int blockedSeriesSettingsFile = StringRes.BLOCKED_SERIES_SETTINGS_FILENAME;

    public static final int activityLogSettingsFile = StringRes.ACTIVITY_LOG_SETTINGS_FILENAME;

    public static final int smsWalletSettingsFile = StringRes.SMS_WALLET_SETTINGS_FILENAME;
}
