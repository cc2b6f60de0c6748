/*
 * Handles one-time work after a registration. onStartCommand stores the "regType" and
 * "isFreshActivation" extras in fields. If regType is present, it runs a task on a new thread. The
 * task passes the type to the license backend, shows the settings dialog and posts an application
 * event. It adds a premium dashboard card for the advance foundation edition when no upgrade is
 * pending. For a non-fresh activation it marks the cache cleaning as pending. Last, it schedules
 * the promo card timer and stops the service.
 */
package com.bratavio.platform.license.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.java.license2.LicenseManager;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.antitheft.util.CleanCacheStub;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.license.backend.LicenseBackend2;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.license.ui.dialogs.DashboardCards;

public class LicenseOneTimeService extends Service {

    /**
     * Both fields are written in onStartCommand before the worker thread starts, and the worker
     * reads them; a later start overwrites them.
     */
    int regType = -1;
    boolean freshActivation = false; 
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
        
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                regType = extras.getInt("regType", -1);
                // A missing flag reads as false, which the task treats as not fresh and so marks
                // the cache cleaning pending.
                freshActivation = extras.getBoolean("isFreshActivation",false);
                if (regType != -1) {
                    new Thread(new OneTimeTask()).start();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    private class OneTimeTask implements Runnable {
        
        @Override
        public void run() {
            
            if (LogHelper.enabled) {
                LogHelper.logMessage("LICENSE_MANAGER", 1, "Notifying one time services for: " + regType);
            }
            
            if (LogHelper.enabled) {
                LogHelper.logMessage("LICENSE_MANAGER", 1, "Starting services for: " + regType);
            }
            
            // The backend step runs first, before the dialog, event and cards that follow.
            LicenseBackend2.getInstance().handleRegistrationType(regType);

            SettingsUtil.showSettingsDialog();

            ApplicationManager.getInstance().postEvent(6, null, 93);

			if (EditionFlags.isAdvanceFdn()
					&& !LicenseManager.getInstance().isUpgradePending()) {
				DashboardCards.addPremiumCard();
			}

            // Only re-activations take this branch; a fresh activation skips the pending flag.
            if (!freshActivation) {
                if(LogHelper.enabled) {
                    LogHelper.logMessage("ACTIVATION", 3,
                                         "adding restore card:");
                }
                CleanCacheStub.setPending(true);
            }
            
            RegistrationHelper.schedulePromoCardTimer();
            stopSelf();
        }
        
    }
}
