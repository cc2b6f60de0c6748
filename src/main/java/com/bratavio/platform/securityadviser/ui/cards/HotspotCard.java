/*
 * Shows a dashboard card that warns while hotspot tethering is on, and closes itself once
 * tethering is found off. The fragment builds its views in onCreateView and sets the title in
 * onViewCreated. refreshState fills the state text, description and button, and onStart calls it
 * each time the card starts. Pressing the action button runs handleAction, which opens the
 * settings screen from SecurityAdviserSettings, sends an analytics event and checks tethering
 * again. The four view fields are shared by these steps and hold views only from onCreateView
 * until onDestroyView clears them.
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

import com.bratavio.lib.device.SystemUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.securityadviser.SecurityAdviserResources;
import com.bratavio.platform.securityadviser.core.SecurityAdviserSettings;
import com.bratavio.platform.securityadviser.ui.activities.ScrSecurityAdviser;
import com.bratavio.platform.views.CardAnimationView;

/**
 * Card that lets users secure their phone by identifying that Hotspot tethering
 * setting is enabled.
 *
 */
public class HotspotCard extends BasePromoCard implements View.OnClickListener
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
        // The view is not attached to container here because the fragment framework adds the
        // returned view itself; attaching it now would give it a parent before that happens.
        final View cardRoot = inflater.inflate(
                SecurityAdviserResources.LayoutRes.frg_promotional_card,
                container, false);
        final ImageView close = (ImageView) cardRoot
                .findViewById(SecurityAdviserResources.IdRes.ivClose);
        final ImageView summaryIcon = (ImageView) cardRoot
                .findViewById(SecurityAdviserResources.IdRes.ivSummary);
        // These lookups fill the fields that refreshState and the set helpers write to, so they
        // must succeed before onStart calls refreshState.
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
        // The close icon, summary icon and action button share this instance as their listener, so
        // onClick has to tell them apart by view id.
        summaryIcon.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        // The first argument is this card's hasCriticalCard value, 6, so changing that method also
        // changes what is passed here.
        animation.setAnimationCategory(hasCriticalCard(),
                3);
        // Completion is delivered to onAnimationCompleted, which is empty in this class, so the
        // end of the animation triggers nothing here.
        animation.setAnimationCompletedListener(this, 0L);
        return cardRoot;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (LogHelper.enabled)
        {
            final int logPriority = 1;
            LogHelper
                    .logMessage("SECURITY ADVISER", logPriority,
                            "HotspotTetheringCardCreating");
        }
        // The state texts and button are not set here. They are first filled in by refreshState
        // from onStart.
        setTitle(SecurityAdviserResources.Strings.card_title_sa);
        setColorLevel(3);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // refreshState runs on every start, not only the first, so coming back from the settings
        // screen reads tethering again and can close the card.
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
        // Opens the adviser screen, not the tethering setting; the button goes through
        // handleAction instead. getContext() is the host context, so this needs the fragment to be
        // attached.
        final Intent intent = new Intent(getContext(),
                ScrSecurityAdviser.class);
        getContext().startActivity(intent);
    }

    @Override
    public int getCardCount()
    {
        // Each card returns its own constant: 64 here, 60 in ScreenLockCard and 62 in
        // UnknownAppCard.
        return 64;
    }

    @Override
    public int hasCriticalCard()
    {
        return 6;
    }

    @Override
    public String getScreenName()
    {
        // If the card resource reads T, the result is "Security Adviser:T"; the same resource also
        // labels the analytics event in handleAction.
        final StringBuilder screenNameBuilder = new StringBuilder(
                "Security Adviser");

        screenNameBuilder
                .append(':')
                .append(getString(SecurityAdviserResources.Strings.ga_sa_hotspot_card));

        return screenNameBuilder.toString();
    }

    private void handleAction()
    {

        // A null intent only skips the launch; the analytics event and both state checks below
        // still run.
        final Intent intent = SecurityAdviserSettings
                .getSettingIntent(6);
        if (intent != null)
        {
            getContext().startActivity(intent);
        }
        // The event is sent whether or not a screen opened or the user changes anything. Its label
        // is the card text, a space, then the action-taken text.
        AnalyticsTracker.getInstance().sendEvent(
                "Security Adviser",
                "Setting Changed",
                getString(SecurityAdviserResources.Strings.ga_sa_hotspot_card) + " "
                        + getString(SecurityAdviserResources.Strings.ga_subtitle_sa_action_taken),
                null);
        // startActivity returns before the user acts, so this refresh and the check below normally
        // see the old state. onStart repeats them on return.
        refreshState();
        // Reads tethering again after refreshState; when it is off, the dashboard is told and the
        // card closes.
        if (!SystemUtil.isTetheringActive(ApplicationManager.getAppContext()))
        {
            notifyDashboardSummary();
            closeCard();
        }
    }

    private void refreshState()
    {
        // Tethering off counts as secure. That branch shows the secure texts, hides the button,
        // notifies the dashboard and closes the card, and tethering on shows the warning and the
        // button.
        final Boolean isChecked = Boolean
                .valueOf(SystemUtil.isTetheringActive(ApplicationManager.getAppContext()));
        if (!isChecked.booleanValue())
        {
            // Device having security settings ON.
            setState(SecurityAdviserResources.Strings.phone_card_sa_hotspot_tethering_off);
            setActionDesc(SecurityAdviserResources.Strings.phone_msg_sa_hotspot_teathering_info_secure);
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
            setActionVisible(false);
            this.notifyDashboardSummary();
            this.closeCard();
        } else
        {
            // Device having security settings OFF.
            setState(SecurityAdviserResources.Strings.phone_card_sa_hotspot_tethering_on);
            setActionDesc(SecurityAdviserResources.Strings.phone_msg_sa_hotspot_teathering_info);
            // With a real id, setActionText also makes the button VISIBLE, which undoes an earlier
            // setActionVisible(false).
            setActionText(SecurityAdviserResources.Strings.phone_button_sa_hotspot_tethering);
        }
    }

    @Override
    public void onClick(final View view)
    {
        // Only the action button's id leads anywhere; a click from any other view does nothing in
        // this method.
        if (view.getId() == SecurityAdviserResources.IdRes.btnAction)
        {
            handleAction();
        }
    }

    private void setTitle(final int resourceId)
    {
        // -1 means no text, and the title then keeps whatever the layout gave it.
        if (resourceId != -1)
        {
            title.setText(resourceId);
        }
    }

    private void setState(final int resourceId)
    {
        // On -1 the state view is left as it was, unlike setActionDesc and setActionText, which
        // hide their view.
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
            // GONE takes the description out of the layout, so the card closes up instead of
            // leaving a gap.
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
     * Required by the listener registered in onCreateView; nothing happens when the animation
     * ends.
     */
    @Override
    public void onAnimationCompleted(final CardAnimationView card)
    {

    }

    @Override
    public void onDestroyView()
    {
        // The view references are dropped so the destroyed views are not held by the fragment. Any
        // setter called after this throws NullPointerException until onCreateView runs again.
        super.onDestroyView();
        title = null;
        state = null;
        actionDesc = null;
        actionButton = null;
    }
}
