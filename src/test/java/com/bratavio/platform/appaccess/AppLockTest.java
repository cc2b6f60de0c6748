package com.bratavio.platform.appaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bratavio.platform.services.AppAccessService;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.sdk.appaccess.AppAccessManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.activities.ScrDialogTransperantActivity;
import com.bratavio.platform.activities.ScrInitialization;
import com.bratavio.platform.appaccess.ui.addblocklist.AddAppToBlockListDialog;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private Application app;
    private AppAccessService section;

    /** A PIN set in the general settings, then the app-lock section started as the service manager starts it. */
    @Before
    public void startAppLockSection() {
        app = RuntimeEnvironment.getApplication();
        GeneralSettings.savePassword("4321");
        section = new AppAccessService();
        section.onResume();
        section.onExit();
    }

    @After
    public void stopAppLockSection() {
        section.onEnter();
        section.onDestroy(); // the section's reset: the manager lets go of its receivers before the next test's app
    }

    private List<View> overlays() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** Presses the lock keyboard's key tagged with the digit (-2: enter). */
    private static void press(View root, int key) {
        if (Integer.valueOf(key).equals(root.getTag())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) press(((ViewGroup) root).getChildAt(i), key);
        }
    }

    private static void type(View overlay, String pin) {
        for (char c : pin.toCharArray()) press(overlay, c - '0');
        press(overlay, -2);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void lockedAppComingToFrontAsksForPinAndUnlocksOnTheRightOne() {
        AppAccessController.lockApp(app, "com.example.chat");
        assertTrue(AppAccessManager.isLockedPackage("com.example.chat"));

        // Unlicensed, the app-lock section is not enabled: the app comes to the front unasked.
        AppAccessController.removeAppFromLock(app, "com.example.chat");
        ShadowLooper.idleMainLooper();
        assertEquals(0, overlays().size());

        // The foreground watch of an enabled section hands the package on to the lock manager.
        AppAccessManager.processPackageLock(app, "com.example.chat");
        ShadowLooper.idleMainLooper();
        assertEquals(1, overlays().size());

        View overlay = overlays().get(0);
        type(overlay, "1234");
        type(overlay, "43210");
        assertEquals(1, overlays().size());
        type(overlay, "4321");
        ShadowLooper.idleMainLooper();
        assertEquals(0, overlays().size());
    }

    /** The view under root showing the text, if any. */
    private static View text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A launchable app, com.example.game, as the package manager lists it. */
    private void addLauncherApp() {
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void newlyInstalledAppIsOfferedForLockingAndLockedOnOk() throws Exception {
        addLauncherApp();
        // usage access and drawing over apps granted, as the user grants them in the system settings
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);

        // An update of an installed app is not offered.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        ShadowLooper.idleMainLooper();
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(AddAppToBlockListDialog.class.getName(), offer.getStringExtra("EXTRA_DIALOG_FRAGMENT_NAME"));

        FragmentActivity host = Robolectric.buildActivity(ScrDialogTransperantActivity.class, offer).setup().get();
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().getFragments().get(0);
        dialog.getDialog().findViewById(com.bratavio.platform.ui.R.id.btnPositive).performClick();
        assertTrue(AppAccessManager.isLockedPackage("com.example.game"));
    }

    @Test
    public void promoCardIsPutOnTheDashboardAndItsActionAsksForThePin() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(ScrInitialization.class).setup(); // the first start
        ShadowLooper.idleMainLooper();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens of the first start
        }
        shadowOf(app).grantPermissions(android.Manifest.permission.RECEIVE_BOOT_COMPLETED); // granted on install
        section.onEvent(93, null);
        assertTrue(DashboardCardManager.getInstance().containsCard(49));
        assertEquals(51, app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getId());

        Activity dashboard = Robolectric.buildActivity(ScrDashboard.class).setup().get();
        ShadowLooper.idleMainLooper();
        View root = dashboard.getWindow().getDecorView();
        assertTrue(text(root, app.getString(R.string.aa_title_capital)) != null);
        text(root, app.getString(R.string.aa_get_go)).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity() != null);
    }

    /** The surface views under root. */
    private static void surfaces(View root, List<android.view.SurfaceView> found) {
        if (root instanceof android.view.SurfaceView) found.add((android.view.SurfaceView) root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            surfaces(((ViewGroup) root).getChildAt(i), found);
        }
    }

    /** Shared storage is full, the app's own files have room: the photo goes there. */
    @Test
    public void wrongPinTwiceTakesAnIntruderPhotoWithTheFrontCamera() {
        // a fresh process: the local broadcast manager of an earlier test's app is not reused
        org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        org.robolectric.shadows.ShadowStatFs.registerStats(app.getFilesDir(), 1000, 1000, 1000);
        AppAccessController.lockApp(app, "com.example.mail");
        AppAccessManager.processPackageLock(app, "com.example.mail");
        ShadowLooper.idleMainLooper();
        View overlay = overlays().get(0);
        type(overlay, "1111");
        type(overlay, "2222");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        List<android.view.SurfaceView> previews = new java.util.ArrayList<>();
        for (View window : overlays()) surfaces(window, previews);
        assertEquals(1, previews.size());

        // the system creates the camera preview's surface
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder =
                ((org.robolectric.shadows.ShadowSurfaceView) Shadow.extract(previews.get(0))).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback callback : new java.util.ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(1, AppAccessSettings.getIntruderCount(app));
        assertEquals(1, shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications().size());
        assertEquals(1, overlays().size()); // the photo window is gone, the lock stays
    }

    /** The user leaves the app list while a row icon still loads. */
    @Test
    public void leavingTheAppListWhileIconsLoadDoesNotCrash() {
        org.robolectric.android.controller.ActivityController<com.bratavio.platform.activities.BaseActionBarActivity> screen =
                openScreen(com.bratavio.platform.appaccess.applist.view.AppAccessListFragment.class);
        loads.remove(0).run(); // the app list
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(((ViewGroup) screen.get().findViewById(R.id.rv_application)).getChildCount() > 0);
        assertTrue(!loads.isEmpty()); // a row's icon load is under way
        screen.pause().stop().destroy();
        loads.remove(0).run();
        ShadowLooper.idleMainLooper();
    }

    /** The user leaves the safe box's app list while it still loads. */
    @Test
    public void leavingTheSafeBoxAppListWhileItLoadsDoesNotCrash() {
        org.robolectric.android.controller.ActivityController<com.bratavio.platform.activities.BaseActionBarActivity> screen =
                openScreen(com.bratavio.platform.safebox.ui.dialogs.ManageAppsFragment.class);
        Object list = screen.get().getSupportFragmentManager().getFragments().get(0); // still held when its load ends
        loads.remove(0).run(); // the list is read; its end is still to be posted
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(list != null);
    }

    /** The safe box changes while its app list still loads: the list reloads, as a fresh screen does. */
    @Test
    public void reloadingTheSafeBoxAppListWhileItLoadsLeavesNoWaitDialog() {
        org.robolectric.android.controller.ActivityController<com.bratavio.platform.activities.BaseActionBarActivity> screen =
                openScreen(com.bratavio.platform.safebox.ui.dialogs.ManageAppsFragment.class);
        ((com.bratavio.java.notifier.EventListener) screen.get().getSupportFragmentManager().getFragments().get(0)).onEvent(123, null);
        while (!loads.isEmpty()) loads.remove(0).run();
        ShadowLooper.idleMainLooper();
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) assertTrue(!dialog.isShowing());
    }

    /** An app joins the safe box after the first load has read the apps but before its rows are shown. */
    @Test
    public void reloadingTheSafeBoxAppListWhileItLoadsShowsTheNewSelection() {
        org.robolectric.android.controller.ActivityController<com.bratavio.platform.activities.BaseActionBarActivity> screen =
                openScreen(com.bratavio.platform.safebox.ui.dialogs.ManageAppsFragment.class);
        loads.remove(0).run(); // the rows are posted, not yet shown
        com.bratavio.platform.safebox.backend.SafeBoxController.addSafeApp("com.example.game");
        ((com.bratavio.java.notifier.EventListener) screen.get().getSupportFragmentManager().getFragments().get(0)).onEvent(123, null);
        while (!loads.isEmpty()) loads.remove(0).run();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(((android.widget.CheckBox) screen.get().findViewById(com.bratavio.platform.safebox.R.id.cbCheckBox)).isChecked());
    }

    /** Background loads of a screen opened by openScreen, held until a case runs them. */
    private final List<Runnable> loads = new java.util.ArrayList<>();

    /**
     * Opens a screen as the app's menus do, the action-bar activity hosting the given fragment, with one launcher app
     * installed; its background loads wait in {@link #loads}.
     */
    private org.robolectric.android.controller.ActivityController<com.bratavio.platform.activities.BaseActionBarActivity> openScreen(Class<?> fragment) {
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        addLauncherApp();
        Intent intent = new Intent(app, com.bratavio.platform.activities.BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", fragment.getName());
        return Robolectric.buildActivity(com.bratavio.platform.activities.BaseActionBarActivity.class, intent).setup();
    }
}
