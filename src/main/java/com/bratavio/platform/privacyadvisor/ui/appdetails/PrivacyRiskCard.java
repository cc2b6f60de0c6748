/*
 * Shows a dashboard card that lists the apps returned by PrivacyAdvisor.queryRecords(3, -1), one
 * at a time, with arrows to page through them and buttons to uninstall, trust or open details for
 * the app shown. onCreateView registers the card as a listener for id 55 with ApplicationManager,
 * binds the views and calls setupViews. setupViews reloads the list, sets the animation state from
 * the count and calls updateAppList, which fills the icon, title and category for currentIndex.
 * Clicks run only when PrivacyAdvisorUiHelper.isPromoCardHidden() is true, and onEvent rebuilds
 * the card on event 110. onDestroyView drops the view references and removes the listener, so
 * registration follows the view lifecycle rather than the fragment's.
 */
package com.bratavio.platform.privacyadvisor.ui.appdetails;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.privacyadvisor.R;
import com.bratavio.platform.privacyadvisor.controller.PrivacyAdvisorController;
import com.bratavio.platform.privacyadvisor.ui.activities.ScrPrivacyAdvisorSettings;
import com.bratavio.platform.privacyadvisor.ui.PrivacyAdvisorUiHelper;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.privacyadvisor.PrivacyAdvisor;
import com.bratavio.sdk.privacyadvisor.PrivacyRecord;

import java.util.List;

/**
 * The Class PrivacyRiskCard.
 *
 */
public class PrivacyRiskCard extends BasePromoCard implements View.OnClickListener, EventListener {

	/** The card animation. */
	private CardAnimationView cardAnimation;
	
	/** The sub text. */
	private TextView subText;
	
	/** The app details. */
	private ViewGroup appDetails;
	
	/** The actions layout. */
	private LinearLayout actionsLayout;
	
	/** The app title. */
	private TextView appTitle;
	
	/** The app description. */
	private TextView appDescription;
	
	/** The app icon. */
	private ImageView appIcon;
	
	/** The left arrow. */
	private ImageView leftArrow;
	
	/** The right arrow. */
	private ImageView rightArrow;

	/** The risky apps. */
	private List<PrivacyRecord> riskyApps;
	
	/** The current index. */
	private int currentIndex = 0;
	
	/**
	 * On animation completed.
	 *
	 * @param parent the parent
	 */
	@Override
	public void onAnimationCompleted(CardAnimationView parent) {
		// State 0 when the controller reports risky apps and 2 otherwise, the same mapping
		// setupViews derives from the queried count.
		int state = PrivacyAdvisorController.hasRiskyApps()?0:2;
		cardAnimation.setAnimationCategory(5, state);
	}

