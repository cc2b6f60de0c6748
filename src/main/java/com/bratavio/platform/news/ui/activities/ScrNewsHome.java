package com.bratavio.platform.news.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.news.ui.newslist.NewsListFragment;

/**
 * News home: shows the news list. The intent extras (source of the open, category) are handed to
 * the list fragment as its arguments.
 */
public class ScrNewsHome extends BaseActionBarActivity {
    public static final String EXTRA_SOURCE = "EXTRA_SOURCE";
    /** The source extra under the name the notification path uses. */
    public static final String NEWS_SOURCE_KEY = EXTRA_SOURCE;
    public static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the saved state restores the fragment.
        if (savedInstanceState == null) {
            NewsListFragment fragment = new NewsListFragment();
            fragment.setArguments(getIntent().getExtras());
            showFragment(fragment, null, false, null);
        }
    }
}
