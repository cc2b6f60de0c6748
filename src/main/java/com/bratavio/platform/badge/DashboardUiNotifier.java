package com.bratavio.platform.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;

import java.util.Collections;
import java.util.List;

/**
 * Shows the number of dashboard cards as a badge on the app icon, for the launchers that support
 * a badge. getInstance picks the updater of the current home launcher; with any other launcher no
 * badge is shown.
 */
public abstract class DashboardUiNotifier {

    private static DashboardUiNotifier instance;

    protected Context context;
    private ComponentName component;

    protected DashboardUiNotifier(Context context) {
        this.context = context;
    }

    public static synchronized DashboardUiNotifier getInstance(Context context) {
        if (instance == null) {
            String launcher = getLauncherPackage(context);
            DashboardUiNotifier[] updaters = { new AdwBadgeUpdater(), new TeslaBadgeUpdater() };
            for (DashboardUiNotifier updater : updaters) {
                if (launcher != null && updater.getSupportedPackages().contains(launcher)) {
                    instance = updater;
                }
            }
            if (instance == null) {
                instance = new DashboardUiNotifier(null) {
                    @Override
                    public List<String> getSupportedPackages() {
                        return Collections.emptyList();
                    }

                    @Override
                    protected void updateBadgeCount(int count) {
                        // this launcher shows no badge
                    }
                };
            }
            instance.context = context.getApplicationContext();
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent != null) {
                instance.component = launchIntent.getComponent();
            }
        }
        return instance;
    }

    /**
     * Sets the badge to the number of cards on the dashboard.
     */
    public void refresh() {
        try {
            updateBadgeCount(DashboardCardManager.getInstance().getCardCount());
        } catch (BadgeException e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("DASHBOARD", 5, "Badge not updated", e);
            }
        }
    }

    public abstract List<String> getSupportedPackages();

    protected abstract void updateBadgeCount(int count) throws BadgeException;

    protected String getPackageName() {
        return context.getPackageName();
    }

    /**
     * The class of the launcher activity.
     */
    protected String getClassName() {
        return component != null ? component.getClassName() : null;
    }

    private static String getLauncherPackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        return (info != null && info.activityInfo != null) ? info.activityInfo.packageName : null;
    }
}
