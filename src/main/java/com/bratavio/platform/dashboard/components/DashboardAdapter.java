/*
 * Builds and holds the home-screen list of header, card, label and ad rows shown in a
 * RecyclerView. A background MenuLoadTask asks each feature factory for its item and hands them
 * one at a time to the main thread, where onProgressUpdate either appends each item or refreshes
 * the equal item already in the list. View types from PrivacyTypes.getType() choose one of three
 * holder classes, and each holder renders its item in bind. Card clicks come back through onClick
 * to the registered OnItemClickListener, and clear() cancels loading and drops the list and
 * listener.
 */
package com.bratavio.platform.dashboard.components;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dashboard.PrivacyTypes;
import com.bratavio.platform.antitheft.util.AntitheftUtil;
import com.bratavio.platform.antitheft.util.AppAccessCard;
import com.bratavio.platform.antitheft.util.BatteryCard;
import com.bratavio.platform.antitheft.util.CallBlockCard;
import com.bratavio.platform.antitheft.util.NetworkCards;
import com.bratavio.platform.antitheft.util.OptimizationMenu;
import com.bratavio.platform.antitheft.util.PrivacyAdvisorCard;
import com.bratavio.platform.antitheft.util.SafeBoxCards;
import com.bratavio.platform.antitheft.util.ScanUtil;
import com.bratavio.platform.antitheft.util.SecurityAdviserMenu;
import com.bratavio.platform.antitheft.util.StorageCards;
import com.bratavio.platform.antitheft.util.VaultUtil;
import com.bratavio.platform.ui.R;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.MenuCardImageView;
import com.bratavio.sdk.ads.BaseAd;

import java.util.ArrayList;
import java.util.List;

