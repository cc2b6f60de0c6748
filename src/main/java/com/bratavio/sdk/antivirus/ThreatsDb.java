/*
 * Stores antivirus threat records in the "ThreatsDB" table through ScanDbController.getDatabase(),
 * and moves each row between resolution codes: 0 is listed as resolved, 1 as unresolved, 2 as
 * quarantined and 3 as ignored. addThreat is the write path for new detections: it probes for a
 * matching row in the same state, then refreshes that row, revives an ignored row, or inserts a
 * fresh one. Other public methods change codes by package name, delete rows by code, scan, age or
 * path, and list one code's rows newest first. Each database call catches its own exceptions and
 * returns -1, false or an empty list instead of throwing.
 */
package com.bratavio.sdk.antivirus;

import android.content.ContentValues;
import android.database.Cursor;

import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;

/**
 * The only state is the column list and the static age limit, so the single instance from
 * getInstance holds nothing per caller.
 */
public class ThreatsDb {
    private static ThreatsDb instance = null;
    /**
     * Days of history that list queries keep; -1 makes buildResolutionFilter drop the age limit.
     */
    private static int maxAgeDays = -1;
    /**
     * Column order is free, because cursorToThreat looks each column up by name; the id column is
     * left out, which lets the DISTINCT query in queryThreats merge rows that differ only by id.
     */
    private String columns[] = {"threatType", "foundIn", "resolution", "actionTaken", "location", "virusName",
            "virusType", "timestamp", "scanId", "applicationThreatName", "applicationThreatPackageName",
            "eventSource", "virusDbVersion", "virusDbDate"};

    private ThreatsDb() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ThreatsDb getInstance() {
        if (instance == null) {
            instance = new ThreatsDb();
        }
        return instance;
    }

    private long daysAgoToMillis(int numDaysAgo) {
        long timeMillis = System.currentTimeMillis();

        // The L suffix makes the product a long, so large day counts do not overflow int; 30 days
        // subtracts 30 * 86400000 = 2,592,000,000 ms, which is more than int can hold.
        timeMillis -= numDaysAgo * 86400000L;

        return timeMillis;
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // For example a'b becomes a''b; a null value turns into the text null through
        // String.valueOf.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Returns the value of the insert or update that ran, or -1 when an exception is caught, so
     * callers cannot tell from -1 alone which branch failed.
     */
    public final long addThreat(ThreatEntry threatEntry) {
        long result = -1;

        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 3, "ThreatsDb: add() : " + threatEntry.toString());
        }

