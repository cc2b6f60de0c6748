package com.bratavio.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.activities.ScrInitialization;
import com.bratavio.platform.activities.ScrPreLauncher;
import com.bratavio.platform.license.ui.activities.ScrLauncher;
import com.bratavio.platform.license.ui.activities.ScrRegistrationHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The program's start, as Android runs it: Main, then the launcher activity and the screens it opens.
 * Run alone (see README) it prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static Activity open(Class<? extends Activity> screen, Intent intent) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + screen.getSimpleName());
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static Intent next(Class<? extends Activity> expected) {
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void firstStartWalksSplashInitialisationAndLauncherToRegistration() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();

        open(ScrPreLauncher.class, new Intent(app, ScrPreLauncher.class));
        open(ScrInitialization.class, next(ScrInitialization.class));
        assertFalse(EncryptedPrefs.getBoolean(app, "Mobsec", "PREF_IS_FIRST_LOAD", true));
        open(ScrLauncher.class, next(ScrLauncher.class));
        open(ScrRegistrationHome.class, next(ScrRegistrationHome.class));
    }
}
