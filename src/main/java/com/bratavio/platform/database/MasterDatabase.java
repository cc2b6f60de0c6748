/*
 * Keeps one writable SQLite database for the app, seeded on first use by copying a prebuilt file
 * from the app's assets into the platform database directory. The constructor resolves the file
 * path and calls initialize, which copies the file if it is absent, builds the open helper and
 * opens the database; only then is the handle wrapped in a DatabaseWrapper. execQuery and query3
 * run SQL against that shared handle, and close or delete tear it down. initialize logs copy and
 * open failures rather than throwing them, so the database field can stay null afterwards.
 */
package com.bratavio.platform.database;

import com.bratavio.lib.logging.LogHelper;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bratavio.java.deactivation.ResetPolicy;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.AppPackageUtil;
import com.bratavio.platform.utils.ResourceHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MasterDatabase extends ResetPolicy {

    /**
     * Writable handle set by open; it stays null until open succeeds, and getDatabase returns it
     * as is.
     */
    private SQLiteDatabase database = null;
    private DatabaseHelper helper = null;
    /**
     * Absolute file path and its parent directory, both fixed in the constructor; the copy writes
     * to this path and databaseExists checks it.
     */
    private String databasePath;
    private String databaseDir;
    private DatabaseWrapper store;

    public MasterDatabase() {
        final Context context = ApplicationManager.getAppContext();

        // getDatabasePath only resolves where the file would live and does not create it, which is
        // why existence is checked separately during initialize.
        final File f = context.getDatabasePath("QhDatabase.sql");
        databasePath = f.getAbsolutePath();
        databaseDir = f.getParent();

        initialize(context);

        // Built after initialize so that it receives the opened handle, or null if opening failed.
        store = new DatabaseWrapper(ApplicationManager.getAppContext(),
                "QhDatabase.sql", AppPackageUtil.getVersionCode(),
                null, database);

    }

    public void delete(Context context) {

        if (LogHelper.enabled)
            LogHelper.logMessage("QH_DATABASE", 1,
                    "MasterDatabase delete");
        // Releases the open handle before the file is removed.
        close(); // close helper and database
        context.deleteDatabase("QhDatabase.sql"); // Delete DB FILE
    }

    public void initialize(Context context) {

        if (LogHelper.enabled)
            LogHelper.logMessage("QH_DATABASE", 1,
                    "MasterDatabase Init");
        try {

            // The copy must come before the helper opens the path; otherwise SQLiteOpenHelper
            // would create an empty database there, and later runs would skip the copy because the
            // file would then exist.
            createDatabaseIfNeeded(context);
            helper = new DatabaseHelper(context, "QhDatabase.sql");
            open();

        } catch (SQLException e) {
            if (LogHelper.enabled) {
                LogHelper
                        .logMessage(
                                "QH_DATABASE",
                                3,
                                "MasterDatabase-Initialize-SQLException Exception while opening database");
            }
            // Both failure kinds are logged and swallowed here, so callers cannot assume
            // getDatabase is non-null after construction.
            final String libMsg = Log.getStackTraceString(e);
            if (LogHelper.enabled)
                LogHelper.logMessage("QH_DATABASE", Log.WARN,
                        libMsg);
        } catch (IOException e) {
            if (LogHelper.enabled) {
                LogHelper
                        .logMessage(
                                "QH_DATABASE",
                                3,
                                "MasterDatabase-Initialize-IOException Exception while checking database existance");
            }
            final String libMsg = Log.getStackTraceString(e);
            if (LogHelper.enabled)
                LogHelper.logMessage("QH_DATABASE", Log.WARN,
                        libMsg);
        }

    }

    public void open() {
        // Needs helper from initialize. A copied file whose stored version is 0 goes through
        // onCreate, and one with a lower version goes through onUpgrade; both are empty, so only
        // the stored version number changes.
        database = helper.getWritableDatabase();
        if (LogHelper.enabled) {
            LogHelper
                    .logMessage("QH_DATABASE", 3, "Version"
                            + database.getVersion());
        }
    }

    public void close() {
        // Safe when initialize did not open the database; a null database or helper is skipped.
        if (database != null) {
            database.close();
        }
        if (helper != null) {
            helper.close();
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void onQueryDone() {

    }

    private void createDatabaseIfNeeded(Context context) throws IOException {

        /**
         * This condition checks if DB is not already present in DB path directory
         * If not, then a new copy of DB is copied in the DB path
         */
        if (!databaseExists()) {
            // Copy failures are logged and passed on, so initialize does not open a partial or
            // missing file.
            try {
                copyDatabaseFromAssets(context);
            } catch (IOException e) {
                if (LogHelper.enabled)
                    LogHelper.logWithThrowable("QH_DATABASE",
                            Log.WARN,
                            "MasterDatabase-createDataBaseIfNeeded-Exception-",
                            e);
                final String libMsg = Log.getStackTraceString(e);
                if (LogHelper.enabled)
                    LogHelper.logMessage("QH_DATABASE", Log.WARN,
                            libMsg);
                throw e;
            }
        }
    }

    /**
     * Any exception from the check, such as a SecurityException, is logged and reported as false,
     * which makes createDatabaseIfNeeded attempt a fresh copy.
     */
    public boolean databaseExists() {
        try {
            return new File(databasePath).exists();
        } catch (Exception e) {
            if (LogHelper.enabled)
                LogHelper.logWithThrowable("QH_DATABASE",
                        Log.WARN,
                        "MasterDatabase-createDataBase-Exception-", e);
            final String libMsg = Log.getStackTraceString(e);
            if (LogHelper.enabled)
                LogHelper.logMessage("QH_DATABASE", Log.WARN,
                        libMsg);
        }
        return false;

    }

    /**
     * Copies the database from the assets folder to the database path, from
     * where it can be accessed and handled. This is done by transferring byte
     * stream.
     * */
    private void copyDatabaseFromAssets(Context context) throws IOException {

        InputStream mInput = null;
        OutputStream mOutput = null;
        try {

            if (LogHelper.enabled) {
                LogHelper.logMessage("QH_DATABASE", Log.DEBUG,
                        "MASTER DB copyDataBase-->");
            }
            // Opening the asset first means a missing asset fails before any directory or output
            // file is created.
            mInput = context.getAssets().open(ResourceHelper.getLocalizedAssetPath("QhDatabase.sql"));

            // Make sure that the database path exists (or any other path that
            // you want to copy the db into)
            // Do NOT add the database name to the path.
            File dir = new File(databaseDir);
            // mkdirs returns false when the directory already exists; the result is not checked,
            // because the FileOutputStream below fails on its own if the directory is still
            // missing.
            dir.mkdirs();

            // Open the empty db as the output stream
            mOutput = new FileOutputStream(databasePath);

            // Copies in 1024-byte chunks until read returns -1 at the end of the asset. For
            // example, a 2500-byte asset is written as 1024, 1024 and 452 bytes.
            final byte[] buffer = new byte[1024];
            int size;
            while ((size = mInput.read(buffer)) > 0) {
                mOutput.write(buffer, 0, size);
            }

            // Close the streams
            mOutput.flush();
            mOutput.close();
            mInput.close();

        } catch (Exception e) {
            if (LogHelper.enabled)
                LogHelper.logWithThrowable("QH_DATABASE",
                        Log.WARN, "MasterDatabase-copyDataBase-Exception-", e);
            final String libMsg = Log.getStackTraceString(e);
            if (LogHelper.enabled)
                LogHelper.logMessage("QH_DATABASE", Log.WARN,
                        libMsg);
            // Removes any partly written file so that the next initialize finds no file and copies
            // again, instead of opening a truncated database.
            new File(databasePath).delete();
            // Any exception, not only IOException, is wrapped so that callers see one checked
            // type.
            throw new IOException(e);
        } finally {
            // These close the streams when an exception skipped the explicit close calls above.
            closeQuietly(mOutput);
            closeQuietly(mInput);
        }

    }

    /**
     * Swallows close failures so that cleanup in a finally block cannot replace the exception
     * already being thrown.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Open helper named after the database file, using the app version code as the schema version;
     * it defines no tables itself, so the schema comes from the copied asset.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Constructs a new SQLiteOpenHelper object
         *
         * @param context context used to open the database
         * @param dbName database file name
         */
        DatabaseHelper(Context context, String dbName) {
            super(context, dbName, null, AppPackageUtil.getVersionCode());

        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVer, int NewVer) {

            onCreate(db);

        }

    }

    @Override
    public boolean execQuery(String query) {

        boolean result = true;
        try {
            // Goes through getDatabase, so a null handle left by a failed initialize raises an
            // exception that is caught below and reported as false.
            getDatabase().execSQL(query);

        } catch (Exception e) {
            if (LogHelper.enabled)
                LogHelper.logWithThrowable("QH_DATABASE",
                        Log.WARN, "MasterDatabase.execQuery", e);

            result = false;
        }

        return result;
    }

    @Override
    public Cursor query3(boolean distinct, String table, String[] columns,
                        String selection, String[] selectionArgs, String groupBy, String having,
                        String orderBy, String limit) {
        Cursor cursor = null;
        try {
            // The caller receives the cursor and must close it; on any failure the method returns
            // null instead of throwing.
            cursor = getDatabase().query(distinct, table, columns, selection,
                    selectionArgs, groupBy, having, orderBy, limit);
            onQueryDone();
        } catch (Exception e) {
            final String libMsg = Log.getStackTraceString(e);
            if (LogHelper.enabled)
                LogHelper.logMessage("QH_DATABASE", Log.WARN,
                        libMsg);
        } finally {
            onQueryDone();
        }

        return cursor;
    }

    public DatabaseWrapper getStore() {
        return store;
    }

}
