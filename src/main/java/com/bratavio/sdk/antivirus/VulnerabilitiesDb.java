package com.bratavio.sdk.antivirus;

import android.content.ContentValues;
import android.database.Cursor;

import com.bratavio.lib.logging.LogHelper;

/**
 * The Vulnerabilities table of antivirusSdk.db (created by ScanDbController): one row per
 * identifier. Methods return -1 or null when the database call throws.
 */
class VulnerabilitiesDb {

    private static final String TABLE = "Vulnerabilities";

    /**
     * Stores the info, replacing the row of the same identifier but keeping its trust flag.
     * Returns the new row id.
     */
    static long addVulnerabilityInfo(VulnerabilityInfo info) {
        long result = -1;
        try {
            boolean trusted = isVulnerabilityTrusted(info.getIdentifier());
            ScanDbController.getDatabase().delete(TABLE, "identifier=?", info.getIdentifier());
            ContentValues values = new ContentValues();
            values.put("identifier", info.getIdentifier());
            values.put("name", info.getAppName());
            values.put("vulnerabilityId", info.getVulnerabilityId());
            values.put("vulnerabilityScore", info.getVulnerabilityScore());
            values.put("type", info.getType());
            values.put("isTrusted", trusted || info.isTrusted() ? 1 : 0);
            result = ScanDbController.getDatabase().insert(TABLE, values);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", 5, "VulnerabilitiesDb: addVulnerabilityInfo()", e);
            }
        }
        return result;
    }

    /** Returns the number of rows deleted. */
    static long deleteVulnerabilityInfo(String identifier) {
        long result = -1;
        try {
            result = ScanDbController.getDatabase().delete(TABLE, "identifier=?", identifier);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", 5, "VulnerabilitiesDb: deleteVulnerabilityInfo()", e);
            }
        }
        return result;
    }

    /** Marks the identifier trusted; returns the number of rows changed. */
    static long updateTrustStatus(String identifier) {
        long result = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("isTrusted", 1);
            result = ScanDbController.getDatabase().update(TABLE, values, "identifier=?", identifier);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", 5, "VulnerabilitiesDb: updateTrustStatus()", e);
            }
        }
        return result;
    }

    static boolean isVulnerabilityTrusted(String identifier) {
        boolean trusted = false;
        Cursor cursor = getVulnerabilityInfo(identifier);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                trusted = cursor.getInt(cursor.getColumnIndex("isTrusted")) == 1;
            }
            cursor.close();
        }
        return trusted;
    }

    /**
     * Rows of one type ordered by score; trusted rows only when showTrusted is set. The caller
     * closes the cursor.
     */
    static Cursor getVulnerabilityDetails(int type, boolean orderByAsc, boolean showTrusted) {
        try {
            String selection = showTrusted ? "type=?" : "type=? AND isTrusted=0";
            return ScanDbController.getDatabase().query(false, TABLE, null, selection,
                    new String[] { String.valueOf(type) }, null, null,
                    "vulnerabilityScore " + (orderByAsc ? "ASC" : "DESC"), null);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", 5, "VulnerabilitiesDb: getVulnerabilityDetails()", e);
            }
            return null;
        }
    }

    static Cursor getVulnerabilityInfo(String identifier) {
        try {
            return ScanDbController.getDatabase().query(false, TABLE, null, "identifier=?",
                    new String[] { identifier }, null, null, null, null);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", 5, "VulnerabilitiesDb: getVulnerabilityInfo()", e);
            }
            return null;
        }
    }
}
