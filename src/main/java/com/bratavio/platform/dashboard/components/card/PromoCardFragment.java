/*
 * Abstract dashboard card built on a fixed promotional layout. onCreateView inflates the layout
 * and caches its views, and setters fill them from strings or resource ids. One onClick dispatches
 * by view id to onActionClick, to the close flow, or to onSummaryClick, logging analytics for
 * close and summary. setActionColor maps a colour level to a button colour and re-categorises the
 * animation. The setters and animation methods use the cached views without null checks, so they
 * only work between onCreateView and onDestroyView.
 */
package com.bratavio.platform.dashboard.components.card;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.dashboard.cards.CardSource;
import com.bratavio.platform.dashboard.cards.CardStateMapper;
import com.bratavio.platform.resources.AppResources.IdRes;
import com.bratavio.platform.resources.AppResources.LayoutRes;
import com.bratavio.platform.views.CardAnimationView;

public abstract class PromoCardFragment extends BaseFragment implements View.OnClickListener,CardSource,CardAnimationView.AnimationListener  {



	private ImageView closeIcon;
	private ImageView summaryIcon;
	private TextView titleText;
	private TextView stateText;
	private int colorLevel;
	/**
	 * False until setActionColor gives the card its first colour level.
	 */
	private boolean colorStateSet = false;
	private TextView subText;
	private TextView actionDescText;
	private Button actionButton;
	private View rootView;
	private boolean animate = true;
	private CardAnimationView animationView;
	
	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Every id looked up here must exist in the layout, because listeners are attached below
		// without null checks.
		rootView = inflater.inflate(LayoutRes.frg_promotional_card, container, false);
		closeIcon = (ImageView)rootView.findViewById(IdRes.ivClose);
		summaryIcon = (ImageView)rootView.findViewById(IdRes.ivSummary);
		titleText = (TextView)rootView.findViewById(IdRes.tvTitle);
		stateText = (TextView)rootView.findViewById(IdRes.tvState);
		subText = (TextView)rootView.findViewById(IdRes.tvSubText);
		actionDescText = (TextView)rootView.findViewById(IdRes.tvActionDesc);
		actionButton = (Button)rootView.findViewById(IdRes.btnAction);
		animationView = (CardAnimationView)rootView.findViewById(IdRes.cvAnimation);
		
		closeIcon.setOnClickListener(this);
		summaryIcon.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		animationView.setAnimationCompletedListener(this, 0L);
		
