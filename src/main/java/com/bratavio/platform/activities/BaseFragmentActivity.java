/*
 * Wraps each lifecycle super call of a support FragmentActivity in a try/catch that logs a warning
 * when LogHelper is enabled and otherwise lets the activity carry on. onStart and onStop call
 * SettingsUtil.updateCounter with false and true respectively, so one shared counter moves with
 * the starts and stops of every subclass. When a stop leaves the counter at zero or below, the
 * stored flag is cleared and a permission request is marked pending. The next onStart in any
 * subclass consumes that mark and rechecks permission status. Fragment replacement and dialog
 * display are handed to FragmentHelper.
 */
package com.bratavio.platform.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.ui.R;

/**
 * Base activity that logs and swallows exceptions from lifecycle super calls and keeps a
 * running-activity counter in SettingsUtil.
 */
public class BaseFragmentActivity extends FragmentActivity implements FragmentCallback {

    /**
     * Always targets the R.id.content container, so the subclass layout needs a view with that id
     * before this is called.
     */
    public void replaceFragment(Fragment fragment, String tag, boolean addToBackStack,
            String backStackStateName) {
        FragmentHelper.replaceFragment(this, fragment, tag, R.id.content, addToBackStack, backStackStateName);
    }

    @Override
    public void showFragment(DialogFragment fragment, String tag) {
        FragmentHelper.showFragment(this, fragment, tag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
			super.onCreate(savedInstanceState);
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("UI", Log.WARN, "BaseFragmentActivity: Error in onCreate()",
					e);
			}
		}
    }
    
    @Override
    protected void onStart() {
        try {
			super.onStart();
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("UI", Log.WARN, "BaseFragmentActivity: Error in onStart()",
					e);
			}
		}
        
        // Runs after the guarded super call, so the counter moves even when super.onStart threw.
        SettingsUtil.updateCounter(false);
        if (LogHelper.enabled) {
			LogHelper.logMessage("UI", 1, "BaseFragmentActivity: onStart NumberOfRunningActivities: " + SettingsUtil.getCounter());
		}
        // The mark is cleared before the check, so the recheck runs once per drop of the counter
        // to zero, not on every start.
        if (PermissionUtil.getRequestPending()) {
            PermissionUtil.setRequestPending(false);
            PermissionUtil.checkPermissionStatus();
        }
    }
    
    @Override
    protected void onResume() {
        try {
			super.onResume();
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("UI", Log.WARN, "BaseFragmentActivity: Error in onResume()",
					e);
			}
		}
    }
    
    @Override
    protected void onPause() {
        try {
			super.onPause();
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("UI", Log.WARN, "BaseFragmentActivity: Error in onPause()",
					e);
			}
		}
    }
    
    @Override
    protected void onStop() {
        try {
			super.onStop();
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("UI", Log.WARN, "BaseFragmentActivity: Error in onStop()",
					e);
			}
		}
        SettingsUtil.updateCounter(true);
        // Tests zero or below rather than exactly zero, so the reset also fires if the counter has
        // gone negative.
        if (SettingsUtil.getCounter() <= 0) {
        	SettingsUtil.setStoredFlag(false);
        	PermissionUtil.setRequestPending(true);
        }
		
		if (LogHelper.enabled) {
			LogHelper.logMessage("UI", 1, "BaseFragmentActivity: onStop NumberOfRunningActivities: " + SettingsUtil.getCounter());
		}
    }
    
    @Override
    protected void onDestroy() {
        try {
			super.onDestroy();
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("UI", Log.WARN, "BaseFragmentActivity: Error in onDestroy()",e);
			}
		}
    }
}
