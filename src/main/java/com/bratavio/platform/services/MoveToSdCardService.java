/*
 * Hooks a move-data feature into the app's lifecycle and event callbacks. onEnter registers this
 * object with ApplicationManager under listener ids 30 and 40 and resets AppsToMoveFinder, onExit
 * starts MoveDataManager's move-data work, onResume registers under id 6, and onDestroy clears the
 * "MoveData" encrypted preferences. onEvent turns incoming event numbers into MoveDataManager
 * checks or into re-registration under id 40, and support is reported exactly when MoveDataManager
 * says storage permission is held.
 */
package com.bratavio.platform.services;

import android.os.Build;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.SupportChecker;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.Section;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.movetosdcard.backend.AppsToMoveFinder;
import com.bratavio.platform.movetosdcard.backend.MoveDataManager;

public class MoveToSdCardService implements AppStateListener, Section, SupportChecker, EventListener
{

    public MoveToSdCardService()
    {
    }

    public void onPause()
    {
    }

    public void onExit()
    {
        if (LogHelper.enabled)
            LogHelper.logMessage("CAT_MOVE_DATA", 1, "MoveDataService : start");
        MoveDataManager.startMoveData(this);
    }

    public void onEnter()
    {
        ApplicationManager.getInstance().addListener(30, this, 650);
        ApplicationManager.getInstance().addListener(40, this, 650);
        AppsToMoveFinder.getInstance().reset();
    }

    public void onDestroy()
    {
        EncryptedPrefs.clear(ApplicationManager.getAppContext(), "MoveData");
    }

    public void onResume()
    {
        ApplicationManager.getInstance().addListener(6, this, 0);
    }

    public int onEvent(int eventType, Object metaData)
    {
        switch(eventType)
        {
        // Re-registers under id 40 only when the device reports removable storage; otherwise this
        // event does nothing.
        case 15:
            if(DeviceInfo.hasRemovableStorage(ApplicationManager.getAppContext()))
                ApplicationManager.getInstance().addListener(40, this, 650);
            break;

        case 16:
        case 34:
            ApplicationManager.getInstance().addListener(40, this, 650);
            break;

        case 65:
            if(LogHelper.enabled)
                LogHelper.logMessage("CAT_MOVE_DATA", 1, "LICENSE_INFO_MODIFIED");
            // The internal-storage check runs only while feature index 39 is enabled; either way
            // the method returns 2, the value every path here returns.
            if(ApplicationManager.getInstance().isEnabledAt(39))
            {
                MoveDataManager.checkInternalStorage();
            } else
            {
                if(LogHelper.enabled)
                    LogHelper.logMessage("CAT_MOVE_DATA", 1, "Service is not started");
            }
            return 2;

        case 94:
            MoveDataManager.checkInternalPhotosPercent();
            break;

        case 93:
            // The promo card is scheduled only on API 23 or later and only when storage permission
            // is missing; below that level, or with permission held, the event falls through to
            // the final return.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isSupported())
            {
                MoveDataManager.schedulePromoCard();
                return 2;
            }
            break;

        default:
            break;
        }
        return 2;
    }


	@Override
	public boolean isSupported() {
		return MoveDataManager.hasStoragePermission();
	}


}
