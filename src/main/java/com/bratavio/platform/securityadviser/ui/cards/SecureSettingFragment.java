/*
 * Shows, in a RecyclerView, the setting cards that SecurityAdviserSettings reports as secure, with
 * a blank view when there are none. reloadItems rebuilds the adapter from getSecureSettingCards().
 * It runs in onCreate and in onCreateView, and again on onStart after an onStop. Between reloads,
 * onEvent listens through ApplicationManager for activity results and adds or removes cards 3 and
 * 4. It posts those changes to the handler, so they never touch the list inline. The adapter and
 * emptyView are shared by all these paths, and emptyView can be null, so each use checks it first.
 */
package com.bratavio.platform.securityadviser.ui.cards;

import com.bratavio.lib.logging.LogHelper;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.contacts.SettingsListFragment;
import com.bratavio.platform.securityadviser.SecurityAdviserResources.IdRes;
import com.bratavio.platform.securityadviser.SecurityAdviserResources.LayoutRes;
import com.bratavio.platform.securityadviser.SecurityAdviserResources.Strings;
import com.bratavio.platform.securityadviser.core.SecurityAdviserSettings;
import com.bratavio.platform.securityadviser.core.SecurityAdviserSettings.SettingCard;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.ui.ActivityResult;
import com.bratavio.platform.views.DividerItemDecoration;

import java.util.List;

/**
 * Lists the Security Adviser setting cards that are currently in secure state, and keeps the list
 * in step with setting-change events. The adapter lives from onCreate to onDestroy, and the
 * empty view only while a view exists.
 */
public class SecureSettingFragment extends SettingsListFragment implements EventListener, SettingsListAdapter.OnItemClickListener {
    /**
     * Created in onCreate. Each reload clears and refills it, and each posted event runnable adds
     * or removes single items by card id.
     */
    private SettingsListAdapter adapter;
    private View emptyView;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment; posted reloads and
     * event updates run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Set by onStop and cleared by onStart, so a reload is posted only when the fragment starts
     * again after being stopped, not on its first start.
     */
    private boolean pendingRefresh = false;

