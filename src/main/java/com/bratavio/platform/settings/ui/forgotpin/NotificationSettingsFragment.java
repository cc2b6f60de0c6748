/*
 * Shows a checkable list of features whose notifications can be configured, plus one row that
 * turns all of them on or off. The list is built from two parallel resource arrays of feature ids
 * and names, filtered to supported ids and sorted by name, then shown through a
 * CheckableListAdapter. Tapping an item writes that feature's flag to GeneralSettings. Tapping the
 * all row flips its checkbox, updates GeneralSettings and locks or unlocks the adapter to match.
 * Each tap is reported to the analytics tracker.
 */
package com.bratavio.platform.settings.ui.forgotpin;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.settings.R;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.settings.ui.CheckableListAdapter;
import com.bratavio.platform.settings.ui.SettingItem;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;

public class NotificationSettingsFragment extends BaseFragment {

    private RecyclerView featuresList;
    private LinearLayout notificationSettingsLayout;
    private CheckBox selectAllCheckBox;
    private CheckableListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        String title = ResourceHelper.getStringResource(R.string.title_set_notifications);
        ((BaseActionBarActivity)getActivity()).setTitle(title);
        View view = inflater.inflate(R.layout.frg_layout_set_notifications, container, false);
        featuresList = (RecyclerView) view.findViewById(R.id.rvFeaturesList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        featuresList.setLayoutManager(layoutManager);
        featuresList.addItemDecoration(new DividerItemDecoration(getActivity(), false));
        adapter = new CheckableListAdapter(loadFeatures());
        featuresList.setAdapter(adapter);
        adapter.setOnItemClickListener(new CheckableListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, SettingItem item, int position) {
                // The key written is item.getPosition(), not the adapter position argument, paired
                // with the item's current enabled state.
                GeneralSettings.setFeatureEnabled(item.getPosition(), item.isEnabled());
                AnalyticsTracker.getInstance().sendEvent("General Settings",
                        "Functionality", String.format(ResourceHelper.getStringResource(R.string.gs_analytics_feature_notification_setting), item.getName(), String.valueOf(item.isEnabled())), null);
            }
        });
        notificationSettingsLayout = (LinearLayout) view.findViewById(R.id.llNotificationSettings);
        selectAllCheckBox = (CheckBox) view.findViewById(R.id.cbSelected);
        // The all row starts from the stored setting, and an unchecked state locks the adapter at
        // once so the list matches before any tap.
        boolean isEnabled = GeneralSettings.isAllNotificationSettingEnabled();
        if(LogHelper.enabled){
            LogHelper.logMessage("SETTINGS", 1, "FrgSetNotifications::isEnabled: " + isEnabled);
        }
        selectAllCheckBox.setChecked(isEnabled);
        setAllFeaturesEnabled(isEnabled);
        notificationSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is on the whole row, so it finds the checkbox inside it and toggles
                // it by hand; checked is the new state, used for both the adapter lock and the
                // analytics value.
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.cbSelected);
                boolean checked = !checkBox.isChecked();
                checkBox.setChecked(checked);
                GeneralSettings.setPasswordProtected(!GeneralSettings.isAllNotificationSettingEnabled());
                setAllFeaturesEnabled(checked);
                AnalyticsTracker.getInstance().sendEvent("General Settings",
                        "Functionality",
                        String.format(ResourceHelper.getStringResource(R.string.gs_analytics_all_notification_setting),
                        String.valueOf(checked)), null);
            }
        });
        return view;
    }

    /**
     * Unchecked locks the adapter and checked unlocks it; per-feature flags are not written here.
     */
    private void setAllFeaturesEnabled(boolean enabled){
        if (!enabled) {
            adapter.lock();
        } else {
            adapter.unlock();
        }
    }

    /**
     * Returns null, not an empty list, when either array is empty or their lengths differ, since
     * ids and names are paired by index. Example: ids {0, 3, 4} with names {"B", "C", "A"} drops
     * id 3 and, after sorting by name, yields A (4) then B (0).
     */
    private ArrayList<SettingItem> loadFeatures() {
        ArrayList<SettingItem> itemArrayList = null;
        int[] featuresIdList = ResourceHelper.getIntArray(R.array.featuresIdList);
        if (featuresIdList.length <= 0) {
            if(LogHelper.enabled){
                LogHelper.logMessage("SETTINGS", 5, "FrgSetNotifications::null or empty feature id list.");
            }
        } else {
            String[] featuresList = ResourceHelper.getStringArray(R.array.featuresList);
            if (featuresList.length <= 0) {
                if(LogHelper.enabled){
                    LogHelper.logMessage("SETTINGS", 5, "FrgSetNotifications::null or empty feature name list.");
                }
            } else if (featuresIdList.length != featuresList.length) {
                if(LogHelper.enabled){
                    LogHelper.logMessage("SETTINGS", 5, "FrgSetNotifications::id list length " + featuresIdList.length
                            + " and feature name list length " + featuresList.length + " mismatched.");
                }
            } else {
                itemArrayList = new ArrayList<>();
                int featureId, length = featuresIdList.length;
                for (int i = 0; i < length; i++) {
                    featureId = featuresIdList[i];
                    if(isFeatureNotificationSupported(featureId)){
                        boolean isFeatureEnabled = GeneralSettings.isFeatureEnabled(featureId);
                        if(LogHelper.enabled){
                            LogHelper.logMessage("SETTINGS", 1, "FrgSetNotifications::featureId: " + featureId
                                    + " isFeatureNotificationEnabled: " + isFeatureEnabled + ", feature name: " + featuresList[i]);
                        }
                        itemArrayList.add(new SettingItem(featuresList[i], isFeatureEnabled, featureId));
                    }
                }
                Collections.sort(itemArrayList, SettingItem.NAME_COMPARATOR);
            }
        }
        return itemArrayList;
    }

    // Feature ids whose notifications can be configured on this screen.
    private boolean isFeatureNotificationSupported(int featureId){
        // Ids 3, 11 and 12, and any id below 0 or above 13, fall to default and are reported
        // unsupported.
        boolean isSupported = false;
        switch (featureId) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 13:
                isSupported = true;
                break;
            default:
                break;
        }
        return isSupported;
    }

    @Override
    public String getScreenName() {
        return "General Settings" + ResourceHelper.getStringResource(R.string.google_analytics_set_notifications);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // adapter is not cleared with the view fields; onCreateView builds a new one each time.
        featuresList = null;
        notificationSettingsLayout = null;
        selectAllCheckBox = null;
    }

}
