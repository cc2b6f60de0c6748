/*
 * Shows a dashboard card with the device's free-RAM status and an optimization tip, and keeps it
 * current from events delivered by ApplicationManager. The card registers as a listener in
 * onCreate and unregisters in onDestroy. Events can arrive on any thread through onEvent, which
 * posts them to the main looper, where handleQhEvent rebinds the state, animation and subtext from
 * a RamInfo payload. onViewCreated does the first bind from RamInfo loaded directly, so the card
 * has a value before any event arrives, and the tip fetched there also supplies the dialog body.
 */
package com.bratavio.platform.optimization.ui.optimizenow;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.OptimizationMenu;
import com.bratavio.platform.dashboard.components.card.InformationalCardFragment;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.R;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.appinvite.AppInviteInfo;

import java.util.HashMap;

public class StatusCard extends InformationalCardFragment implements EventListener
{
    /**
     * Set in onViewCreated and null until then; getDialogBody turns null into an empty body.
     */
    private OptimizationUiHelper.Tip statusInfo = null;

    // region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // register for events
        ApplicationManager.getInstance().addListener(45, this, 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // set title
        setTitle(ResourceHelper.getStringResource(R.string.strings_opt_settings_title));
        setTipVisible(true);

        // Fetch tip
        statusInfo = OptimizationUiHelper.getInstance().getNextTip(getContext());
        // Only the title goes on the card, while the description stays in statusInfo for the
        // dialog. getNextTip must not return null, because its title is read at once.
        setTip(statusInfo.title);

        // load RAM info
        OptimizationHelper.RamInfo ramInfo = OptimizationHelper.loadRamInfo(getContext());

        // Bind from basic ramInfo
        bindStatus(ramInfo);

        // Now as View is created we can set view stuff
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        // stop listening for events
        ApplicationManager.getInstance().removeListener(45, this, 0);

        super.onDestroy();
    }
    // endregion

    // region Implementation
    private void bindStatus(OptimizationHelper.RamInfo ramInfo)
    {
        // bindStatus runs both from onViewCreated and from posted events, and a posted event can
        // run after the view is gone, so a missing view means nothing is updated.
        View view = getView();
        if(view == null)
            return;

        // Set State & Anim
        setState(ramInfo.ramState);
        setAnimationState(ramInfo.ramStateLevel);

        // The available percentage plus a percent sign fills the format's placeholder, so an
        // availableRamPercent of 42 becomes "42%".
        setSubText(String.format(ResourceHelper.getStringResource(R.string.strings_opt_settings_subtext), ramInfo.availableRamPercent + "%"));
    }
    // endregion

    // region abstract Implementation
    @Override
    public int getCardCount()
    {
        return 36;
    }

    @Override
    public int hasCriticalCard()
    {
        return 1;
    }

    @Override
    public void onConfigClicked()
    {
        OptimizationUiHelper.getInstance().openSettings(getContext());
    }

    @Override
    public String getScreenName()
    {
        return "Optimization" + getString(R.string.analytics_opt_status_card_screen_name);
    }

    @Override
    public String getDialogBody()
    {
        return statusInfo == null ? "" : statusInfo.description;
    }

    @Override
    protected AppInviteInfo prepareShare()
    {
        final AppInviteInfo inviteInfo = new AppInviteInfo();
        inviteInfo.title = getString(R.string.opt_app_invite_share_title);
        inviteInfo.message = getString(R.string.opt_app_invite_share_message);
        inviteInfo.action = getString(R.string.opt_app_invite_share_action);
        inviteInfo.deepLink = OptimizationMenu.getOptimizationDeepLink();
        inviteInfo.imageUri = getString(R.string.opt_app_invite_share_img_uri);
        inviteInfo.scheme = getString(R.string.app_invite_scheme);
        inviteInfo.host = getString(R.string.app_invite_host);
        inviteInfo.trackingId = AnalyticsTracker.getInstance().getTrackingId();
        // Left empty unless device settings exist and report isProtected(), in which case the
        // country code and carrier name are added under the keys "sn" and "spk".
        final HashMap<String, String> fireBaseCustomParams = new HashMap<>();
        DeviceSettings deviceSettings = ApplicationManager.getInstance().getDeviceSettings();
        if(null != deviceSettings && deviceSettings.isProtected())
        {
            fireBaseCustomParams.put("sn", deviceSettings.getCountryCode());
            fireBaseCustomParams.put("spk", deviceSettings.getCarrierName());
        }
        inviteInfo.customParams = fireBaseCustomParams;

        if(LogHelper.enabled)
        {
            LogHelper.logMessage("OPTIMIZATION", Log.DEBUG, "StatusCard: App invite info = " + inviteInfo);
        }

        return inviteInfo;
    }
    // endregion

    // region EventListener interface callbacks
    @Override
    public int onEvent(final int qhEvent, final Object eventObject)
    {
        if(LogHelper.enabled)
        {
            LogHelper.logMessage("OPTIMIZATION", 1, "StatusCard: Got qhEvent=" + qhEvent);
        }
        // process this event on main thread
        final Handler handler = new Handler(Looper.getMainLooper());
        // onEvent can be called off the main thread while bindStatus touches views, so the work is
        // posted to the main looper. The 2 is returned at once, before handleQhEvent runs, so the
        // caller never sees handleQhEvent's own result.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                handleQhEvent(qhEvent, eventObject);
            }
        });
        return 2;
    }
    // endregion

    /**
     * Handle events. This function is invoked on main thread.
     */
    int handleQhEvent(int qhEvent, Object eventObject)
    {
        if(LogHelper.enabled)
        {
            LogHelper.logMessage("OPTIMIZATION", 1, "StatusCard: processing qhEvent = " + qhEvent);
        }
        // The posted runnable can run after the fragment has been removed, in which case the event
        // is dropped and 3 is returned.
        if(!isAdded())
        {
            if(LogHelper.enabled)
            {
                LogHelper.logMessage("OPTIMIZATION", Log.WARN, "Fragment is not added. not processing the event = " + qhEvent);
            }
            return 3;
        }
        switch(qhEvent)
        {
            // Only 96 carries a RamInfo. A payload of any other type is rejected with 3 rather
            // than failing on the cast, and other event IDs fall through and return 2.
            case 96:
                if(LogHelper.enabled)
                {
                    LogHelper.logMessage("OPTIMIZATION", 1, "StatusCard: Got ram state changed event: " + eventObject);
                }
                if(!(eventObject instanceof OptimizationHelper.RamInfo))
                {
                    if(LogHelper.enabled)
                    {
                        LogHelper.logMessage("OPTIMIZATION", Log.WARN, "StatusCard: Failed to cast eventObject into Ram state info");
                    }
                    return 3;
                }
                bindStatus((OptimizationHelper.RamInfo) eventObject);
                break;
            default:
                break;
        }
        return 2;
    }
}
