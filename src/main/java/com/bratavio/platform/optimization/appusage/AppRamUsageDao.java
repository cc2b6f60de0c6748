/*
 * Keeps a smoothed RAM figure, an ignore count and a hidden flag per package in the AppRamUsage
 * table of the optimization database, and ranks packages from it. Every method reaches the
 * database through OptDbHelper.getInstance().getDatabase(), and OptDbHelper.onCreate calls
 * createTable so the table exists before rows are read or written. Changes go through the private
 * RamUsageEntry holder: findEntry loads a row into it, the caller edits its fields, and
 * updateEntry or insertEntry writes all four columns back via toContentValues. Most methods catch
 * and log errors rather than throwing, so callers see 0, a short list or no change.
 */
package com.bratavio.platform.optimization.appusage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.optimization.OptimizationHelper;

import java.util.ArrayList;

// maintain the data structure for ram usage of apps
public class AppRamUsageDao {
    // create the table
    public static void createTable() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1,
                    "DbRamUsage: Creating database");
        }
        try {
            DatabaseWrapper database = OptDbHelper.getInstance().getDatabase();
            // Column a is the package name and, being UNIQUE, allows one row per package; b is RAM
            // in KB, c the ignore count and d the hidden flag (0 or 1).
            database.execSQL("CREATE TABLE IF NOT EXISTS AppRamUsage( " + "a TEXT NOT NULL UNIQUE, " + "b INTEGER DEFAULT 0, "
                    + "c INTEGER DEFAULT 0, " + "d INTEGER DEFAULT 0 " + ");");
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("OPTIMIZATION", 5,
                        "DbRamUsage: Error creating table", e);
            }
        }
    }

    // record the ram used by an app as requested
    public static void recordRamUsage(String packageName, long ramUsedKB, boolean hidden) {
        try {
            // A null result means either no row or a failed read; both lead to the insert branch
            // below.
            RamUsageEntry entry = findEntry(packageName);
            if (entry != null) {
                // A stored value of 0 is treated as having no sample yet, so the first real sample
                // replaces it instead of being averaged with 0.
                if (0 == entry.ramKb) {
                    entry.ramKb = ramUsedKB;
                } else {
                    // Weighted running average that keeps 90 percent of the old value, in integer
                    // division; for example stored 1000 and new 2000 give (9000 + 2000) / 10 =
                    // 1100.
                    entry.ramKb = (9 * entry.ramKb + ramUsedKB) / 10;
                }
                updateEntry(entry);
            } else {
                entry = new RamUsageEntry();
                entry.packageName = packageName;
                entry.ramKb = ramUsedKB;
                // The hidden flag is only written when the row is created; later updates carry
                // over the stored flag from findEntry and ignore this argument.
                entry.hidden = (hidden ? 1 : 0);
                insertEntry(entry);
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("OPTIMIZATION", 5,
                        "DbRamUsage: Error updating ram used by app: " + packageName, e);
            }
        }
    }

    // increases the ignore count for the entry
    public static void ignoreApp(String packageName) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1,
                    "DbRamUsage: Ignoring app with package name " + packageName);
        }

        try {
            RamUsageEntry entry = findEntry(packageName);
            if (null != entry) {
                entry.ignoreCount++;
                updateEntry(entry);
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("OPTIMIZATION", 5,
                        "DbRamUsage: Error ignoring app: " + packageName, e);
            }
        }
    }

    // gets the ram used by the app
    public static long getRamUsage(String packageName) {
        try {
            RamUsageEntry entry = findEntry(packageName);
            if (null != entry) {
                return entry.ramKb;
            }

        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 5,
                        "DbRamUsage: Error getting ram usage for: " + packageName);
            }
        }
        // Reached when there is no row or the read failed, so a caller cannot tell these apart
        // from a stored value of 0.
        return 0;
    }

    /**
     * Mirrors one AppRamUsage row; field-to-column mapping is fixed in toContentValues and in
     * findEntry, which must be kept in step.
     */
    private static class RamUsageEntry {
        public String packageName;
        public long ramKb;
        public int ignoreCount = 0;
        public int hidden = 0;

        /**
         * Includes the package name, so an update also rewrites column a with the same value it
         * was matched on.
         */
        public ContentValues toContentValues() {
            ContentValues cv = new ContentValues();
            cv.put("a", packageName);
            cv.put("b", ramKb);
            cv.put("c", ignoreCount);
            cv.put("d", hidden);
            return cv;
        }
    }

    // returns a sorted array of visible top RAM consuming apps
    public static ArrayList<String> getTopRamApps(int size) {
        final Context context = ApplicationManager.getAppContext();
        // Lies outside the try block, so a negative size throws IllegalArgumentException to the
        // caller instead of being logged; a size of 0 returns an empty list.
        ArrayList<String> topRamApps = new ArrayList<String>(size);
        Cursor cursor = null;
        try {
            DatabaseWrapper database = OptDbHelper.getInstance().getDatabase();
            // Selects only rows with d equal to 0; the inner query sorts by b descending and the
            // outer one by ignore count c ascending.
            cursor =
                    database.rawQuery(
                            "select * from ( " + "select * from AppRamUsage " + "where d == 0 " + "order by b desc "
                            + ") " + "order by c asc", new String[]{});

            if (null == cursor) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("OPTIMIZATION", 5,
                            "DbRamUsage: Got null cursor in top ram consuming apps");
                }
                return topRamApps;
            }

            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 5,
                        "DbRamUsage: No of top ram consuming apps=" + cursor.getCount());
            }
            // Stops once size names are collected; rows are read in cursor order, so fewer ignored
            // packages come first.
            while (cursor.moveToNext() && topRamApps.size() < size) {
                String packageName = cursor.getString(cursor.getColumnIndex("a"));
                if (null != packageName) {
                    // Packages for which isAppHidden returns false are deleted from the table and
                    // skipped; only those for which it returns true are added to the result.
                    if (!OptimizationHelper.isAppHidden(context, packageName)) {
                        removeEntry(packageName);
                    } else {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("OPTIMIZATION", 1,
                                    "DbRamUsage: Top ram consuming app: " + packageName);
                        }
                        topRamApps.add(packageName);
                    }
                }
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("OPTIMIZATION", 5, "DbRamUsage: Error in getting top ram apps", e);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return topRamApps;
    }

    // delete the entry specified by the package name.
    public static void removeEntry(String packageName) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1,
                    "DbRamUsage: Removing entry with package name : " + packageName);
        }
        try {
            DatabaseWrapper database = OptDbHelper.getInstance().getDatabase();
            // A count of 0 or less, for example when no row matches the package, is logged but not
            // treated as an error.
            if (database.delete("AppRamUsage", "a=?", new String[]{packageName}) <= 0) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("OPTIMIZATION", 5,
                            "DbRamUsage: Failed to delete entry for package: " + packageName);
                }
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("OPTIMIZATION", 5,
                        "DbRamUsage: Error deleting entry for package: " + packageName, e);
            }
        }
    }

    // find the ram usage entry specified by the package name
    private static RamUsageEntry findEntry(String packageName) {
        RamUsageEntry entry = null;
        Cursor cursor = null;
        try {
            DatabaseWrapper database = OptDbHelper.getInstance().getDatabase();
            // Matches on the unique column a, so at most one row comes back and only the first is
            // read.
            cursor = database.query(true, "AppRamUsage", null, "a=?",
                    new String[]{packageName}, null, null, null, null);
            if (cursor.moveToNext()) {
                entry = new RamUsageEntry();
                // The name comes from the argument rather than the row, which is fine because
                // column a equals it by the where clause.
                entry.packageName = packageName;
                entry.ramKb = cursor.getLong(cursor.getColumnIndex("b"));
                entry.ignoreCount = cursor.getInt(cursor.getColumnIndex("c"));
                entry.hidden = cursor.getInt(cursor.getColumnIndex("d"));
                if (LogHelper.enabled) {
                    LogHelper.logMessage("OPTIMIZATION", 1, "DbRamUsage: Ram usage for package name: " + packageName
                            + " with ram [KB] = " + entry.ramKb);
                }
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("OPTIMIZATION", 5,
                            "DbRamUsage: No entry found for package name: " + packageName);
                }
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 5,
                        "DbRamUsage: Error in getting Ram usage for package name: " + packageName);
            }
            // Any read failure is reported as null, the same as a missing row; the finally block
            // still closes the cursor.
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return entry;
    }

    // insert an entry to the table
    private static void insertEntry(RamUsageEntry entry) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "DbRamUsage: Creating new entry for package name " + entry.packageName
                    + " with ram [KB] = " + entry.ramKb);
        }
        try {
            DatabaseWrapper database = OptDbHelper.getInstance().getDatabase();
            ContentValues values = entry.toContentValues();
            // Because column a is UNIQUE, inserting a package that already has a row fails here;
            // the failure is only logged.
            if (-1 == database.insert("AppRamUsage", values)) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("OPTIMIZATION", 5,
                            "DbRamUsage: Failed to insert RamUsage for package: " + entry.packageName);
                }
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("OPTIMIZATION", 5,
                        "DbRamUsage: Error inserting RamUsage for package: " + entry.packageName, e);
            }
        }
    }

    // update the entry specified in the entry with ram usage
    private static void updateEntry(RamUsageEntry entry) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "DbRamUsage: Updating entry for package name " + entry.packageName
                    + " with ram [KB] = " + entry.ramKb);
        }
        try {
            DatabaseWrapper database = OptDbHelper.getInstance().getDatabase();
            ContentValues values = entry.toContentValues();
            // Matches on the package name and writes all columns from the entry, so every field
            // loaded by findEntry must be preserved by the caller.
            if (-1 == database.update("AppRamUsage", values, "a=?", entry.packageName)) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("OPTIMIZATION", 5,
                            "DbRamUsage: Failed to update RamUsage for package: " + entry.packageName);
                }
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("OPTIMIZATION", 5,
                        "DbRamUsage: Error updating RamUsage for package: " + entry.packageName, e);
            }
        }
    }

    // copy legacy data
    public static void copyTable(Context context, DatabaseWrapper fromDatabase) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "DbRamUsage: Copying table AppRamUsage");
        }
        try {
            DatabaseWrapper database = OptDbHelper.getInstance().getDatabase();
            // Delegates the copy from the legacy database to DatabaseWrapper.copyTable;
            // OptDbHelper.onAppUpgrade calls this for old app versions.
            database.copyTable(context, fromDatabase, "AppRamUsage", true);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("OPTIMIZATION", 5,
                        "DbRamUsage: Error copying table: AppRamUsage", e);
            }
        }
    }
}
