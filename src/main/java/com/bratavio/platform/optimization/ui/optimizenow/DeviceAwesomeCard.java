/*
 * Shows a dashboard card whose tip text and animation follow RAM state. onCreate registers the
 * fragment as a listener and cancels the matching notification. onViewCreated fills the title,
 * subtext and a first tip, then asks OptimizationHelper to load RAM info. RAM events can arrive on
 * any thread; they are reposted to the main looper and reach refreshRam only while the fragment is
 * added, has a view and gets a RamInfo payload. The tip picked in onViewCreated also supplies the
 * dialog body, and prepareShare builds the share payload when asked.
 */
package com.bratavio.platform.optimization.ui.optimizenow;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bratavio.java.status.DeviceSettings;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.card.InformationalCardFragment;
import com.bratavio.platform.antitheft.util.OptimizationMenu;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.OptimizationHelper.RamInfo;
import com.bratavio.platform.optimization.R;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper.Tip;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.appinvite.AppInviteInfo;

import java.util.HashMap;

/**
 * Card that shows a RAM-based tip and animation. It listens on channel 45 from onCreate until
 * onDestroy and reacts only to event 96.
 */
public class DeviceAwesomeCard extends InformationalCardFragment implements EventListener {

    /**
     * Tip chosen in onViewCreated; it stays null until then, and getDialogBody returns an empty
     * string in that case.
     */
    private Tip summary = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LogHelper.enabled)
            LogHelper.logMessage("OPTIMIZATION", 3, "DeviceAwesomeCard: on Create");

        // Must use the same arguments as the removeListener call in onDestroy so that exactly this
        // registration is dropped.
        ApplicationManager.getInstance().addListener(45, this, 0);

        OptimizationUiHelper.getInstance().cancelDeviceAwesomeNotification(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (LogHelper.enabled)
            LogHelper.logMessage("OPTIMIZATION", 3, "DeviceAwesomeCard: on View Created");

        super.onViewCreated(view, savedInstanceState);

        setTitle(ResourceHelper.getStringResource(R.string.opt_card_device_awesome_title));
        setSubText(getString(R.string.opt_card_device_awesome_subtext));

        // Only the tip's title is shown now; its description is kept here for getDialogBody.
        summary = OptimizationUiHelper.getInstance().getNextTip(getActivity());

        setTip(summary.title);

        // The returned RamInfo is ignored here, so the tip and animation change only when a RAM
        // event later reaches refreshRam.
        OptimizationHelper.loadRamInfo(getActivity());
    }

    @Override
    public void onDestroy() {
        if (LogHelper.enabled)
            LogHelper.logMessage("OPTIMIZATION", 1, "DeviceAwesomeCard: on Destroy");

        super.onDestroy();
        ApplicationManager.getInstance().removeListener(45, this, 0);
    }

    @Override
    public void onConfigClicked() {
        super.onConfigClicked();
        OptimizationUiHelper.getInstance().openSettings(getActivity());
    }

    private void refreshRam(RamInfo ramInfo) {

        // Events can arrive after onCreate but before the view exists, or after it is gone; such
        // updates are dropped instead of being applied to a missing view.
        if (getView() == null)
            return;

        if (LogHelper.enabled)
            LogHelper.logMessage("OPTIMIZATION", 1, "DeviceAwesomeCard: refresh Ram values");

        // Replaces the tip set in onViewCreated with the RAM state text, while summary still holds
        // the original tip for the dialog.
        setTip(ramInfo.ramState);
        setAnimationState(ramInfo.ramStateLevel);
    }

    @Override
    public String getDialogBody()
    {
        return summary == null? "" : summary.description;
    }

    @Override
    public int getCardCount() {
        // Fixed value that does not depend on any state of this card.
        return 69;
    }

    @Override
    public int hasCriticalCard() {return 1;}

    @Override
    public String getScreenName() {
        return "Optimization" + getString(R.string.analytics_opt_device_is_awesome_card_screen_name);
    }

    @Override
    protected AppInviteInfo prepareShare() {
        AppInviteInfo inviteInfo = new AppInviteInfo();
        inviteInfo.title = getString(R.string.opt_app_invite_share_title);
        inviteInfo.message = getString(R.string.opt_app_invite_share_message);
        inviteInfo.action = getString(R.string.opt_app_invite_share_action);
        inviteInfo.deepLink = OptimizationMenu.getOptimizationDeepLink();
        inviteInfo.imageUri = getString(R.string.opt_app_invite_share_img_uri);
        inviteInfo.scheme = getString(R.string.app_invite_scheme);
        inviteInfo.host = getString(R.string.app_invite_host);
        inviteInfo.trackingId = AnalyticsTracker.getInstance().getTrackingId();

        HashMap<String, String> params = new HashMap<>();
        DeviceSettings deviceSettings = ApplicationManager.getInstance().getDeviceSettings();
        // Country code and carrier name are added only when settings exist and report protected;
        // otherwise customParams is an empty map, not null.
        if (deviceSettings != null && deviceSettings.isProtected()) {
            params.put("sn", deviceSettings.getCountryCode());
            params.put("spk", deviceSettings.getCarrierName());
        }
        inviteInfo.customParams = params;
        if (LogHelper.enabled)
            LogHelper.logMessage("OPTIMIZATION", 3, "DeviceAwesomeCard: App invite info = " + inviteInfo);
        return inviteInfo;
    }

    @Override
    public int onEvent(final int qhEvent, final Object eventObject) {
        if (LogHelper.enabled)
            LogHelper.logMessage("OPTIMIZATION", 1, "DeviceAwesomeCard: Got qhEvent = " + qhEvent);

        // A new main-looper Handler is made for each event so the UI work in handleQhEvent runs on
        // the main thread, whatever thread delivers the event.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {

            @Override
            public void run() {
                handleQhEvent(qhEvent, eventObject);
            }
        });
        // Returns 2 at once, before the event is handled; the runnable discards whatever
        // handleQhEvent returns.
        return 2;
    }

    private int handleQhEvent(int qhEvent, Object eventObject) {
        // 3 is the result for dropped events (fragment not added, wrong payload); 2 is the result
        // for handled events and for unrecognised ones, which go through the default case.
        int result = 3;

        if (LogHelper.enabled)
            LogHelper.logMessage("OPTIMIZATION", 1, "DeviceAwesomeCard: processing qhEvent = " + qhEvent);

        // The posted runnable can run after the fragment was removed, so this check is made here
        // on the main thread rather than in onEvent.
        if (!isAdded()) {
            if (LogHelper.enabled)
                LogHelper.logMessage("OPTIMIZATION", 5, "Fragment is not added. not processing the event = " + qhEvent);
            return result;
        }

         switch (qhEvent) {

            // RAM state changed
            case 96:

                if (LogHelper.enabled)
                    LogHelper.logMessage("OPTIMIZATION", 1, "DeviceAwesomeCard: Got ram state changed event: " + eventObject);

                // instanceof is false for null, so a null payload is dropped here as well.
                if (!(eventObject instanceof RamInfo)) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("OPTIMIZATION", 5, "DeviceAwesomeCard: Failed to cast eventObject into Ram state info");
                    return result;
                }

                refreshRam((RamInfo)eventObject);
                break;

            default:
                break;
        }

        result = 2;
        return result;
    }
}
