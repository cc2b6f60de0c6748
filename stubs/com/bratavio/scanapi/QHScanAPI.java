/*
 * Stand-in for the outside scan engine's entry class com.bratavio.scanapi.QHScanAPI (a native
 * library in the product, not served by any registry). This Java engine reads its signature
 * database (see SignatureDb) from the engine folder; only the members the app calls.
 */
package com.bratavio.scanapi;

public class QHScanAPI {

    public QHScanAPI() {
    }

    /** Loads the signature database of enginePath into initHandle; false (code 2) when it is missing. */
    public boolean InitScan(String enginePath, String tempPath, QHOptions options, QHHandle initHandle, QHResult result) {
        SignatureDb db = SignatureDb.load(enginePath);
        if (db == null) {
            result.iResultCode = 2;
            return false;
        }
        initHandle.db = db;
        initHandle.enginePath = enginePath;
        initHandle.options = options;
        initHandle.tempPath = tempPath;
        result.iResultCode = 0;
        return true;
    }

    /** Version and date of the database in enginePath; false when there is none. */
    public boolean GetVersionInfo(String enginePath, QHVersion version, QHDateTime dateTime) {
        SignatureDb db = SignatureDb.load(enginePath);
        if (db == null)
            return false;
        version.shMajorVersion = db.major;
        version.shMinorVersion = db.minor;
        if (db.date != null) {
            dateTime.shYear = (short) db.date.get(java.util.Calendar.YEAR);
            dateTime.shMonth = (short) (db.date.get(java.util.Calendar.MONTH) + 1);
            dateTime.shDay = (short) db.date.get(java.util.Calendar.DAY_OF_MONTH);
            dateTime.shHour = (short) db.date.get(java.util.Calendar.HOUR_OF_DAY);
            dateTime.shMinute = (short) db.date.get(java.util.Calendar.MINUTE);
            dateTime.shSecond = (short) db.date.get(java.util.Calendar.SECOND);
            dateTime.shMilliseconds = 0;
        }
        return true;
    }

    /**
     * Decision 1 asks whether system apps are to be scanned: code 12 yes, 13 no, taken from the
     * handle's database or else the last database loaded. False when no database was loaded.
     */
    public boolean GetScanDecision(QHHandle handle, int decision, QHResult result) {
        SignatureDb db = handle != null && handle.db != null ? handle.db : SignatureDb.last();
        if (db == null || decision != 1) {
            result.iResultCode = 2;
            return false;
        }
        result.iResultCode = db.scanSystemApps ? 12 : 13;
        return true;
    }
}
