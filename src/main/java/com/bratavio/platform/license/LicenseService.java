/*
 * Keeps one shared PhoneLicenseService, created when this class loads, which the application
 * manager notifies as a listener. Lifecycle callbacks add and remove its registration in pairs: id
 * 20 on resume and destroy, and id 65 on exit and enter. onEvent reports status 3 unless it
 * handles the id.
 */
package com.bratavio.platform.license;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.status.Section;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.backend.LicenseBackend2;

/**
 * License service base class
 */
public class LicenseService implements AppStateListener, Section, EventListener {
	
	// Singleton
	private static final PhoneLicenseService INSTANCE = new PhoneLicenseService();
	
	/**
	 * Can not be instantiated externally. Can be extended if needed
	 */
	protected LicenseService() {
		
	}
	
	/**
	 * Return an instance
	 */
	public final static PhoneLicenseService getInstance() {
		return INSTANCE;
	}
	
	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
		ApplicationManager.getInstance().addListener(20, this, 5000);
	}

	@Override
	public void onDestroy() {
		ApplicationManager.getInstance().removeListener(20, this, 5000);
	}
	
	@Override
	public void onExit() {
		ApplicationManager.getInstance().addListener(65, this, 5000);
	}
	
	@Override
	public void onEnter() {
		ApplicationManager.getInstance().removeListener(65, this, 5000);
	}
	
	/**
	 * Handle incoming events and report the resulting status
	 */
	@Override
	public int onEvent(int id, Object data) {
		// Stays 3 for any id the switch does not handle; PhoneLicenseService starts from this
		// result when it overrides onEvent.
		int status = 3;
		LicenseBackend2 licenseBackend = LicenseBackend2.getInstance();
		
		switch(id) {
			// For id 28, backend flag 102 is set to true and status 2 is returned instead.
			case 28:
				licenseBackend.setFlag(102, true);
				status = 2;
				break;
		}
		
		return status;
	}

}
