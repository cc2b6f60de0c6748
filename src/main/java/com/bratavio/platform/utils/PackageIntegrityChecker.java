package com.bratavio.platform.utils;

import android.content.Context;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.build.DebugFlags;

public class PackageIntegrityChecker {

	/**
	 * In non-debug builds this returns the signature result and dispatches it on the event bus. In
	 * debug builds it always returns true and unregisters ComponentToggler.
	 */
	public static boolean verifyPackage()
	{
		boolean isPkgIntegrityVerified = true;
		//Noncompliance needs to be sent to the core, getting handles for that
		if(DebugFlags.DEBUG == false)
		{
			Context context = ApplicationManager.getAppContext();
			String caller = context.getPackageCodePath();
			String destination = context.getPackageName();
			isPkgIntegrityVerified = SignatureVerifier.getInstance().verifyPackage(caller, destination);
			//Send notification to core.
			ApplicationManager.getInstance().dispatchEvent(14,
					Boolean.valueOf(isPkgIntegrityVerified),
					80);
		}
		else
		{
			ComponentToggler cspkg = ComponentToggler.getInstance();
			cspkg.unregister();
			}
		return isPkgIntegrityVerified;
	}

}
