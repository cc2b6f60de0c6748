package com.bratavio.platform.news;

import com.bratavio.platform.utils.ResourceUtils;

public class NewsConstants {
    private static final int oneMinute = NewsResources.NewsConfig.one_minute;
    /**
     * Both resources must hold decimal strings; otherwise parseLong throws when the class is first
     * loaded.
     */
    public static final long newsTimeoutMillis = (Long.parseLong(ResourceUtils.getStringResource(NewsResources.NewsConfig.news_timeout_in_minutes)) * Long.parseLong(ResourceUtils.getStringResource(NewsConstants.oneMinute)));
    /**
     * Fixed at 15 one-minute units, separate from the timeout resource.
     */
    public static final long refreshMillis = (15L * Long.parseLong(ResourceUtils.getStringResource(NewsConstants.oneMinute)));
}
