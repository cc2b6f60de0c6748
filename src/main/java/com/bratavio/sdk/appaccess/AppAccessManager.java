package com.bratavio.sdk.appaccess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.sdk.intruder.ImageInfo;
import com.bratavio.sdk.intruder.IntruderGallery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Central manager for App Access feature.
 *
 * This class handles:
 * - App lock list management
 * - Screen ON/OFF tracking
 * - Package install/remove/update events
 * - Library version tracking
 *
 * It coordinates between the AppAccessController (callbacks from the host app)
 * and the lock screen overlay (AppLockOverlay).
 *
 */
public class AppAccessManager {
    /**
     * Tracks initialization state.
     */
    private static boolean initialized = false;
    private static synchronized void setInitialized(boolean val) { initialized = val; }

    // Set of locked app packages

    private static Set<String> lockedPackages;

    // Set of excluded packages.
    // These are never lockable (our own app and the Google search app).

    private static Set<String> excludedPackages;

    // Receiver for app install/remove events.

    private static PackageReceiver packageReceiver;

    // Listener implementation supplied by the host app.

    private static AppAccessController listener;

    /**
     * Receiver for screen ON/OFF events.
     *
     * Registered only while the lock list is not empty.
     */
    private static ScreenReceiver screenReceiver;

    // Lock Screen UI component shown as overlay.

    private static AppLockOverlay lockScreen;

    // Package name of the last unlocked app.

    private static String lastLockedPackage;

    // Receiver for intruder detection events.

    private static IntruderReceiver intruderReceiver;

    /**
    * Callback implementation for AppLockOverlay.
    *
    * Bridges the overlay UI with the host app's listener.
    */
    private static final AppLockCallback lockScreenCallback = new AppLockCallback() {


        /**
         * Delegates the accessibility check to the listener.
         */
        @Override
        public boolean isInstalled(Context context) {
            // These delegating methods dereference listener without a null check. The overlay must
            // only call back between initialize and uninitialize.
            return listener.isInstalled(context.getApplicationContext());
        }

        /**
         * Returns the number of attempts allowed, as reported by the listener.
         *
         * @return Maximum attempt count.
         */
        @Override
        public int getCategory() {
            return listener.getCategory();
        }

        /**
         * Returns the password configured by the listener.
         *
         * @return Password string.
         */
        @Override
        public String getName() {
            return listener.getName();
        }

        /**
         * Returns the lock timeout reported by the listener.
         *
         * @return Timeout value.
         */
        @Override
        public int getPriority() {
            return listener.getPriority();
        }

        /**
         * Checks if fingerprint authentication is enabled.
         *
         * @return true if fingerprint unlock is allowed.
         */
        @Override
        public boolean isEnabled() {
            return listener.isEnabled();
        }

        /**
         * Called when an app is successfully unlocked by the user.
         * We store its package name to prevent re-locking it immediately.
         *
         * @param pkg Package name of unlocked app.
         */
        @Override
        public void onUnlocked(String pkg) {
            // processPackageLock compares later launches against this value. It is reset by an
            // event for another package or by screen off.
            lastLockedPackage = pkg;
        }

        /**
         * Retrieves the icon shown on the lock screen.
         *
         * @param context App context.
         * @return Drawable icon.
         */
        @Override
        public Drawable getIcon(Context context) {
            return listener.getIcon(context);
        }

        /**
         * Checks whether fingerprint is available, as reported by the listener.
         *
         * @return true if fingerprint is available.
         */
        @Override
        public boolean isSystemApp() {
            return listener.isSystemApp();
        }

        /**
         * Returns the hint message shown on the lock screen.
         *
         * @return Hint text.
         */
        @Override
        public String getDescription() {
            return listener.getDescription();
        }

        /**
         * Called when the lock screen is dismissed (close action).
         * Cleans up the overlay instance and unregisters intruder receiver.
         *
         * @param context App context.
         */
        @Override
        public void onDismissed(Context context) {
            // Dropping the reference makes the next showLockScreen build a new overlay rather than
            // reuse the dismissed one.
            lockScreen = null;
            unregisterIntruderReceiver(context.getApplicationContext());
        }

        /**
         * Passes the attempt count on to the listener.
         *
         * @param attempts Number of attempts.
         */
        @Override
        public void setPriority(int attempts) {
            listener.setPriority(attempts);
        }
    };

