/*
 * Stores each news item's read flag and timestamp as a row in the News_List table and reads them
 * back as NewsItem objects. The single instance takes its DatabaseWrapper from NewsDbHelper when
 * it is built and keeps it in a static field that the instance methods share. Rows are matched
 * only by timestamp: insertNews and setNewsStatusList add rows, updateNewsList rewrites the rows
 * whose timestamp matches, and getNewsStatusList returns every row.
 */
package com.bratavio.platform.news.items.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.news.items.NewsItem;

import java.util.ArrayList;
import java.util.Iterator;

public class NewsDatabase {
    /**
     * Static, but assigned only in the constructor, so the instance methods rely on getInstance
     * having run first; createTable does not use it.
     */
    private static DatabaseWrapper database;
    private static NewsDatabase instance = null;

    public static NewsDatabase getInstance() {
        if (instance == null) {
            instance = new NewsDatabase();
        }
        return instance;
    }

    private NewsDatabase() {
        database = NewsDbHelper.getInstance().getDatabase();
    }

    /**
     * Goes through NewsDbHelper instead of the static field, so it can run from the helper's
     * onCreate without a NewsDatabase instance. The table has no primary key, so the same
     * timestamp can be stored more than once.
     */
    public static void createTable() {
        NewsDbHelper.getInstance().getDatabase().execSQL("CREATE TABLE IF NOT EXISTS News_List( isVisited INTEGER default 0, timestamp LONG DEFAULT 0 );");
    }

    public synchronized void insertNews(NewsItem newsItem) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("PUSH NOTIFICATION", 1, "NewsDatabase: add entry ");
        }
        // The boolean read flag is stored as 0 or 1; for example, an unread item with time 1000
        // becomes the row isVisited=0, timestamp=1000.
        ContentValues cv = new ContentValues(2);
        if (newsItem.read) {
            cv.put("isVisited", Integer.valueOf(1));
        } else {
            cv.put("isVisited", Integer.valueOf(0));
        }
        cv.put("timestamp", Long.valueOf(newsItem.time));
        database.insert("News_List", cv);
    }

    public ArrayList<NewsItem> getNewsStatusList() {
        ArrayList<NewsItem> newsStatusList;
        Cursor cursor = null;
        // A failed query is swallowed and leaves the cursor null, so the method returns null
        // rather than an empty list.
        try {
            cursor = database.query(true, "News_List", null, null, null, null, null, null, null);
        } catch (Exception e) {
        }
        if (cursor != null) {
            newsStatusList = new ArrayList();
            if (LogHelper.enabled) {
                LogHelper.logMessage("NEWS", 1, "NewsDatabase: getNewsStatusList size : " + cursor.getCount());
            }
            while (cursor.moveToNext()) {
                NewsItem newsItem = new NewsItem();
                // Any nonzero stored value counts as read.
                if (cursor.getInt(cursor.getColumnIndex("isVisited")) == 0) {
                    newsItem.read = false;
                } else {
                    newsItem.read = true;
                }
                newsItem.time = cursor.getLong(cursor.getColumnIndex("timestamp"));
                newsStatusList.add(newsItem);
            }
            cursor.close();
        } else {
            newsStatusList = null;
        }
        return newsStatusList;
    }

    /**
     * Each item is updated on its own, so a failure is logged and the remaining items are still
     * applied; an item whose timestamp matches no row changes nothing.
     */
    public void updateNewsList(ArrayList<NewsItem> toBeModifiedNewsEntries) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NEWS", 5, "Newsdb : updatedNewsList() size: " + toBeModifiedNewsEntries.size());
        }
        Iterator iterator = toBeModifiedNewsEntries.iterator();
        while (iterator.hasNext()) {
            NewsItem newsItem = (NewsItem) iterator.next();
            try {
                updateNews(newsItem);
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("NEWS", 5, "Newsdb : setNewsStatusList()", e);
                }
            }
        }
    }

    private synchronized long updateNews(NewsItem newsItem) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NEWS", 1, "NewsDatabase: updateNews:IsVisited" + newsItem.read);
        }
        // Matches by timestamp alone, so an item with time 1000 and read true sets isVisited to 1
        // on every row whose timestamp is 1000.
        String whereClause = "timestamp=" + newsItem.time;
        ContentValues cv = new ContentValues(2);
        if (newsItem.read) {
            cv.put("isVisited", Integer.valueOf(1));
        } else {
            cv.put("isVisited", Integer.valueOf(0));
        }
        cv.put("timestamp", Long.valueOf(newsItem.time));
        return database.update("News_List", cv, whereClause, null);
    }

    /**
     * Inserts each item as a new row without checking for existing ones; a failed insert is logged
     * and skipped.
     */
    public void setNewsStatusList(ArrayList<NewsItem> oldNewsList) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NEWS", 5, "Newsdb : setNewsStatusList() size: " + oldNewsList.size());
        }
        Iterator iterator = oldNewsList.iterator();
        while (iterator.hasNext()) {
            NewsItem newsItem = (NewsItem) iterator.next();
            try {
                insertNews(newsItem);
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("NEWS", 5, "Newsdb : setNewsStatusList()", e);
                }
            }
        }
    }
}
