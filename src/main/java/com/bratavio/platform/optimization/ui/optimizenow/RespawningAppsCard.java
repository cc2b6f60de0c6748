/*
 * Builds a dashboard card that loads up to four package names from OptimizeApi on a background
 * task, shows them as checkable rows, and lets the user either clear their data with the ignore
 * button or step through the system app details screen for each selected app. The loader hands
 * each AppItem to addListItem on the UI thread, which fills the next of four pre-inflated row
 * views. The shared appItems list is read and changed by the row listener, both button handlers,
 * the activity result and event processing. Force stop works as a queue in selectedApps:
 * forceStopNextApp opens the settings screen for the head entry, and onActivityResult pops that
 * entry, clears its data unless it is excluded, and opens the next one. Once appItems is empty,
 * showResultScreen hides the buttons and rows and sets resultShown, so a recreated view shows the
 * result instead of the list.
 */
package com.bratavio.platform.optimization.ui.optimizenow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.os.AsyncTaskCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.OptimizationHelper.RamInfo;
import com.bratavio.platform.optimization.R;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.AppInfo;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.optimization.OptimizeApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Dashboard card listing the top respawning apps and letting the user ignore or force stop them.
 * */
public class RespawningAppsCard extends BasePromoCard implements OnClickListener, EventListener
{
    @Override
    public String getScreenName() {
        // The fixed prefix "Optimization" is joined directly to the localized string, with no
        // separator between them.
        return "Optimization" +
                getString(R.string.analytics_opt_respawning_apps_card_screen_name);
    }

    /**
     * Private class for storing application details
     * */
    private static class AppItem {
        /**
         * The package name is the identity used by equals, so it must be set before an item is
         * compared or removed from a list.
         */
        public String packageName;
        public Drawable icon;
        public CharSequence label;
        /**
         * New items start checked, so pressing a button right after loading acts on every listed
         * app unless the user unticks some.
         */
        public boolean selected = true;
        
        @Override
        public boolean equals(final Object o) {
            // Because equality is by package name, ArrayList.remove and contains match the same
            // app across appItems and selectedApps even when the two entries are different
            // objects.
            return this == o || ((o != null) && (o instanceof AppItem) && packageName.equals(((AppItem)o).packageName));
        }
    };
    
    /**
     * Respawning apps shown on this card
     * */
    private ArrayList<AppItem> appItems = null;
    
    /**
     * This container holds the row list; showResultScreen empties it when the card switches to its
     * result state.
     */
    private ViewGroup appListContainer;
    
    private long timestamp = 0L;
    
    /**
     * States of RAM
     * */
    private TextView stateText;
    private TextView subText;
    private TextView actionDescText;
    /**
     * Besides showing the RAM animation, this view being non-null is what setRamData checks to
     * decide whether the view hierarchy exists.
     */
    private CardAnimationView animationView4;
    
    /**
     * The flag lives on the fragment rather than in a view, so it outlives onDestroyView, and
     * onCreateView uses it to choose between the result layout and the rows.
     */
    private boolean resultShown;
    
    /**
     * Buttons used in this card
     * */
    private View actionButtons;
    private Button ignoreButton = null;
    /**
     * Both buttons are routed through this card's onClick, which tells them apart by view id.
     */
    private Button forceStopButton;
    
    /**
     * Async task used for loading apps info
     * */
    private LoadAppsTask loadTask = null;
    
    /*
     * Views of the app list items
     */
    private View[] itemViews = null;
    
    /*
     * Apps still waiting to be force stopped
     */
    private ArrayList<AppItem> selectedApps;
    
    
    
    /**
     * AsyncTask to fetch the app info in background; it is cancelled when the card is reset
     * */
    private static class LoadAppsTask extends AsyncTask<Void, AppItem, Void> {
        
        /**
         * Holding the card weakly keeps the task from keeping it alive; publishAppItem checks the
         * reference before each delivery and drops the item when the card is gone.
         */
        WeakReference<RespawningAppsCard> owner;
        
        public LoadAppsTask(final RespawningAppsCard respawningAppsCard) {
            owner = new WeakReference<RespawningAppsCard>(respawningAppsCard);
        }
        
        @Override
        protected Void doInBackground(final Void... p) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: load apps task: do in back");
            }
            
            // The application context is used rather than the fragment's, so the background
            // lookups do not depend on the fragment being attached.
            final Context c = ApplicationManager.getAppContext();
            // Get the top 4 respawning apps
            final ArrayList<String> packageNames = OptimizeApi.getAppList(ApplicationManager.getAppContext(), 4);
            
