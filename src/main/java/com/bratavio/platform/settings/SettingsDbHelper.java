/*
 * Stores named byte blobs in one SQLite table, "Settings", through DatabaseWrapper, with this
 * object acting as its create/upgrade listener. Reads and deletes run on the caller's thread.
 * putSetting instead queues an update-then-insert on a static single-thread executor that every
 * instance shares, so writes apply in the order they were submitted but only after the call
 * returns. The database version passed to the wrapper is the app's version code.
 */
package com.bratavio.platform.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.bratavio.java.common.WhereClauseBuilder;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

public class SettingsDbHelper implements DatabaseWrapper.DatabaseListener {
    private DatabaseWrapper dbHelper;
    /**
     * Static, so all instances share one writer thread: two puts never run at once, and the later
     * put for a name is the one that stays.
     */
    private static final ExecutorService settingsWriter = Executors.newSingleThreadExecutor();

    public SettingsDbHelper(Context context) {

        // The schema version follows the app's versionCode, so it changes with every app release;
        // onUpgrade leaves existing rows untouched.
        dbHelper = new DatabaseWrapper(context, "Settings.db",
                getVersionCode(), this);

    }

    @Override
    public void onCreate(DatabaseWrapper db) {
        try {
            // With name as primary key there is at most one row per name, which is what lets
            // putSetting update first and insert only when nothing matched.
            db.execSQL("CREATE TABLE Settings( name VARCHAR(100) PRIMARY KEY, data BLOB)");
        } catch (Exception e) {

            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("APP ACCESS", 5,
                        "Error while creating DB", e);
            }
        }

    }

    @Override
    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {

    }

    public static int getVersionCode() {

        // Stays 0 when the package lookup throws NameNotFoundException.
        int versionCode = 0;
        try {
            versionCode = ApplicationManager.getAppContext().getPackageManager()
                    .getPackageInfo(ApplicationManager.getAppContext().getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {

        }

        return versionCode;
    }

    /**
     * Check if the attribute Name exists in the database
     * 
     * @param name
     *            attribute name
     * @return true if it exists, false otherwise
     */
    public boolean hasSetting(String name) {

        boolean retValue = false;
        String selections[] = { "name" };
        String whereClause = WhereClauseBuilder.buildWhereClause("name");

        String[] names = { name };
        Cursor cur = dbHelper.query(false, "Settings", selections, whereClause,
                names, null, null, null, null);

        if (cur != null) {
            // A non-empty result means a row with this name exists, and moveToFirst confirms it
            // can be read; a null cursor gives false.
            if (!cur.isClosed() && cur.getCount() != 0) {
                retValue = cur.moveToFirst();
            }
            cur.close();
        }

        return retValue;
    }

    /**
     * Get the setting attribute contents
     * 
     * @param name
     *            Attribute name
     * @return byte data
     */
    public byte[] getSetting(String name) {

        // Stays null when no row matches or the cursor is null. A row whose data column is null
        // also yields null, so null does not tell a missing setting from an empty one.
        byte[] attrValue = null;
        String selections[] = { "data" };
        String whereClause = WhereClauseBuilder.buildWhereClause("name");

        String[] names = { name };
        Cursor cur = dbHelper.query(false, "Settings", selections, whereClause,
                names, null, null, null, null);

        if (cur != null) {

            if (!cur.isClosed() && cur.getCount() != 0) {
                if (!cur.moveToFirst()) {
                    cur.close();
                } else {
                    // Column 0 is data, the only column selected.
                    attrValue = cur.getBlob(0);
                    cur.close();
                }
            } else {
                cur.close();
            }
        }
        return attrValue;
    }

    /**
     * 
     * @param name
     *            setting attribute name
     * @param data
     *            setting attribute data
     */
    public void putSetting(final String name, final byte[] data) {

        if (dbHelper != null) {

            // The write runs on a single background thread in call order, so putSetting returns
            // before the row is stored. A read right after may not see it yet.
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    // Update runs before insert. The first put of "a" updates 0 rows and inserts;
                    // a second put of "a" updates 1 row and skips the insert.
                    long rowsAffected = 0;
                    ContentValues thisRow = new ContentValues(2);
                    thisRow.put("name", name);
                    thisRow.put("data", data);

                    String whereClause = WhereClauseBuilder.buildWhereClause("name");

                    String[] names = { name };

                    rowsAffected = dbHelper.update("Settings", thisRow, whereClause,
                            names);

                    if (rowsAffected <= 0) {

                        dbHelper.insert("Settings", thisRow);
                    }

                    if (LogHelper.enabled) {
                        LogHelper.logMessage("SETTINGS", 3,
                                              "SettingDbHelperSetThread");
                    }

                }

            };

            // Only queues the write; the row may not be stored yet when this returns.
            settingsWriter.execute(r);
        }
    }

    /**
     * Deletes the setting with the given name.
     * 
     * @param name
     *            setting attribute name
     */
    public void deleteSetting(String name) {
        // Runs at once on the caller's thread rather than on settingsWriter, so it is not ordered
        // with putSetting writes still pending for the same name.
        if (dbHelper != null) {
            String whereClause = WhereClauseBuilder.buildWhereClause("name");

            String[] names = { name };

            // Any exception is logged at level 5 and dropped, so the caller gets no signal that
            // the delete failed.
            try {
                dbHelper.delete("Settings", whereClause, names);
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("SETTINGS", 5,
                            "Error in deleting failed", e);
                }
            }

        }

    }

}
