/*
 * Renders a dashboard card with a title, an optional state line, sub text and a tip, and turns
 * taps on its close, summary icon, share and understand-why controls into analytics events
 * followed by card actions. onCreateView inflates the layout and points every control at this
 * fragment's onClick, so the setters work only after it runs and before onDestroyView clears the
 * views. Subclasses supply the dialog body and may override onCardClosed, onConfigClicked and
 * prepareShare. Closing a card asks a hosting ScrDashboard to remove it. The understand-why dialog
 * reuses the tip text as its title, and its positive button leads into the same share flow as the
 * share icon.
 */
package com.bratavio.platform.dashboard.components.card;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.share.ShareInfo;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.platform.activities.BaseFragmentActivity;
import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.dashboard.cards.CardSource;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.resources.AppResources.IdRes;
import com.bratavio.platform.resources.AppResources.LayoutRes;
import com.bratavio.platform.resources.AppResources.StringRes;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.IntruderHelper;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.appinvite.AppInviteInfo;

import java.util.ArrayList;

/**
 * Base Fragment for all card that has title, sub text and tip subtext.
 */
public abstract class InformationalCardFragment extends BaseFragment
		implements View.OnClickListener, CardSource {

	private ImageView closeButton;
	private ImageView summaryIcon;
	private TextView titleView;
	private TextView stateText;
	private TextView subTextView;
	private TextView tipText;
	private ImageView shareButton;
	private ImageView understandWhyButton;
	private View rootView;
	/**
	 * One listener serves the dialog's dismiss, positive and negative callbacks. It is created in
	 * onCreateView, so the dialog should only be shown after the view exists.
	 */
	private DialogActionListener tapListener;
	/**
	 * Passed to ScrDashboard.removeCard when the card is closed. It stays true unless a caller
	 * changes it through setShouldRefresh.
	 */
	private boolean shouldRefresh = true;
	private CardAnimationView animationView;
	/**
	 * Holds the last value given to setAnimationState; updateAnimation reads this field.
	 */
	private int cardState;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		rootView = inflater.inflate(LayoutRes.frg_informational_card, container, false);
		closeButton = (ImageView) rootView.findViewById(IdRes.ivClose);
		summaryIcon = (ImageView) rootView.findViewById(IdRes.ivSummary);
		titleView = (TextView) rootView.findViewById(IdRes.tvTitle);
		stateText = (TextView) rootView.findViewById(IdRes.tvState);
		subTextView = (TextView) rootView.findViewById(IdRes.tvSubText);
		tipText = (TextView) rootView.findViewById(IdRes.tvTip);
		shareButton = (ImageView) rootView.findViewById(IdRes.btnShare);
		understandWhyButton = (ImageView) rootView.findViewById(IdRes.btnUnderstandWhy);
		animationView = (CardAnimationView) rootView.findViewById(IdRes.cvAnimation);

		closeButton.setOnClickListener(this);
		summaryIcon.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		understandWhyButton.setOnClickListener(this);

		tapListener = new DialogActionListener();

		return rootView;
	}

	public abstract String getDialogBody();

	protected AppInviteInfo prepareShare() {
		return null;
	}

	public void setTitle(String title) {
		if (title != null) {
			titleView.setText(title);
		}
	}

	/**
	 * A null state hides the line with GONE, so it takes no layout space instead of showing as an
	 * empty TextView.
	 */
	public void setState(String state) {
		if (state != null) {
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(state);
		} else {
			stateText.setVisibility(View.GONE);
		}
	}

	/**
	 * -1 acts as the "no resource" marker and hides the line. Any other value is passed to
	 * setText(int) as a string resource id.
	 */
	public void setStateResource(int state) {
		if (state != -1) {
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(state);
		} else {
			stateText.setVisibility(View.GONE);
		}
	}

	public void setSubText(String subText) {

		if (subText != null) {
			subTextView.setText(subText);
			subTextView.setVisibility(View.VISIBLE);
		} else {
			subTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the same -1 rule as setStateResource, applied to the sub text.
	 */
	public void setSubTextResource(int subText) {
		if (subText != -1) {
			subTextView.setText(subText);
			subTextView.setVisibility(View.VISIBLE);
		} else {
			subTextView.setVisibility(View.GONE);
		}
	}

	public void setTip(String tip) {
		if (tip != null) {
			tipText.setText(tip);
			tipText.setVisibility(View.VISIBLE);
		} else {
			tipText.setVisibility(View.GONE);
		}
	}

	public void setTipResource(int tip) {
		if (tip != -1) {
			tipText.setText(tip);
			tipText.setVisibility(View.VISIBLE);
		} else {
			tipText.setVisibility(View.GONE);
		}
	}

	public void setShareVisible(boolean isVisible) {
		if (isVisible) {
			shareButton.setVisibility(View.VISIBLE);
		} else {
			shareButton.setVisibility(View.GONE);
		}
	}

	public void setUnderstandWhyVisible(boolean isVisible) {
		if (isVisible) {
			understandWhyButton.setVisibility(View.VISIBLE);
		} else {
			understandWhyButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id. An id other than the four wired in onCreateView matches no
		// branch, so no event is sent.
		int id = v.getId();
		if (id == IdRes.ivClose) {
			// Each branch logs its event, tagged with this card's screen name, before running the
			// action.
			AnalyticsTracker.getInstance().sendEvent("Dashboard", "Card Closed", getScreenName(), null);
			onCardClosed();
			// onCardClosed runs before refreshDashboard, so a subclass can update its own state
			// before the dashboard removes the card.
			refreshDashboard();
		} else if (id == IdRes.ivSummary) {
			AnalyticsTracker.getInstance().sendEvent("Dashboard", "Config Clicked", getScreenName(), null);
			onConfigClicked();
		} else if (id == IdRes.btnShare) {
			AnalyticsTracker.getInstance().sendEvent("Dashboard", "Share Tip", getScreenName(), null);
			shareTip();
		} else if (id == IdRes.btnUnderstandWhy) {
			AnalyticsTracker.getInstance().sendEvent("Dashboard", "Understand Why", getScreenName(), null);
			showUnderstandWhyDialog();
		}
	}

	private void showUnderstandWhyDialog() {
		BaseDialogFragment fragment = new BaseDialogFragment();
		// The title is whatever the tip view shows at this moment, so the dialog mirrors the last
		// setTip or setTipResource call.
		fragment.setTitle(tipText.getText());
		fragment.setDescription(getDialogBody());
		fragment.setOnDismissListener(tapListener);
		fragment.setPositiveButton(StringRes.btn_share, tapListener);
		fragment.setNegativeButton(StringRes.btn_got_it, tapListener);

		// The host must be a BaseFragmentActivity; with any other host the cast throws
		// ClassCastException.
		BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
		activity.showFragment(fragment, "dialog");
	}

	/**
	 * To show share chooser and share the tip text
	 */
	private void shareTip() {
		// Capacity 1 matches the single prefix added to the exclusive filter list that is handed
		// to the share chooser.
		ArrayList<String> filter = new ArrayList<>(1);
		filter.add("com.bratavio.");

		ShareInfo shareInfo = new ShareInfo();
		shareInfo.subject = getString(StringRes.lbl_shrare_tip_subject);
		// The message is built from the tip text as it currently appears on screen.
		shareInfo.message = IntruderHelper.buildShareText(tipText.getText().toString());
		shareInfo.title = getString(StringRes.title_share_tip);
		shareInfo.contentType = "text/plain";
		shareInfo.exclusiveFilterList = filter;
		shareInfo.action = Intent.ACTION_SEND;
		prepareShare();

		Intent chooserIntent = UiUtils.createShareChooser(getContext(), shareInfo);
		// When no chooser intent comes back, the user sees a short toast instead of an activity
		// launch.
		if (chooserIntent != null) {
			chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(chooserIntent);
		} else {
			ToastUtils.makeToastById(StringRes.no_app_to_perform_action, Toast.LENGTH_SHORT);
		}
	}

	public void setShouldRefresh(boolean shouldRefresh) {
		this.shouldRefresh = shouldRefresh;
	}

	public void onCardClosed() {
	}

	/**
	 * Being final keeps subclasses from changing how a close reaches the dashboard. Outside a
	 * ScrDashboard host it does nothing.
	 */
	public final void refreshDashboard() {
		final FragmentActivity activity = getActivity();
		if (activity instanceof ScrDashboard) {
			((ScrDashboard) activity).removeCard(getCardCount(), shouldRefresh);
		}
	}

	public void onConfigClicked() {
	}

	public void setAnimationState(int state) {
		// The state is stored before updateAnimation runs, because that method reads cardState
		// rather than its argument.
		cardState = state;
		updateAnimation(state);
	}

	public void updateAnimation(int state) {
		// Combines hasCriticalCard() with the stored cardState to choose the animation category.
		animationView.setAnimationCategory(hasCriticalCard(), cardState);
	}

	public void setTipVisible(boolean isVisible) {
		if (isVisible) {
			tipText.setVisibility(View.VISIBLE);
		} else {
			tipText.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike refreshDashboard, it passes only the card count to removeCardOnRefresh, and
	 * shouldRefresh plays no part. It also does nothing outside a ScrDashboard host.
	 */
	public void notifyDashboard() {
		final FragmentActivity activity = getActivity();
		if (activity instanceof ScrDashboard) {
			((ScrDashboard) activity).removeCardOnRefresh(getCardCount());
		}
	}

	@Override
	public void reset() {

	}

	@Override
	public void onDestroyView() {
		// The superclass runs first. The view fields below are then cleared so the fragment stops
		// referencing the destroyed view hierarchy.
		super.onDestroyView();
		try {
			if (animationView != null) {
				// The listener is detached and the bitmap recycled before the view reference is
				// dropped, so the bitmap's pixel memory is released now rather than at a later
				// garbage collection.
				animationView.listener = null;
				animationView.currentBitmap.recycle();
				animationView.currentBitmap = null;
				animationView.clearAnimation();
				animationView = null;
			}
			rootView = null;
			closeButton = null;
			summaryIcon = null;
			titleView = null;
			stateText = null;
			subTextView = null;
			tipText = null;
			shareButton = null;
			understandWhyButton = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Backs the understand-why dialog: the positive button reruns shareTip, the negative button
	 * only returns true, and dismissal does nothing.
	 */
	private class DialogActionListener
			implements BaseDialogFragment.ButtonCallback, BaseDialogFragment.DismissListener {

		@Override
		public boolean onPositive(DialogFragment dialog) {
			shareTip();
			return true;
		}

		@Override
		public boolean onNegative(DialogFragment dialog) {
			return true;
		}

		@Override
		public void onDismissed(DialogFragment dialog) {
		}
	}
}