        try {

            // Branch order matters. Quarantined entries are matched by location, unresolved and
            // ignored ones by package name (file threats also by location). An unresolved row is
            // refreshed before an ignored row is considered, so when both exist for a package the
            // ignored row stays as it is.
            if (threatEntry.getResolution() == 2 &&
                    existsQuarantinedEntry(threatEntry)) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AntivirusSDK", 3, "ThreatsDb: add() : entry present in Quarantine list");
                }
                // Only foundIn, scanId and timestamp are refreshed on the existing quarantined
                // row; no second row is added.
                result = updateThreatDetails(threatEntry);
            } else if (threatEntry.getResolution() == 1 && existsUnresolvedEntry(threatEntry)) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AntivirusSDK", 3, "ThreatsDb: add() : entry present in Unresolved list");
                }
                // Same refresh for a threat seen again while still unresolved, which stops
                // repeated scans from stacking duplicate rows.
                result = updateThreatDetails(threatEntry);
            } else if (threatEntry.getResolution() == 1 && existsIgnoredEntry(threatEntry)) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AntivirusSDK", 3, "ThreatsDb: add() : entry present in Ignore list");
                }
                // A renewed detection of an ignored threat moves that row back to resolution 1
                // instead of adding a new unresolved row.
                result = updateIgnoredToUnresolved(threatEntry);
            } else {
                // Reached for any resolution other than 1 or 2, and for 1 or 2 when no matching
                // row was found, so resolution 0 or 3 entries are always inserted as new rows.
                ContentValues entry = new ContentValues();
                entry.put("threatType", threatEntry.getThreatType());
                entry.put("foundIn", threatEntry.getFoundIn());
                entry.put("resolution", threatEntry.getResolution());
                entry.put("actionTaken", threatEntry.getActionTaken());
                entry.put("location", threatEntry.getLocation());
                entry.put("virusName", threatEntry.getVirusName());
                entry.put("virusType", threatEntry.getVirusType());
                entry.put("timestamp", threatEntry.getTimestamp());
                entry.put("scanId", threatEntry.getScanId());
                entry.put("applicationThreatName", threatEntry.getApplicationThreatName());
                entry.put("applicationThreatPackageName", threatEntry.getApplicationThreatPackageName());
                entry.put("eventSource", threatEntry.getEventSource());
                entry.put("virusDbVersion", threatEntry.getVirusDbVersion());
                entry.put("virusDbDate", threatEntry.getVirusDbDate());

                result = ScanDbController.getDatabase().insert("ThreatsDB", entry);
            }
        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", 5, "ThreatsDb: add()", ex);
            }
        }

        return result;
    }

    /**
     * Rows with code 0 within maxAgeDays, newest first; an empty list on error.
     */
    public ArrayList<ThreatEntry> getResolvedThreats() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 3, "ThreatsDb: getResolvedThreats()");
        }

        return queryThreats(0, maxAgeDays);
    }

    /**
     * Sets code 0 on every unresolved or ignored row of the package; quarantined rows keep their
     * code because buildPackageFilter only matches 1 and 3. Returns the update count or -1.
     */
    public long updateResolutionAsResolved(String packageName) {
        long result = -1;
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 1, "ThreatsDb: updateResolutionAsResolved() : package name: " + packageName);
        }
        try {
            String whereStr = buildPackageFilter(packageName);
            ContentValues updateEntry = new ContentValues(1);
            updateEntry.put("resolution", 0);
            result = ScanDbController.getDatabase().update("ThreatsDB", updateEntry, whereStr);

        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", 5, "ThreatsDb: updateResolutionAsResolved() : ", ex);
            }
        }
        return result;
    }

    /**
     * A scanId of -1 clears resolved rows of every scan; for example scanId 5 gives "resolution =
     * 0 and scanId =5". Returns the delete count or -1.
     */
    public int clearResolvedThreats(int scanId) {
        int result = -1;

        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 3, "ThreatsDb: clearResolvedThreats() : ScanId: " + scanId);
        }

        try {
            String whereStr = "resolution = 0";
            if (scanId != -1) {
                whereStr += " and scanId =" + scanId;
            }
            result = ScanDbController.getDatabase().delete("ThreatsDB", whereStr, new String[0]);
        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", 5, "ThreatsDb: clearResolvedThreats() : ", ex);
            }
        }

        return result;
    }

    /**
     * Rows with code 1 within maxAgeDays, newest first.
     */
    public ArrayList<ThreatEntry> getUnresolvedThreats() {
        return queryThreats(1, maxAgeDays);
    }

    /**
     * Matches by package name, and other than application threats also by location. Returns false
     * if the query throws.
     */
    private boolean existsUnresolvedEntry(ThreatEntry threatEntry) {
        boolean result = false;
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 3, "ThreatsDb: existsUnresolvedEntry()");
        }
        // The package name is spliced in as an escaped literal, while the location is passed as a
        // bound argument.
        String whereStr = "resolution = 1" +
                " and applicationThreatPackageName ='" + escapeSql(threatEntry.getApplicationThreatPackageName()) + "'";
        String[] whereArgs = new String[0];
        // other than application threats, the row is the one at the same location
        if (threatEntry.getThreatType() != 0) {
            whereStr += " and location = ?";
            whereArgs = new String[] {String.valueOf(threatEntry.getLocation())};
        }

        String sql = "select * from ThreatsDB where " + whereStr;
        Cursor cursor = null;
        try {
            // Only the row count is used, so one or many matches give the same result.
            cursor = ScanDbController.getDatabase().rawQuery(sql, whereArgs);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", 5, "ThreatsDb: existsUnresolvedEntry()", ex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Static, unlike the other methods, so it works without getInstance. Deletes both unresolved
     * and ignored rows of the package and returns the delete count, or -1 on error.
     */
    public static long removeUnresolvedEntry(String packageName) {
        long result = -1;
        String params = "applicationThreatPackageName='" + escapeSql(packageName) + "' AND (resolution = 1 OR resolution = 3)";
        try {
            result = ScanDbController.getDatabase().delete("ThreatsDB", params, new String[0]);
            // The log line is written only when at least one row was actually removed.
            if (result > 0) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AntivirusSDK", 1, "ThreatsDb: removeUnresolvedEntry(): Unresolved threat found clean");
                }
            }
        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", 5, "ThreatsDb: removeUnresolvedEntry()", ex);
            }
        }
        return result;
    }

    /**
     * Rows with code 3 within maxAgeDays, newest first.
     */
    public ArrayList<ThreatEntry> getIgnoredThreats() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 3, "ThreatsDb: getIgnoredThreats()");
        }

        return queryThreats(3, maxAgeDays);
    }

    /**
     * Sets code 3 on the package's unresolved and ignored rows, so ignored rows simply stay
     * ignored; quarantined and resolved rows are not touched.
     */
    public long updateResolutionAsIgnored(String pkgName) {
        long result = -1;

        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 3, "ThreatsDb: updateResolutionAsIgnored() : package name: " + pkgName);
        }

        try {
            String whereStr = buildPackageFilter(pkgName);
            ContentValues updateEntry = new ContentValues(1);
            updateEntry.put("resolution", 3);
            result = ScanDbController.getDatabase().update("ThreatsDB", updateEntry, whereStr);

        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", 5, "ThreatsDb: updateResolutionAsIgnored() : ", ex);
            }
        }
        return result;
    }

    /**
     * Called from addThreat only after existsIgnoredEntry found a row; it copies the new scan
     * details and sets code 1 in one update.
     */
    private long updateIgnoredToUnresolved(ThreatEntry entry) {
        long result = -1;
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 3, "ThreatsDb: updateIgnoredToUnresolved()");
        }
        try {
            String whereStr = "resolution=3";
            String[] whereArgs = new String[0];
            // threat type 0 is an application threat, matched by package name; others by location
            if (entry.getThreatType() == 0) {
                whereStr = whereStr + " and applicationThreatPackageName='" + escapeSql(entry.getApplicationThreatPackageName()) + "'";
            } else {
                // Other than application threats the row is chosen by location alone, while
                // existsIgnoredEntry also required the package name to match.
                whereStr = whereStr + " and location=?";
                whereArgs = new String[] {String.valueOf(entry.getLocation())};
            }

            ContentValues updateEntry = new ContentValues();
            updateEntry.put("foundIn", entry.getFoundIn());
            updateEntry.put("scanId", entry.getScanId());
            updateEntry.put("timestamp", entry.getTimestamp());
            updateEntry.put("resolution", 1);

            // Returns the number of rows changed, which can exceed one when several ignored rows
            // share the package or location.
            result = ScanDbController.getDatabase().update("ThreatsDB", updateEntry, whereStr, whereArgs);

        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("AntivirusSDK", 5, "ThreatsDb: updateIgnoredToUnresolved() : " + ex);
            }
        }

        return result;
    }

    private boolean existsIgnoredEntry(ThreatEntry threatEntry) {
        boolean result = false;
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 3, "ThreatsDb: existsIgnoredEntry()");
        }
        String whereStr = "resolution = 3" +
                " and applicationThreatPackageName ='" + escapeSql(threatEntry.getApplicationThreatPackageName()) + "'";
        // Empty arguments for application threats, since their query has no placeholder.
        String[] whereArgs = new String[0];
        // other than application threats, the row is the one at the same location
        if (threatEntry.getThreatType() != 0) {
            whereStr += " and location = ?";
            whereArgs = new String[] {String.valueOf(threatEntry.getLocation())};
        }

        String sql = "select * from ThreatsDB where " + whereStr;
        Cursor cursor = null;

        try {
            cursor = ScanDbController.getDatabase().rawQuery(sql, whereArgs);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", 5, "ThreatsDb: existsIgnoredEntry()", ex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * The cutoff is compared with the timestamp column, the same millisecond scale as
     * daysAgoToMillis, and is inclusive: a row stamped exactly at time is deleted. Only
     * quarantined rows with code 2 are removed.
     */
    public long deleteOldQuarantineEntries(long time) {
        long result = -1;
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 3, "ThreatsDb: deleteOldQuarantineEntries()");
        }
        try {
            String whereStr = "resolution=? AND timestamp<=?";
            // Both values are passed as strings for the two placeholders, in the same order as in
            // whereStr.
            String whereArgs[] = {Integer.toString(2), Long.toString(time)};
            result = ScanDbController.getDatabase().delete("ThreatsDB", whereStr, whereArgs);
        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", 5, "ThreatsDb: deleteOldQuarantineEntries()", ex);
            }
        }
        return result;
    }

    /**
     * Quarantined rows are matched by location only, whatever the threat type, unlike the
     * unresolved and ignored checks.
     */
    private boolean existsQuarantinedEntry(ThreatEntry threatEntry) {
        boolean result = false;
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 3, "ThreatsDb: existsQuarantinedEntry()");
        }
        String whereStr = "resolution = 2" +
                " and location ='" + escapeSql(threatEntry.getLocation()) + "'";

        String sql = "select * from ThreatsDB where " + whereStr;
        Cursor cursor = null;
        try {
            cursor = ScanDbController.getDatabase().rawQuery(sql, new String[0]);
            if (cursor != null && cursor.getCount() > 0) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AntivirusSDK", 3, "ThreatsDb: existsQuarantinedEntry() : Quarantined entry exists");
                }
                result = true;
            }
        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", 5, "ThreatsDb: existsQuarantinedEntry()", ex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Refreshes foundIn, scanId and timestamp on rows in the entry's own resolution; virus name,
     * type and other columns keep their stored values.
     */
    private long updateThreatDetails(ThreatEntry entry) {
        long result = -1;
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 3, "ThreatsDb: updateThreatDetails()");
        }
        try {
            // The resolution is concatenated as a number, so it matches only rows in exactly that
            // state.
            String whereStr = "resolution=" + entry.getResolution();
            // threat type 0 is an application threat, matched by package name; others by location
            if (entry.getThreatType() == 0) {
                whereStr = whereStr + " and applicationThreatPackageName='" + escapeSql(entry.getApplicationThreatPackageName()) + "'";
            } else
                whereStr = whereStr + " and location='" + escapeSql(entry.getLocation()) + "'";

            ContentValues updateEntry = new ContentValues();
            updateEntry.put("foundIn", entry.getFoundIn());
            updateEntry.put("scanId", entry.getScanId());
            updateEntry.put("timestamp", entry.getTimestamp());

            result = ScanDbController.getDatabase().update("ThreatsDB", updateEntry, whereStr);

        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("AntivirusSDK", 5, "ThreatsDb: updateThreatDetails() : " + ex.getMessage());
            }
        }

        return result;
    }

    /**
     * Builds a filter matching unresolved or ignored entries of the given package.
     */
    private String buildPackageFilter(String pkgName) {
        // The parentheses keep the or inside the package condition; without them an or would match
        // state 3 rows of every package.
        String STATE_FILTER = " and (resolution=1" +
                " or " +
                "resolution=3)";

        return "applicationThreatPackageName='" + escapeSql(pkgName) + "'" + STATE_FILTER;
    }

    /**
     * Deletes rows whose location equals the file's path in the given state and returns the delete
     * count or -1; the trailing space in the filter has no effect.
     */
    public long deleteEntry(int resolution, ThreatFile t) {
        long result = -1;
        if (LogHelper.enabled) {
            LogHelper.logMessage("AntivirusSDK", 3, "ThreatsDb: deleteEntry()");
        }

        try {
            String whereStr = "resolution = " + resolution +
                    " and location ='" + escapeSql(t.getPath()) + "' ";

            result = ScanDbController.getDatabase().delete("ThreatsDB", whereStr, new String[0]);
        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("AntivirusSDK", 5, "ThreatsDb: deleteEntry() : " + ex.getMessage());
            }
        }

        return result;
    }

    /**
     * Any exception returns the entries read so far, which is an empty list if the query itself
     * failed.
     */
    private ArrayList<ThreatEntry> queryThreats(int resolution, int maxAgeDays) {

        ArrayList<ThreatEntry> lstThreatEntry = new ArrayList<ThreatEntry>();
        Cursor cursor = null;
        try {
            // The first argument requests DISTINCT, so identical rows come back as one entry;
            // results are sorted by timestamp, newest first.
            cursor = ScanDbController.getDatabase().query(true, "ThreatsDB", columns,
                    buildResolutionFilter(resolution, maxAgeDays), null, null, null,
                    "timestamp DESC", null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ThreatEntry newEntry = cursorToThreat(cursor);
                    lstThreatEntry.add(newEntry);
                }
            }
        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", 5, "ThreatsDb: getThreats()", ex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lstThreatEntry;
    }

    /**
     * Reads each of the fourteen columns by name and passes them to the ThreatEntry constructor in
     * its parameter order; the cursor must include every name in the columns field.
     */
    private ThreatEntry cursorToThreat(Cursor cursor) {
        int tmpThreatType = cursor.getInt(cursor.getColumnIndex("threatType"));
        int tmpFoundIn = cursor.getInt(cursor.getColumnIndex("foundIn"));
        int tmpResolution = cursor.getInt(cursor.getColumnIndex("resolution"));
        int tmpActionTaken = cursor.getInt(cursor.getColumnIndex("actionTaken"));
        String tmpLocation = cursor.getString(cursor.getColumnIndex("location"));
        String tmpVirusName = cursor.getString(cursor.getColumnIndex("virusName"));
        int tmpVirusType = cursor.getInt(cursor.getColumnIndex("virusType"));
        long tmpTimeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        int tmpScanId = cursor.getInt(cursor.getColumnIndex("scanId"));
        String tmpApplicationThreatName = cursor.getString(cursor.getColumnIndex("applicationThreatName"));
        String tmpApplicationThreatPackageName = cursor.getString(cursor.getColumnIndex("applicationThreatPackageName"));
        int tmpSpEventSource = cursor.getInt(cursor.getColumnIndex("eventSource"));
        String tmpVirusDbVersion = cursor.getString(cursor.getColumnIndex("virusDbVersion"));
        long tmpVirusDbDate = cursor.getLong(cursor.getColumnIndex("virusDbDate"));

        ThreatEntry newEntry = new ThreatEntry(tmpThreatType, tmpFoundIn, tmpResolution, tmpActionTaken, tmpLocation, tmpVirusName, tmpVirusType, tmpTimeStamp,
                tmpScanId, tmpApplicationThreatName, tmpApplicationThreatPackageName, tmpSpEventSource, tmpVirusDbVersion, tmpVirusDbDate);
        return newEntry;
    }

    /**
     * With -1 the filter still requires timestamp >= 0; otherwise, for maxAge 7, it keeps rows
     * stamped at or after now minus 604,800,000 ms.
     */
    private String buildResolutionFilter(int resolution, int maxAge) {
        String whereStr = "";

        if (maxAge == -1) {
            whereStr = "resolution = " + resolution + " and timestamp >= 0";
            return whereStr;
        }

        whereStr = "resolution = " + resolution + " and timestamp >= " + daysAgoToMillis(maxAge);

        return whereStr;
    }

    /**
     * Recomputes virusType for every row from markers in its virusName and writes it back by id,
     * one update per row.
     */
    public void updateThreatType() {

        Cursor cursor = null;
        ContentValues updateEntry = null;
        try {
            cursor = ScanDbController.getDatabase().query(true, "ThreatsDB", new String[]{"id", "virusName"},
                    null, null, null, null, null, null);

            if (cursor != null) {
                String tmpVirusName = null;
                int tmpVirusType = 0;
                int tmpId = 0;

                // One ContentValues is reused for all rows; each put replaces the previous
                // virusType, so no stale value carries over.
                updateEntry = new ContentValues();
                while (cursor.moveToNext()) {
                    tmpId = cursor.getInt(cursor.getColumnIndex("id"));
                    // A null virusName throws at the next check, and the catch ends the pass,
                    // leaving later rows unchanged.
                    tmpVirusName = cursor.getString(cursor.getColumnIndex("virusName"));
                    // virus types: 1 virus, 2 PUA, 3 adware, 4 suspicious
                    if (tmpVirusName.contains(" (PUA)") || tmpVirusName.contains("PUP")) {
                        tmpVirusType = 2;
                    } else if (tmpVirusName.contains(" (AdWare)")) {
                        tmpVirusType = 3;
                    } else if (tmpVirusName.contains(" (Suspicious)")) {
                        tmpVirusType = 4;
                    } else {
                        tmpVirusType = 1;
                    }
                    updateEntry.put("virusType", tmpVirusType);
                    // The row's id is passed as the bound argument for the id=? placeholder.
                    ScanDbController.getDatabase().update("ThreatsDB", updateEntry, "id=?", String.valueOf(tmpId));
                }
            }
        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AntivirusSDK", 5, "ThreatsDb: updateThreatType()", ex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
