/*
 * Inspects installed apps that ApplicationUtils treats as user-installed, turns their granted
 * Android permissions into a PrivacyRecord of access flags and a risk level, and stores those
 * records through AppPermissionDb. buildAppInfo does the core work: it asks PackageManager about
 * each permission group and scores risk from weighted combinations of them. scanPackage,
 * scanPackages and scanInstalledApps either hand built records to saveRecord or delete the row of
 * a package that can no longer be built. saveRecord replaces a stored row while carrying over its
 * trust status. Results go to the single listener held by the shared instance, as one record or as
 * a whole list.
 */
package com.bratavio.sdk.privacyadvisor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.device.SystemUtil.DeviceAdminUtil;
import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no scan state besides the listener; every scan queries PackageManager afresh, so a
 * permission granted or revoked since the last scan shows up on the next one.
 */
class AppPrivacyScanner {
    /**
     * Single receiver of scan results; setListener replaces any earlier one and clearListener
     * drops it, after which scans still compute and store records but report to no one.
     */
    private ResultCallback listener;
    
    private static AppPrivacyScanner sInstance = null;

    /**
     * Creates the instance on first call and returns that same object afterwards, so the listener
     * set by one caller is the one every caller's scans report to.
     */
    static AppPrivacyScanner getInstance() {
        if (sInstance == null) {
            sInstance = new AppPrivacyScanner();
        }
        return sInstance;
    }

    void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    void clearListener() {
        listener = null;
    }
    
    /**
     * Rescans one package. When buildAppInfo returns null because the package is missing or not
     * user-installed, a placeholder record with an empty label and only the package name stands
     * in, and the stored row is removed instead of saved.
     */
    void scanPackage(String packageName, Context context) {
        PrivacyRecord record = buildAppInfo(packageName, context);
        long recordId;
        if (record == null) {
            record = new PrivacyRecord("", packageName);
            recordId = AppPermissionDb.removeApp(packageName);
        } else {
            recordId = saveRecord(record);
        }
        
        // The listener hears about it only when the delete or insert returned a value above 0; for
        // example a result of 12 notifies, while -1 or 0 stays silent.
        if (recordId > 0L)
            notifyListener(record);
    }
    
    /**
     * Stores records only when PrivacyDbHelper reports a database, and ignores each saveRecord
     * result. Without a database the scan still runs and the listener still receives the full
     * list.
     */
    void scanInstalledApps(Context context) {
        List<PrivacyRecord> privacyRecords = scanAllInstalledApps(context);
        if (PrivacyDbHelper.getDatabase() != null) {
            for (PrivacyRecord rec : privacyRecords) {
                saveRecord(rec);
            }
        }
        // Sent even when the list is empty, for example when the package query threw before any
        // record was built.
        notifyListener(privacyRecords);
    }

