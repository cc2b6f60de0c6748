/*
 * Shows news messages as a scrollable list, greys out the ones already read and opens a message's
 * link when it is tapped. When the activity is created, a background task reads all news and the
 * read-status records from the database. It sorts a copy of the statuses and publishes each news
 * message whose date matches a status time, in that sorted order. The main thread appends each
 * published message to the adapter. The task swaps its status lists into the fragment, and the
 * adapter then looks statuses up by time in them. A tap marks the status read, re-sorts, rebuilds
 * the row order, saves the statuses and opens the link; an ad is shown below the list in test
 * builds only.
 */
package com.bratavio.platform.news.ui.newslist;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.messenger.News;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.holders.IndicatorHolder;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.news.R;
import com.bratavio.platform.news.items.NewsController;
import com.bratavio.platform.news.items.NewsItem;
import com.bratavio.platform.news.items.NewsSettings;
import com.bratavio.platform.news.items.database.NewsDatabase;
import com.bratavio.platform.news.ui.activities.ScrNewsHome;
import com.bratavio.platform.utils.DialogFactory;
import com.bratavio.platform.utils.IntruderHelper;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.ads.AdSizeHolder;
import com.bratavio.sdk.ads.BaseAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * NewsListFragment class is for showing news list.
 */
public class NewsListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView and set back to null in onDestroyView.
     */
    private RecyclerView newsList;
    private NewsAdapter adapter;
    private View blankView;
    /**
     * The most recently started load; loadNews cancels it before starting a new one.
     */
    private LoadNewsTask loadTask;
    /**
     * Stays null unless loadAd runs in a test build, so every use below checks for null first.
     */
    private BaseAd adLoader;
    /**
     * Each instance keeps its own lists. They are created in onCreate, replaced on the main
     * thread with the load task's results and set to null in onDestroy.
     */
    private ArrayList<NewsItem> newsStatusList, sortedNewsStatus;

    /**
     * Taken from the fragment arguments and used in the shown code only for the screen name; a
     * missing key gives null, which string concatenation renders as "null".
     */
    String categoryName = "";

    @Override
    public String getScreenName() {
        // For a category "Tech" the result is "News", then the screen-name string, then a space
        // and "Tech".
        return "News" + getString(R.string.ga_news_list_screen) + " " + categoryName;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActionBarActivity) getActivity()).setTitle(getString(R.string.title_news_list));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the category before super.onCreate so it is set before any base-class setup that
        // runs there.
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryName = bundle.getString(ScrNewsHome.EXTRA_CATEGORY);
        }
        super.onCreate(savedInstanceState);
        // Starting with empty lists lets updateEmptyView and the adapter read sizes before the
        // load task delivers its lists.
        newsStatusList = new ArrayList<>();
        sortedNewsStatus = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starting the load before the adapter exists still works, because the task's progress and
        // result callbacks are queued to the main thread and cannot run until this method returns.
        loadNews();
        adapter = new NewsAdapter();
        newsList.addItemDecoration(new DividerItemDecoration(getActivity(), false));
        newsList.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (adLoader != null) {
            // The ad is resumed here and paused in onStop, so it is only active while the fragment
            // is started.
            adLoader.resume();
        }

        // Clears the notification posted under this fixed id whenever the list becomes visible.
        NotificationHelper.cancelNotification(getActivity(), 26000);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adLoader != null) {
            adLoader.pause();
        }
    }

    @SuppressWarnings("unchecked")
    private void loadNews() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadNewsTask(this);
        // Runs on the shared thread pool instead of the default serial executor, so this load is
        // not queued behind other tasks.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.frg_news_list, container, false);
        newsList = (RecyclerView) view.findViewById(R.id.newsList);
        newsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Added or removed rows never change the RecyclerView's own size, so layout can skip
        // measuring it.
        newsList.setHasFixedSize(true);
        blankView = view.findViewById(R.id.viewBlank);

        // load the native express ad
        final FrameLayout flAds = (FrameLayout) view.findViewById(R.id.flAds);
        // In non-test builds this does nothing, leaving the ad container in its layout state and
        // adLoader null.
        loadAd(flAds);

        // At this point the load task has usually not finished, so this shows the blank view for
        // the empty list made in onCreate. onPostExecute calls it again once loading ends.
        updateEmptyView();
        return view;
    }

    private void loadAd(final ViewGroup adContainer) {
        // The container is made visible before loading and is hidden only if the ad fails to load.
        if (LicenseHelper.isTestBuild()) {
            int adWidth = IntruderHelper.getAdWidth(getContext());
            adContainer.setVisibility(View.VISIBLE);
            // Uses a fixed height of 100 and a width computed for the current context.
            adLoader = new BaseAd.AdBuilder()
                    .setAdSize(new AdSizeHolder(adWidth, 100))
                    .setAdType(BaseAd.AdType.NATIVE_EXPRESS)
                    .setContainer(adContainer)
                    .setAdUnitId(getString(R.string.ad_news_list_bottom))
                    .build();
            adLoader.setListener(new BaseAd.AdEventListener() {
                @Override
                public void onAdLoaded() {
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    if (adContainer != null) {
                        adContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdClosed() {

                }
            });
            adLoader.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the views makes a late updateEmptyView call from the load task return early
        // once the view is gone.
        newsList = null;
        blankView = null;
        if (adLoader != null) {
            adLoader.destroy();
        }
    }

    /**
     * Appends at the end and notifies just that one insertion; the load task calls this in sorted
     * status order, so rows appear in that order.
     */
    void addNewsItem(News news) {
        if (LogHelper.enabled)
            LogHelper.logMessage("NEWS", 1, "FrgNewsList : addListItem ");
        adapter.items.add(news);
        adapter.notifyItemInserted(adapter.items.size() - 1);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDestroy() {
        // Only a running task is cancelled; a pending or finished one is left as it is.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        super.onDestroy();
        newsStatusList = null;
        sortedNewsStatus = null;
    }

    /**
     * Static and holding the fragment weakly, so a pending load does not keep a destroyed fragment
     * in memory.
     */
    static class LoadNewsTask extends AsyncTask<Void, News, Void> {

        WeakReference<NewsListFragment> fragmentRef;
        /**
         * Filled on the background thread and handed to the fragment only on the main thread
         * through applyLists.
         */
        ArrayList<NewsItem> loadedStatusList, loadedSortedStatus;

        /**
         * Swaps in the loaded lists once; the identity check makes repeat calls no-ops, and if the
         * database returned null the fragment keeps its empty lists.
         */
        private void applyLists(NewsListFragment fragment) {
            if (loadedSortedStatus != null && fragment.sortedNewsStatus != loadedSortedStatus) {
                fragment.newsStatusList = loadedStatusList;
                fragment.sortedNewsStatus = loadedSortedStatus;
            }
        }

        public LoadNewsTask(NewsListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            News[] newsData = new NewsController().getAllNews();
            ArrayList<NewsItem> newsStatusList = NewsDatabase.getInstance().getNewsStatusList();

            if (newsStatusList != null) {
                // The sorted copy is iterated here, while loadedSortedStatus is a further copy, so
                // the fragment's sorted list is separate from the list this loop walks.
                ArrayList<NewsItem> sortedNewsStatus = new ArrayList<>(newsStatusList);
                Collections.sort(sortedNewsStatus, NewsItem.comparator);
                loadedStatusList = newsStatusList;
                loadedSortedStatus = new ArrayList<>(sortedNewsStatus);

                // Each status is matched to the first news message with the same time in
                // milliseconds. A status with no message gives no row, and a message with no
                // status is never shown. For statuses sorted as times 300, 100, 200 and messages
                // at 100 and 200, rows are published for 100 and then 200.
                if (newsData != null && newsData.length > 0) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("NEWS", 1, "FrgNewsList : newsData size : " + newsData.length + " sortedNewsList size: " + sortedNewsStatus.size());
                    for (NewsItem newsStatus : sortedNewsStatus) {
                        for (News news : newsData) {
                            if (LogHelper.enabled)
                                LogHelper.logMessage("NEWS", 1, "FrgNewsList : got com.bratavio.ui.news : " + news.getMessage());

                            Calendar newsTime = news.getNewsDate();
                            if (newsStatus.time == newsTime.getTimeInMillis()) {
                                if (LogHelper.enabled)
                                    LogHelper.logMessage("NEWS", 1, "FrgNewsList : publishing com.bratavio.ui.news : " + news.getMessage());
                                // Hands the message to onProgressUpdate on the main thread, one
                                // message per call.
                                publishProgress(new News[]{news});
                                break;
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(News... values) {
            super.onProgressUpdate(values);
            // Updates arriving after the fragment has been collected are dropped.
            if (fragmentRef.get() != null) {
                if (values == null)
                    return;
                if (LogHelper.enabled)
                    LogHelper.logMessage("NEWS", 1, "FrgNewsList : onProgressUpdate ");
                // The lists are swapped in before the first row is added, so bindNewsItem can find
                // the statuses by time.
                applyLists(fragmentRef.get());
                fragmentRef.get().addNewsItem(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (fragmentRef.get() != null) {
                applyLists(fragmentRef.get());
                // The blank view depends on the number of statuses, not on the number of rows
                // added.
                fragmentRef.get().updateEmptyView();
            }
        }
    }

    private Drawable getLinkIcon(String link) {
        Drawable icon = ApplicationManager.getAppContext().getResources().getDrawable(R.drawable.phone_ic_default_news);
        if (link != null && !link.trim().equals("")) {
            int index = link.indexOf("//");
            // A link starting with "//" has index 0 and keeps its slashes.
            if (index > 0) {
                link = link.substring(index + 2);
            }
            link = link.replaceAll("^(www[a-zA-Z0-9-]{0,})", "");
            link = link.toLowerCase();

            if (link.startsWith("blogs.") || link.contains(".blogs.")) {
                icon = ApplicationManager.getAppContext().getResources().getDrawable(R.drawable.phone_ic_blog);
            } else if (link.startsWith("facebook.") || link.contains("facebook.com"))
                icon = ApplicationManager.getAppContext().getResources().getDrawable(R.drawable.phone_ic_facebook);
            else if (link.startsWith("twitter.") || link.contains("twitter.com"))
                icon = ApplicationManager.getAppContext().getResources().getDrawable(R.drawable.phone_ic_twitter);
        }
        return icon;
    }

    /**
     * Linear scan returning the first status whose time equals the given one, or -1 if none
     * matches.
     */
    private int indexOfStatus(long time) {
        for (int i = 0; i < sortedNewsStatus.size(); i++) {
            if (sortedNewsStatus.get(i).time == time) {
                return i;
            }
        }
        return -1;
    }

    void updateEmptyView() {
        if (blankView == null) {
            return;
        }
        // The blank view is shown when there are no statuses at all.
        if (sortedNewsStatus.size() <= 0) {
            blankView.setVisibility(View.VISIBLE);
        } else {
            blankView.setVisibility(View.GONE);
        }
    }

    class NewsAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        /**
         * The rows, kept in the same order as sortedNewsStatus; the load task appends to this list
         * and onClick rebuilds it.
         */
        ArrayList<News> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createNewsHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because every holder comes from createNewsHolder.
            bindNewsItem((IndicatorHolder) holder, position);
        }

        public IndicatorHolder createNewsHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_news, parent, false);
            IndicatorHolder holder = new IndicatorHolder(view);
            holder.caption = (TextView) view.findViewById(R.id.tvTitle);
            holder.label = (TextView) view.findViewById(R.id.tvDescription);
            holder.summary = (TextView) view.findViewById(R.id.tvDescription2);
            holder.indicator = (ImageView) view.findViewById(R.id.ivIcon);
            return holder;
        }

        public void bindNewsItem(IndicatorHolder holder, int position) {
            News news = items.get(position);
            // The icon depends only on the first link of the message.
            Drawable drawable = getLinkIcon(news.getMessageLinks()[0]);

            holder.indicator.setImageDrawable(drawable);
            holder.indicator.setTag(null);


            holder.itemView.setOnClickListener(this);
            // The holder is stored as the row's tag so onClick can recover the row position from
            // the clicked view.
            holder.itemView.setTag(holder);

            String desc = news.getMessage();
            // The date, formatted as text, goes into the summary view, while the message text
            // becomes the caption.
            String title = DateUtils.formatDate(news.getNewsDate().getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
            String link = news.getMessageLinks()[0];
            if (LogHelper.enabled)
                LogHelper.logMessage("NEWS", 1, "getView : Link = " + link + ", time = " + news.getNewsDate().getTimeInMillis());
            // A row's read state is found by matching its date in milliseconds against the status
            // times.
            int statusIndex = indexOfStatus(news.getNewsDate().getTimeInMillis());
            NewsItem newsStatus = statusIndex >= 0 ? sortedNewsStatus.get(statusIndex) : null;
            // The read colour is applied only when a status has the same time as the row.
            // Otherwise the recycled holder keeps the colour it had before.
            if (newsStatus != null) {
                if (newsStatus.read) {
                    holder.caption.setTextColor(Color.parseColor("#8f8f8f"));
                } else {
                    holder.caption.setTextColor(Color.parseColor("#2c2c2c"));
                }
            }
            holder.caption.setText(desc);
            holder.label.setText(link);
            holder.summary.setText(title);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onClick(View view) {
            // Without a connection, nothing is marked read and a no-network dialog is shown
            // instead.
            if (NetworkUtil.isConnected(ApplicationManager.getAppContext())) {
                IndicatorHolder holder = (IndicatorHolder) view.getTag();
                int position = holder.getAdapterPosition();

                int statusIndex = indexOfStatus(adapter.items.get(position).getNewsDate().getTimeInMillis());
                NewsItem newsStatus = sortedNewsStatus.get(statusIndex);
                newsStatus.read = true;
                sortedNewsStatus.set(statusIndex, newsStatus);
                long time = newsStatus.time;

                // newsStatusList is the list written to the database below, so the matching status
                // is marked read there as well.
                for (int i = 0; i < newsStatusList.size(); i++) {
                    if (time == newsStatusList.get(i).time) {
                        newsStatus = newsStatusList.get(i);
                        newsStatus.read = true;
                        newsStatusList.set(i, newsStatus);
                        break;
                    }
                }
                // The link is read before the rows are reordered, while the position still points
                // at the tapped message.
                String link = adapter.items.get(position).getMessageLinks()[0];

                // Re-sorting after the read flag changes determines the new row order.
                Collections.sort(sortedNewsStatus, NewsItem.comparator);

                // Rows are rebuilt from a copy in the new status order, using the same
                // first-match-by-time rule as the load task.
                List<News> tempNewsList = new ArrayList<>(adapter.items);
                if (LogHelper.enabled)
                    LogHelper.logMessage("NEWS", 5, "tempNewsList size : " + tempNewsList.size());

                if (LogHelper.enabled)
                    LogHelper.logMessage("NEWS", 5, "sortedNewsList size : " + sortedNewsStatus.size());

                adapter.items.clear();
                for (NewsItem newsStatusItem : sortedNewsStatus) {
                    for (News newsItem : tempNewsList) {
                        Calendar newsTime = newsItem.getNewsDate();
                        if (newsStatusItem.time == (newsTime.getTimeInMillis())) {
                            if (LogHelper.enabled)
                                LogHelper.logMessage("NEWS", 1, "adding com.bratavio.ui.news : " + newsItem.getMessage());
                            adapter.items.add(newsItem);
                            break;
                        }
                    }
                }
                NewsDatabase.getInstance().updateNewsList(newsStatusList);
                News latestNews = new NewsController().getNews();
                // If the tapped message is the one getNews returns, the news is flagged as
                // visited.
                if (latestNews.getNewsDate().getTimeInMillis() == time) {
                    NewsSettings.setVisited(true);
                }

                // A full refresh is needed because the tap can move rows anywhere in the list.
                adapter.notifyDataSetChanged();
                if (LogHelper.enabled)
                    LogHelper.logMessage("NEWS", 1, "onClick no : notifyDataSetChanged : " + adapter.items.size() + ", sorted :" + sortedNewsStatus.size() + ", status list : " + newsStatusList.size());

                // A blank link still leaves the message marked read and saved; only the browser
                // step is skipped.
                if (StringUtils.isBlank(link.trim())) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("NEWS", 5, "Malformed com.bratavio.ui.news link.");
                    return;
                }

                // prepend http:// when the link has no https://, http:// or ftp:// scheme
                if (!link.startsWith("https://") && !link.startsWith("http://") && !link.startsWith("ftp://")) {
                    link = "http://" + link;
                }

                IntruderHelper.openUrl(getActivity(), link, R.string.title_news_list, R.string.ga_news_web_view, "News", true);
            } else {
                BaseDialogFragment dialog = DialogFactory.createNoNetworkDialog();
                // The factory can return null, in which case no dialog is shown.
                if (dialog != null) {
                    dialog.show(getFragmentManager(), "Internet Error Dialog");
                }
            }
        }
    }
}
