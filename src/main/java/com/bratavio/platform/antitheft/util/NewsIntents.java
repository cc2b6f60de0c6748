package com.bratavio.platform.antitheft.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratavio.platform.news.NewsResources;
import com.bratavio.platform.news.ui.activities.ScrNewsHome;
import com.bratavio.platform.utils.ResourceHelper;

public class NewsIntents {

    /**
     * Always false.
     */
    public static boolean isNewsEnabled() {
        return false;
    }

    /**
     * An intent to display the News home activity
     *
     * @param context: current activity's context.
     * @return Intent that can be used to start News UI
     */
    public static final Intent newsSettingsIntent(Context context) {
        // There is no NEW_TASK flag, so the context must be an activity, as the javadoc says.
        Intent intent = new Intent(context, ScrNewsHome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle extra = new Bundle();
        // The source is read back under ScrNewsHome.EXTRA_SOURCE.
        extra.putString(ScrNewsHome.EXTRA_SOURCE,
                ResourceHelper.getStringResource(NewsResources.NewsConfig.ga_news_source_settings));
        intent.putExtras(extra);
        return intent;
    }

}
