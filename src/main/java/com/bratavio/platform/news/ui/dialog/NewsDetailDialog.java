/*
 * Shows a news dialog inside a host activity, with the text passed under KEY_EXTRA_NEWS as its
 * description. Tapping the read-more button marks the matching stored news item as read, opens the
 * latest news link through IntruderHelper, then finishes the host activity. Cancelling the dialog,
 * or starting without the news extra, also finishes it.
 */
package com.bratavio.platform.news.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.news.NewsResources;
import com.bratavio.platform.news.items.database.NewsDatabase;
import com.bratavio.platform.news.items.NewsController;
import com.bratavio.platform.news.items.NewsItem;
import com.bratavio.platform.utils.IntruderHelper;

import java.util.ArrayList;

public class NewsDetailDialog extends BaseDialogFragment implements DialogInterface.OnCancelListener,
        BaseDialogFragment.ButtonCallback {

    /**
     * News text from the launching intent; stays null if the activity has no intent.
     */
    private String newsKey;


    private View rootView;


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Intent _intent = getActivity().getIntent();
        if (_intent != null) {
            newsKey = _intent.getStringExtra("KEY_EXTRA_NEWS");
            // Without the extra there is nothing to show, so the host activity is finished at
            // once.
            if (newsKey == null) {
                closeActivity();
                return;
            }
        }

        // An outside touch leaves the dialog open.
        setCanceledOnTouchOutside(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(NewsResources.NewsConfig.title_news_list);
        setIcon(NewsResources.DrawableIds.ic_appicon);
        setDescription(newsKey);

        setPositiveButton(NewsResources.NewsConfig.btn_news_read_more, this);
        return (rootView);
    }


    /**
     * Called when the positive button is clicked
     */
    @Override
    public boolean onPositive(DialogFragment dialog) {
        // openNewsLink uses getActivity() to open the URL, so it runs before the activity is
        // finished.
        openNewsLink();
        closeActivity();
        return (true);

    }

    @Override
    public boolean onNegative(DialogFragment dialog) {
        return (true);
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling finishes the host activity so it does not stay on screen after the dialog is
        // gone.
        closeActivity();
    }


    /**
     * Guards against a fragment that is no longer attached, where getActivity() is null.
     */
    private void closeActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Matches the stored news status entries to the controller's current news by time in
     * milliseconds. The first entry with an equal time is flagged read and the whole list is
     * written back. Nothing is saved when the list is null or no entry matches.
     */
    private void openNewsLink() {

        final NewsController _newsController = new NewsController();
        _newsController.setEnabled(true);

        final ArrayList<NewsItem> _newsItemList = NewsDatabase.getInstance().getNewsStatusList();
        if (_newsItemList != null) {

            final long _lastNewsTime = _newsController.getNews().getNewsDate().getTimeInMillis();
            int _readNewsIndex = -1;

            for (int _index = 0; _index < _newsItemList.size(); _index++) {
                if (_newsItemList.get(_index).time == _lastNewsTime) {
                    _readNewsIndex = _index;
                    break;
                }
            }

            if (_readNewsIndex > -1) {
                final NewsItem _newsItem = _newsItemList.get(_readNewsIndex);
                _newsItem.read = true;
                _newsItemList.set(_readNewsIndex, _newsItem);
                NewsDatabase.getInstance().setNewsStatusList(_newsItemList);
            }
        }


        final String _link = _newsController.getNews().getMessageLinks()[0];

        // A link that is blank after trimming opens nothing.
        if (!StringUtils.isBlank(_link.trim())) {
            String newLink = _link;
            // Links without a known scheme are opened as http
            if (_link.startsWith("https://") || _link.startsWith("http://") ||
                    _link.startsWith("ftp://")) {
            } else {
                newLink = "http://" + _link;
            }
            final String news = "News";
            IntruderHelper.openUrl(getActivity(), newLink, NewsResources.NewsConfig.title_news_list,
                    NewsResources.NewsConfig.ga_news_web_view, news, true);
        }
    }


}
