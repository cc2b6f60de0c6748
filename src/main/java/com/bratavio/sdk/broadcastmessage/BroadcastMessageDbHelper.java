package com.bratavio.sdk.broadcastmessage;

import com.bratavio.lib.logging.LogHelper;
import android.content.Context;

import com.bratavio.lib.database.DatabaseWrapper;

/**
 * A database management utility for {@link BroadcastMessage}
 */
class BroadcastMessageDbHelper implements DatabaseWrapper.DatabaseListener
{
    private static BroadcastMessageDbHelper instance = null;
    private DatabaseWrapper database = null;

    private BroadcastMessageDbHelper() {
        // do nothing
    }

    /**
     * Returns the instance of {@link BroadcastMessageDbHelper}.
     * @return the database helper.
     */
    public static BroadcastMessageDbHelper getInstance() {
        if (instance == null) {
            instance = new BroadcastMessageDbHelper();
        }
        return instance;
    }

    /**
     * Open a database to get readable and writable instances.
     *
     * @param context
     *              the context required for database.
     * @return database wrapper to perform database operations.
     */
    public DatabaseWrapper openDatabase(Context context)
    {
        // If creation throws, database stays null and null is returned. The next call tries again.
        if(database == null){
            try {
                // Raising version 11 calls onUpgrade, which only logs, so existing tables are not
                // altered.
                database = new DatabaseWrapper (context, "broadcastMessage.db", 11, this);
            } catch (Exception ex) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5, "BroadcastMessageDbHelper :createDatabase :Error creating database", ex);
                }
            }
        }
        return database;
    }

    /**
     * Get database for a current instance.
     *
     * @param context
     *          the context required for database.
     * @return database wrapper to perform database operations.
     */
    public DatabaseWrapper getDatabase(Context context) {
        // May return null when opening the database failed.
        if (database == null) {
            openDatabase(context);
        }
        return database;
    }

    @Override
    public void onCreate(DatabaseWrapper database) {
        // Keeps the wrapper handed in, so getDatabase returns it without opening again.
        this.database = database;
        // Column names must match BroadcastMessage.toContentValues and loadFromCursor. status and
        // download_ref default to -1, the same unset marker BroadcastMessage uses.
        this.database.execSQL("create table BroadcastMessageTable (_id integer primary key AUTOINCREMENT , request_token text, sent_time integer, recieved_time integer, language text, os_version text, pref_network integer, country integer, product_type  text, msg_id integer not null, msg_type text, msg_title text, msg_description text, msg_title_post text, msg_description_post text, link text, image_link text, image blob, priority integer, repetation text, msg_display_time text, status integer DEFAULT -1, download_ref integer DEFAULT -1, upgrade text );");
    }

    @Override
    public void onUpgrade(DatabaseWrapper oldDb, int oldVersion, int newVersion) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageDbHelper :onDbUpgrade oldVersion: "
                    + oldVersion + " newVersion: " + newVersion);
        }
    }
}
