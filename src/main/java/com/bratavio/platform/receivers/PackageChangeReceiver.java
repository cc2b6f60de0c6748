/*
 * Turns package add, remove, change and replace broadcasts into events for ApplicationManager.
 * Each broadcast builds an AppInfo from the package name and records the replacing flag on it.
 * Apart from one direct post on removal, each event is queued on the BackgroundHandler looper as a
 * PackageEventTask, which posts event 17 with the payload and a per-action code.
 */
package com.bratavio.platform.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.ui.ActivityResult;
import com.bratavio.platform.utils.AppInfo;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.platform.utils.PermissionRequest;

public class PackageChangeReceiver extends BroadcastReceiver {

	/**
	 * Overwritten by every broadcast, whatever its action, and kept after onReceive returns.
	 */
	public static Intent lastIntent = null;
	
	//***********************
	//the task class
	
	public static final class PackageEventTask implements Runnable {
		/**
		 * Passed as the third argument of the event 17 post: 24 for added, 25 for removed, 50 for
		 * changed or replaced.
		 */
		private int what;
		private AppInfo packageInfo;
		
		public PackageEventTask(int what, AppInfo packageInfo) {
			this.what = what;
			this.packageInfo = packageInfo;
		}
		
		@Override
		public void run() {
			ApplicationManager.getInstance().postEvent(17, packageInfo, what);
		}
	}
	
	//***********************
	//intent event handler
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final int PACKAGE_ADDED = 0;
		final int PACKAGE_REMOVED = 1;
		final int PACKAGE_CHANGED = 2;
		final int PACKAGE_REPLACED = 3;

		Bundle extras = intent.getExtras();
		lastIntent = intent;
                
        // For a package URI the scheme-specific part is the bare package name.
        String pkgname = intent.getData().getEncodedSchemeSpecificPart();
        AppInfo pkgInfo = new AppInfo(pkgname);
		if(extras != null) {
			// When the intent has no extras, the selected flag is left as AppInfo sets it.
			pkgInfo.setSelected(extras.getBoolean(Intent.EXTRA_REPLACING, false));
		}
		int action;
		switch(intent.getAction()) {
			case Intent.ACTION_PACKAGE_ADDED:
				action = PACKAGE_ADDED;
				break;
			case Intent.ACTION_PACKAGE_REMOVED:
				action = PACKAGE_REMOVED;
				break;
			case Intent.ACTION_PACKAGE_CHANGED:
				action = PACKAGE_CHANGED;
				break;
			case Intent.ACTION_PACKAGE_REPLACED:
				action = PACKAGE_REPLACED;
				break;
			default:
				// An unknown action matches no case in the next switch, so nothing is posted.
				action = -1;
				break;
		}
		switch(action) {
			case PACKAGE_ADDED: {
				BackgroundHandler.createLooper().post(new PackageEventTask(
						24, pkgInfo));
				break;
			}
			case PACKAGE_REMOVED: {
				BackgroundHandler.createLooper().post(new PackageEventTask(25, pkgInfo));
				ActivityResult actRes = new ActivityResult(4);
				// On removal, a second event is posted directly on the receiving thread, in
				// addition to the queued one.
				ApplicationManager.getInstance().postEvent(10, actRes, 56);
				break;
			}
			case PACKAGE_CHANGED: {
				String[] componentList = intent.getStringArrayExtra("android.intent.extra.changed_component_name_list");
				// The component list is null when the extra is absent, and PermissionRequest
				// receives it as is.
				PermissionRequest pr = new PermissionRequest(pkgInfo, componentList);
				BackgroundHandler.createLooper().post(new PackageEventTask(
						50, pr));
				break;
			}
			// A replaced package is handled exactly like a changed one, with the same code and
			// payload type.
			case PACKAGE_REPLACED: {
				String[] componentList = intent.getStringArrayExtra("android.intent.extra.changed_component_name_list");
				PermissionRequest pr = new PermissionRequest(pkgInfo, componentList);
				BackgroundHandler.createLooper().post(new PackageEventTask(
						50, pr));				
				
				break;
			}
		}
	}

}
