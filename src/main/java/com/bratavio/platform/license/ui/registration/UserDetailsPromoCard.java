/*
 * A dashboard promotion card whose title, description, action text and action colour are set from
 * resources in onStart. Tapping either the action or the summary launches the intent from
 * LicenseHelper.createUpgradeIntent. When that activity returns, the card reads the user name from
 * UserRegistrationInfo. If the name is filled in, it notifies the dashboard summary, hides the
 * action and closes; otherwise it stays as it was.
 */
package com.bratavio.platform.license.ui.registration;

import android.content.Intent;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.dashboard.components.card.PromoCardFragment;
import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.views.CardAnimationView;

public class UserDetailsPromoCard extends PromoCardFragment{

	@Override
	public void onStart() {
		// The text and colour are applied on every start, after the base class has started.
		super.onStart();
		setActionColor(2);	    		
		setTitle(StringResources.title_user_details_screen);
		setActionDesc(StringResources.license_card_user_details_promo);
		setActionText(StringResources.btn_update);
	}
	
	@Override
	public void onActionClick() {
		openUserDetails();
	}

	@Override
	public void onSummaryClick() {
		openUserDetails();
	}

	private void openUserDetails(){
		Intent intent = LicenseHelper.createUpgradeIntent(getContext());
		// When no intent is available, nothing is launched.
		if (intent != null){
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onAnimationCompleted(CardAnimationView view) {

	}

	@Override
	public int getCardCount() {
		return 88;
	}

	@Override
	public int hasCriticalCard() {
		return 6;
	}

    @Override
    public String getScreenName() {
        return "Registration: User Details promotion card";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Every return, whatever its request or result code, triggers the name check.
    	super.onActivityResult(requestCode, resultCode, data);
    	String firstName = UserRegistrationInfo.getInstance().getUserName();
    	String lastName = UserRegistrationInfo.getInstance().getUserName();
    	if (StringUtils.isBlank(firstName) || StringUtils.isBlank(lastName)){
    		// A blank name leaves the card open, so the user can be prompted again.
    		return;
    	}else{
    		notifyDashboardSummary();
    		setActionVisible(false);
    		closeCard();
    	}
    }
}
