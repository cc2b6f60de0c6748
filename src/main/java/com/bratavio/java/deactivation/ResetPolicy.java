package com.bratavio.java.deactivation;

import android.database.Cursor;

/**
 * The database that a deactivation resets: DeactivationHandler.getResetPolicy gives it, and
 * callers run their statements and queries on it.
 */
public abstract class ResetPolicy
{
    /**
     * Runs one SQL statement. Returns false when it failed.
     */
    public abstract boolean execQuery(String query);

    /**
     * Runs a query with the arguments of SQLiteDatabase.query. Returns null when it failed; the
     * caller closes a returned cursor.
     */
    public abstract Cursor query3(boolean distinct, String table, String[] columns,
                                  String selection, String[] selectionArgs, String groupBy, String having,
                                  String orderBy, String limit);
}
