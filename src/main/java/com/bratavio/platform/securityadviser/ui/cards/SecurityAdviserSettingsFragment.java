/*
 * Builds a three-row settings list keyed by item id 0, 1 and 2: a switch bound to
 * SecurityAdviserSettings.isOffCardActive(), and two rows that open the risk and secure settings
 * screens. onCreate adds the rows only on a fresh creation, then refreshSettings enables or
 * disables rows 1 and 2 to match the switch. onItemClick dispatches on the item id. A switch tap
 * stores the new state, re-syncs rows 1 and 2 and sends an analytics event. A tap on row 1 or 2
 * either launches BaseActionBarActivity naming a target fragment, or, when the feature is off,
 * shows a long toast. The two toast fields share state between onItemClick and onDestroy so shown
 * toasts can be cancelled.
 */
package com.bratavio.platform.securityadviser.ui.cards;

import com.bratavio.lib.logging.LogHelper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contacts.SettingsListFragment;
import com.bratavio.platform.securityadviser.SecurityAdviserResources;
import com.bratavio.platform.securityadviser.core.SecurityAdviserSettings;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.SettingsListAdapter.DoubleTextItem;
import com.bratavio.platform.settings.SettingsListAdapter.DoubleTextSwitchHolder;
import com.bratavio.platform.settings.SettingsListAdapter.DoubleTextSwitchItem;
import com.bratavio.platform.settings.SettingsListAdapter.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter.SettingsViewHolder;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;

/**
 * Security adviser settings screen: the on/off switch and the entries that open the risk and
 * secure settings.
 */
public class SecurityAdviserSettingsFragment extends SettingsListFragment {

    /**
     * Last toast shown for a risk-row tap while the feature is off, kept so a later tap or
     * onDestroy can cancel it; secureToast plays the same role for row 2.
     */
    private Toast riskToast;
    private Toast secureToast;

    @Override
    public String getScreenName() {
        // Example: the analytics name is the fixed prefix "Security Adviser:" followed by the
        // localized subtitle string.
        return "Security Adviser:" + getString(SecurityAdviserResources.Strings.ga_subtitle_sa_setting);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host activity to be a BaseActionBarActivity; any other host throws
        // ClassCastException here.
        BaseActionBarActivity baseActionBarActivity = (BaseActionBarActivity) getActivity();
        baseActionBarActivity.setTitle(SecurityAdviserResources.Strings.phone_title_sm_security_advisor);
    }