public class DashboardAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private OnItemClickListener listener;
    /**
     * Changed only on the main thread, through onProgressUpdate, updateItem and clear. After
     * clear() it is null, which getItemCount, indexOfId and onProgressUpdate each check for.
     */
    private List<PrivacyTypes> items = new ArrayList<>();
    /**
     * The load now in progress or last run; reloadMenu replaces it and clear() cancels it.
     */
    private MenuLoadTask menuLoadTask;
    /**
     * The holder most recently created, of any type; releaseCardImage acts on it only when it is a
     * card holder.
     */
    private MenuViewHolder lastViewHolder = null;

    public DashboardAdapter() {
        // Stable ids make RecyclerView key rows by getItemId, so every item's getId() must differ
        // from every other item's.
        setHasStableIds(true);
        // The list starts empty, so the first load runs in append mode and adds every item it
        // publishes.
        menuLoadTask = new MenuLoadTask(false);
        // The thread pool runs this load alongside other AsyncTasks instead of waiting behind them
        // on the default serial executor.
        menuLoadTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Example: the first load (append mode) is still running when this is called, so replace is
     * false and the new task keeps adding; once that load has finished, or if it was already a
     * replacing load, the new task only refreshes items already present.
     */
    public void reloadMenu() {
        boolean replace = true;
        if (menuLoadTask != null) {
            // A load that is still adding items is followed by one that adds too, so the items
            // it never reached are still added.
            replace = menuLoadTask.replaceExisting || menuLoadTask.getStatus() == AsyncTask.Status.FINISHED;
            // AsyncTask's publishProgress checks isCancelled(), so the old task delivers no
            // further items once this returns; true also interrupts its background thread.
            menuLoadTask.cancel(true);
        }
        menuLoadTask = new MenuLoadTask(replace);
        menuLoadTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setListener(OnItemClickListener newListener) {
        listener = newListener;
    }

    @Override
    public void onClick(View v) {
        // createMenuViewHolder stores the holder as the tag of its root view, and only card
        // holders register this adapter as their click listener, so the tag here is a
        // CardViewHolder.
        MenuViewHolder holder = (MenuViewHolder) v.getTag();
        // clear() nulls the listener before it nulls the list, so the listener check
        // short-circuits and items.size() is never reached on a null list. The bound checks drop
        // clicks on a holder that has no position, or whose position is past the end of the list.
        if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION && holder.getAdapterPosition() < items.size()) {
            listener.onItemClick(items.get(holder.getAdapterPosition()));
        }
    }

    public void releaseCardImage() {
        // Only the holder created last is reachable here; card holders created before it are not
        // touched.
        if (lastViewHolder instanceof CardViewHolder) {
            ((CardViewHolder) lastViewHolder).clearImage();
            lastViewHolder = null;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMenuViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MenuViewHolder) holder, position);
    }

    /**
     * Each call inflates a fresh root view with parent for layout params but does not attach it,
     * as RecyclerView requires.
     */
    public MenuViewHolder createMenuViewHolder(ViewGroup parent, int viewType) {
        View child;
        switch (viewType) {
            case 0: {
                child = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item_header, parent, false);
                // View types 0, 1 and 2 must match the values returned by PrivacyTypes.getType().
                // Any other type throws.
                lastViewHolder = new HeaderViewHolder(child);
            }
            break;
            case 1: {
                child = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item_card, parent, false);
                lastViewHolder = new CardViewHolder(child);
            }
            break;
            case 2: {
                child = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item_ad, parent, false);
                lastViewHolder = new AdViewHolder(child);
            }
            break;
            default:
                throw new RuntimeException("Illegal Type");
        }

        // The tag is what lets onClick find the holder, and through it the adapter position, from
        // the clicked view alone.
        child.setTag(lastViewHolder);
        return lastViewHolder;
    }

    public void bindHolder(MenuViewHolder holder, int position) {
        // The holder's bind casts the item to the subclass its view type expects, so an item whose
        // getType() does not match its class throws here.
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // Reports an empty list after clear() instead of failing on the null list.
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        if (position > items.size()) {
            throw new ArrayIndexOutOfBoundsException("Accessing " + position + " with size " + items.size());
        }
        return items.get(position).getType();
    }

    /**
     * contains and indexOf both use PrivacyTypes.equals, so a new object equal to the old one
     * takes its slot and its fresh data is redrawn; an item not in the list is ignored, never
     * added.
     */
    public void updateItem(PrivacyTypes item) {
        if (items.contains(item)) {
            int pos = items.indexOf(item);
            items.set(pos, item);
            notifyItemChanged(pos);
        }
    }

    /**
     * Linear scan that returns the first index whose item has this id; it returns -1 when nothing
     * matches or after clear(), and skips null entries.
     */
    public int indexOfId(int id) {
        if (items == null) return -1;
        for (int i = 0; i < items.size(); ++i) {
            PrivacyTypes item = items.get(i);
            if (item != null && item.getId() == id) return i;
        }
        return -1;
    }

    public interface OnItemClickListener {
        void onItemClick(PrivacyTypes item);
    }

    /**
     * Each publishProgress call carries one item; the factories run on the background thread, and
     * the list is only touched in onProgressUpdate on the main thread.
     */
    private class MenuLoadTask extends AsyncTask<Void, PrivacyTypes, Void> {
        private final boolean replaceExisting;

        MenuLoadTask(boolean replace) {
            replaceExisting = replace;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            populateMenuItems();
            return null;
        }

        @Override
        protected void onProgressUpdate(PrivacyTypes... menuItems) {
            super.onProgressUpdate(menuItems);
            if (menuItems[0] == null || items == null) {
                return;
            }
            // In replace mode an item is applied only if an equal item is already in the list, so
            // a reload can refresh cards but never add new ones. In append mode an item that the
            // cancelled load already added is refreshed in place rather than added twice.
            if (replaceExisting || items.contains(menuItems[0])) {
                updateItem(menuItems[0]);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("DASHBOARD_UI", 1, "updated menu : " + menuItems[0].getId());
                }
            } else {
                items.add(menuItems[0]);
                // After the add the new item is the last one, so for a list that held 4 items this
                // notifies position 4.
                notifyItemInserted(getItemCount() - 1);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("DASHBOARD_UI", 1, "added menu : " + menuItems[0].getId());
                }
            }
        }

        /**
         * In append mode the order of the publishProgress calls below is the order of the rows on
         * screen; the three headers split them into three sections.
         */
        private void populateMenuItems() {
            if (LogHelper.enabled) {
                LogHelper.logMessage("DASHBOARD_UI", 1, "Populating menu list");
            }

            // Header and label ids passed here must not equal any card's getId(), or stable ids
            // would collide.
            publishProgress(PrivacyTypes.newHeader(0, R.string.title_optimize));
            // The cast throws ClassCastException if a factory returns something other than a
            // PrivacyTypes.
            publishProgress((PrivacyTypes) OptimizationMenu.getDashboardMenuItem());

            {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("DASHBOARD_UI", 1, "adding battery menu card");
                }
                publishProgress((PrivacyTypes) BatteryCard.createCard());
            }

            {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("DASHBOARD_UI", 1, "adding image ad menu card");
                }

                // A label row whose text is read from resources at load time, on the background
                // thread.
                publishProgress(PrivacyTypes.newLabel(23, ResourceHelper.getStringResource(R.string.ad_submenu_list_top)));

            }
            {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("DASHBOARD_UI", 1, "adding storage menu card");
                }
                publishProgress((PrivacyTypes) StorageCards.createStorageCard());
            }


            {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("DASHBOARD_UI", 1, "adding network monitor menu card");
                }
                publishProgress((PrivacyTypes) NetworkCards.createNetworkCard());
            }


            publishProgress(PrivacyTypes.newHeader(5, R.string.title_privacy));


            {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("DASHBOARD_UI", 1, "adding app access menu card");
                }
                publishProgress((PrivacyTypes) AppAccessCard.createDashboardCard());
            }


            {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("DASHBOARD_UI", 1, "adding valut menu card");
                }
                publishProgress((PrivacyTypes) VaultUtil.getVaultMenuItem());
            }


            {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("DASHBOARD_UI", 1, "adding DND menu card");
                }
                publishProgress((PrivacyTypes) CallBlockCard.createCallBlockCard());
            }


            {

                if (LogHelper.enabled) {
                    LogHelper.logMessage("DASHBOARD_UI", 1, "adding privacy advisor menu card");
                }
                publishProgress((PrivacyTypes) PrivacyAdvisorCard.createPrivacyCard());
            }



            publishProgress(PrivacyTypes.newHeader(16, R.string.title_secure));

            {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("DASHBOARD_UI", 1, "adding scan menu card");
                }

                publishProgress((PrivacyTypes) ScanUtil.getDashboardMenuItem());
            }

            {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("DASHBOARD_UI", 1, "adding safe box card");
                }

                publishProgress((PrivacyTypes) SafeBoxCards.createSafeBoxCard());
            }
            {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("DASHBOARD_UI", 1, "adding antitheft menu card");
                }
                publishProgress((PrivacyTypes) AntitheftUtil.createSettingsMenuItem());
            }

            {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("DASHBOARD_UI", 1, "adding image ad meunu card");
                }
                publishProgress(PrivacyTypes.newLabel(24, ResourceHelper.getStringResource(R.string.ad_submenu_list_bottom)));
            }
            {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("DASHBOARD_UI", 1, "adding security advisor menu card");
                }
                publishProgress((PrivacyTypes) SecurityAdviserMenu.getDashboardMenuItem());
            }

        }

    }

    /**
     * Every holder type binds through this one method, so bindHolder never needs to know which
     * concrete holder it has.
     */
    abstract static public class MenuViewHolder extends RecyclerView.ViewHolder {
        public MenuViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(PrivacyTypes item);
    }

    class HeaderViewHolder extends MenuViewHolder {
        final TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // The header layout's root view is itself the TextView, so no child lookup is needed.
            titleView = (TextView) itemView;
        }

        @Override
        public void bind(PrivacyTypes item) {
            // getCount() is passed to setText(int), so it is used as a string resource id.
            PrivacyTypes.HeaderItem header = (PrivacyTypes.HeaderItem) item;
            titleView.setText(header.getCount());
        }
    }

    class CardViewHolder extends MenuViewHolder {
        final TextView titleView;
        final TextView stateView;
        final TextView subTextView;
        final CardView cardView;
        MenuCardImageView backgroundImage;
        final TextView premiumView;

        public CardViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            stateView = (TextView) itemView.findViewById(R.id.tvState);
            subTextView = (TextView) itemView.findViewById(R.id.tvSubText);
            cardView = (CardView) itemView.findViewById(R.id.cvCard);
            backgroundImage = (MenuCardImageView) itemView.findViewById(R.id.ivBackground);
            premiumView = (TextView) itemView.findViewById(R.id.tvPremium);
            itemView.setOnClickListener(DashboardAdapter.this);
        }


        @Override
        public void bind(PrivacyTypes item) {
            // Each of the three text rows follows the same rule: a positive int getter gives a
            // string resource id, otherwise the String getter is used, and a blank string hides
            // the row with GONE so it takes no space.
            PrivacyTypes.CardItem card = (PrivacyTypes.CardItem) item;
            int cols = card.getCols();
            if (cols > 0) {
                titleView.setText(cols);
                titleView.setVisibility(View.VISIBLE);
            } else {
                String cols_s = card.getClassName();
                if (StringUtils.isBlank(cols_s)) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setText(cols_s);
                    titleView.setVisibility(View.VISIBLE);
                }
            }

            int rows = card.getRows();
            // The background image is redrawn from the item's category and getRows() on every
            // bind, because holders are recycled between cards.
            backgroundImage.refreshCard(item.getCategory(), rows);
            int title = card.getSpanX();
            if (title > 0) {
                stateView.setText(title);
                stateView.setVisibility(View.VISIBLE);
            } else {
                String title_s = card.getTitle();
                if (StringUtils.isBlank(title_s)) {
                    stateView.setVisibility(View.GONE);
                } else {
                    stateView.setText(title_s);
                    stateView.setVisibility(View.VISIBLE);
                }
            }
            int state = card.getSpanY();
            if (state > 0) {
                // With keys the resource string is used as a format pattern: a pattern "%1$s of
                // %2$s" with keys {"3", "5"} gives "3 of 5"; without keys the resource text is
                // shown as is.
                String[] keys = card.getKeys();
                if (keys == null) {
                    subTextView.setText(state);
                } else {
                    subTextView.setText(String.format(subTextView.getContext().getString(state), (Object[]) keys));
                }
                subTextView.setVisibility(View.VISIBLE);
            } else {
                String state_txt = card.getSubtitle();
                if (StringUtils.isBlank(state_txt)) {
                    subTextView.setVisibility(View.GONE);
                } else {
                    subTextView.setText(state_txt);
                    subTextView.setVisibility(View.VISIBLE);
                }
            }

            // isLoaded() alone decides whether the premium label shows; both branches set
            // visibility because a recycled holder may still show the previous card's state.
            if (card.isLoaded()) {
                premiumView.setVisibility(View.VISIBLE);
            } else premiumView.setVisibility(View.GONE);
        }

        /**
         * Drops only the holder's reference to the image view; the view stays in the layout.
         */
        public void clearImage() {
            backgroundImage = null;
        }
    }

    /**
     * Listens for ad events so the ad frame can be hidden when loading fails and shown again when
     * an ad arrives.
     */
    class AdViewHolder extends MenuViewHolder implements BaseAd.AdEventListener {
        final FrameLayout frameContent;

        AdViewHolder(View itemView) {
            super(itemView);
            frameContent = (FrameLayout) itemView.findViewById(R.id.flContent);
            WindowManager wm = (WindowManager) frameContent.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int adSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.menu_card_side_margin);
            // Width left for the ad content; computed but not used
            int adWidth = size.x - adSize;
        }

        @Override
        public void bind(PrivacyTypes item) {
            // A recycled holder whose frame was hidden by a failed load becomes visible again here
            // on rebind.
            frameContent.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdOpened() {

        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Hides the frame with GONE so a failed ad leaves no empty space in the list.
            if (frameContent != null) {
                frameContent.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAdLoaded() {
            frameContent.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdLeftApplication() {

        }
    }

    /**
     * After this, getItemCount reports 0, onProgressUpdate drops any late item and onClick ignores
     * clicks; getItemViewType and getItemId read the list without a null check, so they must not
     * be called until a new list exists.
     */
    public void clear() {
        if (menuLoadTask != null) {
            // Cancelling first stops the load from delivering more items into the list that is
            // dropped below.
            menuLoadTask.cancel(true);
        }
        listener = null;
        if (items != null) {
            items.clear();
            items = null;
        }
    }

}
