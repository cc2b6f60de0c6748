/*
 * Builds the app access dashboard card from the locked app count and the intruder count, along
 * with the permission and lock checks for that feature. createDashboardCard returns a placeholder
 * card at once and computes the real one on a background thread. That thread posts the finished
 * card to the application manager as an event. Each card opens the same password-protected screen
 * and gets its loaded flag from the same edition and settings test.
 */
package com.bratavio.platform.antitheft.util;

import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.appaccess.AppAccessController;
import com.bratavio.platform.appaccess.AppAccessSettings;
import com.bratavio.platform.appaccess.applist.view.AppAccessLaunchFragment;
import com.bratavio.platform.appaccess.AppAccessResources.IntegerIds;
import com.bratavio.platform.appaccess.AppAccessResources.StringRes;
import com.bratavio.platform.dashboard.PrivacyTypes;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.appaccess.AppAccessManager;

public class AppAccessCard {


    public static Object createDashboardCard() {

        // Runs off the calling thread because it reads stored counts; the finished card reaches
        // listeners through event 39 with code 98 rather than as a return value.
        Runnable cardUpdateRunnable = new Runnable() {
            @Override
            public void run() {

                PrivacyTypes.CardItem aaCardItem = buildDashboardCard();
                if (LogHelper.enabled) {
                    LogHelper.logMessage("APP ACCESS", 1,"Updating AA dashboard menu");
                }
                ApplicationManager.getInstance().postEvent(39, aaCardItem, 98);
            }
        };

        Intent appAccessIntent = buildAppAccessIntent();
        // Placeholder shown until the background card arrives, with the calculating message where
        // a count would go.
        PrivacyTypes.CardItem cardItem = PrivacyTypes.newCardWithDetails(
                6,
                ResourceHelper.getStringResource(StringRes.aa_title_capital),
                3,
                ResourceHelper.getStringResource(StringRes.msg_calculating),
                null,appAccessIntent, true,null);
        cardItem.setLoaded(shouldShowCard());
        // Started after the placeholder is built, so the posted card may arrive before or after
        // this method returns.
        new Thread(cardUpdateRunnable).start();
        return cardItem;
    }

    /**
     * Chooses among three card shapes. Any intruder entry gives the intruder plural text with
     * third argument 0, whatever the locked count. Otherwise, locked apps give the app lock plural
     * text with 3. With neither, the result is a not-configured card built from resource ids. For
     * example, 2 locked apps and 0 intruders gives the app lock text for 2.
     */
    public static PrivacyTypes.CardItem buildDashboardCard() {

        Intent appAccessIntent = buildAppAccessIntent();
        String appAccessTitle = ResourceHelper.getStringResource(StringRes.aa_title_capital);
        int countIntruderEntries = AppAccessSettings.getIntruderCount(ApplicationManager.getAppContext());
        int countLockedApps = AppAccessController.getLockedAppCount();
        PrivacyTypes.CardItem aaCardItem;

        if(countLockedApps>0){
            // Intruder photos take precedence over the locked app count
            if(countIntruderEntries>0){
                aaCardItem=PrivacyTypes.newCardWithDetails(
                        6,
                        appAccessTitle,
                        0,
                        null,
                        ResourceHelper.getFormattedPluralString(
                                IntegerIds.menu_intruder,
                                countIntruderEntries,
                                countIntruderEntries),
                        appAccessIntent, true, null);
            }else{
                aaCardItem=PrivacyTypes.newCardWithDetails(
                        6,
                        appAccessTitle,
                        3,
                        null,
                        ResourceHelper.getFormattedPluralString(
                                IntegerIds.app_lock,
                                countLockedApps,
                                countLockedApps),
                        appAccessIntent, true, null);
            }
        }else{ // No app is locked
            if(countIntruderEntries>0){
                aaCardItem=PrivacyTypes.newCardWithDetails(
                        6,
                        appAccessTitle,
                        0,
                        null,
                        ResourceHelper.getFormattedPluralString(
                                IntegerIds.menu_intruder,
                                countIntruderEntries,
                                countIntruderEntries),
                        appAccessIntent, true, null);
            }else{
                // Unlike the other branches, this passes resource ids to newCard instead of
                // already resolved strings.
                aaCardItem=PrivacyTypes.newCard(
                        6,
                        StringRes.aa_title_capital,
                        3,
                        StringRes.not_configured,
                        -1, null,
                        appAccessIntent, true);
            }
        }
        aaCardItem.setLoaded(shouldShowCard());
        return aaCardItem;
    }

    private static Intent buildAppAccessIntent() {
        // Opens the shared action bar activity, which hosts the fragment named in the extra and is
        // marked as password protected.
        Intent appAccessIntent = new Intent(ApplicationManager.getAppContext(), BaseActionBarActivity.class);
        appAccessIntent.putExtra("EXTRA_FRAGMENT_NAME", AppAccessLaunchFragment.class.getName());
        appAccessIntent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
        appAccessIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Needed because the intent is built on the application context and may be started from
        // outside an activity.
        appAccessIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return appAccessIntent;
    }

    /**
     * True only when feature code 34 is supported for this edition and either auto scan is off or
     * the user is premium; for example, auto scan on without premium gives false.
     */
    private static boolean shouldShowCard() {
        return EditionFlags.isFdnSupportedCode(34)
                && (!ApplicationManager.getInstance().getDeviceSettings().isAutoScanOn()
                || ApplicationManager.getInstance().getDeviceSettings().isPremium());
    }

    public static String[] getRequiredPermissions() {
        return new String[]{"android.permission.PACKAGE_USAGE_STATS", "android.permission.SYSTEM_ALERT_WINDOW"};
    }

    /**
     * Returns true only when every permission from getRequiredPermissions is granted; the argument
     * does not change the return value.
     */
    public static boolean ensurePermissionsGranted(boolean requestOnFailure) {

        boolean grantStatus = true;
        if (PermissionUtil.hasPermissions(getRequiredPermissions()) == false) {
            grantStatus = false;
            if (requestOnFailure) {
                PermissionUtil.clearState();
            }
        }
        return grantStatus;
    }

    public static boolean isAppAccessAllowed(){
        return AppAccessSettings.isCaptureIntruderEnabled(ApplicationManager.getAppContext());
    }

    /**
     * Any exception from the lock check is swallowed and reported as false, so callers cannot tell
     * an error from an unlocked package.
     */
    public static boolean hasAppAccessPackage(String packageName){
       try {
           if(AppAccessManager.isLockedPackage(packageName)){
               return true;
           }
        }catch (Exception e){
       }
        return false;
    }
}
