/*
 * Hosts one fragment chosen at runtime by class name from the launching intent. A plain fragment
 * is put in place through replaceFragment; failing that, a DialogFragment is shown through
 * showFragment. Both receive the same EXTRA_FRAGMENT_ARGS bundle.
 */
package com.bratavio.platform.callblockui.ui.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.bratavio.platform.activities.BaseFragmentActivity;
import com.bratavio.platform.callblockui.CallBlockR;

public class ScrCBDialogTransperantActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(CallBlockR.LayoutRes.scr_fragment_activity);
		super.onCreate(savedInstanceState);

		// Only on first creation; after recreation the fragment manager restores the earlier
		// fragment, so adding it again would duplicate it.
		if (savedInstanceState == null) {
			// The fragment to host is named by the launching intent
			final String fragmentName = getIntent().getStringExtra(
					"EXTRA_FRAGMENT_NAME");
			// EXTRA_FRAGMENT_NAME takes precedence, and the dialog extra is read only when it is
			// absent.
			if (fragmentName != null) {
				final Fragment fragment = Fragment.instantiate(this,
						fragmentName, getIntent().getBundleExtra(
								"EXTRA_FRAGMENT_ARGS"));
				replaceFragment(fragment, null, false, null);
				
			} else {
				final String fragName = getIntent().getStringExtra(
						"EXTRA_DIALOG_FRAGMENT_NAME");
                // When neither extra is set, the activity stays open with no fragment.
                if (fragName != null) {
                    // The cast throws ClassCastException if the named class is not a
                    // DialogFragment.
                    final DialogFragment fragment = (DialogFragment) Fragment
                            .instantiate(
                                    this,
                                    fragName,
                                    getIntent()
                                            .getBundleExtra(
                                                    "EXTRA_FRAGMENT_ARGS"));
                    showFragment(fragment, null);
                }
			} 
		}
	}
}
