package com.bratavio.platform.appaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bratavio.platform.services.AppAccessService;
import com.bratavio.platform.settings.backend.GeneralSettings2;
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

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private Application app;
    private AppAccessService section;

    /** A PIN set in the general settings, then the app-lock section started as the service manager starts it. */
    @Before
    public void startAppLockSection() {
        app = RuntimeEnvironment.getApplication();
        GeneralSettings2.savePassword("4321");
        section = new AppAccessService();
        section.onResume();
        section.onExit();
    }

    @After
    public void stopAppLockSection() {
        section.onEnter();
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
}
