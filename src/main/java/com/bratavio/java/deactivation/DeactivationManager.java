/*
 * Resets the master database the first time an event brings licensed device settings while the
 * current settings are still unlicensed. onStart subscribes this object to ApplicationManager.
 * onEvent handles event 65 by deleting and reinitializing the MasterDatabase held in resetPolicy,
 * then clearing the "Mobsec" encrypted preferences. That same MasterDatabase is returned as the
 * ResetPolicy and, through getStore, as the database state.
 */
package com.bratavio.java.deactivation;

import android.content.Context;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.database.MasterDatabase;

public class DeactivationManager
extends DeactivationHandler
implements EventListener
{
    // instance variables
    private MasterDatabase resetPolicy = new MasterDatabase();

    // instance methods
    @Override
    public void onStart()
    {
        // Registers itself with the arguments 6 and 999, so no events reach onEvent before onStart
        // has run.
        ApplicationManager.getInstance().addListener(6, this, 999);
    }

    @Override
    public ResetPolicy getResetPolicy()
    {
        return this.resetPolicy;
    }

    @Override
    public com.bratavio.lib.database.DatabaseWrapper getDatabaseState()
    {
        return this.resetPolicy.getStore();
    }

    private void resetMasterDatabase()
    {
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("QH_DATABASE", 1, "Deactivated resetting master database");
        }

        Context context = ApplicationManager.getAppContext();
        // Delete runs first so that initialize rebuilds the database from nothing in the
        // application context.
        this.resetPolicy.delete(context);
        this.resetPolicy.initialize(context);
    }

    @Override
    public void onProgress(int current, int total)
    {
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public int onEvent(int event, Object eventObject)
    {
        int result = 3;

        switch (event)
        {
            case 65:
                // eventObject must be a DeviceSettings or the cast throws. The old value comes
                // from ApplicationManager, so it must still hold the previous settings when this
                // runs; if it already holds the new ones, both sides match and no reset happens.
                DeviceSettings newSettings = (DeviceSettings) eventObject;
                DeviceSettings oldSettings = ApplicationManager.getInstance().getDeviceSettings();

                // reset the master database when the device becomes licensed
                if (newSettings.isLicensed() && !oldSettings.isLicensed())
                {
                    resetMasterDatabase();
                    EncryptedPrefs.clear(ApplicationManager.getAppContext(), "Mobsec");

                    // 2 marks that the reset ran; every other event, and event 65 without the
                    // transition, returns 3.
                    result = 2;
                }
        }

        return result;
    }
}
