/*
 * Derives news timing constants once, at class load, by parsing string resources: the timeout is
 * the configured minutes times the one-minute value, and the refresh interval is fifteen of that
 * unit.
 */
package com.bratavio.platform.news;

import com.bratavio.platform.utils.ResourceHelper;

public class NewsConstants {
    private static final int oneMinute = NewsResources.NewsConfig.one_minute;
    /**
     * Long.parseLong throws NumberFormatException on a non-numeric resource, which makes class
     * initialization fail.
     */
    public static final long newsTimeoutMillis = (Long.parseLong(ResourceHelper.getStringResource(NewsResources.NewsConfig.news_timeout_in_minutes)) * Long.parseLong(ResourceHelper.getStringResource(NewsConstants.oneMinute)));
    public static final long refreshMillis = (15L * Long.parseLong(ResourceHelper.getStringResource(NewsConstants.oneMinute)));
}
