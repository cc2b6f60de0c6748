/*
 * Connects the move-data feature to the dashboard. The status checks read the MoveDataManager
 * singleton's status code. showSettings launches the ScrMoveData screen with the process type as
 * an extra, and showMoveDataCards adds a card fragment for that type. The permission helpers list
 * the storage permissions and check that none of them is denied.
 */
package com.bratavio.platform.antitheft.util;

import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.movetosdcard.backend.MoveDataManager;
import com.bratavio.platform.movetosdcard.ui.activities.ScrMoveData;
import com.bratavio.platform.movetosdcard.ui.movedata.MoveAppsFragment;
import com.bratavio.platform.movetosdcard.ui.movedata.MovePhotosToSdCardFragment;

import java.util.ArrayList;

public class MoveDataCards {



    public static boolean isMovingToSdCard() {
        // Status 2 counts as a move to the SD card and status 3 as a move to internal storage. Any
        // other value counts as no move, so isMoveDataInProgress is true only for 2 or 3.
        return (MoveDataManager.getInstance().getStatus() == 2);
    }

    public static boolean isMovingToInternal() {
        return (MoveDataManager.getInstance().getStatus() == 3);
    }

    public static boolean isMoveDataInProgress(){
        return (isMovingToSdCard() || isMovingToInternal());
    }

    /**
     * Opens the move-data screen for the given process type.
     *
     * @param type
     */
    public static void showSettings(int type) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("CAT_MOVE_DATA", 1, "MoveDataUtil : showing settings :"+type);
        }
        // The activity is started from the application context rather than an activity, which
        // Android allows only with FLAG_ACTIVITY_NEW_TASK. setFlags replaces any earlier flags,
        // and NEW_TASK is then added alongside SINGLE_TOP.
        Intent intent = new Intent(ApplicationManager.getAppContext(), ScrMoveData.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_PROCESS_TYPE", type);
        ApplicationManager.getAppContext().startActivity(intent);
    }

    /**
     * Adds the move-data card for the given process type
     * to the dashboard.
     *
     * @param type process type
     */
    public static void showMoveDataCards(int type){
        if (LogHelper.enabled) {
            LogHelper.logMessage("CAT_MOVE_DATA", 1, "MoveDataUtil : showMoveDataCards enters :"+type);
        }


        // Type 0 adds the apps card and type 1 adds the photos card. Type -1 and any other value
        // add nothing.
        switch(type) {
            case 0:
                DashboardCardManager.getInstance().addCard(MoveAppsFragment.class, 24);
                break;
            case 1:
                DashboardCardManager.getInstance().addCard(MovePhotosToSdCardFragment.class, 22);
                break;

            case -1:
            default:
                //no need to add any thing
                break;
        }
    }





    public static boolean hasStoragePermissions() {

        String[] requiredPermissions = getStoragePermissions();

        ArrayList<String> permissions = PermissionUtil.getDeniedPermissions(ApplicationManager.getAppContext(), requiredPermissions);

        // Returns true only when PermissionUtil gives back a non-null, empty denied list. A null
        // result counts as not granted.
        return (permissions != null && permissions.size() == 0);

    }

    public static String[] getStoragePermissions() {
        // A new array is built on each call, so callers get their own copy. The third entry is not
        // in the android.permission namespace.
        String[] requiredPermissions = new String[] {
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "L_WRITE_SD_CARD"
        };
        return requiredPermissions;
    }
}
