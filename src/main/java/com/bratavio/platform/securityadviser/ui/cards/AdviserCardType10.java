/*
 * Shows a dashboard promo card that lists which security-related device settings are still pending
 * and lets the user change them with one button. onCreateView inflates the card and wires its
 * clickable views to onClick, onViewCreated sets the title and color level, and onStart runs
 * disableInsecureSettings, which only reads device state and fills in the card text. Pressing the
 * action button runs enableInsecureSettings, which changes each setting whose condition holds, may
 * open the settings screen for a skipped card, then rewrites the card and hides the button. Both
 * passes test the same five conditions against the pending flags in SecurityAdviserMonitor, so the
 * reasons listed match the settings the button changes.
 */
package com.bratavio.platform.securityadviser.ui.cards;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.device.SystemUtil.BluetoothUtil;
import com.bratavio.lib.device.SystemUtil.MobileDataUtil;
import com.bratavio.lib.device.SystemUtil.WifiUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.AntitheftUtil;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.securityadviser.SecurityAdviserResources;
import com.bratavio.platform.securityadviser.core.AdviserSettings;
import com.bratavio.platform.securityadviser.core.SecurityAdviserMonitor;
import com.bratavio.platform.securityadviser.core.SecurityAdviserSettings;
import com.bratavio.platform.securityadviser.ui.activities.ScrSecurityAdviser;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.views.CardAnimationView;

/**
 * The four view fields are set in onCreateView and cleared in onDestroyView, so the private
 * setters below must only run between those two calls or they dereference null.
 */
public class AdviserCardType10 extends BasePromoCard implements View.OnClickListener {
    private TextView titleText;
    private TextView stateText;
    private TextView actionDescText;
    private Button actionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layoutView = inflater.inflate(
                SecurityAdviserResources.LayoutRes.frg_promotional_card, container, false);

        ImageView closeIcon = (ImageView) layoutView
                .findViewById(SecurityAdviserResources.IdRes.ivClose);
        ImageView summaryView = (ImageView) layoutView
                .findViewById(SecurityAdviserResources.IdRes.ivSummary);
        titleText = (TextView) layoutView
                .findViewById(SecurityAdviserResources.IdRes.tvTitle);
        stateText = (TextView) layoutView
                .findViewById(SecurityAdviserResources.IdRes.tvState);
        actionDescText = (TextView) layoutView
                .findViewById(SecurityAdviserResources.IdRes.tvActionDesc);
        actionButton = (Button) layoutView
                .findViewById(SecurityAdviserResources.IdRes.btnAction);
        CardAnimationView animationView = (CardAnimationView) layoutView
                .findViewById(SecurityAdviserResources.IdRes.cvAnimation);

        closeIcon.setOnClickListener(this);
        summaryView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        // The animation category comes from hasCriticalCard, so changing the value returned there
        // also changes the animation.
        animationView.setAnimationCategory(hasCriticalCard(), 3);
        // This card receives the completion callback, but onAnimationCompleted is empty, so
        // nothing happens when the animation ends.
        animationView.setAnimationCompletedListener(this, 0L);

