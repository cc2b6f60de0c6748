/*
 * Shows the device settings that SecurityAdviserSettings reports as insecure, each as a card with
 * a title, a description and an action button, or a blank view when there are none. refreshList
 * rebuilds the whole card list and notifies the adapter, then dispatches event 39 with the
 * dashboard menu item. It runs in onCreate, in onCreateView, after a click and on the first resume
 * after a pause. While the fragment exists, it is registered with ApplicationManager, and onEvent
 * adds or removes single cards on the handler. A click opens the setting's screen, falling back to
 * the general system settings screen.
 */
package com.bratavio.platform.securityadviser.ui.cards;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.SecurityAdviserMenu;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.securityadviser.SecurityAdviserResources;
import com.bratavio.platform.securityadviser.core.SecurityAdviserSettings;
import com.bratavio.platform.securityadviser.core.SecurityAdviserSettings.SettingCard;
import com.bratavio.platform.securityadviser.ui.card.ButtonCardHolder;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.ui.ActivityResult;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * risky settings fragment display the list of impacted security settings
 * for the device
 */

public class RiskSettingFragment extends BaseFragment implements EventListener, SettingsListAdapter.OnItemClickListener {

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment; every Runnable posted in onResume and onEvent runs there.
     */
    private Handler handler = new Handler();
    /**
     * Set in onCreateView and cleared in onDestroyView, as is blankView, so code that may run
     * without a view must check them for null first.
     */
    private RecyclerView recyclerView;
    private RiskSettingAdapter adapter;
    private View blankView;
    /**
     * Starts false, so the first resume after creation does not reload; onCreate and onCreateView
     * have already loaded the list by then.
     */
    private boolean refreshPending = false;


    @Override
    public String getScreenName() {
        // The analytics screen name is the fixed prefix followed by the localized risk subtitle.
        return "Security Adviser:" + getString(SecurityAdviserResources.Strings.ga_subtitle_sa_risk);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast requires the host activity to be a BaseActionBarActivity; any other host throws
        // ClassCastException here.
        super.onViewCreated(view, savedInstanceState);
        ((BaseActionBarActivity) getActivity()).setTitle(getString(SecurityAdviserResources.Strings.subtitle_sa_risk));
    }
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before posting, so one pause causes at most one reload.
        if(refreshPending){
            refreshPending = false;
            // The reload is posted rather than run inline, so it happens after onResume returns,
            // on the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set on every pause, so a return from a settings screen opened by onClick reloads the
        // list with the new state.
        refreshPending = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the returned view is attached by the fragment
        // machinery, not here.
        View v = inflater.inflate(SecurityAdviserResources.LayoutRes.frg_risk_setting, container, false);

        recyclerView = (RecyclerView) v.findViewById(SecurityAdviserResources.IdRes.lv_risk);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Declares that changes to the adapter's contents do not change the RecyclerView's own
        // size.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false));

        blankView = v.findViewById(SecurityAdviserResources.IdRes.viewBlankSecurityAdviser);
        // The adapter already exists from onCreate. This second load sets the blank view
        // visibility, and the adapter is attached with its data already in place.
        refreshList();
        recyclerView.setAdapter(adapter);

        return v;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before refreshList runs, or that call would skip filling it;
        // blankView is still null here, so only the items are loaded.
        adapter = new RiskSettingAdapter();
        // The arguments 10 and 0 must match the removeListener call in onDestroy for the
        // registration to be undone.
        ApplicationManager.getInstance().addListener(10, this, 0);
        refreshList();
    }

    /**
     * Row and button clicks are wired to RiskSettingAdapter.onClick in bindRiskItem, not to this
     * method.
     */
    @Override
    public void onItemClick(SettingsListAdapter adapter, int position, View v, SettingsListAdapter.SettingsItem item, SettingsListAdapter.SettingsViewHolder holder) {

    }
    private void refreshList() {

        // The returned list must be non-null, and must be an ArrayList for the cast further down.
        List<SettingCard> items = SecurityAdviserSettings.getInsecureSettingCards();
        if (LogHelper.enabled) {
            LogHelper.logMessage("SECURITY ADVISER", 3, "FrgRiskSetting : InsecureSetting count " + items.size());
        }
        // The adapter list is rebuilt from scratch on each call: it is cleared first, then
        // refilled only when the fetched list has cards.
        if (null != adapter && items.size() >= 0) {
            adapter.items.clear();
        }
        // An empty result shows the blank view and leaves the adapter with 0 items; a result of 3
        // cards hides it and leaves the adapter with those 3.
        if (null != adapter && items.size() == 0) {
            if (null != blankView) {
                blankView.setVisibility(View.VISIBLE);
            }
        } else if (null != adapter) {
            if (null != blankView) {
                blankView.setVisibility(View.GONE);
            }
            adapter.items.addAll((ArrayList<SettingCard>) items);
        }

        // update adapter only after data count in adapter ArrayList changes
        if (null != adapter) {
            // A full rebind is used because the whole list may have changed, not single positions.
            adapter.notifyDataSetChanged();
            if (LogHelper.enabled) {
                LogHelper.logMessage("SECURITY ADVISER", 1, "RiskSetting count" + adapter.getItemCount());
            }
        }

        // Dispatched on every call, including from onCreate before any view exists, with the menu
        // item and the arguments 39 and 98 as given.
        ApplicationManager.getInstance().dispatchEvent(39, SecurityAdviserMenu.getDashboardMenuItem(), 98);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment and its adapter outlive the view, so these references are dropped to avoid
        // holding the destroyed view hierarchy.
        recyclerView = null;
        blankView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The listener added in onCreate is removed when the fragment is destroyed. After a stop,
        // the refreshPending reload in onResume brings the list up to date.
        ApplicationManager.getInstance().removeListener(10, this, 0);
    }


