package com.bratavio.platform.utils;

import android.annotation.SuppressLint;

@SuppressLint("NewApi")
public class StartupTasks {

	public final static Runnable createVerifyRunnable()
	{
		 Runnable run = new Runnable ()
			{
				@Override
				public void run()
					{
						// Verification runs only while not yet verified, so running this
						// repeatedly is cheap.
						if(com.bratavio.java.common.IntegrityVerifier.isVerified() == false)
							{
								com.bratavio.java.common.IntegrityVerifier.verify();
							}
					}
			};
			return run;
		
	}

	public final static void scheduleDelayedChecks()
	{
		// Runs on the shared background thread after 2000 ms. The toggler is registered first
		// because the debug path of verifyPackage unregisters it.
		BackgroundHandler.createLooper().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				ComponentToggler cspkg = ComponentToggler.getInstance();
				cspkg.register();
				//Package integrity check
				PackageIntegrityChecker.verifyPackage();
			}
		}, 2000);
	}
}