    return layoutView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(LogHelper.enabled){
            // Every log call in this class is guarded by LogHelper.enabled, so its message string
            // is built only when logging is on.
            LogHelper.logMessage("SECURITY ADVISER", 3, "InsecureSettingCardCreating");
        }
        setTitle(SecurityAdviserResources.Strings.card_title_sa);
        setColorLevel(3);


    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back from the settings screen opened by
        // enableInsecureSettings rebuilds the text from the current device state; it changes no
        // setting itself.
        disableInsecureSettings();
    }

    @Override
    public void onSummaryClick() {
    }

    @Override
    public void onActionClick() {
        // getActivity() must be non-null here, so this only works while the card is attached to an
        // activity.
        Intent mainSecurityAdviserIntent = new Intent(getActivity(),ScrSecurityAdviser.class);

        getActivity().startActivity(mainSecurityAdviserIntent);
    }

    @Override
    public int getCardCount() {
        return 10;
    }

    @Override
    public int hasCriticalCard() {
        return 6;
    }

    @Override
    public String getScreenName() {
        // Uses the same card label string as the analytics event in enableInsecureSettings, behind
        // a fixed prefix.
        return "Security Adviser:" + getString(SecurityAdviserResources.Strings.ga_sa_insecure_card);
    }

    private void enableInsecureSettings() {
        // The event is sent before any condition is checked, so it is recorded even when no branch
        // below runs and nothing changes.
        AnalyticsTracker.getInstance().sendEvent("Security Adviser",
                "Setting Changed", getString(SecurityAdviserResources.Strings.ga_sa_insecure_card) + " "
                        + getString(SecurityAdviserResources.Strings.ga_subtitle_sa_action_taken), null);

        // The sync branch assigns rather than appends, replacing this single space with its own
        // leading space, so that check has to stay first for the text to read the same.
        String actionText = " ";

        if (MobileDataUtil.isMasterSyncEnabled()
                && SecurityAdviserMonitor.settingCard5Pending) {
            if(LogHelper.enabled)
                LogHelper.logMessage("SECURITY ADVISER", 3, "enable isAccountSyncActive : ");
            // The guard already saw sync enabled, so negating the current value turns master sync
            // off.
            MobileDataUtil.setMasterSyncEnabled(!MobileDataUtil.isMasterSyncEnabled());
            actionText = " " +ResourceHelper.getStringResource(SecurityAdviserResources.Strings.phone_card_sa_insecure_setting_accsync_on)+"\n";
        }

        // All four must hold: the Wi-Fi setting check returns false, the anti-theft card is
        // pending, anti-theft is configured, and the device is older than Lollipop.
        if (!SecurityAdviserSettings.isWifiSettingOn() && SecurityAdviserMonitor.antiTheftCardPending && AntitheftUtil.isAntitheftConfigured() && !DeviceInfo.isLollipopOrLater()) {
            if(LogHelper.enabled)
                LogHelper.logMessage("SECURITY ADVISER", 3, "enable antitheft : ");
            SecurityAdviserSettings.enableSecurityAdviserFeature();
            actionText += ResourceHelper.getStringResource(SecurityAdviserResources.Strings.phone_card_sa_insecure_setting_at_on)+", ";
        }

        if (!SecurityAdviserSettings.isVirusProtectionEnabled()
                && SecurityAdviserMonitor.vpCardPending && !DeviceInfo.isLollipopOrLater()) {
            if(LogHelper.enabled)
                LogHelper.logMessage("SECURITY ADVISER", 3, "enable antiVirus : ");
            SecurityAdviserSettings.enablePromoCard();
            actionText += ResourceHelper.getStringResource(SecurityAdviserResources.Strings.phone_card_sa_insecure_setting_vp_on)+", ";
        }

        if (!SecurityAdviserSettings.isWifiSettingSafe() && SecurityAdviserMonitor.settingCard3Pending) {
            if(LogHelper.enabled)
                LogHelper.logMessage("SECURITY ADVISER", 3, "enable Wifi : ");
            // Passing false switches Wi-Fi off whenever the Wi-Fi card is pending and the current
            // setting is not safe.
            WifiUtil.setWifiEnabled(ApplicationManager.getAppContext(), false);
            actionText += ResourceHelper.getStringResource(SecurityAdviserResources.Strings.phone_card_sa_insecure_setting_wifi_on)+", ";
        }

        if (BluetoothUtil.isBluetoothEnabled()
                && SecurityAdviserMonitor.settingCard4Pending) {
            if(LogHelper.enabled)
                LogHelper.logMessage("SECURITY ADVISER", 3, "enable Bluetooth : ");
            BluetoothUtil.setBluetoothEnabled(false);
            // Unlike the earlier pieces this one adds no trailing separator; with only the virus
            // and Bluetooth branches taken, actionText is a space, the virus string, a comma and
            // space, then the Bluetooth string.
            actionText += ResourceHelper.getStringResource(SecurityAdviserResources.Strings.phone_card_sa_insecure_setting_bluetooth_on);
        }

        String cause = "";

        // -1 means no card was skipped; any other value is the id passed to the
        // SecurityAdviserSettings lookups below.
        int cardIdSkipped = AdviserSettings.getSkipedCard();

        if (cardIdSkipped != -1) { // Show the setting for which Skip button is
            // pressed
            Intent intent = SecurityAdviserSettings
                    .getSettingIntent(cardIdSkipped);

            // A null intent skips the launch but still builds the cause text below.
            if (intent != null) {
                // A SecurityException shows the screen-lock toast and returns before the card is
                // updated, so the text and button stay as they were even though settings above may
                // already have been changed.
                try{
                    startActivity(intent);
                }catch(SecurityException e){
                    if(LogHelper.enabled)
                        LogHelper.logWithThrowable("SECURITY ADVISER", 5, "SecurityException:",e);
                    ToastUtils.makeToast(ResourceHelper.getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_screen_lock_crash), Toast.LENGTH_LONG);
                    return;
                }catch (Exception e) {
                    // Any other failure is logged with manufacturer and model and the generic
                    // system settings screen is tried; the method toasts and returns early only if
                    // that launch throws as well.
                    if(LogHelper.enabled)
                        LogHelper.logMessage("SECURITY ADVISER", 1, "exception:"+e+" Device maufacturer "
                                + DeviceInfo.getManufacturer() + " :Device model "
                                + DeviceInfo.getModel());

                    // Fall back to the system settings screen
                    intent = SecurityAdviserSettings
                                .getSystemSettingsIntent();

                    try {
                        startActivity(intent);
                    } catch (Exception e1) {
                        if(LogHelper.enabled)
                            LogHelper.logWithThrowable("SECURITY ADVISER", 5, "Unable to launch system setting ", e1);
                        ToastUtils.makeToast(ResourceHelper.getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_setting_screen), Toast.LENGTH_LONG);
                        return;
                    }
                }
            }

            // isSettingSecure is read right after startActivity returns, not after the user comes
            // back, so the suffix reflects the state at the moment of launch.
            if (!SecurityAdviserSettings
                    .isSettingSecure(cardIdSkipped)) {
                cause = SecurityAdviserSettings
                        .getSettingName(cardIdSkipped)
                        + ResourceHelper.getStringResource(SecurityAdviserResources.Strings.phone_card_sa_insecure_setting);
            } else {
                cause = SecurityAdviserSettings
                        .getSettingName(cardIdSkipped)
                        + ResourceHelper.getStringResource(SecurityAdviserResources.Strings.phone_card_sa_secure_setting);
            }
        }

        setStateText(SecurityAdviserResources.Strings.phone_card_sa_insecure_setting_on);
        // Joins the changed items, the fixed action text, a space and the skipped-card cause,
        // which stays empty when no card was skipped.
        setActionDescription(actionText+ResourceHelper.getStringResource(SecurityAdviserResources.Strings.phone_card_sa_insecure_setting_action_on)+ " " +cause);
        setActionButtonVisible(false);
        // Ends in the same state as the all-settled branch of disableInsecureSettings: button
        // hidden and the dashboard summary told to refresh.
        notifyDashboardSummary();
    }

    private void disableInsecureSettings() {
        // Stays true only if none of the five checks below match; each match appends to cause and
        // clears this flag.
        boolean allSettingsEnabled = true;

        int cardTitle = SecurityAdviserResources.Strings.phone_card_sa_insecure_setting_off;
        String actionTitle = ResourceHelper.getStringResource(SecurityAdviserResources.Strings.phone_card_sa_insecure_setting_action_off);
        // Every branch ends with a comma, and the first one replaces this space with its own; with
        // only Wi-Fi and Bluetooth pending, cause becomes a space, the Wi-Fi string, a comma, the
        // Bluetooth string and a comma.
        String cause = " ";

        if (MobileDataUtil.isMasterSyncEnabled()
                && SecurityAdviserMonitor.settingCard5Pending) {
            cause = " " + ResourceHelper.getStringResource(SecurityAdviserResources.Strings.phone_card_sa_insecure_setting_accsync_off)+",";
            allSettingsEnabled = false;
        }

        if (!SecurityAdviserSettings.isWifiSettingOn() && SecurityAdviserMonitor.antiTheftCardPending && AntitheftUtil.isAntitheftConfigured() && !DeviceInfo.isLollipopOrLater()) {
            cause += ResourceHelper.getStringResource(SecurityAdviserResources.Strings.phone_card_sa_insecure_setting_at_off)+",";
            allSettingsEnabled = false;
        }

        if (!SecurityAdviserSettings.isVirusProtectionEnabled()
                && SecurityAdviserMonitor.vpCardPending && !DeviceInfo.isLollipopOrLater()) {
            cause += ResourceHelper.getStringResource(SecurityAdviserResources.Strings.phone_card_sa_insecure_setting_vp_off)+",";
            allSettingsEnabled = false;
        }

        if (!SecurityAdviserSettings.isWifiSettingSafe() && SecurityAdviserMonitor.settingCard3Pending) {
            cause += ResourceHelper.getStringResource(SecurityAdviserResources.Strings.phone_card_sa_insecure_setting_wifi_off)+",";
            allSettingsEnabled = false;
        }

        if (BluetoothUtil.isBluetoothEnabled()
                && SecurityAdviserMonitor.settingCard4Pending) {
            cause += ResourceHelper.getStringResource(SecurityAdviserResources.Strings.phone_card_sa_insecure_setting_bluetooth_off)+",";
            allSettingsEnabled = false;
        }

        int cardIdSkipped = AdviserSettings.getSkipedCard();

        // The skipped setting's name is appended even when nothing is pending, but that branch
        // never shows cause, so the name only appears alongside pending settings.
        if (cardIdSkipped != -1) { // Show the setting for which Skip button is
            // pressed
            cause += SecurityAdviserSettings.getSettingName(cardIdSkipped);
        }

        // With nothing pending the card shows the all-on title and action text, hides the button
        // and refreshes the dashboard; otherwise it shows the off title, the reason list and a fix
        // button.
        if (allSettingsEnabled) {
            cardTitle = SecurityAdviserResources.Strings.phone_card_sa_insecure_setting_action_all_on;
            setStateText(cardTitle);
            setActionDescriptionRes(SecurityAdviserResources.Strings.phone_card_sa_insecure_setting_action_on);
            setActionButtonVisible(false);
            notifyDashboardSummary();
        } else {
            setStateText(cardTitle);
            setActionDescription(actionTitle + cause );
            // setActionButtonText also makes the button visible, which undoes a hide from an
            // earlier pass.
            setActionButtonText(SecurityAdviserResources.Strings.sa_fix_btn);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the action button has a branch; clicks on the close icon and summary image also
        // arrive here but match nothing, so they do nothing in this class.
        if (v.getId() == SecurityAdviserResources.IdRes.btnAction) {
            enableInsecureSettings();
        }
    }

    private void setTitle(int titleResId) {
        // -1 is the no-resource marker for these setters; here it leaves the current title as it
        // is.
        if (titleResId != -1) {
            titleText.setText(titleResId);
        }
    }

    /**
     * Unlike the description setters, -1 leaves the state view untouched rather than hiding it.
     */
    private void setStateText(int stateTextResId) {
        if (stateTextResId != -1) {
            stateText.setText(stateTextResId);
            stateText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * null hides the description with GONE; any other string, even an empty one, shows it.
     */
    private void setActionDescription(String actionDesc) {
        if (actionDesc != null) {
            actionDescText.setText(actionDesc);
            actionDescText.setVisibility(View.VISIBLE);
        } else {
            actionDescText.setVisibility(View.GONE);
        }
    }

    /**
     * -1 hides the button with INVISIBLE, so it keeps its space in the layout.
     */
    private void setActionButtonText(int actionButtonTitleResId) {
        if (actionButtonTitleResId != -1) {
            actionButton.setText(actionButtonTitleResId);
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.INVISIBLE);
        }
    }

    private void setActionDescriptionRes(int actionDescResId) {
        if (actionDescResId != -1) {
            actionDescText.setText(actionDescResId);
            actionDescText.setVisibility(View.VISIBLE);
        } else {
            actionDescText.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the rest of the card does not move
     * when it is hidden.
     */
    private void setActionButtonVisible(boolean b) {
        if (b) {
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cardAnimationView) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A fragment can outlive its view, so the references are dropped here; the next
        // onCreateView sets them again before onStart fills the text.
        titleText = null;
        stateText = null;
        actionDescText = null;
        actionButton = null;
    }
}
