/*
 * Hosts the cache-cleaning screen: it sets the activity title and, only on first creation, puts a
 * new CacheCleanFragment on screen through the base activity's showFragment.
 */
package com.bratavio.platform.cleancache.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.cleancache.CleanCacheRes.StringRes;
import com.bratavio.platform.cleancache.ui.autoclean.CacheCleanFragment;

public class ScrCleanCache extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(StringRes.activity_title_clean);
		
		// After recreation the fragment manager restores the earlier fragment from saved state, so
		// creating one here would show a second copy.
		if(null == savedInstanceState) {
			Fragment fragment = Fragment.instantiate(this, CacheCleanFragment.class.getName());
			showFragment(fragment, null, false, null);
		}
	}
	
}
