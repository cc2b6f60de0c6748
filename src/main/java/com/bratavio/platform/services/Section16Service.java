package com.bratavio.platform.services;

import com.bratavio.java.status.Section;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.news.items.NewsController;
import com.bratavio.platform.news.items.scheduler.NewsScheduler;

/**
 * The news section (feature 16). Starting it downloads the news and starts the repeat timer;
 * stopping it stops the timer.
 */
public class Section16Service implements Section {

    @Override
    public void onExit() {
        if (LogHelper.enabled)
            LogHelper.logMessage("NEWS", 3, "NewsService : start");
        NewsController.startNewsDownload();
    }

    @Override
    public void onEnter() {
        if (LogHelper.enabled)
            LogHelper.logMessage("NEWS", 3, "NewsService : stop");
        // The argument is only logged; the news timer job is cancelled whatever its id.
        NewsScheduler.stopTimer(0);
    }
}
