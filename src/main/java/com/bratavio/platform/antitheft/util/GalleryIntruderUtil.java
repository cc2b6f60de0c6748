/*
 * Helpers for the intruder gallery: the intent that opens it, the permissions it needs, two
 * dashboard cards, and a one-time move of its stored paths on upgrade. The promo card depends on
 * those permissions. The migration moves values between two encrypted preference stores.
 */
package com.bratavio.platform.antitheft.util;

import android.content.Intent;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.galleryintruder.ui.activities.ScrIntruderGalleryActivity;
import com.bratavio.platform.galleryintruder.ui.intruder.IntruderInfoCard;
import com.bratavio.platform.galleryintruder.ui.intruder.IntruderPromoCard;

public class GalleryIntruderUtil {
    /**
     * Carries no flags, so a caller starting it from a non-activity context has to add
     * FLAG_ACTIVITY_NEW_TASK itself.
     */
    public static Intent createGalleryIntent(){
        return new Intent(ApplicationManager.getAppContext(), ScrIntruderGalleryActivity.class);
    }
    /**
     * All four must be granted for showIntruderPromoCard to skip its card.
     */
    public static String[] getStoragePermissions(){
        return new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.SYSTEM_ALERT_WINDOW"};
    }

    public static void showIntruderPromoCard(){
        if(LogHelper.enabled){
            LogHelper.logMessage("INTRUDER_VIEW",1,"GalleryIntruderUtil > addIntruderPromoCard ");
        }
        // Runtime permission grants exist only from Marshmallow on; on older releases no card is
        // added.
        if(DeviceInfo.isMarshmallowOrLater()){
            // Adds the promo card with code 84 when at least one of the four permissions is
            // missing.
            if(!PermissionUtil.hasPermissions(getStoragePermissions()))
                (DashboardCardManager.getInstance()).addCard(IntruderPromoCard.class,84);
        }
    }
    /**
     * Adds the info card with code 76 on every call, with no permission or version check.
     */
    public static void showLowMemoryCard(){
        if(LogHelper.enabled){
            LogHelper.logMessage("INTRUDER_VIEW",1,"GalleryIntruderUtil > addLowMemoryCardForIntruder ");
        }
        (DashboardCardManager.getInstance()).addCard(IntruderInfoCard.class,76);
    }
    /**
     * Moves the external, internal and projectPath values from the "Mobsec" store to the
     * "IntruderGallery" store. This happens only when upgrading, and only from version 11 or
     * earlier. For example, 10 to 14 migrates, while 12 to 14 or 14 to 14 does nothing.
     */
    public static void migrateIntruderGallery(int oldVersion, int newVersion){
        if(LogHelper.enabled){
            LogHelper.logMessage("INTRUDER_VIEW",1,"GalleryIntruderUtil > intruderGalleryOnUpgrade "+oldVersion+":"+newVersion);
        }
        if (oldVersion < newVersion) {
            if (oldVersion <= 11) {
                // Keys absent from the old store are read with the empty default and written to
                // the new store with that same value.
                String external = EncryptedPrefs.getString(ApplicationManager.getAppContext(), "Mobsec", "external", "");
                String internal = EncryptedPrefs.getString(ApplicationManager.getAppContext(),  "Mobsec", "internal", "");
                String projectPath = EncryptedPrefs.getString(ApplicationManager.getAppContext(),  "Mobsec", "projectPath", "");

                // New entries are written before the old ones are removed, so stopping between the
                // two steps leaves the values in at least one store.
                EncryptedPrefs.putString(ApplicationManager.getAppContext(), "IntruderGallery", "external", external);
                EncryptedPrefs.putString(ApplicationManager.getAppContext(), "IntruderGallery", "internal", internal);
                EncryptedPrefs.putString(ApplicationManager.getAppContext(), "IntruderGallery", "projectPath", projectPath);
                EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "external");
                EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "internal");
                EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "projectPath");
                // Reads back from the new store only to feed the log line below.
                external = EncryptedPrefs.getString(ApplicationManager.getAppContext(), "IntruderGallery", "external", "");
                internal = EncryptedPrefs.getString(ApplicationManager.getAppContext(), "IntruderGallery", "internal", "");
                projectPath = EncryptedPrefs.getString(ApplicationManager.getAppContext(), "IntruderGallery", "projectPath", "");
                if(LogHelper.enabled){
                    LogHelper.logMessage("INTRUDER_VIEW",1,"GalleryIntruderUtil > intruderGalleryOnUpgrade : path" +internal +" : "+ external+" : "+ projectPath);
                }
            }
        }
    }
}
