/*
 * Lazily creates and holds the single DatabaseWrapper for optimization.db and acts as its
 * listener. Callers use getInstance().getDatabase(), which opens the database with the application
 * context on first use. When the database is first created, onCreate creates the tables of the
 * three table classes, and onAppUpgrade copies their legacy data from the master database for old
 * app versions.
 */
package com.bratavio.platform.optimization.appusage;

import android.content.Context;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.database.DatabaseWrapper.DatabaseListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.optimization.OptimizeApi;

//singleton instance to maintain the database helper object.
public class OptDbHelper implements DatabaseListener {
    private static OptDbHelper instance;
    private DatabaseWrapper database;

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static OptDbHelper getInstance() {
        if (instance == null) {
            instance = new OptDbHelper();
        }
        return instance;
    }

    private OptDbHelper() {

    }

    public DatabaseWrapper createDatabase(Context context) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "OptDbHelper: createDatabase");
        }

        if (null == database) {
            try {
                // On failure the field stays null and this method returns null, so callers using
                // the result fail inside their own try blocks.
                database = new DatabaseWrapper(context, "optimization.db", 1, this);
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("OPTIMIZATION", 5, "OptDbHelper: Error creating database", e);
                }

            }
        }

        return database;
    }

    public DatabaseWrapper getDatabase() {
        if (null == database) {
            createDatabase(ApplicationManager.getAppContext());
        }
        return database;
    }

    @Override
    public void onCreate(DatabaseWrapper db) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "OptDbHelper: onDbCreate");
        }
        // Stored before the createTable calls because each of them reaches the database through
        // getDatabase, which would otherwise try to open it again if this callback runs before
        // createDatabase has assigned the field.
        database = db;
        UninstalledAppsDb.createTable();
        AppRamUsageDao.createTable();
        LeastUsedAppsDb.createTable();
    }

    @Override
    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "OptDbHelper: onDbUpgrade");
        }
    }

    public void onAppUpgrade(int oldVersion, int newVersion) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "OptDbHelper: onAppUpgrade");
        }

        // Versions 13 and below kept this data in the master database, so all four copies run; one
        // try covers them, and an exception escaping any step skips the steps after it.
        if (oldVersion <= 13) {
            // copy over old data
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 1, "OptDbHelper: Copying old data from master database");
            }

            try {
                Context context = ApplicationManager.getAppContext();
                DatabaseWrapper m2db = ApplicationManager.getInstance().getDatabaseWrapper();

                UninstalledAppsDb.copyTable(context, m2db);
                AppRamUsageDao.copyTable(context, m2db);
                LeastUsedAppsDb.copyTable(context, m2db);
                OptimizeApi.copyLegacyData(context, m2db);
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("OPTIMIZATION", 5, "OptDbHelper: Error copying old data from master database", e);
                }
            }
        }
    }

}
