/*
 * Dashboard card that shows a fixed intruder title and description with its action and summary
 * hidden. onCreateView inflates the shared promotional card layout, keeps the title, description
 * and action views, and registers this card as the click and animation listener. onViewCreated
 * then fills those views, so the private setters depend on onCreateView having run first. Taps on
 * the close, summary and action views reach the empty onClick.
 */
package com.bratavio.platform.galleryintruder.ui.intruder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.resources.AppResources.IdRes;
import com.bratavio.platform.resources.AppResources.LayoutRes;
import com.bratavio.platform.resources.AppResources.StringRes;
import com.bratavio.platform.views.CardAnimationView;

public class IntruderInfoCard extends BasePromoCard
        implements View.OnClickListener {

    private TextView titleView;
    private TextView descriptionView;
    private Button actionButton;

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewContainer, final Bundle savedInstanceState) {

        final View v = layoutInflater.inflate(LayoutRes.frg_promotional_card,
                viewContainer, false);

        final ImageView iv_close = (ImageView) v.findViewById(IdRes.ivClose);
        final ImageView iv_summary = (ImageView) v
                .findViewById(IdRes.ivSummary);

        titleView = (TextView) v
                .findViewById(IdRes.tvTitle);
        descriptionView = (TextView) v
                .findViewById(IdRes.tvActionDesc);
        actionButton = (Button) v.findViewById(IdRes.btnAction);

        final CardAnimationView animationView = (CardAnimationView) v
                .findViewById(IdRes.cvAnimation);
        iv_close.setOnClickListener(this);
        iv_summary.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        animationView.setAnimationCategory(hasCriticalCard(), 3);
        // Registers this card so that its empty onAnimationCompleted is called when the animation
        // ends.
        animationView.setAnimationCompletedListener(this, 0L);

        return v;
    }

    @Override
    public void onAnimationCompleted(final CardAnimationView cardAnimationView) {

    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        configureCard();
        setColorLevel(0);
    }

    private void configureCard() {

        // Title
        setTitleRes(StringRes.title_intruder_card);
        // Description
        setDescriptionRes(StringRes.desc_intruder_card);
        // Color
        setColorLevel(0);

        setActionVisible(false);
        setSummaryVisible(false);

        // Called last, so the dashboard is notified only after the card's text and visibility are
        // set.
        notifyDashboardSummary();
    }

    private void setTitleRes(final int titleId) {
        // -1 means no resource; in that case the title keeps whatever text the layout gave it.
        if (titleId != -1) {
            titleView.setText(titleId);
        }
    }

    private void setDescriptionRes(final int desciptionId) {
        // Unlike the title, a missing description hides the view with GONE so it takes up no
        // space.
        if (desciptionId != -1) {
            descriptionView.setText(desciptionId);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }

    private void setActionVisible(final boolean visibilityStatus) {

        if (visibilityStatus) {
            actionButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the card's
            // height stays the same while the action is hidden.
            actionButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public String getScreenName() {
        // The literal prefix is joined directly to the localized string with no separator; for
        // example, a string " Card" gives "Intruder Card".
        return "Intruder" + getString(StringRes.ga_title_intruder_storage_card);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSummaryClick() {

    }

    @Override
    public void onActionClick() {

    }

    @Override
    public int getCardCount() {
        return 76;
    }

    @Override
    public int hasCriticalCard() {
        return 6;
    }
}