    // GA ID
    @Override
    public String getScreenName() {
        return "Security Adviser:" + getString(Strings.ga_subtitle_sa_secure);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // The cast requires the host activity to be a BaseActionBarActivity; any other host throws
        // ClassCastException here.
        super.onViewCreated(view, savedInstanceState);
        ((BaseActionBarActivity) getActivity()).setTitle(getString(Strings.subtitle_sa_secure));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutRes.frg_risk_setting, container, false);
        final RecyclerView list = (RecyclerView) view.findViewById(IdRes.lv_risk);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Declares that content changes do not alter the RecyclerView's own size, which lets it
        // skip a full layout pass when items change.
        list.setHasFixedSize(true);
        list.addItemDecoration(new DividerItemDecoration(getActivity(), false));
        emptyView = view.findViewById(IdRes.viewBlankSecurityAdviser);
        // Runs again here because the pass in onCreate had no empty view yet, and this pass sets
        // its visibility. The adapter is filled before it is attached to the list.
        reloadItems();
        // adapter is never null here, because the fragment lifecycle runs onCreate before
        // onCreateView.
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before reloadItems at the end of this method: when any secure card exists,
        // reloadItems calls clearItems and addItem on adapter without a null check.
        adapter = new SettingsListAdapter();
        adapter.setOnItemClickListener(this);
        // Uses the same id and arguments as the unregister in onDestroy, so keep the two in step.
        ApplicationManager.getInstance().addListener(10, this, 0);
        // emptyView is still null at this point, so this pass only fills the adapter and leaves
        // visibility to the pass in onCreateView.
        reloadItems();

    }

    // SettingsListAdapter.OnItemClickListener
    @Override
    public void onItemClick(final SettingsListAdapter adapter, final int position, final View view, final SettingsListAdapter.SettingsItem item, final SettingsListAdapter.SettingsViewHolder holder) {

    }

    // Reload setting cards (that show when a SA Setting is in secure state)
    private void reloadItems() {
        // Display secure setting cards
        final List<SettingCard> secureSettingCards = SecurityAdviserSettings.getSecureSettingCards();
        // reloadItems runs from onCreate, onCreateView and onStart, so clearing first keeps
        // cards from being added twice.
        if (secureSettingCards.size() > 0) {
            adapter.clearItems();
            // Hide the empty view
            if (emptyView != null) emptyView.setVisibility(View.GONE);
        }
        // empty view display handling in case of no card
        if (adapter != null) {
            if(secureSettingCards.size()==0){
                adapter.clearItems();
                // Show the empty view
                if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }



        // Each card becomes a SpannableTextItem keyed by its cardId. That key is what containsId
        // and removeItemById match in onEvent.
        for (int idx = 0; idx < secureSettingCards.size(); idx++) {
            final SettingCard card = secureSettingCards.get(idx);
            adapter.addItem(
                    new SettingsListAdapter.SpannableTextItem(card.cardId,
                            card.title,
                            new SpannableString(card.description)));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ApplicationManager.getInstance().removeListener(10, this, 0);


    }

    @Override
    public void onStart() {
        super.onStart();

        // Fragment started while having pending refresh
        if (pendingRefresh) {
            pendingRefresh = false;
            // Posted rather than run inline, so the reload runs on the handler's thread after
            // onStart returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reloadItems();
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Note that we are not currently visible
        pendingRefresh = true;
    }

    @Override
    public int onEvent(int eventID, Object value){
            switch (eventID) {
                case 56:
                    if (value instanceof ActivityResult) {
                        final ActivityResult result = (ActivityResult)value;
                        if (result.getResultCode() == 6) {
                            final Bundle data = result.getData();
                            if (data != null) {
                                // Bundle.getInt returns 0 for a missing key, so data without "id"
                                // matches neither branch and changes nothing.
                                final int id = data.getInt("id");
                                // A bundle without the flag counts as secure, so it leads to an
                                // add, never a removal.
                                final boolean isSecure = data.getBoolean("isSecure", true);
                                if (id == 4) {
                                    if (LogHelper.enabled) {
                                        LogHelper.logMessage("SECURITY ADVISER", 1, "Secure Setting :Bluetooth event received" + isSecure);
                                    }
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (isSecure) {
                                                // For card 4, the card is looked up when the
                                                // runnable runs, not when the event arrives.
                                                final SettingCard settingCard = SecurityAdviserSettings.getSettingCard(4);
                                                // containsId keeps a repeated event, or one for a
                                                // card a reload already added, from listing the same
                                                // card twice.
                                                if (adapter != null && !adapter.containsId(settingCard.cardId)) {
                                                    adapter.addItem(
                                                            new SettingsListAdapter.SpannableTextItem(settingCard.cardId,
                                                                    settingCard.title,
                                                                    new SpannableString(settingCard.description)));
                                                }
                                                // Runs even when the card was already present, since
                                                // any card being secure means the list is non-empty.
                                                if (emptyView != null) emptyView.setVisibility(View.GONE);
                                                if (LogHelper.enabled) {
                                                    LogHelper.logMessage("SECURITY ADVISER", 3, "Secure Setting :Bluetooth event received add item");
                                                }
                                            } else {
                                                if (adapter != null) {
                                                    adapter.removeItemById(4);
                                                    // Whether the list is empty is decided from
                                                    // SecurityAdviserSettings, not from what is left in
                                                    // the adapter. The empty view appears only when the
                                                    // settings report no secure card at all.
                                                    List<SettingCard> secureSettingCards2 = SecurityAdviserSettings.getSecureSettingCards();
                                                    if (secureSettingCards2.size() == 0 && emptyView != null) {
                                                        emptyView.setVisibility(View.VISIBLE);
                                                    }
                                                    if (LogHelper.enabled) {
                                                        LogHelper.logMessage("SECURITY ADVISER", 3, "Secure Setting :Bluetooth event received remove item");
                                                    }
                                                }
                                            }

                                        }

                                    });
                                } else if (id == 3) {
                                    if (isSecure) {
                                        // Unlike card 4, card 3 is looked up when the event
                                        // arrives, and the runnable captures that result.
                                        final SettingCard settingCard = SecurityAdviserSettings.getSettingCard(3);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (adapter != null && !adapter.containsId(settingCard.cardId)) {
                                                    adapter.addItem(
                                                            new SettingsListAdapter.SpannableTextItem(settingCard.cardId,
                                                                    settingCard.title,
                                                                    new SpannableString(settingCard.description)));
                                                }
                                                if (emptyView != null) emptyView.setVisibility(View.GONE);
                                            }

                                        });
                                    } else {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (adapter != null) {
                                                    adapter.removeItemById(3);
                                                    List<SettingCard> secureSettingCards2 = SecurityAdviserSettings.getSecureSettingCards();
                                                    // When other secure cards remain, the empty view's
                                                    // visibility is left as it was.
                                                    if(secureSettingCards2.size()==0){
                                                        if (emptyView != null) {
                                                            emptyView.setVisibility(View.VISIBLE);
                                                        } else if (emptyView != null) {
                                                            emptyView.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }
                                            }

                                        });
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

        // Returns 2 for every event, whether or not it was handled.
        return 2;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runnables or reloads that run after the view is gone then skip the empty view. The
        // adapter itself stays until onDestroy.
        emptyView = null;
    }
}