    /**
     * To add setting item to the list
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        if (LogHelper.enabled) {
            LogHelper.logMessage("SECURITY ADVISER", 1, "FrgSecurityAdviserSummary:onCreate :savedInstanceState " + savedInstance);
        }
        // With saved state present, no rows are added and refreshSettings is not called in this
        // method.
        if (savedInstance == null) {
            // Add each setting item to the adapter; the switch gets its current state
            addSettingItem(new DoubleTextSwitchItem(0, getActivity().getResources().getString(SecurityAdviserResources.Strings.title_sa), getActivity().getResources().getString(SecurityAdviserResources.Strings.subtext_sa), SecurityAdviserSettings.isOffCardActive()));

            // Row 1 is the only row marked highlighted.
            SettingsItem item = new DoubleTextItem(1, getActivity().getResources().getString(SecurityAdviserResources.Strings.subtitle_sa_risk), getActivity().getResources().getString(SecurityAdviserResources.Strings.subtext_sa_risk));
            item.highlighted = true;
            addSettingItem(item);

            addSettingItem(new DoubleTextItem(2, getActivity().getResources().getString(SecurityAdviserResources.Strings.subtitle_sa_secure), getActivity().getResources().getString(SecurityAdviserResources.Strings.subtext_sa_secure)));

            // Rows 1 and 2 are disabled at once when the feature is off, before the list is first
            // shown.
            refreshSettings(SecurityAdviserSettings.isOffCardActive());
        }
    }

    @Override
    public void onItemClick(SettingsListAdapter adapter, int position, View view, SettingsItem item, SettingsViewHolder vh) {
        boolean checked;
        switch (item.getId()) {
            case 0:// On/off switch click
                DoubleTextSwitchHolder vhold = (DoubleTextSwitchHolder) vh;
                // The switch state is read from the view and inverted. Example: the box is
                // checked, so the item and the box are set to false and onOffCardToggled(false, 0)
                // is called. Setting the item too keeps the model matching the view if the row is
                // rebound.
                checked = vhold.checkBox.isChecked();
                ((DoubleTextSwitchItem) item).checked = !checked;
                vhold.checkBox.setChecked(!checked);
                SecurityAdviserSettings.onOffCardToggled(!checked, 0);
                // Re-reads the stored state instead of reusing !checked, so rows 1 and 2 follow
                // whatever onOffCardToggled actually stored.
                refreshSettings(SecurityAdviserSettings.isOffCardActive());
                if (LogHelper.enabled) {
                    LogHelper.logMessage("SECURITY ADVISER", 3, "Security Advisor ->" + "Setting " + " security Advisor to " + SecurityAdviserSettings.isOffCardActive());
                }
                // The analytics label is chosen from the stored state after the toggle, not from
                // the tapped value.
                if (SecurityAdviserSettings.isOffCardActive()) {
                    AnalyticsTracker.getInstance().sendEvent("Security Adviser", "Setting Changed", getString(SecurityAdviserResources.Strings.ga_security_adviser_setting_click_enable), null);
                } else {
                    AnalyticsTracker.getInstance().sendEvent("Security Adviser", "Setting Changed", getString(SecurityAdviserResources.Strings.ga_security_adviser_setting_click_disable), null);
                }
                break;
            case 1:// Risk settings
                // A tap on this row while the feature is off still reaches this method and gets a
                // toast instead of navigation.
                if (!SecurityAdviserSettings.isOffCardActive()) {
                    if(riskToast != null) {
                        // Cancelling the previous toast keeps repeated taps from queueing several
                        // long toasts.
                        riskToast.cancel();
                    }
                    riskToast = ToastUtils.makeToast(ResourceHelper.getStringResource(SecurityAdviserResources.Strings.sa_feature_risk_setting_disable), Toast.LENGTH_LONG);
                } else {
                    // The target screen is named by the fragment's class name in the
                    // EXTRA_FRAGMENT_NAME extra; the risk-settings event is sent only when
                    // navigation happens.
                    Intent riskIntent = new Intent(getActivity(), BaseActionBarActivity.class);
                    riskIntent.putExtra("EXTRA_FRAGMENT_NAME", RiskSettingFragment.class.getName());
                    startActivity(riskIntent);
                    AnalyticsTracker.getInstance().sendEvent("Security Adviser", "Setting Changed", getString(SecurityAdviserResources.Strings.ga_security_adviser_risk_setting_click), null);
                }
                break;
            // Secure settings row: same flow as case 1, with its own toast field and event label.
            case 2:
                if (!SecurityAdviserSettings.isOffCardActive()) {
                    if(secureToast != null) {
                        secureToast.cancel();
                    }
                    secureToast = ToastUtils.makeToast(ResourceHelper.getStringResource(SecurityAdviserResources.Strings.sa_feature_secure_setting_disable), Toast.LENGTH_LONG);
                } else {
                    Intent intent2 = new Intent(getActivity(), BaseActionBarActivity.class);
                    intent2.putExtra("EXTRA_FRAGMENT_NAME", SecureSettingFragment.class.getName());
                    startActivity(intent2);
                    AnalyticsTracker.getInstance().sendEvent("Security Adviser", "Setting Changed", getString(SecurityAdviserResources.Strings.ga_security_adviser_secure_setting_click), null);
                }
                break;
        }
    }

    /**
     * To refresh the setting menu
     *
     * @param set whether the risk and secure items are enabled
     */
    private void refreshSettings(boolean set) {
        setSettingEnabled(1, set);
        setSettingEnabled(2, set);
        // Redraws every row so the new enabled state becomes visible.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Toasts still showing are cancelled so they do not outlive the screen.
        if(riskToast != null) {
            riskToast.cancel();
        }
        if(secureToast != null) {
            secureToast.cancel();
        }
    }
}
