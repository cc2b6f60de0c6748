/*
 * Shows a dashboard card that warns while no screen lock is set, and closes itself once a lock is
 * found. Views are built in onCreateView and the title is set in onViewCreated. onStart calls
 * refreshState, which reads the lock through DeviceInfo and either shows the warning with an
 * action button or notifies the dashboard and closes. The action button runs handleAction, which
 * opens the lock setting. If that launch throws anything other than SecurityException,
 * handleAction falls back to the system settings screen, and it shows a toast when neither screen
 * can be opened. The view fields hold views only between onCreateView and onDestroyView.
 */
package com.bratavio.platform.securityadviser.ui.cards;

import com.bratavio.lib.logging.LogHelper;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.securityadviser.SecurityAdviserResources;
import com.bratavio.platform.securityadviser.core.SecurityAdviserSettings;
import com.bratavio.platform.securityadviser.ui.activities.ScrSecurityAdviser;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.views.CardAnimationView;

/**
 * Card that lets users secure their phone by identifying that Screen lock setting is not enabled.
 */
public class ScreenLockCard extends BasePromoCard implements View.OnClickListener
{

    /**
     * Title UI.
     */
    private TextView title;

    /** State UI. */
    private TextView state;

    /** Action description UI. */
    private TextView actionDesc;

