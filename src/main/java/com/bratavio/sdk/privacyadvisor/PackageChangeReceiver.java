/*
 * Handles broadcasts for packages being added, removed, replaced or changed: it reads the package
 * name from the intent's data URI and passes it, with the application context, to
 * AppPrivacyScanner on a new thread. This keeps the scan off the thread that delivers the
 * broadcast.
 */
package com.bratavio.sdk.privacyadvisor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;

/**
 * App Package Uninstall/Install Receiver
 *
 */

class PackageChangeReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context,Intent intent)
	{
		String action = intent.getAction();
		if (LogHelper.enabled)
		{
			LogHelper.logMessage("PRIVACY_ADVISOR_SDK",Log.DEBUG,"PrivacyAdvisorReceiver: onReceive() Action:"+action);
		}

		if (action.equals(Intent.ACTION_PACKAGE_REMOVED) || action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REPLACED)
				|| action.equals(Intent.ACTION_PACKAGE_CHANGED))
		{
			// For a "package:" data URI, the scheme-specific part is the bare package name.
			String packageName = intent.getData().getEncodedSchemeSpecificPart();
			if (packageName != null)
			{
				final Context appContext = context.getApplicationContext();
				final String pkg = packageName;
				// Each matching broadcast starts its own thread, so scans of several packages can
				// run at the same time.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						AppPrivacyScanner.getInstance().scanPackage(pkg,appContext);
					}
				}).start();
			}
		}
	}
}
