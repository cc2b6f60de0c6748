/*
 * Detail list entry of item type 1, built from an app name.
 */
package com.bratavio.platform.privacyadvisor.ui.appdetails;

class RiskItem extends AppDetailFragment.DetailItem {

	RiskItem(String appName) {
		super(appName);
	}

	@Override
	public int getItemType() {
		return 1;
	}	
	
}
