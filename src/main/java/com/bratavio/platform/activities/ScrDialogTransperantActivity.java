/*
 * Hosts one fragment or dialog fragment whose class is named in the intent extras, and suppresses
 * every transition animation. A launch from the recents list skips the fragment entirely: the
 * dashboard is moved to the front and this screen closes. Otherwise, on first creation only,
 * EXTRA_FRAGMENT_NAME is instantiated and added through replaceFragment. Failing that,
 * EXTRA_DIALOG_FRAGMENT_NAME is shown through showFragment. Both use the optional
 * EXTRA_FRAGMENT_ARGS bundle. The lifecycle overrides only repeat the zero-animation call.
 */
package com.bratavio.platform.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.bratavio.platform.resources.AppResources.LayoutRes;

/**
 * <code>{@link ScrDialogTransperantActivity}</code> shows a fragment or a dialog fragment whose
 * class name (and optional arguments as a Bundle) are passed in the intent extras.
 */
public class ScrDialogTransperantActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutRes.scr_fragment_activity);
        super.onCreate(savedInstanceState);
        //To avoid animation
        overridePendingTransition(0,0);

        //If launched from history, bring the dashboard to front and close this screen
        if (((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0)) {
            // A launch from history carries the old intent and its extras, so the dashboard is
            // reordered to the front instead of rebuilding the fragment.
            Intent launcherIntent = new Intent(this, ScrDashboard.class);
            launcherIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            launcherIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            launcherIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(launcherIntent);
            overridePendingTransition(0,0);
            finish(); //remove activity from stack
            overridePendingTransition(0,0);
        } else {
            // After a recreation the fragment manager restores the fragment already added, so
            // instantiating it again would show a second copy.
            if (savedInstanceState == null) {
                String fragmentName = getIntent().getStringExtra("EXTRA_FRAGMENT_NAME");
                Bundle fragmentArgs = null;
                // The plain fragment name wins; the dialog name is only read when it is absent,
                // and if neither extra is set the layout stays empty.
                if (fragmentName != null) {
                    //initialize fragment arguments
                    fragmentArgs = getIntent().getBundleExtra("EXTRA_FRAGMENT_ARGS");
                    Fragment fragment = Fragment.instantiate(this, fragmentName,
                            fragmentArgs);

                    // Launch fragment
                    replaceFragment(fragment, null, false, null);
                } else {
                    fragmentName = getIntent().getStringExtra("EXTRA_DIALOG_FRAGMENT_NAME");

                    if (fragmentName != null) {
                        fragmentArgs = getIntent().getBundleExtra("EXTRA_FRAGMENT_ARGS");
                        // The cast throws ClassCastException if the named class is not a
                        // DialogFragment.
                        DialogFragment dialogFragment = (DialogFragment) Fragment.instantiate(
                                this, fragmentName, fragmentArgs);
                        showFragment(dialogFragment, null);
                    }
                }
            }
        }
    }

    //To avoid animation
    @Override
    protected void onResume() {
        super.onResume();
        // Passing zero for both animations on each lifecycle step keeps any enter or exit
        // animation from playing.
        overridePendingTransition(0,0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(0,0);
    }
}