    /** Action button UI. */
    private Button actionButton;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState)
    {
        // Not attached to container because the fragment framework adds the returned view;
        // attaching here would give it a parent first.
        final View cardRoot = inflater.inflate(
                SecurityAdviserResources.LayoutRes.frg_promotional_card,
                container, false);
        final ImageView close = (ImageView) cardRoot
                .findViewById(SecurityAdviserResources.IdRes.ivClose);
        final ImageView summaryIcon = (ImageView) cardRoot
                .findViewById(SecurityAdviserResources.IdRes.ivSummary);
        // These lookups fill the fields used by refreshState and the set helpers, so they must
        // succeed before onStart runs.
        title = (TextView) cardRoot
                .findViewById(SecurityAdviserResources.IdRes.tvTitle);
        state = (TextView) cardRoot
                .findViewById(SecurityAdviserResources.IdRes.tvState);
        actionDesc = (TextView) cardRoot
                .findViewById(SecurityAdviserResources.IdRes.tvActionDesc);
        actionButton = (Button) cardRoot
                .findViewById(SecurityAdviserResources.IdRes.btnAction);
        final CardAnimationView animation = (CardAnimationView) cardRoot
                .findViewById(SecurityAdviserResources.IdRes.cvAnimation);

        // Set Listeners on the views
        close.setOnClickListener(this);
        // All three views share this listener, and onClick separates them by view id.
        summaryIcon.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        // Passes this card's hasCriticalCard value, 6, as the first argument.
        animation.setAnimationCategory(hasCriticalCard(),
                3);
        // Completion goes to onAnimationCompleted, which does nothing in this class.
        animation.setAnimationCompletedListener(this, 0L);
        return cardRoot;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (LogHelper.enabled)
        {
            final int logPriority = 3;
            LogHelper
                    .logMessage("SECURITY ADVISER", logPriority,
                            "SecurityAdvisorCardCreating");
        }
        setTitle(SecurityAdviserResources.Strings.card_title_sa);
        // The lock is checked in onStart, which always follows this. If a lock is already set, the
        // card notifies the dashboard and closes there.
        setColorLevel(3);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs on every start, so returning from the lock settings screen reads the lock again and
        // closes the card if one is now set.
        refreshState();
    }

    @Override
    public void onSummaryClick()
    {
        // Not defined. No summary information displayed
    }

    @Override
    public void onActionClick()
    {
        // Opens the adviser screen rather than the lock setting, which the button reaches through
        // handleAction. getContext() requires the fragment to be attached.
        final Intent intent = new Intent(getContext(),
                ScrSecurityAdviser.class);
        getContext().startActivity(intent);
    }

    @Override
    public int getCardCount()
    {
        // Each card returns its own constant: 60 here, 64 in HotspotCard and 62 in UnknownAppCard.
        return 60;
    }

    @Override
    public int hasCriticalCard()
    {
        return 6;
    }

    @Override
    public String getScreenName()
    {
        // If the card resource reads T, the result is "Security Adviser:T", the same text that
        // starts the analytics label in handleAction.
        final StringBuilder screenNameBuilder = new StringBuilder(
                "Security Adviser");

        screenNameBuilder
                .append(':')
                .append(
                        getString(SecurityAdviserResources.Strings.ga_sa_screen_lock_card));

        return screenNameBuilder.toString();
    }

    private void handleAction()
    {

        // When the intent is null the whole launch block is skipped, but the analytics event and
        // the state checks still run.
        final Intent intent = SecurityAdviserSettings
                .getSettingIntent(0);
        if (intent != null)
        {
            try
            {
                // Launch errors are split. A SecurityException shows a toast and stops, and any
                // other exception tries the system settings screen instead.
                getContext().startActivity(intent);
            } catch (final SecurityException e)
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logWithThrowable("SECURITY ADVISER",
                            5,
                            "SecurityException:", e);
                }

                ToastUtils.showToast(
                        ResourceHelper
                                .getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_screen_lock_crash), 1);
                // Returning here skips the analytics event and the state checks, so a blocked
                // launch is not reported as an action taken.
                return;
            } catch (Exception e)
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("SECURITY ADVISER",
                            1, "exception:"
                                    + e
                                    + " Device maufacturer "
                                    + DeviceInfo
                                            .getManufacturer()
                                    + " :Device model "
                                    + DeviceInfo
                                            .getModel());
                }
                // Fall back to the system settings screen
                final Intent myIntent = SecurityAdviserSettings
                        .getSystemSettingsIntent();
                try
                {
                    // Uses the fragment's own startActivity rather than getContext(). If this also
                    // throws, a toast is shown and the method returns before analytics.
                    startActivity(myIntent);
                } catch (Exception exception)
                {
                    if (LogHelper.enabled)
                    {
                        LogHelper.logWithThrowable("SECURITY ADVISER",
                                5,
                                "Unable to launch system setting ", exception);
                    }
                    ToastUtils.showToast(
                            ResourceHelper
                                    .getStringResource(SecurityAdviserResources.Strings.phone_msg_sa_setting_screen), 1);
                    return;
                }
            }
        }
        // startActivity returns before the user changes anything, so the refresh and check below
        // normally see the old state. onStart repeats the check when the user returns.
        AnalyticsTracker
                .getInstance()
                .sendEvent(
                        "Security Adviser",
                        "Setting Changed",
                        getString(SecurityAdviserResources.Strings.ga_sa_screen_lock_card)
                                + " "
                                + getString(SecurityAdviserResources.Strings.ga_subtitle_sa_action_taken),
                        null);
        // Reached after a normal launch, after a successful fallback, or when no intent was
        // returned; only the two toast paths skip it.
        refreshState();

        // Here a true result means secure, the opposite sense of the hotspot and unknown-sources
        // checks, where the setting being off is secure.
        if (DeviceInfo.isPinLockActive(ApplicationManager.getAppContext()))
        {
            notifyDashboardSummary();
            closeCard();
        }
    }

    private void refreshState()
    {
        // The result is boxed into a Boolean and unboxed again for the test. True means a lock is
        // set and takes the closing branch.
        final Boolean isChecked = DeviceInfo
                .isPinLockActive(ApplicationManager.getAppContext());
        if (Boolean.valueOf(isChecked))
        {
            // Device having security settings ON.
            setState(SecurityAdviserResources.Strings.phone_card_sa_screen_lock_on);
            setActionDesc(SecurityAdviserResources.Strings.phone_msg_sa_screen_lock_info_secure);
            // INVISIBLE keeps the button's space while the card closes.
            setActionVisible(false);
            notifyDashboardSummary();
            closeCard();
        } else
        {
            // Device having security settings OFF.
            setState(SecurityAdviserResources.Strings.phone_card_sa_screen_lock_off);
            setActionDesc(SecurityAdviserResources.Strings.phone_msg_sa_screen_lock_info);
            // With a real id, setActionText also makes the button VISIBLE again.
            setActionText(SecurityAdviserResources.Strings.phone_button_sa_screen_lock);
        }
    }

    @Override
    public void onClick(final View view)
    {
        // Only the action button's id leads to handleAction; clicks from the other two views stop
        // here.
        if (view.getId() == SecurityAdviserResources.IdRes.btnAction)
        {
            handleAction();
        }
    }

    private void setTitle(final int resourceId)
    {
        // -1 means no text, and the layout's title is kept.
        if (resourceId != -1)
        {
            title.setText(resourceId);
        }
    }

    private void setState(final int resourceId)
    {
        // On -1 the state view keeps its previous text and visibility.
        if (resourceId != -1)
        {
            state.setText(resourceId);
            state.setVisibility(View.VISIBLE);
        }
    }

    private void setActionDesc(final int resourceId)
    {
        if (resourceId != -1)
        {
            actionDesc.setText(resourceId);
            actionDesc.setVisibility(View.VISIBLE);
        } else
        {
            // GONE removes the description from the layout, unlike the button, which is hidden
            // with INVISIBLE.
            actionDesc.setVisibility(View.GONE);

        }

    }

    private void setActionText(final int resourceId)
    {
        if (resourceId != -1)
        {
            actionButton.setText(resourceId);
            actionButton.setVisibility(View.VISIBLE);
        } else
        {
            actionButton.setVisibility(View.INVISIBLE);
        }

    }

    private void setActionVisible(final boolean actionVisible)
    {
        if (actionVisible)
        {
            actionButton.setVisibility(View.VISIBLE);
        } else
        {
            actionButton.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Required by the listener set in onCreateView; it has no effect here.
     */
    @Override
    public void onAnimationCompleted(final CardAnimationView card)
    {

    }

    @Override
    public void onDestroyView()
    {
        // After these are cleared, any setter throws NullPointerException until onCreateView runs
        // again, so refreshState must not be called between onDestroyView and the next
        // onCreateView.
        super.onDestroyView();
        title = null;
        state = null;
        actionDesc = null;
        actionButton = null;
    }
}