    /**
         * Initializes the App Access feature.
         *
         * This method:
         * - Stores library version
         * - Stores the listener implementation
         * - Loads locked packages from storage
         * - Loads excluded packages
         * - Registers for package install/remove events
         *
         * Must be called before other methods.
         *
         * @param context Application context
         * @param listener Implementation of AppAccessController
         * @throws AppAccessException if context or listener is null
         */
        public static void initialize(Context context, final AppAccessController listener) {
        saveLibVersion(context, 1);
        if (context == null || listener == null) {
            // Exception codes used in this class: 0 means not initialized, 1 means the context or
            // listener is missing, 2 means no password is set.
            throw new AppAccessException(1,"Context OR Listener is not initialize");
        }
        AppAccessManager.listener = listener;

        // The order matters. Excluded packages load before locked ones, loadLockedPackages
        // replaces this set and registers the screen receiver if the stored list is not empty, and
        // initialized becomes true only once everything is loaded.
        lockedPackages = new HashSet<>();

        loadExcludedPackages(context);
        loadLockedPackages(context);
        // The null check inside keeps repeated initialize calls from registering a second package
        // receiver.
        registerPackageReceiver(context);
        setInitialized(true);
    }

    /**
     * Registers receiver for package install/remove/update broadcasts.
     *
     * Receives events like:
     * - PACKAGE_ADDED
     * - PACKAGE_REMOVED
     * - PACKAGE_CHANGED
     * - PACKAGE_REPLACED
     */
    private static void registerPackageReceiver(Context context) {
        if (packageReceiver == null) {
            if (LogHelper.enabled){
                LogHelper.logMessage("APP ACCESS", 1, "AAM : register App receiver");
            }

            packageReceiver = new PackageReceiver();

            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry the package as a "package:" data URI. Without this scheme
            // the filter matches none of these actions.
            intentFilter.addDataScheme("package");

            // Registration uses the application context, and the unregister calls use the same
            // context, so they always pair up.
            context.getApplicationContext().registerReceiver(packageReceiver, intentFilter);

        }
    }

    /**
     * Uninitializes the App Access feature.
     *
     * Cleans up:
     * - Listener reference
     * - Locked packages list
     * - Package receiver
     *
     * @param context Application context
     * @throws AppAccessException if SDK was never initialized
     */
    public static void uninitialize(Context context) {
        // clearLockedPackages requires initialized to still be true, so setInitialized(false) must
        // stay last. Clearing also wipes the stored lock list, so it is not reloaded by the next
        // initialize.
        if (!initialized) {
            throw new AppAccessException(0,"SDK not initialize");
        }
        listener = null;
        // Emptying the list makes updateScreenReceiver unregister the screen receiver, which is
        // why it is not unregistered separately here.
        clearLockedPackages(context);
        unregisterPackageReceiver(context);
        setInitialized(false);
    }

