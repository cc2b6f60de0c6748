/*
 * Adds and removes a home-screen shortcut to the one-tap screen by broadcasting the launcher
 * INSTALL_SHORTCUT and UNINSTALL_SHORTCUT actions, and records the result in OptimizationSettings.
 * Both broadcasts get their target from buildShortcutIntent and the same name string, so the
 * uninstall carries exactly what the install sent. setOneTapEnabled routes to one of the two,
 * without duplicates or a toast. isOneTapEnabled reads only the stored flag and does not ask the
 * launcher.
 */
package com.bratavio.platform.antitheft.util;

import com.bratavio.lib.logging.LogHelper;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.optimization.AppResources.Drawables;
import com.bratavio.platform.optimization.AppResources.Strings;
import com.bratavio.platform.optimization.settings.OptimizationSettings;
import com.bratavio.platform.optimization.ui.activities.OneTapWidgetActivity;
import com.bratavio.platform.utils.ToastUtils;

public class HomeShortcutUtil {

    /**
     * allowDuplicate becomes the "duplicate" extra the launcher reads. The stored one-tap flag is
     * set to true as soon as the broadcast is sent, whether or not a launcher acts on it.
     */
    public static void addShortcut(Context context, boolean allowDuplicate, boolean showToast) {
        Intent buildShortcutIntent = buildShortcutIntent(context);

        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra("android.intent.extra.shortcut.INTENT", buildShortcutIntent);
        intent.putExtra("android.intent.extra.shortcut.NAME", context.getString(Strings.one_tap_widget_name_homescreen));
        intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(ApplicationManager.getAppContext(), Drawables.ic_one_tap));
        intent.putExtra("duplicate", allowDuplicate);
        context.sendBroadcast(intent);
        OptimizationSettings.setOneTapEnabled(context, true);
        if (showToast) {
            // The 0 here is the value of Toast.LENGTH_SHORT.
            ToastUtils.makeToastById(Strings.phone_lbl_optwidgets_added, 0);
        }
    }

    /**
     * The stored flag is cleared after the broadcast is sent, whatever the launcher does with it.
     */
    public static void removeShortcut(Context context) {
        Intent buildShortcutIntent = buildShortcutIntent(context);
        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        intent.putExtra("android.intent.extra.shortcut.INTENT", buildShortcutIntent);
        intent.putExtra("android.intent.extra.shortcut.NAME", context.getString(Strings.one_tap_widget_name_homescreen));
        context.sendBroadcast(intent);
        OptimizationSettings.setOneTapEnabled(context, false);
    }

    /**
     * Builds the intent the shortcut launches. One manufacturer, matched case-insensitively, gets
     * an implicit custom action; every other device gets an explicit VIEW intent for
     * OneTapWidgetActivity.
     */
    private static Intent buildShortcutIntent(Context context) {
        Intent intent;
        // Xiaomi launchers get an implicit action instead of an explicit activity
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            intent = new Intent();
            intent.setAction("com.bratavio.ACTION_ONE_TAP_SHORTCUT");
        } else {
            intent = new Intent(context, OneTapWidgetActivity.class);
            intent.setAction("android.intent.action.VIEW");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Together with NEW_TASK the activity
            // opens in a fresh task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }


    /**
     * enabled true calls addShortcut with allowDuplicate false and no toast, so repeated calls
     * should not stack shortcuts. enabled false removes the shortcut.
     */
    public static void setOneTapEnabled(Context context, boolean enabled) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 3, "OptimizationUiUtil: setOneTapEnabled = " + enabled);
        }
        if (enabled) {
            addShortcut(context, false, false);
        } else {
            removeShortcut(context);
        }
    }

    public static boolean isOneTapEnabled(Context context) {
        return OptimizationSettings.isOneTapEnabled(context);
    }

}