            // Get app details based on package name
            for (final String pkgName : packageNames) {
                
                // Cancellation is checked once per package, so cancel(true) from reset stops the
                // loop before the next lookup; items already published are still delivered.
                if (isCancelled()) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: load apps task cancelled");
                    }
                    return null;
                }
                
                CharSequence lb = OptimizationHelper.getAppLabel(c, pkgName);
                if (lb == null) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("OPTIMIZATION", 5, "RespawningAppsCard: Cannot get the app name of : "
                                + pkgName);
                    }
                    // Falling back to the package name means every row still gets a non-null
                    // label.
                    lb = pkgName;
                }
                
                final AppItem item = new AppItem();
                item.packageName = pkgName;
                item.label = lb;
                // Whatever getAppIcon returns is later passed straight to setImageDrawable.
                item.icon = OptimizationHelper.getAppIcon(c, pkgName);
                
                if (LogHelper.enabled) {
                    LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: Top respawning app: name=" + item.label);
                }
                // publishProgress routes the item to onProgressUpdate on the UI thread, so
                // appItems is only changed on that thread.
                publishProgress(item);
            }
            return null;
        }
        
        @Override
        protected void onProgressUpdate(final AppItem... values) {
            // Only the first element is used, which matches doInBackground publishing exactly one
            // item per call.
            publishAppItem(values);
        }
        
        
        protected void publishAppItem(final AppItem... values) {
            if (owner.get() != null) {
                owner.get().addListItem(values[0]);
            }
        }
    };
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: on create");
        }
        
        super.onCreate(savedInstanceState);
        
        // Capacity four matches the four apps requested from getAppList and the four row views.
        appItems = new ArrayList<AppItem>(4);
        resultShown = false;
        
        loadTask = new LoadAppsTask(this);
        // executeParallel uses the thread-pool executor, so this load does not wait behind other
        // AsyncTasks on the serial queue.
        AsyncTaskCompat.executeParallel(loadTask, new Void[0]);
        
        // Registers for event ids 45 and 17; onDestroy removes the same two registrations with the
        // same arguments.
        ApplicationManager.getInstance().addListener(45, this, 0);
        ApplicationManager.getInstance().addListener(17, this, 0);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: on create view");
        }
        
        // After reset has nulled appItems, recreating the view starts a fresh load with a new task
        // instead of showing an empty list.
        if (appItems == null) {
            appItems = new ArrayList<AppItem>(4);
            resultShown = false;
            loadTask = new LoadAppsTask(this);
            AsyncTaskCompat.executeParallel(loadTask, new Void[0]);
        }
        
        
        final View root = inflater.inflate(R.layout.frg_opt_respawning_apps_card, container, false);
        
        // Displays the state of Ram
        stateText = (TextView)root.findViewById(R.id.tvState);
        subText = (TextView)root.findViewById(R.id.tvSubText);
        actionDescText = (TextView)root.findViewById(R.id.tvActionDesc);
        
        // cvAnimation displays image on the card
        animationView4 = (CardAnimationView)root.findViewById(R.id.cvAnimation);
        
        actionButtons = root.findViewById(R.id.vgActionButtons);
        
        ignoreButton = (Button)root.findViewById(R.id.btnIgnore);
        forceStopButton = (Button)root.findViewById(R.id.btnForceStop);
        
        ignoreButton.setOnClickListener(this);
        forceStopButton.setOnClickListener(this);
        
        // Finding the container for the app checkbox list
        appListContainer = (ViewGroup)root.findViewById(R.id.vgAppList);
        
        // resultShown selects the layout: the result text with no rows, or four blank rows that
        // are filled in from appItems.
        if (resultShown) {
            showResultScreen();
        } else {
            // Four rows are always created, one for each app that can be loaded, because
            // addListItem writes the row whose index equals the item's list position.
            itemViews = new View[4]; 
            // Create initial views that will be displayed
            final ViewGroup llAppList = (ViewGroup)root.findViewById(R.id.llAppList);
            for (int i = 0; i < itemViews.length; i++) {
                
                itemViews[i] = inflater.inflate(R.layout.list_item_uninstall_app_checkbox, llAppList, false);
                
                llAppList.addView(itemViews[i]);
            }
            
            // Fills the rows for items that finished loading before this view existed; the
            // remaining rows stay hidden until addListItem reaches them.
            initListItemViews();
        }
        
        // The RAM state is read synchronously when the view is created; later changes arrive
        // through the event handled in processQhEvent.
        setRamData(OptimizationHelper.loadRamInfo(ApplicationManager.getAppContext()));
        
        return root;
    }


    @Override
    public void onDestroyView() {
        // Nulling the views lets late callbacks such as addListItem, setRamData and
        // showResultScreen skip UI work through their own null checks.
        super.onDestroyView();
        
        stateText = null;
        subText = null;
        actionDescText = null;
        appListContainer = null;
        itemViews = null;
        actionButtons = null;
        ignoreButton = null;
        forceStopButton = null;
        // The bitmap and listener on the animation view are cleared before the reference is
        // dropped.
        animationView4.currentBitmap = null;
        
        animationView4.listener = null;
        animationView4 = null;
    }

    private void initListItemViews() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: init list item views");
        }
        
        // Without rows, for example while the result layout is shown, there is nothing to bind.
        if (itemViews == null) {
            return;
        }
        // A single listener is shared by all four rows, and each row's position comes from the tag
        // set in the loop below.
        final OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (appItems == null) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("OPTIMIZATION", 5, "RespawningAppsCard: item onClick: app list is null");
                    }
                    return;
                }
                // The tag is the row position set in the binding loop, which equals the item's
                // index in appItems.
                final int index = (Integer)v.getTag();
                
                // The bounds check keeps a row from acting once the list has become shorter than
                // its index.
                if (index < appItems.size()) {
                    final AppItem item = appItems.get(index);
                    // The selection is kept in AppItem, and the checkbox only mirrors it, so the
                    // choice survives when the rows are rebuilt.
                    item.selected = !item.selected;
                    
                    ((CheckBox)v.findViewById(R.id.cbSelected)).setChecked(item.selected);
                    
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: clicked on " + item.packageName);
                    }
                }
            }
        };
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: size of apps list=" + appItems.size());
        }
        
        // Rows are rebound by position, so after a removal the remaining apps shift up; with three
        // apps left, rows 0 to 2 show them and row 3 is GONE.
        for (int i = 0; i < 4; i++) {
            
            itemViews[i].setTag(i);
            itemViews[i].setOnClickListener(listener);
            
            if ((appItems == null) || (i >= appItems.size())) {
                itemViews[i].setVisibility(View.GONE);
            } else {
                itemViews[i].setVisibility(View.VISIBLE);
                final AppItem item = appItems.get(i);
                ((ImageView)itemViews[i].findViewById(R.id.ivIcon)).setImageDrawable(item.icon);
                ((TextView)itemViews[i].findViewById(R.id.tvAppName)).setText(item.label);
                ((CheckBox)itemViews[i].findViewById(R.id.cbSelected)).setChecked(item.selected);
            }
        }
    }
    
    /** 
     * Shows the result screen once no more apps are left to handle.
     * The method hides all the action buttons and shows the result text
     * */
    private void showResultScreen() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: show result screen");
        }
        // The flag is set before the view checks, so a view created later uses the result layout
        // even if no view exists now.
        resultShown = true;
        if (actionButtons != null) {
            actionButtons.setVisibility(View.GONE);
            // Every row view is removed, not just hidden, so the list area is empty in the result
            // state.
            appListContainer.removeAllViews();
            
            actionDescText.setText(getString(R.string.opt_card_respawning_apps_action_text_result));
        }
        super.notifyDashboardSummary();
        // Any unchecked apps still in appItems are dropped once the result screen is shown.
        removeUnselectedItems();
        /* Cancel the notification once the results are processed */
        OptimizationUiHelper.getInstance().cancelRespawningAppsNotification(getContext());
    }
    
    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: on view state restored");
        }
        super.onViewStateRestored(savedInstanceState);

        // After the framework restores saved view state, the rows are rebound so each checkbox
        // reflects AppItem.selected rather than the restored value.
        if (!resultShown) {
            initListItemViews();
        }
        if (stateText != null) {
            // Any exception while showing the texts is logged and ignored, so restoring the view
            // carries on.
            try {
                stateText.setVisibility(View.VISIBLE);
                subText.setVisibility(View.VISIBLE);
            } catch (final Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("OPTIMIZATION", 5, "RespawningAppsCard: Error making text view visible", e);
                }
            }
        }
    }
    
    @Override
    public void onDestroy() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: on destroy");
        }
        super.onDestroy();
        
        // Unregisters the same two event ids added in onCreate.
        ApplicationManager.getInstance().removeListener(45, this, 0);
        ApplicationManager.getInstance().removeListener(17, this, 0);
    }
    
    /**
     * Clears the app list and cancels the loading task.
     * */
    @Override
    public void reset() {
        super.reset();
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: detachCard()");
        }
        try {
            // With appItems null, addListItem, the row listener and both button handlers return
            // early, and the next onCreateView starts a new load.
            appItems = null;
            selectedApps = null;
            if (loadTask != null) {
                // Cancelling with interrupt makes doInBackground stop at its next isCancelled
                // check; dropping the reference lets a new task replace it.
                loadTask.cancel(true);
                loadTask = null;
            }
        } catch (final Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("OPTIMIZATION", 5, "RespawningAppsCard: Error in detachCard()", e);
            }
        }
    }
    
    /**
     * Updates the RAM state texts, the animation and the button colors.
     * */
    private void setRamData(final RamInfo ramInfo) {
        
        // Return if animation view null that means view is not yet created.
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: set ram data = " + ramInfo);
        }
        
        // Every view touched below is set in onCreateView, so a non-null animation view means they
        // can all be used.
        if (animationView4 != null) {
            
            animationView4.setAnimationCategory(1, ramInfo.ramStateLevel);
            stateText.setText(ramInfo.ramState);
            // The percent sign is appended before formatting, so an available value of 37 is
            // passed to the string as "37%".
            subText.setText(getString(R.string.strings_opt_settings_optimize_now_card_subtext, ramInfo.availableRamPercent + "%"));
            int cl = 0;
            // Level 0 selects the low color and 1 the ok color; every other level, including
            // negative ones, falls through to the good color.
            switch (ramInfo.ramStateLevel) {
                case 0:
                    cl = OptimizationHelper.getColor(getContext(), R.color.card_state_low);
                    break;
                case 1:
                    cl = OptimizationHelper.getColor(getContext(), R.color.card_state_ok);
                    break;
                default:
                    cl = OptimizationHelper.getColor(getContext(), R.color.card_state_good);
                    break;
            }
            
            // Both buttons share the state color, so they always match the current RAM level.
            ignoreButton.setTextColor(cl);
            forceStopButton.setTextColor(cl);
        }
    }
    
    /**
     * Nothing happens when the animation finishes.
     */
    @Override
    public void onAnimationCompleted(final CardAnimationView v) {
        
        
    }


    @Override
    public int getCardCount() {
        return 73;
    }

    @Override
    public int hasCriticalCard() {
        return 1;
    }
    
    /*
     * Function for adding items to list from the async task.
     * This is called whenever a new item is obtained from the AsyncTask
     */
    void addListItem(final AppItem item) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: adding app: " + item.packageName);
        }
        
        // Items already posted before reset cancelled the task can still arrive, so they are
        // dropped once the list has been cleared.
        if (appItems == null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 5, "RespawningAppsCard: addListItem: app list is null");
            }
            return;
        }
        appItems.add(item);
        
        if (itemViews != null) {
            // The new item goes into the row at its list position; for example, the third app
            // makes size 3 and is written to row 2.
            final int index = appItems.size() - 1;
            itemViews[index].setVisibility(View.VISIBLE);
            ((ImageView)itemViews[index].findViewById(R.id.ivIcon)).setImageDrawable(item.icon);
            ((TextView)itemViews[index].findViewById(R.id.tvAppName)).setText(item.label);
            ((CheckBox)itemViews[index].findViewById(R.id.cbSelected)).setChecked(item.selected);
        }
    }
    
    @Override
    public void onClick(final View view) {
        // Both buttons share this listener and are told apart by view id; clicks from any other
        // view are ignored.
        if (R.id.btnForceStop == view.getId()) {
            onForceStopClicked();
        } else if (R.id.btnIgnore == view.getId()) {
            onIgnoreClicked();
        }
    }

    /*
     * Click handler of the ignore button
     */
    private void onIgnoreClicked() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: Ignore clicked.");
        }
        
        if (appItems == null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 5, "RespawningAppsCard: onClickBtnIgnore: app list is null");
            }
            return;
        }
        boolean itemRemoved = false;
        
        // An explicit iterator is needed because items are removed while the list is being
        // traversed.
        Iterator<AppItem> itera = appItems.iterator();
        while (itera.hasNext()) {
            final AppItem item = itera.next();
            if (item.selected) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: Ignoring app: " + item.packageName);
                }
                // Each selected app has its data cleared through OptimizeApi and is removed from
                // the list right away, with no further step.
                OptimizeApi.clearAppData(item.packageName);
                
                itemRemoved = true;
                itera.remove();
            }
        }
        
        // With nothing checked, only a toast is shown and the list is left as it was.
        if (!itemRemoved) {
            // no item selected
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: No apps selected. showing toast");
            }
            ToastUtils.makeToastById(R.string.opt_card_respawning_apps_no_app_selected_ignore, Toast.LENGTH_SHORT);
        } else {
            super.notifyDashboardSummary();
            
            // Removing the last app switches to the result screen; otherwise the rows are rebound
            // so the remaining apps shift up.
            if (appItems.size() == 0) {
                showResultScreen();
            } else {
                initListItemViews();
            }
        }
        
        // The analytics event is sent for every click that gets past the null check, whether or
        // not any app was selected.
        AnalyticsTracker.getInstance().sendEvent("Optimization", "Functionality",
                getString(R.string.analytics_opt_respawning_apps_card_ignore_clicked), null);
        
    }

    /**
     * Called when force stop button is clicked.
     */
    private void onForceStopClicked() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: Force stop clicked.");
        }
        
        if (appItems == null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 5, "RespawningAppsCard: onClickBtnForceStop: app list is null");
            }
            return;
        }
        
        // Each click builds a new queue, replacing any queue left over from an earlier run.
        selectedApps = new ArrayList<AppItem>(4);
        
        // Create a list of apps to force stop
        boolean atleastOneSelected = false;
        // The queue keeps the list order, so the settings screens open from the top row down.
        for (final AppItem item : appItems) {
            if (item.selected) {
                atleastOneSelected = true;
                selectedApps.add(item);
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: Resetting respawn count of: " + item.packageName);
                }
            }
        }
        
        // If no apps selected show toast. 
        if (atleastOneSelected == true) {
            // Opens only the first queued app. The rest follow from onActivityResult.
            forceStopNextApp();
        } else {
            // no item selected
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: No apps selected. showing toast");
            }
            ToastUtils.makeToastById(R.string.opt_card_respawning_apps_no_app_selected_force_stop, Toast.LENGTH_SHORT);
            // A null queue means no run is in progress, so any later activity result is ignored.
            selectedApps = null;
        }
        
        // As with ignore, the event is sent whether or not an app was selected.
        AnalyticsTracker.getInstance().sendEvent("Optimization", "Functionality",
                getString(R.string.analytics_opt_respawning_apps_card_force_stop_clicked), null);
        
    }
    
    /**
     * Opens the app info screen of the next queued app so the user can force stop it.
     */
    private boolean forceStopNextApp() {
        if ((selectedApps != null) && (selectedApps.size() > 0)) {
            // The head entry is only read here; onActivityResult removes it when the settings
            // screen returns.
            final String packageName = selectedApps.get(0).packageName;
            
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: Force stopping app: " + packageName);
            }
            try {
                // Request code 1 must match case 1 in onActivityResult.
                startActivityForResult(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)), 1);
                // true means the settings screen was launched; its return is handled in
                // onActivityResult under the same request code.
                return true;
            } catch (final Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("FLOATING_WINDOW", 5, "RespawningAppsCard: Error launching app info screen for app: "
                            + packageName, e);
                }
            }
        }
        return false;
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, used by forceStopNextApp, is handled; the result code is not
        // checked, so any return from the settings screen moves the queue on.
        switch (requestCode) {
            case 1:
                if (selectedApps != null) {
                    if (selectedApps.size() > 0) {
                        // Popping the head moves the queue; for example, with A and B queued,
                        // returning from A's screen removes A and then opens B.
                        final AppItem item = selectedApps.remove(0);
                        // Apps excluded in OptimizationHelper are skipped: their data is not
                        // cleared and they stay in appItems.
                        if (isNotIgnored(item.packageName)) {
                            OptimizeApi.clearAppData(item.packageName);
                            // Removal matches by package name through AppItem.equals.
                            appItems.remove(item);
                            super.notifyDashboardSummary();
                            
                            // When no apps are left, the queue is dropped and the result screen is
                            // shown; the break leaves the switch without opening another screen.
                            if (appItems.size() <= 0) {
                                selectedApps = null;
                                showResultScreen();
                                break;
                            } else {
                                initListItemViews();
                            }
                        }
                        
                        // If more apps are queued, the next settings screen opens and this method
                        // runs again when it returns.
                        if (selectedApps.size() > 0) {
                            
                            forceStopNextApp();
                        } else {
                            selectedApps = null;
                            
                            // Once the queue is empty, any app still checked in the list, such as
                            // an excluded one, keeps the list on screen; otherwise the result
                            // screen is shown.
                            boolean hasSelected = false;
                            // See if there are any more selected apps in the current list. If not then show the result screen
                            for (final AppItem element : appItems) {
                                if (element.selected) {
                                    hasSelected = true;
                                    break;
                                }
                            }
                            if (!hasSelected) {
                                showResultScreen();
                            }
                        }
                    } else {
                        // An empty queue that is not null is reset to null so later results are
                        // ignored.
                        selectedApps = null;
                    }
                }
                break;
        }
    }
    
    private boolean isNotIgnored(final String packageName) {
        // An app counts as not ignored when OptimizationHelper does not list it as excluded for
        // this context.
        return !OptimizationHelper.isExcludedApp(getContext(), packageName);
    }

    @Override
    public void onActionClick() {
        // The action opens the optimization settings through OptimizationUiHelper.
        OptimizationUiHelper.getInstance().openSettings(getContext());
    }

    @Override
    public int onEvent(final int eventId, final Object eventObject) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: Got qhEvent=" + eventId);
        }
        // The event is handled later on ApplicationManager's handler, so onEvent returns 2 at once
        // whatever the result; exceptions thrown while processing are logged and swallowed.
        ApplicationManager.getInstance().getHandler().post(new Runnable() {
            
            @Override
            public void run() {
                try {
                    processQhEvent(eventId, eventObject);
                } catch (final Exception ex) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("OPTIMIZATION", 5, "RespawningAppsCard: Error processing qhEvent=" + eventId);
                    }
                }
            }
        });
        return 2;
    }
    
    int processQhEvent(final int eventId, final Object eventObject) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: processing qhEvent = " + eventId);
        }
        // Events that arrive while the fragment is not added are dropped with return value 3,
        // because the handlers below call getString and getContext.
        if (!isAdded()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 5, "Fragment is not added. not processing the event = " + eventId);
            }
            return 3;
        }
        switch (eventId) {
            case 25:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: Got app uninstalled event: " + eventObject);
                }
                // The log calls this the app-uninstalled event. Payloads other than AppInfo are
                // ignored.
                if (eventObject instanceof com.bratavio.platform.utils.AppInfo) {
                    // The package name is taken from the AppInfo payload and compared with each
                    // listed app.
                    final String uninstalledPackageName = ((com.bratavio.platform.utils.AppInfo)eventObject).getPackageName();
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: App uninstalled : " + uninstalledPackageName);
                    }
                    // After reset there is no list to update, so the event is ignored.
                    if (appItems == null) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("OPTIMIZATION", 5, "RespawningAppsCard: onQhEvent: app list is null");
                        }
                        break;
                    }
                    
                    for (final AppItem item : appItems) {
                        // A match by package name removes the app from the list and, if it is
                        // queued, from the force-stop queue as well.
                        if (item.packageName.equals(uninstalledPackageName)) {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: Uninstalled App is in the list");
                            }
                            appItems.remove(item);
                            if (selectedApps != null && selectedApps.contains(item)) {
                                selectedApps.remove(item);
                                super.notifyDashboardSummary();
                            }
                            // Removing the last app switches to the result screen; otherwise the
                            // rows are rebuilt only while the list is still showing.
                            if (0 == appItems.size()) {
                                showResultScreen();
                                break;
                            } else if (!resultShown) {
                                initListItemViews();
                            }
                        }
                    }
                    
                }
                break;
            case 96:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("OPTIMIZATION", 1, "RespawningAppsCard: Got ram state changed event: " + eventObject);
                }
                // A payload that is not RamInfo returns 3 and leaves the display unchanged.
                if (!(eventObject instanceof RamInfo)) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("OPTIMIZATION", 5,
                            "RespawningAppsCard: Failed to cast eventObject into Ram state info");
                    }
                    return 3;
                } else {
                    // The new RAM info updates the texts, the animation and the button colors if
                    // the view exists.
                    setRamData((RamInfo)eventObject);
                }
                break;
        }
        return 2;
    }
    
    /**
     * Utility function for removing all unselected items from the list of appItems 
     * */
    private void removeUnselectedItems() {
        // A null list after reset leaves nothing to remove.
        if (appItems != null) {
            final Iterator<AppItem> itera = appItems.iterator();
            while (itera.hasNext()) {
                // Only unchecked apps are removed, using the iterator so the list can change
                // safely during the loop.
                if (!itera.next().selected) {
                    itera.remove();
                }
            }
        }
    }
    
}
