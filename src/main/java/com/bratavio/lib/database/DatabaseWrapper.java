package com.bratavio.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @brief Refer to {@link DatabaseListener}
 *
 * {@link DatabaseWrapper} is a class for DB handling.
 */
public class DatabaseWrapper
{
    /**
     * Not final because dispatchCreate and dispatchUpgrade fill it while it is still null. That
     * happens inside getWritableDatabase in the first constructor, before that call returns.
     */
    private SQLiteDatabase database;
    private final String databaseName;
    private final int version;
    private final DatabaseListener listener;

    /** Callback for DB create & upgrade */
    public interface DatabaseListener
    {
        /**
         * @brief For creation and upgradition.
         * @return void
         * @param db  Wrapper for Database.
         */
        void onCreate(DatabaseWrapper db);

        /**
         * @brief For creation and upgradition.
         * @return void
         * @param db  Wrapper for Database.
         * @param oldVersion  Old database version
         * @param newVersion  New database version
         */
        void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion);

    }

    /**
     * To create Database instance.
     * Get the database through this wrapper only.
     * @param context An Android Context.
     * @param databaseName  Database name to open for use
     * @param version  Version number of the database.
     * @param listener  Listener for database operations. Refer to {@link DatabaseListener}
     */
    public DatabaseWrapper(Context context, String databaseName, int version, DatabaseListener listener)
    {
        // Name, listener and version are set before the helper opens the database, because
        // getWritableDatabase may call onCreate or onUpgrade, and those read listener through
        // dispatchCreate and dispatchUpgrade.
        this.databaseName = databaseName;
        this.listener = listener;
        this.version = version;

        // While this call runs, database is still null. The dispatch methods store the helper's db
        // first, so listener callbacks can already use insert, execSQL and the other methods of
        // this wrapper. The helper object itself is not kept.
        database = new OpenHelper(context, databaseName, version).getWritableDatabase();
    }

    /**
     * Wraps an already opened database.
     * Get the database through this wrapper only.
     * @param context An Android Context.
     * @param databaseName  Database name to open for use
     * @param version  Version number of the database.
     * @param listener  Listener for database operations. Refer to {@link DatabaseListener}
     * @param database  Opened database to wrap.
     */
    public DatabaseWrapper(Context context, String databaseName,
                           int version, DatabaseListener listener, SQLiteDatabase database)
    {
        this.databaseName = databaseName;
        this.listener = listener;
        this.version = version;
        // This constructor creates no helper, so it triggers no create or upgrade callback;
        // listener is only stored.
        this.database = database;
    }

    /**
     * @brief Database name.
     * @return String database name
     */
    public String getDatabaseName ()
    {
        return databaseName;
    }

    /**
     * @brief Whether the database is open.
     * @return boolean True if database opened.
     */
    public boolean isOpen ()
    {
        return database.isOpen();
    }

    /**
     * @brief Closes the database if it is open.
     * @return No return.
     */
    public void close ()
    {
        // The isOpen check makes a second close call a no-op.
        if (isOpen())
        {
            database.close();
        }
    }

    /**
     * @brief Inserts into specified Database.
     * @return The row ID of the newly inserted row, or -1 if an error occurred
     * @param table  Table name
     * @param values Contain relation between column name & values to be inserted.
     */
    public long insert (String table, ContentValues values)
    {
        // With a null nullColumnHack, an empty values set produces no row and the call returns -1.
        return database.insert(table, null, values);
    }

    /**
     * @brief Updates into specified Database.
     * @return Number of rows affected.
     * @param table  Table name
     * @param values Contain relation between column name & values to be updated.
     * @param whereClause  Clause for where condition.
     * @param whereArgs  Arguments for where clause.
     */
    public int update(String table, ContentValues values, String whereClause,
                      String... whereArgs)
    {
        return database.update(table, values, whereClause, whereArgs);
    }

    /**
     * @brief Deletes entries from database with specified clause.
     * @return Number of rows deleted.
     * @param table  Table name
     * @param whereClause  Clause for where condition.
     * @param whereArgs  Arguments for where clause.
     */
    public int delete (String table, String whereClause, String... whereArgs)
    {
        return database.delete(table, whereClause, whereArgs);

    }

    /**
     * @brief Fetch entries from database with specified parameters.
     * @return A cursor to the queried data.
     * @param distinct  For distinct entries.
     * @param table  Table name
     * @param columns  Columns to select.
     * @param selection  Where condition.
     * @param selectionArgs  Select args.
     * @param groupBy  where to group by
     * @param having  condition for grouping.
     * @param orderBy  where to order by
     * @param limit  Limit the return entries.
     */
    public Cursor query (boolean distinct, String table, String[] columns, String selection,
                         String[] selectionArgs, String groupBy, String having, String orderBy, String limit)
    {
        return database.query(distinct, table, columns, selection,
                              selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * @brief Runs raw query on database.
     * @return A cursor of the queried data.
     * @param sql  SQL queries
     * @param selectionArgs  Arguments for the SQL queries.
     */
    public Cursor rawQuery (String sql, String... selectionArgs)
    {
        return database.rawQuery(sql, selectionArgs);
    }

    /**
     * @brief Run SQL queries on DB.
     * @return void.
     * @param sql  SQL queries.
     */
    public void execSQL (String sql)
    {
        database.execSQL(sql);
    }

    /**
     * @brief Copies Table from a source DB to an existing DB with same name.
     * @return void.
     * @param context  An Android Context.
     * @param source databaseWrapper source DB.
     * @param tableName  Name of the table to be copied.
     * @param insertIntoExisting  When set to true it will insert the rows from source table to existing table from same db.
     * When set to false new table will be copied with same name in existing DB.
     */
    public void copyTable(Context context, DatabaseWrapper source, String tableName, boolean insertIntoExisting)
    {
        // The source is found by its name in the context's database directory, not through its
        // open connection.
        String databasePath = context.getDatabasePath(source.getDatabaseName()).getAbsolutePath();

        // The alias dbSource lets the statements below address the source table from this
        // connection; the alias must not already be attached.
        execSQL("ATTACH DATABASE '" + databasePath + "' AS dbSource");

        try
        {
            if (!(insertIntoExisting))
            {
                // CREATE TABLE AS SELECT copies columns and rows but not keys, constraints or indexes.
                // It fails if main already has a table with this name.
                execSQL("CREATE TABLE main." + tableName + " AS SELECT * FROM dbSource." + tableName);
            }
            else
            {
                // Rows are appended by column position, so the target must have the same column count
                // and order as the source.
                execSQL("INSERT INTO main." + tableName + " SELECT * FROM dbSource." + tableName);
            }
        }
        finally
        {
            // Detaching frees the alias so a later copyTable can attach again, also after a
            // failed copy.
            execSQL("DETACH dbSource");
        }
    }

    /**
     * @brief Begins a transaction.
     * @return void.
     */
    public void beginTransaction ()
    {
        database.beginTransaction();
    }

    /**
     * @brief Ends the transaction.
     * @return void.
     */
    public void endTransaction ()
    {
        // Commits only if setTransactionSuccessful was called after beginTransaction; otherwise
        // the changes are rolled back.
        database.endTransaction();
    }

    /**
     * @brief  Marks the transaction as successful
     * This command doesn't perform any database operation by itself.
     * @return void.
     */
    public void setTransactionSuccessful ()
    {
        database.setTransactionSuccessful();
    }

    /**
     * Hook for OpenHelper. With no listener it does nothing, and database is not set here.
     */
    void dispatchCreate (SQLiteDatabase db)
    {
        if (listener != null)
        {
            // An already wrapped connection is kept; the field is filled only during the first
            // constructor's getWritableDatabase.
            if (database == null)
            {
                database = db;
            }

            listener.onCreate(this);
        }
    }

    void dispatchUpgrade (SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if (listener != null)
        {
            if (database == null)
            {
                database = db;
            }

            listener.onUpgrade(this, oldVersion, newVersion);
        }
    }

    /**
     * Non-static so its callbacks reach this wrapper's listener and database field. No
     * CursorFactory is passed, so default cursors are used.
     */
    private class OpenHelper extends SQLiteOpenHelper
    {
        public OpenHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            dispatchCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // SQLiteOpenHelper calls this when the stored version is lower than the requested one.
            dispatchUpgrade(db, oldVersion, newVersion);
        }
    }
}