		return rootView;
	}
	
	public void setTitle(String title) {
		// A null title leaves the current text unchanged.
		if(null != title){
			titleText.setText(title);
		}
	}
	
	public void setTitle(int title) {
		// -1 marks "no resource", and the title is left unchanged.
		if(-1 != title){
			titleText.setText(title);
		}
	}
	
	public void setState(String state) {
		
		// Null leaves the state text and its visibility as they were; unlike setSubText, it never
		// hides the view.
		if(null != state){
			stateText.setText(state);
			stateText.setVisibility(View.VISIBLE);
		}
			
	}
	
	public void setState(int state) {
		if(-1 != state){
			stateText.setText(state);
			stateText.setVisibility(View.VISIBLE);
		}	
	}
	
	public void setSubText(String subText) {
		// Null hides the sub text with GONE, so it takes no layout space.
		if(null != subText){
			this.subText.setText(subText);
			this.subText.setVisibility(View.VISIBLE);
		}
		else{
			this.subText.setVisibility(View.GONE);
		}
	}
	
	public void setSubText(int strResId) {
		if(-1 != strResId){
			this.subText.setText(strResId);
			this.subText.setVisibility(View.VISIBLE);
		}
		else{
			this.subText.setVisibility(View.GONE);
		}
	}
	
	public void setActionDesc(String actionTitle) {
		if(null != actionTitle){
			actionDescText.setText(actionTitle);
			actionDescText.setVisibility(View.VISIBLE);
		}
		else{
			actionDescText.setVisibility(View.GONE);
		}
	}
	
	public void setActionDesc(int strResId) {
		if(-1 != strResId){
			actionDescText.setText(strResId);
			actionDescText.setVisibility(View.VISIBLE);
		}
		else{
			actionDescText.setVisibility(View.GONE);
		}
	}
	
	public void setActionText(String actionStr) {
		// Null uses INVISIBLE, which hides the button but keeps its space in the layout.
		if (null != actionStr) {
			actionButton.setText(actionStr);
			actionButton.setVisibility(View.VISIBLE);
		} else {
			actionButton.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setActionText(int actionStr) {
		if (-1 != actionStr) {
			actionButton.setText(actionStr);
			actionButton.setVisibility(View.VISIBLE);
		} else {
			actionButton.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setActionVisible(boolean isVisible) {
		if (isVisible) {
			actionButton.setVisibility(View.VISIBLE);
		} else {
			actionButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		
		// Only three ids are handled, and a click from any other view is ignored.
		int id = v.getId();
		
		
		if (id == IdRes.btnAction) {
			
			onActionClick();
			
		} else if (id == IdRes.ivClose) {
			
			// Close logs, runs the onCardClosed hook, then removes the card, so the hook runs
			// while the fragment is still attached to its activity.
			AnalyticsTracker.getInstance().sendEvent(
					"Dashboard",
					"Card Closed",
					getScreenName(), null);
			onCardClosed();
			closeCard();
			
		} else if (id == IdRes.ivSummary) {
			
			AnalyticsTracker.getInstance().sendEvent(
					"Dashboard",
					"Config Clicked",
					getScreenName(), null);
			
			onSummaryClick();
			
		}
	}
	
	
	public abstract void onSummaryClick() ;
	
	public abstract void onActionClick() ;
	
	public void setAnimate(boolean animate) {
		this.animate = animate;
	}
	
	public void onCardClosed() {
		
	}
	
	/**
	 * Final, so every subclass removes through the same path, passing animate (default true) and
	 * the card's getCardCount position.
	 */
	public final void closeCard() {
		
		FragmentActivity fa = getActivity();
		if (fa instanceof ScrDashboard) {
			((ScrDashboard)fa).removeCard(this.getCardCount(), animate);
		}
	}
	
	public void setSummaryVisible(boolean visible) {
		if (visible) {
			summaryIcon.setVisibility(View.VISIBLE);
		} else {
			summaryIcon.setVisibility(View.GONE);
		}
	}
	@Override
	public void reset() {
		
	}

	/**
	 * For example, setActionColor(2) stores 2, marks the colour as set, maps 2 through
	 * CardStateMapper.toUiState to a colour resource, and tints the button. Resolving the colour
	 * needs getResources, so the fragment must be attached.
	 */
	public void setActionColor(int colorLevel) {
		
		this.colorLevel = colorLevel;
		colorStateSet = true;
		
		int actionColorId, color;
		
		actionColorId = CardStateMapper.toUiState(colorLevel);
		color = getResources().getColor(actionColorId);
		
		actionButton.setTextColor(color);
		
		restartAnimation(colorLevel);
	}
		
	/**
	 * Callers need this flag because colorLevel defaults to 0 and cannot show whether a level has
	 * arrived.
	 */
	public boolean isColorStateSet() {
		return colorStateSet;
	}

	/**
	 * States 1 (finishing) and 2 (looping) are the ones in which the animation still plays frames.
	 */
	public boolean isAnimationRunning() {
		// With no view the state counts as 0, so the method reports false.
		int state = animationView != null ? animationView.getAnimationState() : 0;
		return 1 == state || 2 == state;
	}

	public void startAnimation() {
		
		animationView.stopAnimation(hasCriticalCard());
		
	}
	
	public void restartAnimation(int colorLevel) {
		
		// The stored field is used here, which setActionColor has just set to the same level.
		animationView.setAnimationCategory(hasCriticalCard(), this.colorLevel);
	}
	
	public void stopAnimation() {
		animationView.startAnimation();
	}
	

	public void setSubTextVisible(boolean visible) {

		if (visible)
			subText.setVisibility(View.VISIBLE);
		else
			subText.setVisibility(View.GONE);
	}
	
	public void setActionDescVisible(boolean visible) {

		if (visible)
			actionDescText.setVisibility(View.VISIBLE);
		else
			actionDescText.setVisibility(View.GONE);
	}
	
	/**
	 * The host refreshes, passing this card's getCardCount position.
	 */
	public void notifyDashboardSummary() {
		
		FragmentActivity fa = getActivity();
		if (fa instanceof ScrDashboard) {
			((ScrDashboard)fa).removeCardOnRefresh(getCardCount());
		}
	}

	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		
		try{

		
		if(animationView != null) {
			
			// The listener is detached before the bitmap is released, so no callback runs on a
			// released view. Afterwards every cached view is dropped.
			animationView.listener = null;
			animationView.currentBitmap.recycle();
			animationView.currentBitmap = null;
			animationView.clearAnimation();
			animationView = null;
			
		}
		
		rootView = null;
		closeIcon = null;
		summaryIcon = null;
		titleText = null;
		stateText = null;
		subText = null;
		actionDescText = null;
		actionButton = null;

		}catch (Exception ex){}
	}


}
