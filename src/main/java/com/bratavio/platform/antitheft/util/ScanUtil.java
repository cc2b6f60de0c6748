/*
 * Builds the antivirus dashboard card and launches the antivirus screens: quick scan, database
 * update and scan settings. It also exposes protection state, engine database details and a cached
 * MIPS check. getDashboardMenuItem returns a placeholder card at once. A background thread then
 * recomputes the state and posts the real card through ApplicationManager.postEvent with codes 39
 * and 98. isAntiVirusProtectionEnabled and getProtectionStatus share that thread's "enabled" rule,
 * which needs both the protection setting and AntiVirusController.canScanWithPermissions(). The
 * setters only change the background-scan setting when scanning is permitted.
 */
package com.bratavio.platform.antitheft.util;

import com.bratavio.lib.logging.LogHelper;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.activities.ScrMenuActivity;
import com.bratavio.platform.dashboard.PrivacyTypes;
import com.bratavio.platform.scan.PrivacyTypes.Strings;
import com.bratavio.platform.scan.antivirus.AntiVirusController;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.scan.antivirus.settings.AntivirusSettingsController;
import com.bratavio.platform.scan.ui.activities.ScrAVScanNow;
import com.bratavio.platform.scan.ui.activities.ScrAVUpdateTransparentActivity;
import com.bratavio.platform.scan.ui.activities.ScrScanSettings;
import com.bratavio.platform.scan.ui.avvulnerability.UpdateDialog;
import com.bratavio.platform.scan.ui.vulnerability.AvScanNowFragment;
import com.bratavio.platform.scan.ui.vulnerability.ScanSettingsFragment;
import com.bratavio.platform.services.ScanService;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.antivirus.AntivirusSdk;

public class ScanUtil {

