/*
 * Activity that shows the security adviser settings fragment when created and returns true from
 * onCreateOptionsMenu without adding any items.
 */
package com.bratavio.platform.securityadviser.ui.activities;

import android.os.Bundle;
import android.view.Menu;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.securityadviser.ui.cards.SecurityAdviserSettingsFragment;

public class ScrSecurityAdviser extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Runs on every onCreate, including re-creation with a saved state.
		showFragment(new SecurityAdviserSettingsFragment(),
				null, false, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
}
