/*
 * Keeps news settings: a shared, lazily created instance loads a stored JSON file into a list of
 * news items, while the statically exposed visited flag is kept in encrypted preferences instead.
 * Construction always triggers load, which hands the work to the inner reader and turns any
 * failure into a logged false result. Deleting the settings file also drops the shared instance,
 * so the next getInstance builds a new one that reloads from storage.
 */
package com.bratavio.platform.news.items;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.news.NewsResources;
import com.bratavio.platform.settings.SettingsFileStore;
import com.bratavio.platform.utils.ResourceHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsSettings {
    private static NewsSettings instance;
    private static String visitedKey = "newsVisited";
    private ArrayList<NewsItem> newsItems;
    private boolean visited;

    public static boolean isVisited() {
        // When no value has been stored, the default comes from a boolean resource.
        return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "NewsSettings", visitedKey, ResourceHelper.getBooleanResource(NewsResources.NewsKeys.newsVisited));
    }

    public static void setVisited(boolean visited) {
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "NewsSettings", visitedKey, visited);
    }

    public static NewsSettings getInstance() {
        // Created on the first call, and its constructor reads the file straight away.
        if (instance == null) {
            instance = new NewsSettings();
        }
        return instance;
    }

    public NewsSettings() {
        load();
    }

    /**
     * Returns true only when the reader succeeds; a missing file or a parse failure gives false,
     * and newsItems may then be null.
     */
    public boolean load() {
        try {
            if (new NewsJsonReader().read()) {
                return true;
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("SETTINGS", 5, "NewsSettings read()", e);
            }
        }
        return false;
    }

    public ArrayList<NewsItem> getNewsItems() {
        // Returns the field itself, not a copy, so it is null if no list has been loaded.
        return this.newsItems;
    }

    /** Reads the stored news settings JSON into the enclosing instance. */
    private class NewsJsonReader {
        String visitedKey = "newsVisited";
        String listKey = "newsList";
        String timeStampKey = "newsTimeStamp";

        public boolean read() {
            boolean result = false;
            try {
                JSONObject jsonObj = SettingsFileStore.read("NewsSettings.properties");
                // A null object from the store leaves every field untouched and makes the read
                // return false.
                if (jsonObj != null) {
                    NewsSettings.this.visited = jsonObj.optBoolean(this.visitedKey);
                    JSONArray itemArray = jsonObj.optJSONArray(this.listKey);
                    // Without a newsList array the list is not replaced, yet the read still counts
                    // as successful.
                    if (itemArray != null) {
                        int length = itemArray.length();
                        NewsSettings.this.newsItems = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            // An entry that is not an object yields null here, so the next call
                            // throws and the catch clears all fields.
                            JSONObject obj = itemArray.optJSONObject(i);
                            NewsItem ni = new NewsItem();
                            // For each item the newsVisited key marks it as read, defaulting to
                            // false, and a missing timestamp becomes 0.
                            ni.read = obj.optBoolean(this.visitedKey, false);
                            ni.time = obj.optLong(this.timeStampKey, 0L);
                            NewsSettings.this.newsItems.add(ni);
                        }
                    }
                    result = true;
                }
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithStackTrace("SETTINGS", 5, "NewsSettings json read()", e, true);
                }
                // On any failure the partly built state is discarded, so callers never see a
                // half-filled list.
                NewsSettings.this.visited = false;
                NewsSettings.this.newsItems = null;
            }
            return result;
        }
    }

    public void deleteSettingsFile() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NEWS", 3, "NewsSettings :deleteSettingsFile()");
        }
        SettingsFileStore.remove("NewsSettings.properties");
        // Clearing the instance makes the next getInstance construct a new one, which reloads from
        // storage.
        instance = null;
    }
}
