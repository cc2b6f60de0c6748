/*
 * Gathers the string-resource ids for threat-action statuses and scan-type labels under one set of
 * names, each copied directly from a PrivacyTypes.Strings id. resolveText turns an id into display
 * text by handing it to ResourceHelper. Four of the scan labels are resolved once, when the class
 * is first initialized.
 */
package com.bratavio.platform.scan.threat.status;

import com.bratavio.platform.scan.PrivacyTypes;
import com.bratavio.platform.utils.ResourceHelper;

public class ScanStatusIds
{
    public static final int STATUS_NONE = PrivacyTypes.Strings.STR_NONE;

    public static final int STATUS_SKIPPED = PrivacyTypes.Strings.STR_SKIPPED;

    public static final int STATUS_DELETED = PrivacyTypes.Strings.STR_DELETED;

    public static final int STATUS_REPAIRED = PrivacyTypes.Strings.STR_REPAIRED;

    public static final int STATUS_DELETE_FAILED = PrivacyTypes.Strings.STR_DELETE_FAILED;

    public static final int STATUS_REPAIR_FAILED = PrivacyTypes.Strings.STR_REPAIR_FAILED;

    public static final int STATUS_QUARANTINED = PrivacyTypes.Strings.STR_QUARANTINED;

    public static final int STATUS_APP_REMOVED = PrivacyTypes.Strings.STR_APP_REMOVED;

    public static final int STATUS_APP_SKIPPED = PrivacyTypes.Strings.STR_APP_SKIPPED;

    public static final int SCAN_QUICK = PrivacyTypes.Strings.lbl_scan_quick;

    public static final int SCAN_FULL = PrivacyTypes.Strings.lbl_scan_full;

    public static final int SCAN_MEMORY = PrivacyTypes.Strings.lbl_scan_memory;

    public static final int SCAN_CUSTOM_APPS = PrivacyTypes.Strings.lbl_scan_custom_apps;

    public static final int SCAN_CUSTOM_FOLDERS = PrivacyTypes.Strings.lbl_scan_custom_folders;

    /**
     * Shares its id with STATUS_NONE, so the no-scan label and the no-action status show the same
     * text.
     */
    public static final int SCAN_NONE = PrivacyTypes.Strings.STR_NONE;

    /**
     * Resolved during static initialization, so ResourceHelper must be able to load strings before
     * this class is first touched.
     */
    public static final String SCAN_QUICK_TEXT = resolveText(SCAN_QUICK);

    public static final String SCAN_FULL_TEXT = resolveText(SCAN_FULL);

    public static final String SCAN_MEMORY_TEXT = resolveText(SCAN_MEMORY);

    public static final String SCAN_NONE_TEXT = resolveText(SCAN_NONE);

    public static String resolveText(int id)
    {
        return ResourceHelper.getStringResource(id);
    }
}