    /**
     * Unregisters receiver for package events.
     */
    private static void unregisterPackageReceiver(Context context){
        if (packageReceiver != null) {
            context.getApplicationContext().unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }

    /**
     * Registers receiver for screen ON/OFF events.
     */
    private static void registerScreenReceiver(Context context){
        if (screenReceiver == null) {
            screenReceiver = new ScreenReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.getApplicationContext().registerReceiver(screenReceiver, filter);
        }
    }

    /**
     * Unregisters screen receiver.
     */
    private static void unregisterScreenReceiver(Context context){
        if (screenReceiver != null) {
            context.getApplicationContext().unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    /**
     * Loads locked packages from SharedPreferences.
     */
    private static void loadLockedPackages(Context context) {
        lockedPackages = AppAccessUtils.getStringSet(
                context.getApplicationContext(),
                "PREF_APP_ACCESS",
                "KEY_AA_LOCK_APP_LIST",
                new HashSet<String>()
        );
        // The screen receiver is registered only when the loaded list is not empty.
        updateScreenReceiver(context);
    }

    /**
     * Updates the uninstall-lock tracking list.
     *
     * Moves package from "lock" list to "uninstall-lock" list on removal,
     * and back on install.
     *
     * @param context Application context
     * @param isInstall true if app was just installed
     * @param packageName App's package name
     *
     */
    private static void updateUninstallLock(Context context, boolean isInstall, String packageName){
        // Only packages already in the matching list move. For example, with lock {a, b},
        // uninstalling b gives lock {a} and uninstall-lock {b}; reinstalling b gives lock {a, b}
        // and uninstall-lock {}. Every move writes both stored sets.
        if (isInstall) {
            Set<String> uninstallLockAppList = AppAccessUtils.getStringSet(context.getApplicationContext(), "PREF_APP_ACCESS", "KEY_AA_UNINSTALL_LOCK_APP_LIST", null);
            if (uninstallLockAppList == null) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("APP ACCESS", 1, "AAM : Uninstall app list empty");
                }
            } else {
                if (uninstallLockAppList.remove(packageName)) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("APP ACCESS", 1, "AAM : Remove from uninstall list : " + packageName);
                    }
                    lockedPackages.add(packageName);
                    AppAccessUtils.putStringSet(context.getApplicationContext(), "PREF_APP_ACCESS", "KEY_AA_UNINSTALL_LOCK_APP_LIST", uninstallLockAppList);
                    AppAccessUtils.putStringSet(context.getApplicationContext(), "PREF_APP_ACCESS", "KEY_AA_LOCK_APP_LIST", lockedPackages);
                }
            }
        } else {
            // The uninstall-lock list is touched only when the removed package was actually
            // locked.
            if (lockedPackages.remove(packageName)) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("APP ACCESS", 1, "AAM : Remove from lock list : " + packageName);
                }
                Set<String> uninstallLockAppList = AppAccessUtils.getStringSet(context.getApplicationContext(), "PREF_APP_ACCESS", "KEY_AA_UNINSTALL_LOCK_APP_LIST", null);
                if (uninstallLockAppList == null) {
                    // A null result means no uninstall-lock list has been stored yet.
                    uninstallLockAppList = new HashSet<>();
                }
                uninstallLockAppList.add(packageName);
                AppAccessUtils.putStringSet(context.getApplicationContext(), "PREF_APP_ACCESS", "KEY_AA_UNINSTALL_LOCK_APP_LIST", uninstallLockAppList);
                AppAccessUtils.putStringSet(context.getApplicationContext(), "PREF_APP_ACCESS", "KEY_AA_LOCK_APP_LIST", lockedPackages);
            }
        }
    }

    /**
     * Initializes the list of permanently excluded packages.
     *
     * These are never lockable:
     * - Our own package
     * - The Google search app
     */
    private static void loadExcludedPackages(Context context){
        excludedPackages = new HashSet<>();
        // The app's own package and the search app are rejected by both add methods, and package
        // events for them are not passed to the listener.
        excludedPackages.add(context.getApplicationContext().getPackageName());
        String googleVoicePackage = "com.google.android.googlequicksearchbox";
        excludedPackages.add(googleVoicePackage);

    }

    /**
     * Saves library version to SharedPreferences.
     * */
    private static void saveLibVersion(Context context, int version){
        EncryptedPrefs.putInt(context.getApplicationContext(), "PREF_APP_ACCESS", "KEY_APP_ACCESS_LIB_VERSION", version);
    }

    /**
     * Adds a single package to the locked applications list.
     *
     * Validates:
     * - SDK is initialized
     * - Listener is set
     * - Password is configured
     * - Package is not in excluded list
     *
     * @param context Application context
     * @param packageName Package to lock
     * @return true if added successfully or already exists
     * @throws AppAccessException if SDK state is invalid
     *
     */
    public static boolean addLockedPackage(Context context, String packageName) {
        if (!initialized) {
            throw new AppAccessException(0,"SDK not initialize");
        }

        if (listener == null) {
            throw new AppAccessException(1,"Listener is not initialize");
        }
        // The state checks come first and throw. Only after them do argument problems return
        // false, so a missing password throws even when the arguments are invalid.
        if (AppAccessUtils.isBlankOrNull(listener.getName())) {
            throw new AppAccessException(2,"Password not set");
        }

        if (context == null || AppAccessUtils.isBlankOrNull(packageName)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("APP ACCESS", 1, "AAM : add app : Empty context or package");
            }
            return false;
        }

        // An excluded package returns false rather than throwing.
        if (excludedPackages.contains(packageName)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("APP ACCESS", 1, "AAM : add app : Excluded package : " + packageName);
            }
            return false;
        }

        // Storage is written only when the set actually changed. The screen receiver is resynced
        // in both branches.
        if (lockedPackages.add(packageName)) {
            AppAccessUtils.putStringSet(context.getApplicationContext(), "PREF_APP_ACCESS", "KEY_AA_LOCK_APP_LIST", lockedPackages);
            updateScreenReceiver(context);
            return true;
        } else {
            // HashSet.add returns false only for a package that is already present, so this branch
            // is the duplicate case. A duplicate returns true without writing storage.
            if (lockedPackages.contains(packageName)) {
                if (LogHelper.enabled){
                    LogHelper.logMessage("APP ACCESS", 1, "AAM : add app : Already exist package : " + packageName);
                }
                updateScreenReceiver(context);
                return true;
            }
        }

        return false;
    }

    /**
     * Adds a list of packages to the locked applications list.
     *
     * Validates same as single package, plus:
     * - Filters out all excluded packages
     * - Skips empty lists
     *
     * @param context Application context
     * @param packages Set of package names to lock
     * @return true if added or already exists
     * @throws AppAccessException if SDK state is invalid
     *
     */
    public static boolean addLockedPackages(Context context, Set<String> packages){
        if (!initialized) {
            throw new AppAccessException(0,"SDK not initialize");
        }

        if (listener == null) {
            throw new AppAccessException(1,"Listener is not initialize");
        }
        if (AppAccessUtils.isBlankOrNull(listener.getName())) {
            throw new AppAccessException(2,"Password not set");
        }

        if (context == null || packages == null || packages.isEmpty()) {
            if (LogHelper.enabled){
                LogHelper.logMessage("APP ACCESS", 1, "AAM : add list : Empty context or app list");
            }
            return false;
        }

        // removeAll changes the caller's set, so after this call the caller's set no longer holds
        // excluded names.
        packages.removeAll(excludedPackages);

        if (packages.isEmpty()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("APP ACCESS", 1, "AAM : add list : Excluded app list");
            }
            return false;
        }

        // addAll returns true if at least one package was new, and then the whole merged set is
        // stored. For example, locked {a} plus {a, b} stores {a, b} and returns true.
        if (lockedPackages.addAll(packages)) {
            AppAccessUtils.putStringSet(context.getApplicationContext(), "PREF_APP_ACCESS", "KEY_AA_LOCK_APP_LIST", lockedPackages);
            updateScreenReceiver(context);
            return true;
        } else {
            // addAll returns false only when every element is already present, so this branch
            // handles the all-duplicates case.
            if (lockedPackages.containsAll(packages)) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("APP ACCESS", 1, "AAM : add list : All apps already exist");
                }
                updateScreenReceiver(context);
                return true;
            }
        }

        return false;
    }

    /**
     * Removes a package from the locked applications list.
     *
     * @param context Application context
     * @param packageName Package to unlock
     * @return true if removed successfully
     * @throws AppAccessException if SDK not initialized
     *
     */
    public static boolean removeLockedPackage(Context context, String packageName) {
        if (!initialized) {
            throw new AppAccessException(0,"SDK not initialize");
        }

        if (context == null || AppAccessUtils.isBlankOrNull(packageName)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("APP ACCESS", 1, "AAM : Remove app : Context OR package empty");
            }
            return false;
        }
        // Removing needs no password. A package that is not locked returns false without writing
        // storage.
        if (lockedPackages.remove(packageName)) {
            AppAccessUtils.putStringSet(context.getApplicationContext(), "PREF_APP_ACCESS", "KEY_AA_LOCK_APP_LIST", lockedPackages);
            updateScreenReceiver(context);
            return true;
        }
        return false;
    }

    /**
     * Updates screen receiver registration based on whether any apps are locked.
     *
     * - Registers receiver if apps exist
     * - Unregisters if list is empty
     */
    private static void updateScreenReceiver(Context context){
        // Register for screen on/off events only if locked apps exist.
        if (lockedPackages == null || lockedPackages.isEmpty()) {
            // No locked apps, so the receiver is not needed; unregister it if it exists.
            unregisterScreenReceiver(context);
        } else {
            registerScreenReceiver(context);
        }
    }

    /**
     * Returns the current number of locked applications.
     *
     * @return Count of locked packages
     * @throws AppAccessException if SDK not initialized
     *
     */
    public static int getLockedPackageCount() {
        if (!initialized) {
            throw new AppAccessException(0,"SDK not initialize");
        }
        return lockedPackages != null ? lockedPackages.size() : 0;
    }

    /**
     * Retrieves captured intruder images of the App Access feature.
     *
     * @param context Application context
     * @param limit Max number of images to return
     * @return List of image info objects
     * @throws AppAccessException if SDK not initialized
     *
     */
    public static ArrayList<ImageInfo> getIntruderList(Context context, int limit){

        if (!initialized) {
            throw new AppAccessException(0,"SDK not initialize");
        }

        if (context == null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("APP ACCESS", 1, "AAM : Get Intruder : Context empty");
            }
        }
        return IntruderGallery.getImages(context, ".App Access", limit);
    }

    /**
     * Checks if a package is permanently excluded from locking.
     *
     * @param packageName Package to check
     * @return true if excluded
     * @throws AppAccessException if SDK not initialized
     *
     */
    public static boolean isExcludedPackage(String packageName) {
        if (!initialized) {
            throw new AppAccessException(0,"SDK not initialize");
        }
        if (AppAccessUtils.isBlankOrNull(packageName)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("APP ACCESS", 1, "AAM : In exclude list : Package empty");
            }
            return false;
        }
        // This is an exact, case-sensitive string match.
        return excludedPackages.contains(packageName);
    }

    /**
     * Checks if a package is currently in the lock list.
     *
     * @param packageName Package to check
     * @return true if locked
     * @throws AppAccessException if SDK not initialized
     *
     */
    public static boolean isLockedPackage(String packageName) {
        if (!initialized) {
            throw new AppAccessException(0,"SDK not initialize");
        }
        if (AppAccessUtils.isBlankOrNull(packageName)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("APP ACCESS", 1, "AAM : In lock list : Package empty");
            }
            return false;
        }
        return lockedPackages.contains(packageName);
    }

    /**
     * Clears all locked packages and resets related preferences.
     *
     * Also clear package list of uninstall-lock.
     *
     * @param context Application context
     * @throws AppAccessException if SDK not initialized
     */
    public static void clearLockedPackages(Context context){
        if (!initialized) {
            throw new AppAccessException(0,"SDK not initialize");
        }
        // The in-memory list is cleared even when context is null. In that case the stored list
        // and the screen receiver are left as they were, so the next initialize reloads the old
        // list.
        lockedPackages.clear();
        if (context == null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("APP ACCESS", 1, "AAM : Clear list fail : Context empty");
            }
        } else {
            AppAccessUtils.putStringSet(context.getApplicationContext(), "PREF_APP_ACCESS", "KEY_AA_LOCK_APP_LIST", new HashSet<String>());
            // Clear uninstall lock list too.
            AppAccessUtils.putStringSet(context.getApplicationContext(), "PREF_APP_ACCESS", "KEY_AA_UNINSTALL_LOCK_APP_LIST", null);
            // The list is empty at this point, so this unregisters the screen receiver.
            updateScreenReceiver(context);
        }
    }

    /**
     * Processes a package launch event and decides whether to show the lock screen.
     *
     * This is the core decision engine:
     * - Checks if package is locked
     * - Avoids re-locking recently unlocked app
     * - Launches overlay on main thread
     *
     * @param context Application context
     * @param packageName Launched app's package
     */
    public static void processPackageLock(final Context context,final String packageName){
        if (context == null || AppAccessUtils.isBlankOrNull(packageName)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("APP ACCESS", 1, "AAM : Process lock fail : Context OR Package empty");
            }
            return;
        }
        // Ignore our own package.
        if (context.getApplicationContext().getPackageName().equals(packageName))  {
            return;
        }

        // Don't show lock screen for app that was just unlocked.
        if (lastLockedPackage != null) {
            // This suppresses a lock right after an unlock. For example, unlocking A sets
            // lastLockedPackage to A, so further events for A hide the overlay instead of showing
            // it. The first event for another package B resets the field to null, so returning to
            // A locks it again.
            if (lastLockedPackage.equals(packageName)) {
                removeLockScreen(context);
                return;
            } else {
                // User switched to different app resetting last locked package.
                lastLockedPackage = null;
            }
        }

        // Any package that is not locked hides the overlay, so switching away from a locked app
        // removes the lock screen.
        if (lockedPackages.contains(packageName)) {
            showLockScreen(context, packageName);
        } else{
            removeLockScreen(context);
        }
    }

    /**
     * Displays the lock overlay on the main thread.
     *
     * Uses Handler to post UI operation.
     * Loads app info and registers intruder receiver.
     *
     * @param context Application context
     * @param packageName App to show icon/name for
     */
    private static void showLockScreen(final Context context, final String packageName) {
        // When isSystemApp reports true, no overlay is posted from here.
        if (lockScreenCallback.isSystemApp()) {
            return;
        }

        // Overlay creation and display are posted to the main looper, so they run on the main
        // thread whichever thread calls processPackageLock.
        new Handler(context.getApplicationContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A single overlay is reused across packages, and loadAppInfo refreshes it for
                    // each one. The intruder receiver is registered before the overlay is shown so
                    // that it is already listening.
                    if (lockScreen == null) {
                        lockScreen = new AppLockOverlay(context.getApplicationContext(), lockScreenCallback);
                    }
                    lockScreen.loadAppInfo(context.getApplicationContext(), packageName);
                    registerIntruderReceiver(context);
                    lockScreen.showOverlay(context);
                } catch (Exception e) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable("APP ACCESS", 5, "Error while showing lock screen for package : " + packageName,e);
                    }
                }
            }
        });
    }

    /**
     * Removes the lock overlay from the screen.
     *
     * @param context Application context
     */
    private static void removeLockScreen(final Context context){
        Runnable removeLockScreen = new Runnable() {
            @Override
            public void run() {
                try {
                    if (lockScreen != null) {
                        // The reference is cleared after hiding, so the next show creates a new
                        // overlay. The intruder receiver is unregistered even when no overlay
                        // existed, and its own null check makes that harmless.
                        lockScreen.hideOverlay(false);
                        lockScreen = null;
                    }
                    unregisterIntruderReceiver(context);
                } catch (Exception e) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable("APP ACCESS", 5, "Error while removing lock screen",e);
                    }
                }
            }
        };
        // Both show and remove are posted to the same main looper, so they run in the order they
        // were requested.
        new Handler(context.getApplicationContext().getMainLooper()).post(removeLockScreen);
    }

    /**
     * Registers a local receiver for intruder detection events.
     */
    private static void registerIntruderReceiver(Context context){
        // The guard keeps a single registration across repeated shows. LocalBroadcastManager
        // delivers only broadcasts sent within this process.
        if (intruderReceiver == null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("APP ACCESS", 1, "AAM : registerForAppAccessIntruder() : Registering new receiver");
            }
            IntentFilter intruderFilter = new IntentFilter();
            intruderFilter.addAction("com.bratavio.platform.ACTION_APP_ACCESS_INTRUDER");
            intruderReceiver = new IntruderReceiver();
            LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(intruderReceiver, intruderFilter);
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("APP ACCESS", 1, "AAM : registerForAppAccessIntruder() : Already registered");
            }
        }
    }

    /**
     * Unregisters intruder receiver.
     */
    private static void unregisterIntruderReceiver(Context context){
        if (intruderReceiver != null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("APP ACCESS", 1, "AAM : unRegisterAppAccessIntruder()");
            }
            LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(intruderReceiver);
            intruderReceiver = null;
        }
    }

    /**
     * Intruder receiver implementation.
     *
     * Receives local broadcast with intruder image path and error.
     */
    private static class IntruderReceiver extends BroadcastReceiver{

        /**
         * Forwards the received intent to the intruder handler.
         *
         * @param context The Context in which the receiver is running.
         * @param intent  The Intent being received.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntruderIntent(context, intent);
        }
    }

    /**
     * Returns a list of predefined "special" apps that can be locked but aren't regular apps.
     *
     * Currently includes:
     * - "Incoming Call"
     *
     * @param context Application context
     * @return List of default app entries, or null if context is null
     * @throws AppAccessException if SDK not initialized
     *
     */
    public static List<AppInfo> getDefaultApps(Context context){
        if (!initialized) {
            throw new AppAccessException(0,"SDK not initialize");
        }
        if (context == null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("APP ACCESS", 1, "AAM : Default App fail : Context empty");
            }
            return null;
        }
        List<AppInfo> appInfoList = new ArrayList<>();
        String appInfo = getIncomingCallPackageFor("Incoming Call");
        appInfoList.add(new AppInfo(appInfo, "Incoming Call", 0, 0, getIncomingCallPackage(context, appInfo)));
        return appInfoList;
    }


    /**
     * Resolves the actual dialer package for incoming call app.
     *
     * @param context Application context
     * @param packageName Special package name ("com.qh.incoming.call")
     * @return Dialer package, or an empty string for other packages
     */
    static String getIncomingCallPackage(Context context, String packageName){
        if (!AppAccessUtils.isBlankOrNull(packageName)) {
            if ("com.qh.incoming.call".equals(packageName)){
                // Only the special incoming call id maps to the dialer. Any other value returns an
                // empty string, never null.
                return AppAccessUtils.getDialerPackage(context.getApplicationContext());
            }
        }
        return "";
    }

    /**
     * Returns display name for a special package.
     *
     * @param packageName Special package
     * @return Human-readable name
     */
    static String getDefaultAppName(String packageName){
        if (AppAccessUtils.isBlankOrNull(packageName)) {
            // Blank and unrecognised packages both get "Default App".
            return "Default App";
        }
        if ("com.qh.incoming.call".equals(packageName)){
            return "Incoming Call";
        }
        return "Default App";
    }

    /**
     * Maps display name to special package ID.
     *
     * @param appName Display name
     * @return Special package ("com.qh.incoming.call")
     */
    private static String getIncomingCallPackageFor(String appName) {
        if (!AppAccessUtils.isBlankOrNull(appName)) {
            if ("Incoming Call".equals(appName)){
                return "com.qh.incoming.call";
            }
        }
        return "";
    }

    /**
     * Checks if a package is a special (incoming call) package.
     *
     * @param packageName Package to check
     * @return true if incoming call package
     * @throws AppAccessException if SDK not initialized
     *
     */
    public static boolean isIncomingCallPackage(String packageName) {
        if (!initialized) {
            throw new AppAccessException(0,"SDK not initialize");
        }
        if (!AppAccessUtils.isBlankOrNull(packageName)) {
            return "com.qh.incoming.call".equals(packageName);
        }
        return false;
    }

    /**
     * Processes screen ON/OFF events.
     *
     * On SCREEN_OFF:
     * - Resets last unlocked app
     * - Notifies listener
     *
     * On SCREEN_ON:
     * - Notifies listener
     */
    private static void handleScreenEvent(Context context,String action) {
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("APP ACCESS", 1, "AAM : Screen OFF");
            }
            // An empty string, not null, is stored here. It never equals a non-blank package name,
            // so the next processed event resets it to null and the last unlocked app is locked
            // again after the screen turns off.
            lastLockedPackage = "";
            if (listener != null) {
                // These events arrive only while the lock list is not empty, because the screen
                // receiver is registered only then. Actions other than screen on and screen off
                // are ignored.
                listener.refreshState(context.getApplicationContext());
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("APP ACCESS", 1, "AAM : Screen ON");
            }
            if (listener != null) {
                listener.launchApp(context.getApplicationContext());
            }
        }
    }

    /**
     * Receiver for package install/remove/update broadcasts.
     * Delegates to appropriate handler method.
     */
    private static class PackageReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The data is present because the filter requires the package scheme. The
            // scheme-specific part of "package:com.example" is the bare package name.
            String packageName = intent.getData().getEncodedSchemeSpecificPart();

            if (LogHelper.enabled) {
                LogHelper.logMessage("APP ACCESS", 1, "AAM : Receiver : " + action + " : " + packageName);
            }
            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED:
                    Bundle bundle = intent.getExtras();
                    // When an app is updated, Android sends PACKAGE_REMOVED and then PACKAGE_ADDED
                    // with EXTRA_REPLACING set to true, followed by PACKAGE_REPLACED. A locked app
                    // therefore passes through the uninstall-lock list and back, and the listener
                    // gets lockApp, then setLocked with replaced true, then unlockApp.
                    boolean repacing = bundle != null && bundle.getBoolean(Intent.EXTRA_REPLACING,false);
                    processInstallEvent(context, packageName,repacing);
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    processRemoveEvent(context, packageName);
                    break;
                case Intent.ACTION_PACKAGE_CHANGED:
                case Intent.ACTION_PACKAGE_REPLACED:
                    processModifiedEvent(context, packageName);
                    break;
            }
        }
    }

    /**
     * Handles app install event.
     *
     * Restores the package from the uninstall-lock list and notifies the listener
     * unless the package is excluded.
     *
     */
    private static void processInstallEvent(Context context,String packageName,boolean replaced) {
        if (context != null && !AppAccessUtils.isBlankOrNull(packageName)) {

            // This runs before the exclusion check. The add methods never put excluded packages
            // into the lock list, so nothing moves for them.
            updateUninstallLock(context, true, packageName);

            if (listener != null) {
                if (!excludedPackages.contains(packageName)) {
                    listener.setLocked(context.getApplicationContext(), packageName, replaced);
                }
            }
        } else {
            if (LogHelper.enabled){
                LogHelper.logMessage("APP ACCESS", 1, "AAM : Process install event fail : Context OR Package empty");
            }
        }
    }


    /**
     * Handles app uninstall event.
     *
     * Updates uninstall-lock list and notifies the listener unless the package is excluded.
     */
    private static void processRemoveEvent(Context context, String packageName) {
        if (context != null && !AppAccessUtils.isBlankOrNull(packageName)) {

            // The package moves to the uninstall-lock list before the listener is notified.
            updateUninstallLock(context, false, packageName);

            if (listener != null) {
                if (!excludedPackages.contains(packageName)) {
                    listener.lockApp(context.getApplicationContext(), packageName);
                }

            }
        } else {
            if (LogHelper.enabled){
                LogHelper.logMessage("APP ACCESS", 1, "AAM : Process remove event fail : Context OR Package empty");
            }
        }
    }

    /**
     * Handles app update/change event.
     *
     * Notifies the listener unless the package is excluded.
     */
    private static void processModifiedEvent(Context context, String packageName) {
        if (context != null && !AppAccessUtils.isBlankOrNull(packageName)) {
            if (listener != null) {
                if (!excludedPackages.contains(packageName)) {
                    listener.unlockApp(context, packageName);
                }
            }
        } else {
            if (LogHelper.enabled){
                LogHelper.logMessage("APP ACCESS", 1, "AAM : Process modified event fail : Context OR Package empty");
            }
        }
    }

    /**
     *
     * Broadcast receiver for screen ON/OFF events.
     *
     */
    private static class ScreenReceiver extends BroadcastReceiver {
        /**
         * Forwards the received action to the screen event handler.
         *
         * @param context The Context in which the receiver is running.
         * @param intent  The Intent being received.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            handleScreenEvent(context,intent.getAction());
        }
    }

    private static void handleIntruderIntent(Context context, Intent intent) {
        if (intent == null){
            if (LogHelper.enabled){
                LogHelper.logMessage("APP ACCESS", 1, "AAM : Intruder intent empty");
            }
            return;
        }
        String filePath = intent.getStringExtra("path");
        // The error is -1 when the extra is absent, and the path is null when absent. Both are
        // passed to the listener unchanged.
        int error = intent.getIntExtra("error", -1);
        if (listener != null) {
            listener.lockWithPin(context.getApplicationContext(), error, filePath);
        }
    }
}