    /**
     * Created in onCreate, so it outlives view recreation. items is filled by refreshList and
     * changed by the event handlers.
     */
    class RiskSettingAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        /**
         * Package-visible and changed directly by the fragment; each change must be followed by a
         * notify call so the RecyclerView matches the list.
         */
        ArrayList<SettingCard> items = new ArrayList<SettingCard>();

        public RiskSettingAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // There is only one row layout, so the view type is passed on but not used.
            return buildViewHolder(viewGroup, i);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because every holder comes from buildViewHolder, which returns a
            // ButtonCardHolder.
            bindRiskItem((ButtonCardHolder) holder, position);
        }
        /**
         * Only the first card with the id is removed, with a positional notify; for ids [3, 4, 9],
         * removeItemById(4) removes index 1 and calls notifyItemRemoved(1). An absent id changes
         * nothing.
         */
        public void removeItemById(int id) {
            for (int i = 0; i < items.size(); ++i) {
                if (id == items.get(i).cardId) {
                    items.remove(i);
                    notifyItemRemoved(i);
                    break;
                }
            }
        }

        public boolean containsId(int id) {
            return -1 != indexOfId(id);
        }

        /**
         * A linear scan that returns the first index with the id, or -1; containsId relies on -1
         * to prevent duplicate cards.
         */
        public int indexOfId(int id) {
            for (int i = 0; i < items.size(); ++i) {
                if (id == items.get(i).cardId) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public ButtonCardHolder buildViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches row views itself.
            final View rowView = LayoutInflater.from(getActivity()).inflate(SecurityAdviserResources.LayoutRes.list_item_double_text_btn, parent, false);
            ButtonCardHolder h = new ButtonCardHolder(rowView);
            h.caption = (TextView) rowView.findViewById(SecurityAdviserResources.IdRes.tvTitle);
            h.label = (TextView) rowView.findViewById(SecurityAdviserResources.IdRes.tvDescription);
            h.button = (Button) rowView.findViewById(SecurityAdviserResources.IdRes.btnSettings);
            return h;
        }

        public void bindRiskItem(ButtonCardHolder holder, int position) {
            // The card is set as the tag on both the row and its button, so the shared onClick can
            // recover it from whichever view was tapped.
            SettingCard card = items.get(position);

            String settingName = card.title;
            String description = card.description;
            String actionLabel = card.actionLabel;

            holder.caption.setText(settingName);
            holder.label.setText(description);
            holder.button.setText(actionLabel);

            holder.itemView.setTag(items.get(position));
            holder.itemView.setOnClickListener(this);


            //setting up action button on item
            holder.button.setOnClickListener(this);
            holder.button.setTag(items.get(position));
        }

        @Override
        public void onClick(View v) {
            // The tag is the SettingCard set in bindRiskItem; a view without that tag would fail
            // this cast.
            final int id = ((SettingCard) v.getTag()).cardId;
            AnalyticsTracker.getInstance().sendEvent("Security Adviser", "Setting Changed", getString(SecurityAdviserResources.Strings.ga_security_adviser_sub_risk_setting_click) + " : " + SecurityAdviserSettings.getSettingAnalyticsName(id), null);

            // Ids 7, 8 and 5 run their extra action and then still fall through to the intent
            // launch below. Id 9 returns early, with no launch and no refresh, only when setting 0
            // is not secure.
            if (id == 7) {
                SecurityAdviserSettings.showAccountsScanEnabled(getContext());
            } else if (id == 8) {
                SecurityAdviserSettings.showAccountsAntitheftEnabled(getContext());
            } else if (id == 5) {
                ToastUtils.makeToastById(SecurityAdviserResources.Strings.phone_msg_sa_accounts_sync_disabled, Toast.LENGTH_SHORT);
            } else if (id == 9 && !SecurityAdviserSettings.isSettingSecure(0)) {
                // if device encryption incomplete do not allow to go to settings screen
                ToastUtils.makeToastById(SecurityAdviserResources.Strings.phone_toast_sa_encryption_screen_lock, Toast.LENGTH_SHORT);
                return;
            }

            // When no intent exists for the id, nothing is launched, but the list is still
            // refreshed.
            Intent intent = SecurityAdviserSettings.getSettingIntent(id);
            if (null != intent) {
                try {
                    startActivity(intent);
                } catch (SecurityException e) {
                    if (LogHelper.enabled){
                        LogHelper.logWithThrowable("SECURITY ADVISER", 5, "SecurityException:", e);
                    }
                    ToastUtils.makeToast(ResourceHelper.getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_screen_lock_crash), Toast.LENGTH_LONG);
                    return;
                } catch (Exception e) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("SECURITY ADVISER", 1, "exception:" + e + " Device maufacturer " + DeviceInfo.getManufacturer() + " :Device model " + DeviceInfo.getModel());
                    }
                    intent = SecurityAdviserSettings.getSystemSettingsIntent();

                    try {
                        startActivity(intent);
                    } catch (Exception ex) {
                        if (LogHelper.enabled) {
                            LogHelper.logWithThrowable("SECURITY ADVISER", 5, "Unable to launch system setting ", ex);
                        }
                        ToastUtils.makeToast(ResourceHelper.getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_setting_screen), Toast.LENGTH_LONG);
                        return;
                    }

                }

            }

            // This runs while the settings screen is only just opening, so it reflects the state
            // at click time. The return trip is covered by refreshPending in onPause and onResume.
            refreshList();
            ApplicationManager.getInstance().dispatchEvent(39, SecurityAdviserMenu.getDashboardMenuItem(), 98);

        }
    }



    @Override
    public int onEvent(int eventId, final Object eventData) {
        switch (eventId)
        {
            case 56:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("SECURITY ADVISER", 3, "UPDATE UI event received");
                }
                // The event is ignored unless it carries an ActivityResult with result code 6 and
                // a non-null data bundle.
                if(eventData instanceof ActivityResult) {
                    ActivityResult result = (ActivityResult) eventData;
                    if (result.getResultCode() == 6) {
                        Bundle data = result.getData();
                        if (null != data) {
                            // A missing "id" reads as 0, which matches neither branch, and a
                            // missing "isSecure" is treated as secure.
                            final int id = data.getInt("id");
                            final boolean isSecure = data.getBoolean("isSecure", true);
                            if (id == 4) {
                                if (LogHelper.enabled) {
                                    LogHelper.logMessage("SECURITY ADVISER", 1, "Risk Setting :Bluetooth event received");
                                }
                                // The list is changed only inside posted runnables, so these edits
                                // run in order with the other work on the handler's thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isSecure) {
                                            if (null != adapter) {
                                                adapter.removeItemById(4);
                                            }

                                        } else {
                                            // The card is added at the end, and containsId keeps
                                            // repeated insecure events from adding it twice.
                                            SettingCard card = SecurityAdviserSettings.getListSettingCard(4);
                                            if (null != adapter) {
                                                if (!adapter.containsId(card.cardId)) {
                                                    adapter.items.add(card);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    }
                                });

                                // This notify, the log and the dispatch below run before the
                                // posted runnable changes the items, so the logged count is the
                                // count before the change.
                                adapter.notifyDataSetChanged();
                                if (LogHelper.enabled) {
                                    LogHelper.logMessage("SECURITY ADVISER", 3, "RiskSetting count Update_all " + adapter.getItemCount());
                                }
                                ApplicationManager.getInstance().dispatchEvent(39, SecurityAdviserMenu.getDashboardMenuItem(), 98);

                            } else if(id == 3){

                                if (LogHelper.enabled) {
                                    LogHelper.logMessage("SECURITY ADVISER", 1, "WiFi isSecure " + isSecure);
                                }
                                // When the card with id 3 turns secure, it is removed and the
                                // insecure list is queried again; if that query returns 0 cards,
                                // the blank view is shown.
                                if(isSecure){
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (null != adapter) {
                                                adapter.removeItemById(3);
                                                List<SettingCard> mCard = SecurityAdviserSettings.getInsecureSettingCards();
                                                if(mCard.size() == 0) {
                                                    if (null != blankView) {
                                                        blankView.setVisibility(View.VISIBLE);
                                                    } else if (null != blankView) {
                                                        blankView.setVisibility(View.GONE);
                                                    }
                                                }

                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                } else {
                                    // The card is fetched now, before posting, and inserted at
                                    // index 0 so it is listed first; the blank view is hidden
                                    // because the list is no longer empty.
                                    final SettingCard wifiCard = SecurityAdviserSettings.getListSettingCard(3);

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (null != adapter) {
                                                if (!adapter.containsId(wifiCard.cardId)) {
                                                    adapter.items.add(0,wifiCard);
                                                    if (null != blankView) {
                                                        blankView.setVisibility(View.GONE);
                                                    }
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    });
                                }
                                // Like the id 4 branch, this log runs before the posted change, so
                                // it shows the earlier item count.
                                if (LogHelper.enabled) {
                                    LogHelper.logMessage("SECURITY ADVISER", 3, "RiskSetting count Update_all wifi " + adapter.getItemCount());
                                }
                                ApplicationManager.getInstance().dispatchEvent(39, SecurityAdviserMenu.getDashboardMenuItem(), 98);


                            }
                        }
                    }

                }
                break;
            default:
                break;
        }
        return 2;
    }



}