	/**
	 * Opens the privacy advisor settings screen.
	 */
	@Override
	public void onSummaryClick() {
		// The settings screen opens only when isPromoCardHidden returns true; otherwise a summary
		// click does nothing. FLAG_ACTIVITY_SINGLE_TOP stops a second copy from being stacked if
		// that screen is already on top.
		if(PrivacyAdvisorUiHelper.isPromoCardHidden()) {
			Intent intent = new Intent(getActivity(), ScrPrivacyAdvisorSettings.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	/**
	 * Gets the card count.
	 *
	 * @return the card count
	 */
	@Override
	public int getCardCount() {
		return 70;
	}
	
	/**
	 * Gets the critical card id.
	 *
	 * @return the critical card id
	 */
	@Override
	public int hasCriticalCard() {
		// Returns the same 5 that this card passes as the animation category.
		return 5;
	}
	
	/**
	 * Gets the screen name.
	 *
	 * @return the screen name
	 */
	@Override
	public String getScreenName() {
		// The literal prefix is joined to the resource string directly, with no separator between
		// them.
		return "Privacy Adviser" + ResourceHelper.getStringResource(R.string.analytics_privacy_advisor_risk_card);
	}
	
	/**
	 * Instantiates a new privacy risk card.
	 */
	public PrivacyRiskCard() {
		super();
	}
	
	/**
	 * On create.
	 *
	 * @param savedInstanceState the saved instance state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    /**
     * On create view.
     *
     * @param inflater the inflater
     * @param container the container
     * @param savedInstanceState the saved instance state
     * @return the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // register observer for PrivacyRecord
		ApplicationManager.getInstance().addListener(55, this, 0);
        // The listener added just above is removed in onDestroyView, so each created view pairs
        // one add with one remove.
        View rootView = inflater.inflate(R.layout.frg_pa_high_risk_card, container, false);
        cardAnimation=((CardAnimationView)rootView.findViewById(R.id.cvAnimation));
        // Starts in state 0 before any data is loaded; setupViews below resets the state from the
        // real count.
        cardAnimation.setAnimationCategory(5, 0);
        subText = (TextView)rootView.findViewById(R.id.tvSubText);
		appDetails = (ViewGroup)rootView.findViewById(R.id.frg_pa_app_details);
		// The details container takes no clicks itself; detail clicks arrive through llAppDetails,
		// whose id onClick treats as the open-details action.
		appDetails.setClickable(false);
		LinearLayout llAppDetails = (LinearLayout) rootView.findViewById(R.id.llAppDetails);
		actionsLayout = (LinearLayout) rootView.findViewById(R.id.llbtnActions);
		// Stays hidden until setupViews finds at least one risky app.
		appDetails.setVisibility(View.GONE);
		llAppDetails.setOnClickListener(this);
		appTitle = (TextView)  rootView.findViewById(R.id.tvAppTitle);
		appDescription = (TextView)  rootView.findViewById(R.id.tvAppDescription);
		TextView morePermissions = (TextView)  rootView.findViewById(R.id.tvAppDescription2);
		// Wrapping the label in an anchor tag makes it render as link-styled text; no click
		// listener is attached to it here.
		morePermissions.setText(Html.fromHtml("<a href>"+getString(R.string.lbl_pa_more_permissions)+"</a>"));
		appIcon = (ImageView) rootView.findViewById(R.id.ivAppIcon);
		leftArrow = (ImageView) rootView.findViewById(R.id.ivAppLeftArrow);
		leftArrow.setOnClickListener(this);
		rightArrow = (ImageView) rootView.findViewById(R.id.ivAppRightArrow);
		rightArrow.setOnClickListener(this);
		Button btnUninstall = (Button)rootView.findViewById(R.id.btnUninstall);
		btnUninstall.setOnClickListener(this);
		Button btnTrust = (Button)rootView.findViewById(R.id.btnTrust);
		btnTrust.setOnClickListener(this);
		// The index field outlives the destroyed view, so it is reset here to make a recreated
		// view start at the first app.
		currentIndex = 0;
		setupViews();
        return rootView;
    }
    
	/**
     * On destroy view.
     */
    @Override
    public void onDestroyView() {
    		super.onDestroyView();
		// Breaks the animation view's links to its bitmap and listener before the card drops its
		// own reference to that view.
		cardAnimation.currentBitmap = null;
		cardAnimation.listener = null;
		cardAnimation = null;
		subText = null;
		appDetails = null;
		actionsLayout = null;
		appTitle = null;
		appDescription = null;
		appIcon = null;
		leftArrow = null;
		rightArrow = null;
	   	// Unregister observer for PrivacyRecord
		ApplicationManager.getInstance().removeListener(55, this, 0);

		// The list is emptied and released here, and setupViews queries it again when a new view
		// is created.
		if (riskyApps != null) {
			riskyApps.clear();
		}
		riskyApps = null;
    }    
    
    /**
     * On click.
     *
     * @param view the view
     */
    @Override
    public void onClick(View view) {
		// Every click goes through this check, so when it returns false all buttons, arrows and
		// the details area are ignored.
		if(PrivacyAdvisorUiHelper.isPromoCardHidden()) {
			// While the advisor is disabled, any click shows an alert and opens
			// PrivacyAdvisorFragment inside BaseActionBarActivity instead of acting on the card.
			if (!PrivacyAdvisorController.isEnabled()) {
				ToastUtils.showAlert(getString(R.string.msg_pa_privacy_adviser_disabled),Toast.LENGTH_LONG);
				Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
				intent.putExtra("EXTRA_FRAGMENT_NAME", PrivacyAdvisorFragment.class.getName());
				startActivity(intent);
			} else {
				if(view.getId() == R.id.ivAppLeftArrow) {
					// Steps back and clamps at 0, hiding the left arrow there; with index 1 it
					// becomes 0, the left arrow hides and the right stays visible.
					currentIndex--;
					leftArrow.setVisibility(View.VISIBLE);
					rightArrow.setVisibility(View.VISIBLE);
					if(currentIndex <= 0) {
						leftArrow.setVisibility(View.INVISIBLE);
						currentIndex = 0;
					}
					updateAppList();
				} else if (view.getId() == R.id.ivAppRightArrow) {
					// Steps forward and clamps at the last index, hiding the right arrow there;
					// with 3 apps and index 1 it becomes 2 = size-1, so the right arrow hides.
					currentIndex++;
					leftArrow.setVisibility(View.VISIBLE);
					rightArrow.setVisibility(View.VISIBLE);
					if(currentIndex >= riskyApps.size()-1) {
						rightArrow.setVisibility(View.INVISIBLE);
						currentIndex = riskyApps.size()-1;
					}
					updateAppList();
				} else if (riskyApps != null && !riskyApps.isEmpty()) {
					try {
						PrivacyRecord record = riskyApps.get(currentIndex);
						// Every action first checks that the package named by getKey is still
						// installed; if not, a not-found toast is shown and no analytics event is
						// sent.
						if(record != null && ApplicationUtils.isAppInstalled(getContext(), record.getKey())) {
							// If the view id matches none of the three actions, this stays empty,
							// and the empty action is still sent to analytics.
							String analyticsAction = "";
							if(view.getId() == R.id.btnUninstall) {
								analyticsAction = ResourceHelper.getStringResource(R.string.analytics_privacy_advisor_app_uninstall) + ResourceHelper.getStringResource(R.string.analytics_privacy_advisor_card);
								// Uninstalling is handed to the helper, and the list is not
								// changed here.
								uninstallPackage(record.getKey());
							} else if(view.getId()==R.id.btnTrust) {
								// Save trusted status.
								record.setEnabled(true);
								// Observers of event 55, including this card, are notified after
								// PrivacyAdvisor.setTrusted stores the flag, so they see the
								// record with setEnabled(true) already applied.
								PrivacyAdvisor.setTrusted(record.getKey(), true);
								// Broadcast through ApplicationManager under the same id 55 this
								// card listens on, with the updated record as the payload.
								ApplicationManager.getInstance().postEvent(55, record, 110);
								ToastUtils.makeToast(getString(R.string.msg_pa_app_trusted), Toast.LENGTH_SHORT);
								analyticsAction = ResourceHelper.getStringResource(R.string.analytics_privacy_advisor_trust) + ResourceHelper.getStringResource(R.string.analytics_privacy_advisor_card);
							} else if(view.getId()==R.id.llAppDetails) {
								analyticsAction = ResourceHelper.getStringResource(R.string.analytics_privacy_advisor_details) + ResourceHelper.getStringResource(R.string.analytics_privacy_advisor_card);
								Bundle bundle = new Bundle();
								bundle.putString("Package_Name", record.getKey());
								bundle.putInt("Permission_Type", 9);
								Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
								intent.putExtra("EXTRA_FRAGMENT_NAME", AppDetailFragment.class.getName());
								intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
								startActivity(intent);	
							}
							
							// Exactly one analytics event is sent per handled click; the action
							// text is two resource strings joined together.
							AnalyticsTracker.getInstance().sendEvent("Privacy Adviser", "Functionality", 
									analyticsAction, null);
						} else {
							ToastUtils.makeToast(getString(R.string.msg_pa_app_not_found), Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						// Any failure, such as currentIndex falling outside the list, is logged
						// only when LogHelper.enabled is set and is otherwise silent.
						if (LogHelper.enabled)
							LogHelper.logMessage("PRIVACY ADVISOR", 5, "PARiskCard -> onClick() : Exception :" + e);
					}
				}
			}
		}
    }
    
    /**
     * event received from eventNotifier.
     *
     * @param event the event
     * @param param the param
     * @return the int
     */
    @Override
    public int onEvent(int event, Object param) {
    		// Only 110 is handled. It returns 2 when processed without an exception; an exception
    		// breaks out of the switch and reaches return 3, as do all other events.
    		switch (event) {
    	    	case 110:
			if (LogHelper.enabled)
				LogHelper.logMessage("PRIVACY ADVISOR", 3, "PARiskCard -> eventNotify() : received DB_CHANGED event");
			try {
				PrivacyRecord newRecord = null;
				// A missing parameter or one that is not a PrivacyRecord leaves newRecord null,
				// which forces a reload below.
				if(param != null && param instanceof PrivacyRecord) {
					newRecord = (PrivacyRecord) param;
				}

				// Reload when the record is missing, in state 3, or already listed without a package name.
				if(newRecord == null || newRecord.getState() == 3
						|| (riskyApps.contains(newRecord) && StringUtils.isBlank(newRecord.getPackageName()))) {
					// The refresh runs on the calling thread, while the view rebuild is posted to
					// the UI thread through runOnUiThread.
					PrivacyAdvisorController.refreshDashboard();
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Restart at the first app because the reloaded list may be shorter
							// than the old index allows.
							currentIndex = 0;
							setupViews();
    							}
					});
				}
				return 2;
			} catch(Exception e) {
				if (LogHelper.enabled)
					LogHelper.logMessage("PRIVACY ADVISOR", 5, "PARiskCard -> eventNotify() : Exception: " + e);
			}
    	    		break;
    	    	
		default:
			break;
    	}
    	
    	return 3;
    }
    
    /**
     * Setup views.
     */
    private void setupViews() {
	try {
		// The list is queried fresh on each call, and a null result is counted as zero apps.
		riskyApps = PrivacyAdvisor.queryRecords(3, -1);
		int riskAppCount = (riskyApps==null)?0:riskyApps.size();
		int state = (riskAppCount>0)? 0:2;
		if (cardAnimation != null) {
            // For example, 4 apps give state 0 and 0 apps give state 2; the animation is stopped
            // in that state before the category is set.
            cardAnimation.stopAnimation(state);
            cardAnimation.setAnimationCategory(5, state);
		}
		
		if(riskAppCount>0) {
    			subText.setText(getString(R.string.lbl_pa_risk_app_count, new Object[] { riskAppCount + "" }));
				appDetails.setVisibility(View.VISIBLE);
				actionsLayout.setVisibility(View.VISIBLE);
				// These are the arrow states for index 0: the left arrow is hidden and the right
				// one is shown, unless there is only one app.
				leftArrow.setVisibility(View.INVISIBLE);
				rightArrow.setVisibility(View.VISIBLE);
				if(riskAppCount == 1) {
					leftArrow.setVisibility(View.INVISIBLE);
					rightArrow.setVisibility(View.INVISIBLE);
				}
				updateAppList();
			} else {
				appDetails.setVisibility(View.GONE);
				cardAnimation.setAnimationCategory(5, 2);
				subText.setText(getString(R.string.msg_pa_audit_complete));
				actionsLayout.setVisibility(View.GONE);
				// When no risky apps remain, the card shows its summary icon and calls
				// notifyDashboardSummary on every reload that finds none.
				setSummaryVisible(true);
				notifyDashboardSummary();
			}
	} catch (Exception e) {
		if (LogHelper.enabled)
			LogHelper.logMessage("PRIVACY ADVISOR", 5, "PARiskCard -> setupViews Exception:" + e);
	}
	
    }

    /**
     * Uninstall package.
     *
     * @param packageName the package name
     */
    private void uninstallPackage(String packageName) {
		PrivacyAdvisorUiHelper.showAppUninstallation(packageName);
	}
    
    /**
     * Update app list.
     */
	private void updateAppList() {
		if(riskyApps != null && !riskyApps.isEmpty()) {
			try {
				// An out-of-range index throws here and is logged, leaving the previously shown
				// app on screen.
				PrivacyRecord record = riskyApps.get(currentIndex);
				
				//Load the app icon for the package
				Drawable icon = ApplicationUtils.getAppIcon(getActivity(),record.getKey()); 
				if(icon != null){
					appIcon.setImageDrawable(icon);
				} else {
					// Falls back to the default icon when no icon can be loaded for the package.
					appIcon.setImageDrawable(ResourceHelper.getDrawableResource(R.drawable.ic_appicon));
				}
				// The title uses getPackageName, while the icon lookup and every action use
				// getKey.
				appTitle.setText(record.getPackageName());
				
				String category = "";
				// The first matching flag in this order chooses category titles 0 to 7, so a
				// record that is both hidden and trusted shows title 1. With no flag set, the
				// description is empty.
				if(record.isNotified()) {
					category = PrivacyAdvisorUiHelper.getCategoryTitle(0);
				} else if(record.isHidden()) {
					category = PrivacyAdvisorUiHelper.getCategoryTitle(1);
				} else if(record.isTrusted()) {
					category = PrivacyAdvisorUiHelper.getCategoryTitle(2);
				} else if(record.isRevoked()) {
					category = PrivacyAdvisorUiHelper.getCategoryTitle(3);
				} else if(record.isLocked()) {
					category = PrivacyAdvisorUiHelper.getCategoryTitle(4);
				} else if(record.isMuted()) {
					category = PrivacyAdvisorUiHelper.getCategoryTitle(5);
				} else if(record.isLogged()) {
					category = PrivacyAdvisorUiHelper.getCategoryTitle(6);
				} else if(record.isDismissed()) {
					category = PrivacyAdvisorUiHelper.getCategoryTitle(7);
				}
				
				appDescription.setText(category);
			} catch (Exception e) {
				if (LogHelper.enabled)
					LogHelper.logMessage("PRIVACY ADVISOR", 5, "PARiskCard -> updateAppList() Exception:" + e);
			}
		}
	}
}
