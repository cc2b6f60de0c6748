/*
 * Base fragment for a dashboard card whose layout supplies its views, wired up in onViewCreated.
 * The close icon runs the onSummaryClick hook and then closeCard, while the summary icon logs an
 * analytics event and runs the onActionClick hook. Card removal and the running state go to the
 * hosting ScrDashboard activity, and nothing happens when the host is another activity. The colour
 * level and the animationStopped flag are shared by the animation methods, and setColorLevel only
 * touches the animation while that flag is false.
 */
package com.bratavio.platform.dashboard.components.card;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.dashboard.cards.CardSource;
import com.bratavio.platform.resources.AppResources.IdRes;
import com.bratavio.platform.views.CardAnimationView;

public abstract class BasePromoCard extends BaseFragment implements CardSource,CardAnimationView.AnimationListener  {


	private ImageView closeIcon;
	private ImageView summaryIcon;
	private boolean animateClose = false;
	private CardAnimationView animationView;
	private int colorLevel;
	private boolean animationStopped = false;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		closeIcon = (ImageView)view.findViewById(IdRes.ivClose);
		summaryIcon = (ImageView)view.findViewById(IdRes.ivSummary);

		// Both icons are required, so a layout missing either one throws here.
		if(closeIcon == null || summaryIcon == null) {
			throw new RuntimeException("No view with id 'ivClose' found");
		}

		// The animation view is optional, and every later use of it checks for null first.
		animationView = (CardAnimationView)view.findViewById(IdRes.cvAnimation);

		closeIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onSummaryClick();
				// The summary stays visible and the card is removed with the current animateClose
				// choice, which defaults to false.
				closeCard();
			}
		});

		summaryIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				

				AnalyticsTracker.getInstance().sendEvent(
						"Dashboard",
						"Config Clicked",
						getScreenName(), null);

				
				onActionClick();
			}
		});

		if(animationView != null) {
			animationView.setAnimationCompletedListener(this, 0L);
		}
		// A recreated fragment clears the stopped flag, so setColorLevel updates the animation
		// category again.
		if(savedInstanceState != null) {
			
			this.animationStopped = false;
		}
	}




	public void setAnimateClose(boolean animateClose) {
		this.animateClose = animateClose;
	}

	public void onSummaryClick() {

	}

	/**
	 * Shows the dashboard summary first, then asks the host to remove the card at its getCardCount
	 * position, then logs the close.
	 */
	public void closeCard() {

		setDashboardSummaryVisible(true);

		FragmentActivity fa = getActivity();
		if (fa instanceof ScrDashboard) {
			((ScrDashboard)fa).removeCard(this.getCardCount(), animateClose);
		}

		AnalyticsTracker.getInstance().sendEvent(
				"Dashboard",
				"Card Closed",
				getScreenName(), null);
	}

	public void onActionClick() {

	}

	public void setSummaryVisible(boolean visible) {
		// The null check covers calls made before onViewCreated or after onDestroyView.
		if(summaryIcon != null) {
			if (visible) {
				summaryIcon.setVisibility(View.VISIBLE);
			} else {
				summaryIcon.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void reset() {

	}

	public void setColorLevel(int colorLevel) {
		
		// The level is stored even when the view is missing or the flag is set, so startAnimation
		// and resumeAnimation later use the latest value.
		this.colorLevel = colorLevel;

		if(animationView != null && !animationStopped) {
			animationView.setAnimationCategory(hasCriticalCard(), this.colorLevel);
		}
	}

	public void startAnimation() {

		if(animationView != null) {
			animationView.stopAnimation(this.colorLevel);
			this.animationStopped = false;
		}
	}

	public void stopAnimation() {
		
		// The flag makes repeated calls skip the view until startAnimation clears it, but the
		// dashboard summary is hidden on every call.
		if(animationView != null && !this.animationStopped) {
			animationView.startAnimation();
			this.animationStopped = true;
		}
		
		setDashboardSummaryVisible(false);
	}

	public void notifyDashboardSummary() {

		FragmentActivity fa = getActivity();
		if (fa instanceof ScrDashboard) {
			((ScrDashboard)fa).removeCardOnRefresh(getCardCount());
		}
	}

	public void setDashboardSummaryVisible(boolean visible) {
		
		FragmentActivity fa = getActivity();
		if (fa instanceof ScrDashboard) {
			((ScrDashboard)fa).setRunningState(visible);
		}
	}


	public void resumeAnimation() {
		if(animationView != null) {
			animationView.setInitialState(this.colorLevel);
		}
	}

	public void notifyDashboardCard() {

		FragmentActivity fa = getActivity();
		if (fa != null && fa instanceof ScrDashboard) {
			((ScrDashboard)fa).setPendingRemovePosition(getCardCount());
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);

		// onCardShown fires only when the fragment is already resumed, so a visible hint set
		// before resume does not trigger it.
		if(isVisibleToUser) {
			if (isResumed()) {
				onCardShown();
			}
		}

	}

	protected void onCardShown() {

	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();

		try {

			if(animationView != null) {

				// The listener is detached and the bitmap released, and the nulled fields turn
				// later animation and icon calls into no-ops.
				animationView.listener = null;
				animationView.currentBitmap.recycle();
				animationView.currentBitmap = null;
				animationView.clearAnimation();
				animationView = null;
			}

			closeIcon = null;
			summaryIcon = null;

		} catch (Exception e) {

		}
	}
}
