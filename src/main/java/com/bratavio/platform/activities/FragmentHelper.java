/*
 * Static helpers that act on an activity's support fragment manager. replaceFragment builds one
 * transaction, records it on the back stack under the given name only when asked, and commits it.
 * showFragment passes the dialog and tag to DialogFragment.show.
 */
package com.bratavio.platform.activities;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class FragmentHelper {

    public static void replaceFragment(FragmentActivity activity, Fragment fragment, String tag,
            int containerId, boolean addToBackStack, String backStackStateName) {

    	FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        transaction.replace(containerId, fragment, tag);
        if (addToBackStack){
            transaction.addToBackStack(backStackStateName);
		}
        transaction.commit();
    }

    public static void showFragment(FragmentActivity activity, DialogFragment fragment, String tag) {
        fragment.show(activity.getSupportFragmentManager(), tag);
    }

}