    /**
     * Callers get a card straight away, with status 2 and the "phone secure" message, before any
     * check has run. The correct state only arrives later as a posted event, so the first card
     * shown can be optimistic. Each call starts a new thread and causes one post.
     */
    public static Object getDashboardMenuItem() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScanUtil: getDashboardMenuItem()");
        }

        PrivacyTypes.CardItem loadingItem = PrivacyTypes.newCard(17,
                Strings.lbl_anti_virus_card_heading, 2, Strings.msg_av_status_phone_secure,
                -1, null, getScanSettingsIntent(), false);

        // The actual protection state is computed in the background and posted as an updated card
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean enabled = AntivirusSettingsController.isVirusProtectionEnabled() && AntiVirusController.canScanWithPermissions();
                int messageId = -1;
                int subscrCode;
                int status;
                // Three outcomes. When protection is off, status is 0, with the scan-off subtitle
                // and no message. With protection on and countThreats(0) returning 3, status is 0
                // with the "not secure" message and the threat subtitle. With protection on and no
                // threats, status is 2 with the "secure" message and no subtitle (-1).
                if (!enabled) {
                    subscrCode = Strings.lbl_av_dashboard_card_sub_title_scan_off;
                    status = 0;
                } else if (ScanUiHelper.countThreats(0) >= 1) {
                    messageId = Strings.msg_av_status_phone_not_secure;
                    subscrCode = Strings.lbl_av_dashboard_card_sub_title_threat;
                    status = 0;
                } else {
                    messageId = Strings.msg_av_status_phone_secure;
                    status = 2;
                    subscrCode = -1;
                }
                PrivacyTypes.CardItem item = PrivacyTypes.newCard(17,
                        Strings.lbl_anti_virus_card_heading, status, messageId,
                        subscrCode, null, getScanSettingsIntent(), false);
                // Posted from the worker thread, so whatever handles event 39 receives the card
                // off the main thread.
                ApplicationManager.getInstance().postEvent(39, item, 98);
            }
        };
        new Thread(runnable).start();
        return loadingItem;
    }

    /**
     * Passed to every dashboard card as its tap target; CLEAR_TOP brings an existing
     * ScrScanSettings forward rather than stacking a second copy.
     */
    private static Intent getScanSettingsIntent() {
        Intent intent = new Intent(ApplicationManager.getAppContext(), ScrScanSettings.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_FRAGMENT_NAME", ScanSettingsFragment.class.getName());
        return intent;
    }

    public static void startQuickScan() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScanUtil: startQuickScan() ");
        }
        // Only SDK error code 10 lets a scan start. Code 40 shows the "cancelling previous scan"
        // toast. Any other code is treated as a scan already running.
        if(AntivirusSdk.getErrorCode() == 40) {
            ToastUtils.makeToast(ResourceHelper.getStringResource(Strings.msg_av_cancelling_prev_scan), Toast.LENGTH_SHORT);
            return;
        }

        if((AntivirusSdk.getErrorCode() != 10)) {
            ToastUtils.showToast(ResourceHelper.getStringResource(Strings.phone_scan_msg_scan_is_in_progress), Toast.LENGTH_SHORT);
            return;
        }

        // FLAG_ACTIVITY_NEW_TASK is required here because the intents are started from the
        // application context rather than from an activity.
        Intent intent = new Intent(ApplicationManager.getAppContext(), ScrAVScanNow.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_FRAGMENT_NAME", AvScanNowFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_PARENT", "QUICK_SCAN_PARENT");
        bundle.putInt("EXTRA_SCAN_TYPE", 1);
        intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
        intent.putExtra("EXTRA_SHOW_LIKE_DASHBOARD", true);


        Intent menuIntent = new Intent(ApplicationManager.getAppContext(), ScrMenuActivity.class);
        menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        menuIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Intent dashboardIntent = new Intent(ApplicationManager.getAppContext(), ScrDashboard.class);
        dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The stack is built bottom-up: dashboard, then menu, then the scan screen on top.
        // Pressing back from the scan therefore goes to the menu and then the dashboard. Changing
        // the order of addNextIntent changes that back navigation.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ApplicationManager.getAppContext());
        stackBuilder.addNextIntent(dashboardIntent);
        stackBuilder.addNextIntent(menuIntent);
        stackBuilder.addNextIntent(intent);
        stackBuilder.startActivities();
    }

    public static void startUpdateDatabase() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScanUtil: startUpdateDatabase()");
        }
        // Started from the application context, so NEW_TASK is needed. SINGLE_TOP reuses the
        // transparent activity if it is already on top instead of opening a second update dialog.
        Intent intent = new Intent(ApplicationManager.getAppContext(), ScrAVUpdateTransparentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        boolean isEngineDownloaded = true;
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 1, "ScanUtil: startUpdateDatabase() : isEngineDownloaded: " + isEngineDownloaded);
        }

        // The activity is told which dialog fragment to show by class name, and the fragment gets
        // its arguments from the nested EXTRA_FRAGMENT_ARGS bundle.
        intent.putExtra("EXTRA_DIALOG_FRAGMENT_NAME", UpdateDialog.class.getName());

        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_PARENT", "QUICK_SCAN_PARENT");
        bundle.putInt("EXTRA_SCAN_TYPE", 1);
        intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);

        ApplicationManager.getAppContext().startActivity(intent);
    }

    public static void showMalwareDialog(boolean isMalware) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScanUtil: showMalwareDialog() : isMalware: " + isMalware );
        }
        Bundle bundle = new Bundle();
        // An implicit broadcast with no target component, so it reaches every receiver registered
        // for this action. VIRUS_TYPE is 1 for malware and 2 for anything else.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.bratavio.platform.ACTION_ANTI_VIRUS_GLOBAL_DIALOG");
        if(isMalware) {
            bundle.putInt("VIRUS_TYPE", 1);
        }else {
            bundle.putInt("VIRUS_TYPE", 2);
        }
        broadcastIntent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
        ApplicationManager.getAppContext().sendBroadcast(broadcastIntent);
    }


   /**
    * The threat count is read before the protection checks. So with protection off the result is 0
    * whatever the count, and a failing count also gives 0 even when protection is on.
    */
   public static int getProtectionStatus() {
        int count = 0;
        // If counting threats throws, the threat state is unknown, so 0 is returned.
        try {
            count = ScanUiHelper.countThreats(0);
        } catch (Exception e) {
            return 0;
        }
        // Returns 2 only when there are no threats and protection is on, otherwise 0. This matches
        // the card status in getDashboardMenuItem.
        return (count < 1 && (AntivirusSettingsController.isVirusProtectionEnabled() && AntiVirusController.canScanWithPermissions())) ? 2 : 0;
    }



    /**
     * Uses the same two-part condition as the background card update, so the dashboard card and
     * this method agree on what "enabled" means.
     */
    public static boolean isAntiVirusProtectionEnabled() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScanUtil: isAntiVirusProtectionEnabled()");
        }
        return (AntivirusSettingsController.isVirusProtectionEnabled() && AntiVirusController.canScanWithPermissions());
    }

    /**
     * Unlike setAntiVirusProtectionEnabled, this does nothing and gives no feedback when the
     * engine is unavailable.
     */
    public static void setScanProtection(boolean isEnable) {
        if (AntiVirusController.canScanWithPermissions()) {
                AntivirusSettingsController.setBackgroundScanEnabled(isEnable);
        }
    }


    /**
     * Returns true only when the background-scan setting was actually written. When scanning is
     * not permitted nothing changes and the settings screen is opened from the given context,
     * which must be able to start an activity.
     */
    public static boolean setAntiVirusProtectionEnabled(boolean isEnable, Context context) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScanUtil: setAntiVirusProtectionEnabled()");
        }

        if (AntiVirusController.canScanWithPermissions()) {
            AntivirusSettingsController.setBackgroundScanEnabled(isEnable);
        }else {
            // Antivirus is not available here, so send the user to the scan settings instead
            Intent intent = new Intent(context, ScrScanSettings.class);
            intent.putExtra("EXTRA_FRAGMENT_NAME", ScanSettingsFragment.class.getName());
            context.startActivity(intent);

            return false;
        }

        return true;
    }

    public static long getVirusDatabaseDate() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScanUtil: getVirusDatabaseDate()");
        }
        // Service id 2 must be registered as a ScanService, or the cast throws ClassCastException.
        // The same holds for getVirusDatabaseVersion.
        return ((ScanService) ApplicationManager.getInstance()
                .getFlagStore().getSection(2)).getEngineTimestamp();
    }

    public static String getVirusDatabaseVersion() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("SCANNER", 3, "ScanUtil: getVirusDatabaseVersion()");
        }
        return ((ScanService) ApplicationManager.getInstance()
                .getFlagStore().getSection(2)).getEngineVersion();
    }

  /**
   * TargetApi only silences the lint warning for Build.SUPPORTED_ABIS; the SDK_INT check is what
   * keeps older devices on Build.CPU_ABI.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isMipsArchitecture() {
        // Once the key exists, the stored value is returned for good and the ABI is never checked
        // again on later calls.
        if(EncryptedPrefs.contains(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "PREF_MIPS_ARCHITECTURE")) {
            return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "PREF_MIPS_ARCHITECTURE");
        } else {
            String abi = null;
            if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                // SUPPORTED_ABIS lists ABIs in order of preference, so element 0 is the device's
                // primary ABI. CPU_ABI is the fallback when the array is missing or empty.
                if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
                    abi = Build.SUPPORTED_ABIS[0];
                } else {
                    abi = Build.CPU_ABI;
                }
            } else {
                abi = Build.CPU_ABI;
            }

            boolean isMips = false;
            // A prefix match covers both 32-bit and 64-bit names, for example "mips" and "mips64".
            // A null ABI counts as not MIPS.
            if(abi != null && abi.startsWith("mips")){
                isMips = true;
            }

            // Cache the result so the ABI is only inspected once
            EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(),
                    "PREF_ANTIVIRUS", "PREF_MIPS_ARCHITECTURE", isMips);

            return isMips;
        }
    }

}
