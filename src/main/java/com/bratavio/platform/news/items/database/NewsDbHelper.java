/*
 * Owns the single DatabaseWrapper for News.db, creating it on first use with the application
 * context and acting as its listener. When the database is first created, onCreate keeps the
 * wrapper and has NewsDatabase create the News_List table, while onUpgrade only logs. onAppUpgrade
 * moves news state from NewsSettings into the table when the app is upgraded from version 19 or
 * earlier.
 */
package com.bratavio.platform.news.items.database;

import android.content.Context;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.news.items.NewsItem;
import com.bratavio.platform.news.items.NewsSettings;

import java.util.ArrayList;

public class NewsDbHelper implements DatabaseWrapper.DatabaseListener {
    private static NewsDbHelper instance;
    /**
     * Null until createDatabase succeeds or onCreate supplies a wrapper; getDatabase returns it as
     * it stands, even if it is still null.
     */
    private DatabaseWrapper database;

    public static NewsDbHelper getInstance() {
        if (instance == null) {
            instance = new NewsDbHelper();
        }
        return instance;
    }

    private NewsDbHelper() {
    }

    public DatabaseWrapper createDatabase(Context context) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NEWS", 1, "NewsDbHelper :createDatabase ");
        }
        // Builds the wrapper at schema version 1 only once; if construction throws, the error is
        // logged, null is returned, and the next call tries again.
        if (database == null) {
            try {
                database = new DatabaseWrapper(context, "News.db", 1, this);
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("NEWS", 1, "NewsDbHelper :createDatabase :Error creating database");
                }
            }
        }
        return database;
    }

    public DatabaseWrapper getDatabase() {
        if (database == null) {
            createDatabase(ApplicationManager.getAppContext());
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("NEWS", 1, "NewsDbHelper: getDatabase ");
        }
        return database;
    }

    @Override
    public void onCreate(DatabaseWrapper databaseWrapper) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NEWS", 1, "NewsDbHelper :onDbCreate ");
        }
        // Stored before createTable runs, so that createTable's getDatabase call finds this
        // wrapper instead of creating another.
        database = databaseWrapper;
        NewsDatabase.createTable();
    }

    @Override
    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NEWS", 1, "NewsDbHelper :onDbUpgrade " + "oldVersion: "+oldVersion+" "+"newVersion: "+newVersion);
        }
    }

    public void onAppUpgrade(int oldVersion, int newVersion) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NEWS", 1, "NewsDbHelper :onAppUpgrade ");
        }
        // Older versions kept the news state in the settings storage; move it into this database
        if (oldVersion <= 19) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("NEWS", 1, "NewsDbHelper :onAppUpgrade:" + "Copying old data from master database ");
            }
            try {
                ArrayList<NewsItem> oldNewsList = NewsSettings.getInstance().getNewsItems();
                // The settings file is deleted only when there were items to copy, after every
                // insert has been attempted; setNewsStatusList logs failed inserts without
                // throwing, so the file is removed even if some rows were not written.
                if (!(oldNewsList == null || oldNewsList.isEmpty())) {
                    NewsDatabase.getInstance().setNewsStatusList(oldNewsList);
                    NewsSettings.getInstance().deleteSettingsFile();
                }
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("NEWS", 1, "NewsDbHelper :onAppUpgrade :Error copying old data from master database");
                }
            }
        }
    }
}
