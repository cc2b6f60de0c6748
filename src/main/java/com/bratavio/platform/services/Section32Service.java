package com.bratavio.platform.services;

import com.bratavio.java.status.Section;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.storage.backend.Observers.ExternalStorageObserver;
import com.bratavio.platform.storage.backend.Observers.PhotoContentObserver;

/**
 * The storage section (feature 32). Starting it watches the photos and the mounted storage, whose
 * changes reach the listeners of event 40; stopping it ends both watches.
 */
public class Section32Service implements Section {

    @Override
    public void onExit() {
        if (LogHelper.enabled)
            LogHelper.logMessage("GENERAL", 1, "StorageService : start");
        PhotoContentObserver.registerObserver();
        ExternalStorageObserver.startMountWatch();
    }

    @Override
    public void onEnter() {
        if (LogHelper.enabled)
            LogHelper.logMessage("GENERAL", 1, "StorageService : stop");
        PhotoContentObserver.unregisterObserver();
        ExternalStorageObserver.stopMountWatch();
    }
}