    /**
     * The argument is a single PrivacyRecord from scanPackage or a List of them from
     * scanInstalledApps, so the listener has to check the type of what it receives.
     */
    private void notifyListener(Object result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    /**
     * Replaces rather than updates: an existing row for the record's key is deleted before the
     * insert, and the record first takes over the stored trust status, so that choice survives a
     * rescan. Returns the result of addNewApp, or -1 for a null record.
     */
    private long saveRecord(PrivacyRecord record) {
        if (record == null) return -1L;
        long insertionResult = -1L;

        String key = record.getKey();
        if (AppPermissionDb.hasApp(key)) {
            if (LogHelper.enabled)
                LogHelper.logMessage("PRIVACY_ADVISOR_SDK", 1, "AppPrivacyScanner: Updating " + key);
            // Enabled only when getTrustStatus returns exactly 1. This must run before removeApp,
            // because the status is read from the row about to be deleted.
            record.setEnabled(AppPermissionDb.getTrustStatus(key) == 1);
            AppPermissionDb.removeApp(key);
        }

        insertionResult = AppPermissionDb.addNewApp(record);
        
        if (LogHelper.enabled)
            LogHelper.logMessage("PRIVACY_ADVISOR_SDK", 1, "AppPrivacyScanner: Added " + key + " in db result =" + insertionResult);

        return insertionResult;
    }

    /**
     * Builds a record for each installed package and keeps those buildAppInfo accepts; packages
     * that aren't user-installed yield null and are skipped. Any exception ends the loop, and the
     * list built so far is returned, so a failure part-way gives a partial result rather than an
     * error.
     */
    List<PrivacyRecord> scanAllInstalledApps(Context context) {
        if (LogHelper.enabled)
            LogHelper.logMessage("PRIVACY_ADVISOR_SDK", 3, "AppPrivacyScanner: scanAllInstalledApps()");
        
        ArrayList<PrivacyRecord> list = new ArrayList<PrivacyRecord>();
        
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flag 0 asks for basic package info only; permissions are checked one at a time later
            // through checkPermission.
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfos) {
                PrivacyRecord appRecord = buildAppInfo(packageInfo.packageName, context);
                // contains uses PrivacyRecord's equals to drop a repeated entry, walking the whole
                // list on each package.
                if (appRecord != null && !list.contains(appRecord)) {
                    list.add(appRecord);
                }
            }
        } catch (Exception e) {
            if (LogHelper.enabled)
                LogHelper.logMessage("PRIVACY_ADVISOR_SDK", 5, "AppPrivacyScanner: scanAllInstalledApps() exception: " + e);
        }
        return list;
    }

    /**
     * Returns null when the package isn't found or isn't user-installed. Otherwise every access
     * flag and the risk level come from fresh checkPermission calls, so one record costs many
     * PackageManager queries.
     */
    PrivacyRecord buildAppInfo(String packageName, Context context) {
        PackageInfo packageInfo = null;
        try {
            // Only NameNotFoundException is caught; packageInfo then stays null and the test below
            // returns null.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (LogHelper.enabled)
                LogHelper.logMessage("PRIVACY_ADVISOR_SDK", 5, "AppPrivacyScanner: Exception while getting packageInfo:" + e);
        }
        
        if (packageInfo == null || !ApplicationUtils.isUserInstalledPackage(context, packageInfo))
            return null;
        
        String appLabel = "" + packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
        int riskLevel = getRiskLevel(packageName, context);
        boolean callsOrSms = hasCallOrSmsAccess(packageName, context);
        boolean personalData = hasPersonalDataAccess(packageName, context);
        boolean accounts = hasAccountsAccess(packageName, context);
        boolean media = hasMediaAccess(packageName, context);
        boolean location = hasLocationAccess(packageName, context);
        boolean network = hasNetworkAccess(packageName, context);
        boolean identity = hasIdentityAccess(packageName, context);
        boolean deviceAdmin = hasDeviceAdminAccess(packageName, context);
        boolean communication = hasCommunicationAccess(packageName, context);

        // Every built record carries false in the fourth position; the enabled value that reaches
        // the database is set afterwards through setEnabled in saveRecord or scanPackages.
        return new PrivacyRecord(appLabel, packageName, riskLevel, false, callsOrSms, personalData, accounts, media, location,
                                                    network, identity, deviceAdmin, communication);
    }

    // 3 = high, 2 = medium, 1 = low; -1 if the package is missing or not user-installed
    private int getRiskLevel(String packageName, Context context) {
        // Starts at 2, which survives only when exactly one high-risk point and at least two
        // medium-risk points are found. Example: CALL_PHONE gives high 1 and INTERNET plus a
        // device admin receiver gives medium 2, so level stays 2; high 0 with medium 4 gives 1;
        // high 2 or more gives 3 without counting medium.
        int level = 2;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (LogHelper.enabled)
                LogHelper.logMessage("PRIVACY_ADVISOR_SDK", 5, "AppPrivacyScanner: Exception while getting packageInfo:" + e);
        }
        
        // The same test buildAppInfo applies; -1 is returned when it fails.
        if (packageInfo == null || !ApplicationUtils.isUserInstalledPackage(context, packageInfo)) {
            level = -1;
        } else {
            int highRiskCount = getHighRiskCount(packageName, context);
            if (highRiskCount >= 2) {
                level = 3;
            } else {
                int mediumRiskCount = getMediumRiskCount(packageName, context);
                if (highRiskCount != 1 || mediumRiskCount < 2)
                    level = 1;
            }
        }
        return level;
    }

    /**
     * Scores high-risk points, 0 for a blank name and at most 8. INTERNET together with
     * DISABLE_KEYGUARD is worth 2 alone, enough for level 3; each other check adds 1. Since
     * hasCommunicationAccess is true for the SMS group, SEND_SMS plus READ_CONTACTS scores 2: one
     * for SMS and one for personal data plus communication.
     */
    private int getHighRiskCount(String packageName, Context context) {
        int high = 0;
        if (!StringUtils.isBlank(packageName)) {
            if (hasInternetAccess(packageName, context) && hasKeyguardDisableAccess(packageName, context)) {
                // Assigning 2 equals adding 2, because this is the first check and high is still
                // 0.
                high = 2;
                if (LogHelper.enabled)
                    LogHelper.logMessage("PRIVACY_ADVISOR_SDK", 1, "AppPrivacyScanner: internet+keyguard: true");
            }

            if (hasCallPermission(packageName, context)) {
                high++;
                if (LogHelper.enabled)
                    LogHelper.logMessage("PRIVACY_ADVISOR_SDK", 1, "AppPrivacyScanner: make calls: true");
            }

            if (hasSmsAccess(packageName, context)) {
                high++;
                if (LogHelper.enabled)
                    LogHelper.logMessage("PRIVACY_ADVISOR_SDK", 1, "AppPrivacyScanner: send sms: true");
            }

            if (hasPersonalDataAccess(packageName, context) && hasCommunicationAccess(packageName, context)) {
                high++;
                if (LogHelper.enabled)
                    LogHelper.logMessage("PRIVACY_ADVISOR_SDK", 1, "AppPrivacyScanner: personal data+communication: true");
            }

            if (hasMediaAccess(packageName, context) && hasCommunicationAccess(packageName, context)) {
                high++;
                if (LogHelper.enabled)
                    LogHelper.logMessage("PRIVACY_ADVISOR_SDK", 1, "AppPrivacyScanner: capture media+communication: true");
            }

            if (hasDeviceAdminAccess(packageName, context) && hasCommunicationAccess(packageName, context)) {
                high++;
                if (LogHelper.enabled)
                    LogHelper.logMessage("PRIVACY_ADVISOR_SDK", 1, "AppPrivacyScanner: device admin+communication: true");
            }

            if (hasIdentityAccess(packageName, context) && hasCommunicationAccess(packageName, context)) {
                high++;
                if (LogHelper.enabled)
                    LogHelper.logMessage("PRIVACY_ADVISOR_SDK", 1, "AppPrivacyScanner: identity+communication: true");
            }
            
            if (LogHelper.enabled)
                LogHelper.logMessage("PRIVACY_ADVISOR_SDK", 1, "AppPrivacyScanner: getHighRiskCount() returning:" + high);
        }
        return high;
    }
    
    /**
     * Scores medium-risk points, 0 for a blank name and at most 4. INTERNET alone counts 1 and
     * also makes communication true, so INTERNET plus ACCESS_FINE_LOCATION already scores 2.
     */
    private int getMediumRiskCount(String packageName, Context context) {
        int medium =0;
        if (!StringUtils.isBlank(packageName)) {
            if (hasInternetAccess(packageName, context)) {
                medium = 1;
                if (LogHelper.enabled)
                    LogHelper.logMessage("PRIVACY_ADVISOR_SDK", 1, "AppPrivacyScanner: internet: true");
            }

            // Location and accounts add points only when some communication permission is granted;
            // without one they add nothing here.
            if (hasCommunicationAccess(packageName, context)) {
                if (hasLocationAccess(packageName, context)) {
                      medium++;
                      if (LogHelper.enabled)
                          LogHelper.logMessage("PRIVACY_ADVISOR_SDK", 1, "AppPrivacyScanner: location+communication: true");
                }

                if (hasAccountsAccess(packageName, context)) {
                    medium++;
                    if (LogHelper.enabled)
                        LogHelper.logMessage("PRIVACY_ADVISOR_SDK", 1, "AppPrivacyScanner: accounts+communication: true");
                }
            }

            if (hasDeviceAdminAccess(packageName, context)) {
                medium++;
                if (LogHelper.enabled)
                    LogHelper.logMessage("PRIVACY_ADVISOR_SDK", 1, "AppPrivacyScanner: device admin: true");
            }

            if (LogHelper.enabled)
                LogHelper.logMessage("PRIVACY_ADVISOR_SDK", 1, "AppPrivacyScanner: getMediumRiskCount() returning:" + medium);            
        }
        return medium;
    }

    /**
     * Delegates to DeviceAdminUtil; unlike the other checks it does not go through
     * checkPermission.
     */
    private static boolean hasDeviceAdminAccess(String packageName, Context context) {
        return DeviceAdminUtil.hasDeviceAdminReceiver(context, packageName);
    }

    /**
     * Each group helper is true when any one of its permissions is granted; || stops at the first
     * granted one, so later checks are skipped.
     */
    private static boolean hasLocationAccess(String packageName, Context context) {
        return (context.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION", packageName) == PackageManager.PERMISSION_GRANTED)
               || (context.getPackageManager().checkPermission("android.permission.LOCATION_HARDWARE", packageName) == PackageManager.PERMISSION_GRANTED)
               || (context.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean hasIdentityAccess(String packageName, Context context) {
        return hasCalendarAccess(packageName, context) || hasPhoneStateAccess(packageName, context) || hasProfileAccess(packageName, context);
    }

    /**
     * Network covers INTERNET or the VPN/APN group; risk scoring uses INTERNET alone, so a
     * VPN-only grant sets this flag without adding risk points.
     */
    private static boolean hasNetworkAccess(String packageName, Context context) {
        return hasInternetAccess(packageName, context) || hasVpnAccess(packageName, context);
    }

    private static boolean hasCallOrSmsAccess(String packageName, Context context) {
        return hasCallPermission(packageName, context) || hasSmsAccess(packageName, context);
    }

    private static boolean hasMediaAccess(String packageName, Context context) {
        return hasCameraAccess(packageName, context) || hasAudioAccess(packageName, context) || hasVideoCaptureAccess(packageName, context);
    }

    private static boolean hasPersonalDataAccess(String packageName, Context context) {
        return hasCallLogAccess(packageName, context) || hasSmsReadAccess(packageName, context) || hasContactsAccess(packageName, context)
               || hasBrowserHistoryAccess(packageName, context);
    }

    private static boolean hasAccountsAccess(String packageName, Context context) {
        return (context.getPackageManager().checkPermission("android.permission.AUTHENTICATE_ACCOUNTS", packageName) == PackageManager.PERMISSION_GRANTED)
               || (context.getPackageManager().checkPermission("android.permission.GET_ACCOUNTS", packageName) == PackageManager.PERMISSION_GRANTED)
               || (context.getPackageManager().checkPermission("android.permission.ACCOUNT_MANAGER", packageName) == PackageManager.PERMISSION_GRANTED)
               || (context.getPackageManager().checkPermission("android.permission.MANAGE_ACCOUNTS", packageName) == PackageManager.PERMISSION_GRANTED)
               || (context.getPackageManager().checkPermission("android.permission.USE_CREDENTIALS", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean hasCallPermission(String packageName, Context context) {
        return (context.getPackageManager().checkPermission("android.permission.PROCESS_OUTGOING_CALLS", packageName) == PackageManager.PERMISSION_GRANTED)
               || (context.getPackageManager().checkPermission("android.permission.CALL_PHONE", packageName) == PackageManager.PERMISSION_GRANTED)
               || (context.getPackageManager().checkPermission("android.permission.CALL_PRIVILEGED", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean hasSmsReadAccess(String packageName, Context context) {
        return context.getPackageManager().checkPermission("android.permission.READ_SMS", packageName) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean hasContactsAccess(String packageName, Context context) {
        // The single | runs both permission checks every time; the result is the same as with ||.
        return (context.getPackageManager().checkPermission("android.permission.READ_CONTACTS", packageName) == PackageManager.PERMISSION_GRANTED)
               | (context.getPackageManager().checkPermission("android.permission.WRITE_CONTACTS", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean hasVideoCaptureAccess(String packageName, Context context) {
        return (context.getPackageManager().checkPermission("android.permission.CAPTURE_SECURE_VIDEO_OUTPUT", packageName) == PackageManager.PERMISSION_GRANTED)
               || (context.getPackageManager().checkPermission("android.permission.CAPTURE_VIDEO_OUTPUT", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean hasCameraAccess(String packageName, Context context) {
        return context.getPackageManager().checkPermission("android.permission.CAMERA", packageName) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean hasAudioAccess(String packageName, Context context) {
        return (context.getPackageManager().checkPermission("android.permission.RECORD_AUDIO", packageName) == PackageManager.PERMISSION_GRANTED)
               || (context.getPackageManager().checkPermission("android.permission.MODIFY_AUDIO_SETTINGS", packageName) == PackageManager.PERMISSION_GRANTED)
               || (context.getPackageManager().checkPermission("android.permission.CAPTURE_AUDIO_OUTPUT", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean hasCallLogAccess(String packageName, Context context) {
        return (context.getPackageManager().checkPermission("android.permission.READ_CALL_LOG", packageName) == PackageManager.PERMISSION_GRANTED)
               || (context.getPackageManager().checkPermission("android.permission.WRITE_CALL_LOG", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Used both as its own high-risk point and inside hasCommunicationAccess, so a granted
     * SEND_SMS can add more than one point.
     */
    private static boolean hasSmsAccess(String packageName, Context context) {
        return ((context.getPackageManager().checkPermission("android.permission.SEND_SMS", packageName) == PackageManager.PERMISSION_GRANTED)
               || (context.getPackageManager().checkPermission("android.permission.WRITE_SMS", packageName) == PackageManager.PERMISSION_GRANTED) 
               || (context.getPackageManager().checkPermission("android.permission.RECEIVE_SMS", packageName) == PackageManager.PERMISSION_GRANTED));
    }

    /**
     * Bluetooth and NFC are read only through hasCommunicationAccess; the record gets no separate
     * flag for them.
     */
    private static boolean hasBluetoothAccess(String packageName, Context context) {
        return ((context.getPackageManager().checkPermission("android.permission.BLUETOOTH", packageName) == PackageManager.PERMISSION_GRANTED)
               || (context.getPackageManager().checkPermission("android.permission.BLUETOOTH_ADMIN", packageName) == PackageManager.PERMISSION_GRANTED));
    }

    private static boolean hasNfcAccess(String packageName, Context context) {
        return context.getPackageManager().checkPermission("android.permission.NFC", packageName) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean hasCalendarAccess(String packageName, Context context) {
        return ((context.getPackageManager().checkPermission("android.permission.READ_CALENDAR", packageName) == PackageManager.PERMISSION_GRANTED)
               || (context.getPackageManager().checkPermission("android.permission.WRITE_CALENDAR", packageName) == PackageManager.PERMISSION_GRANTED));
    }

    private static boolean hasPhoneStateAccess(String packageName, Context context) {
        return ((context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", packageName) == PackageManager.PERMISSION_GRANTED)
               || (context.getPackageManager().checkPermission("android.permission.MODIFY_PHONE_STATE", packageName) == PackageManager.PERMISSION_GRANTED));
    }

    private static boolean hasProfileAccess(String packageName, Context context) {
        return ((context.getPackageManager().checkPermission("android.permission.READ_PROFILE", packageName) == PackageManager.PERMISSION_GRANTED)
               || (context.getPackageManager().checkPermission("android.permission.WRITE_PROFILE", packageName) == PackageManager.PERMISSION_GRANTED));
    }

    private static boolean hasBrowserHistoryAccess(String packageName, Context context) {
        return ((context.getPackageManager().checkPermission("android.permission.READ_HISTORY_BOOKMARKS", packageName) == PackageManager.PERMISSION_GRANTED)
               || (context.getPackageManager().checkPermission("android.permission.WRITE_HISTORY_BOOKMARKS", packageName) == PackageManager.PERMISSION_GRANTED));
    }

    private static boolean hasVpnAccess(String packageName, Context context) {
        return ((context.getPackageManager().checkPermission("android.permission.BIND_VPN_SERVICE", packageName) == PackageManager.PERMISSION_GRANTED)
               || (context.getPackageManager().checkPermission("android.permission.WRITE_APN_SETTINGS", packageName) == PackageManager.PERMISSION_GRANTED));
    }

    /**
     * Communication is the partner in most risk combinations; any one of Bluetooth, INTERNET, NFC
     * or the SMS group is enough.
     */
    private static boolean hasCommunicationAccess(String packageName, Context context) {
        return hasBluetoothAccess(packageName, context) || hasInternetAccess(packageName, context) || hasNfcAccess(packageName, context)
               || hasSmsAccess(packageName, context);
    }

    private static boolean hasInternetAccess(String packageName, Context context) {
        return context.getPackageManager().checkPermission("android.permission.INTERNET", packageName) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean hasKeyguardDisableAccess(String packageName, Context context) {
        return context.getPackageManager().checkPermission("android.permission.DISABLE_KEYGUARD", packageName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Unlike scanPackage, never notifies the listener. Packages that can't be built are removed;
     * the rest are marked enabled before saving, but saveRecord overwrites that with the stored
     * trust status when a row already exists, so true holds only for packages stored for the first
     * time.
     */
    void scanPackages(Context context, ArrayList<String> packages) {
        for (String package1 : packages) {
            PrivacyRecord appRecord = buildAppInfo(package1, context);
            if (appRecord == null) {
                AppPermissionDb.removeApp(package1);
            }
            else {
                appRecord.setEnabled(true);
                saveRecord(appRecord);
            }
        }
    }
}
