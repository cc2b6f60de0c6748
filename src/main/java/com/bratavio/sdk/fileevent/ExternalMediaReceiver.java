/*
 * Turns Android external-media broadcasts into three coarser events for MediaMountMonitor
 * listeners. Each broadcast's data path is made canonical and its action is mapped to a numeric
 * state. That state is remembered per path in a static map, so the next broadcast for the same
 * path can be judged against it. Warnings go out at once on eject or bad removal, while the
 * unavailable and available events need a specific earlier state.
 */
package com.bratavio.sdk.fileevent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Broadcast receiver for external media availability/not availability
 */
class ExternalMediaReceiver extends BroadcastReceiver {
    /**
     * Last known state per canonical storage path, shared by every receiver instance; a path never
     * seen reads as 0, which matches no case below.
     */
    private static Map<String, Integer> mediaStates = new HashMap<>();

    private static int getPreviousState(String path) {
        Integer previousState = mediaStates.get(path);
        return (previousState == null) ? 0 : previousState;
    }

    // Media states: 1 eject, 2 unmounted, 3 checking, 4 mounted, 5 bad removal
    private static int toMediaState(String intentAction) {
        switch (intentAction) {
            case Intent.ACTION_MEDIA_CHECKING:
                return 3;
            case Intent.ACTION_MEDIA_MOUNTED:
                return 4;
            case Intent.ACTION_MEDIA_EJECT:
                return 1;
            case Intent.ACTION_MEDIA_UNMOUNTED:
                return 2;
            case Intent.ACTION_MEDIA_BAD_REMOVAL:
                return 5;
            default:
                throw new IllegalArgumentException("Illegal media broadcast action received");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LogHelper.enabled)
            LogHelper.logMessage("FileEventSdk", 3, "AntivirusExternalMediaReceiver" + " : onReceive");
        final File storagePath = new File(intent.getData().getPath());
        String pathStr;
        // The canonical form keeps one map key per volume even if broadcasts name it through
        // different links; if resolving it fails, the absolute path is used instead.
        try {
            pathStr = storagePath.getCanonicalPath();
        } catch (IOException e) {
            pathStr = storagePath.getAbsolutePath();
        }
        final int previousState = getPreviousState(pathStr);
        // An action outside the five handled ones throws here, before the map is updated, so the
        // stored state stays as it was.
        final int newState = toMediaState(intent.getAction());
        mediaStates.put(pathStr, newState);
        // Notified events: 0 media warning, 1 media unavailable, 2 media available
        switch (newState) {
            case 1:
            case 5:
                MediaMountMonitor.notifyListeners(0, pathStr);
                break;
            // For example, EJECT then UNMOUNTED on one path stores 1 and then 2, so this case sees
            // previous 1 and sends event 1; an UNMOUNTED with no EJECT before it sends nothing.
            case 2:
                // Unmounted after an eject
                if (previousState == 1) {
                    MediaMountMonitor.notifyListeners(1, pathStr);
                }
                break;
            // Likewise CHECKING then MOUNTED stores 3 and then 4 and sends event 2, while a
            // MOUNTED arriving without a CHECKING first is stored but not reported.
            case 4:
                // Mounted after a check
                if (previousState == 3) {
                    MediaMountMonitor.notifyListeners(2, pathStr);
                }

                break;
            default:
                break;
        }

    }
}
