/*
 * Exposes the optimization features as static entry points, all using the application context from
 * ApplicationManager. These are a dashboard card built from a RAM snapshot, a one-tap optimization
 * started from the quick notification, a respawning-app check handed to the running optimization
 * service, a deep link and a permission list. The notification path checks and records the last
 * optimization time before doing any work. Repeated taps that find a recent optimization therefore
 * skip killing apps and return the already-optimized text.
 */
package com.bratavio.platform.antitheft.util;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.settings.OptimizationSettings;
import com.bratavio.platform.optimization.AppResources.Strings;
import com.bratavio.platform.services.OptimizationService;
import com.bratavio.platform.utils.ResourceHelper;

public class OptimizationMenu {
    public static Object getDashboardMenuItem() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "OptimizationUtil: getDashboardMenuItem() called for Optimization");
        }

        Context context = ApplicationManager.getAppContext();
        // One RamInfo snapshot is both posted as event 45 and used to build the card, so both see
        // the same figures.
        OptimizationHelper.RamInfo ramInfo = OptimizationHelper.getRamInfo(context);
        ApplicationManager.getInstance().postEvent(45, ramInfo, 96);
        return OptimizationHelper.getDashboardItem(context, ramInfo);
    }

    public static String optimizeFromNotification() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "OptimizationUtil: optimize called from quick notifications");
        }

        Context context = ApplicationManager.getAppContext();
        String strResult;
        // When a recent optimization is found, RAM is not measured and no apps are killed.
        if (OptimizationSettings.isRecentlyOptimized(context)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 5, "OptimizationUtil: Already optimized");
            }

            strResult = context.getString(Strings.strings_opt_quick_notification_already_optimized);
        } else {
            // The time is recorded before apps are killed, so a later call that finds it recent
            // returns the already-optimized text even if this run is interrupted.
            OptimizationSettings.setLastOptimizationTime(context);
            long ramBeforeOpt = OptimizationHelper.getAvailableRamKb(context);
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 1, "OptimizationUtil: Ram before opt [KB]: " + ramBeforeOpt);
            }

            // An interruption is only logged, and RAM is still measured afterwards, so a partial
            // run can still report freed memory.
            try {
                OptimizationHelper.killRunningApps(ApplicationManager.getAppContext(), true);
            } catch (InterruptedException e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("OPTIMIZATION", 5, "OptimizationUtil: Error killing running apps.", e);
                }
            }

            long ramAfterOpt = OptimizationHelper.getAvailableRamKb(ApplicationManager.getAppContext());
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 1, "OptimizationUtil: Ram after opt [KB]: " + ramAfterOpt);
            }

            // Freed RAM is after minus before, plus a fixed 400 KB. Example: 100000 KB before and
            // 150000 KB after gives 50400 KB. The shift below turns that into 51609600 bytes for
            // formatRamSize.
            long accumulatedRam = ramAfterOpt - ramBeforeOpt + 400L;
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 1, "OptimizationUtil: Ram freed [KB]: " + accumulatedRam);
            }

            // Zero or less falls back to the already-optimized text. Example: 150000 KB before and
            // 149000 KB after gives -600 KB, which takes this fallback.
            if (accumulatedRam > 0L) {
                // shift converts KB to bytes
                strResult = context.getString(Strings.strings_opt_quick_notification_result, new Object[]{OptimizationHelper.formatRamSize(accumulatedRam << 10)});
            } else {
                strResult = context.getString(Strings.strings_opt_quick_notification_already_optimized);
            }
        }

        return strResult;
    }

    public static void checkRespawningApps() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "OptimizationUtil: check for respawning apps");
        }

        // Section 14 must be enabled, and the same index is then read from the flag store below.
        if (!ApplicationManager.getInstance().isEnabledAt(14)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 5, "OptimizationUtil: Optimization service is not running");
            }
        } else {
            try {
                // A wrong section type fails the cast, and any other exception from the lookup or
                // the check is logged and swallowed.
                OptimizationService optimizationService = (OptimizationService) ApplicationManager.getInstance().getFlagStore().getSection(14);
                optimizationService.checkRespawningApps();
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("OPTIMIZATION", 5, "OptimizationUtil: Error getting optimization service", e);
                }
            }
        }
    }

    public static String getOptimizationDeepLink() {
        // The base deep link and the optimization path are joined with no separator, so any slash
        // must already be in one of the two resources.
        return ResourceHelper.getStringResource(Strings.base_deep_link) + ResourceHelper.getStringResource(Strings.opt_deep_link);
    }

    public static String[] getRequiredPermissions() {
        // A new array is built on each call, so callers may change it without affecting later
        // calls.
        return new String[]{"android.permission.READ_PHONE_STATE", "android.permission.SYSTEM_ALERT_WINDOW", "android.permission.PACKAGE_USAGE_STATS", "android.permission.WRITE_SETTINGS"};
    }

}
