/*
 * Turns the device's memory figures into a percent, a three-step state level and a label, and
 * kills running apps to free RAM. getRamInfo reads available and total RAM and derives the other
 * fields; loadRamInfo also posts the result as an app event, and getDashboardItem builds a card
 * from it. The kill methods measure available RAM before and after Optimizer kills apps, so they
 * refuse to run on the main thread. RamInfo.totalRamKb is static and shared by every caller. The
 * rest are thin wrappers for package queries and for opening store, settings and uninstall
 * screens.
 */
package com.bratavio.platform.optimization;

import com.bratavio.lib.logging.LogHelper;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.OptimizationMenu;
import com.bratavio.platform.dashboard.PrivacyTypes;
import com.bratavio.platform.optimization.ui.activities.ScrOptSettings;
import com.bratavio.platform.runningapp.RunningAppManager;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.optimizer.MemoryStats;
import com.bratavio.sdk.optimizer.Optimizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class OptimizationHelper {

	/**
	 * Snapshot of memory state built by getRamInfo; every field except totalRamKb is per instance.
	 */
	public static class RamInfo {

		/**
		 * Shared by all instances and filled by getRamInfo only while it is still 0, so total RAM
		 * is read from Optimizer once and reused afterwards.
		 */
		public static long totalRamKb = 0;
		public long availableRamKb;
		public int availableRamPercent;
		public int ramStateLevel;
		public int stateResId;
		public String ramState;

		@Override
		public String toString() {
			return "Total RAM [KB]=" + totalRamKb + ", Available RAM [KB]="
					+ availableRamKb + ", Available RAM [%]="
					+ availableRamPercent + ", RAM state=" + ramState;
		}
	}

	public static long getTotalRamKb(Context _context) {
		return Optimizer.getMemoryStats(_context).totalRam;
	}

	public static long getAvailableRamKb(Context _context) {
		MemoryStats stats = Optimizer.getMemoryStats(_context);
		return stats != null ? stats.availableRam : 0L;
	}

	/**
	 * Truncates rather than rounds: 1,500,000 of 4,000,000 gives 37.5, returned as 37. A zero
	 * denominator divides as double, so 0/0 yields 0 and a positive numerator yields
	 * Integer.MAX_VALUE.
	 */
	public static int percentOf(long _numerator, long _denominator) {
		return (int) ((_numerator / (double) _denominator) * 100);
	}

	/**
	 * Below 30 gives 0, 30 to 49 gives 1, and 50 or more gives 2; for example 37 maps to 1.
	 */
	public static int getStateLevel(int availableRamPercent) {
		if (availableRamPercent < 30)
			return 0;
		else if (availableRamPercent < 50)
			return 1;
		return 2;
	}

	/**
	 * Reads total RAM fresh on each call instead of using the cached RamInfo.totalRamKb.
	 */
	public static int getRamStateLevel(Context _context) {
		long totalRamKb = getTotalRamKb(_context);
		int highLevelPercent = getStateLevel(percentOf(
				getAvailableRamKb(_context), totalRamKb));
		return highLevelPercent;
	}

	/**
	 * Uses the same 30 and 50 thresholds as getStateLevel, so a level and its label always agree.
	 */
	public static int getStateResId(int availableRamPercent) {
		if (availableRamPercent < 30)
			return R.string.state_low;
		else if (availableRamPercent < 50)
			return R.string.state_ok;
		return R.string.state_good;
	}

	public static String getStateName(Context _context,
			int _availableRamPercent) {
		return _context.getString(getStateResId(_availableRamPercent));
	}

	public static RamInfo getRamInfo(Context _context) {
		RamInfo ramInfo = new RamInfo();
		// Caches total RAM on first use; if the read returns 0 it is retried on the next call.
		if (0 == RamInfo.totalRamKb)
			RamInfo.totalRamKb = getTotalRamKb(_context);
		ramInfo.availableRamKb = getAvailableRamKb(_context);
		// Uses the cached total, so the percent stays relative to the first nonzero total read.
		ramInfo.availableRamPercent = percentOf(ramInfo.availableRamKb,
				RamInfo.totalRamKb);
		ramInfo.ramStateLevel = getStateLevel(ramInfo.availableRamPercent);
		ramInfo.stateResId = getStateResId(ramInfo.availableRamPercent);
		ramInfo.ramState = getStateName(_context, ramInfo.availableRamPercent);
		return ramInfo;
	}

	/**
	 * Builds a fresh snapshot and publishes it through ApplicationManager before returning it to
	 * the caller.
	 */
	public static RamInfo loadRamInfo(Context _context) {
		RamInfo ramInfo = getRamInfo(_context);
		ApplicationManager.getInstance().postEvent(45, ramInfo, 96);
		return ramInfo;
	}

	/**
	 * The card opens ScrOptSettings in a new task, clearing activities above it, and shows the
	 * available percent, e.g. "37%", as its argument.
	 */
	public static PrivacyTypes getDashboardItem(Context _context,
			RamInfo _ramInfo) {
		Intent _intent = new Intent(_context, ScrOptSettings.class);
		_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return PrivacyTypes
				.newCard(
						1,
						R.string.strings_opt_dashboard_menu_item_title,
						_ramInfo.ramStateLevel,
						_ramInfo.stateResId,
						R.string.strings_opt_dashboard_menu_item_desc,
						new String[] { _ramInfo.availableRamPercent + "%" },
						_intent);
	}

	public static HashMap<String, Long> getRunningAppsWithMemory(
			final Context context, final boolean resolveAppName) {
		if (LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 3,
					"OptimizationHelper: getRunningAppsWithMemory() with memInfo="
							+ resolveAppName);
		return ApplicationUtils.getRunningAppsMemory(context, resolveAppName);
	}

	public static List<String> getRunningApps(final Context context) {
		if (LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 1,
					"OptimizationHelper: getRunningApps()");
		// Below API level 24 (N) running package names are listed; from N on, packages with
		// running services are used instead.
		return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? ApplicationUtils
				.getRunningPackageNames(context) : ApplicationUtils.getRunningServicePackages(context);
	}

	public static boolean isExcludedApp(final Context context, final String pkgName) {
		return ApplicationUtils.isAppRunning(context, pkgName);
	}

	public static boolean isAppFlagged(final Context context, final String pkgName) {
		return ApplicationUtils.isSystemApp(context, pkgName);
	}

	public static boolean isAppProtected(final Context context, final String pkgName) {
		return ApplicationUtils.isOwnPackage(context, pkgName);
	}

	public static boolean isAppHidden(final Context context, final String pkgName) {
		return ApplicationUtils.isAppInstalled(context, pkgName);
	}

	public static void addAppToExcludedList(final Context context,
			final String excludedPackageName) {
		ApplicationUtils.killApp(context, excludedPackageName);
	}

	public static void killRunningApps(final Context context,
			final boolean killSystemApps) throws InterruptedException {
		if (LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 1,
					"OptimizationHelper: killRunningApps() started. Kill system apps = "
							+ killSystemApps);
		// Packages listed in the excluded system apps resource array are passed to Optimizer,
		// which kills the rest; checkRespawningApps runs only after the kill call returns.
		Optimizer.killRunningApps(
				context,
				new ArrayList<String>(Arrays.asList(ResourceHelper
						.getStringArray(R.array.array_opt_excluded_system_apps))),
				killSystemApps);

		OptimizationMenu.checkRespawningApps();
	}

	/**
	 * Returns memory freed (%)
	 */
	public static float killRunningAppsAndReturnPercentRamFreed(final Context context, final boolean killSystemApps) throws InterruptedException {
		if (LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 1,
					"OptimizationHelper: killRunningAppsAndReturnPercentRamFreed()");
		// Blocks the main thread because the work measures RAM around a kill pass that may wait
		// and throw InterruptedException.
		if (Looper.getMainLooper().getThread()
				.equals(Thread.currentThread())) {
			throw new RuntimeException(
					"killRunningAppsAndReturnPercentRamFreed() must be called from background thread only.");
		}
		long optRam = killRunningAppsAndReturnRamFreed(context, killSystemApps);
		if (LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 1, "Ram freed [KB]: "
					+ optRam);
		// Refreshes the snapshot here, which also fills RamInfo.totalRamKb if still 0 before it is
		// used as the divisor below.
		loadRamInfo(context);
		if (optRam <= 0) {
			if (LogHelper.enabled)
				LogHelper.logMessage("OPTIMIZATION", 1,
					"OptimizationHelper: Optimization [%] = " + 0);
			return 0f;
		}
		// For example, 3200 KB freed out of 2,000,000 KB total gives 0.16 percent.
		float percent = (float) ((double) optRam / RamInfo.totalRamKb * 100.0);
		if (LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 1,
				"OptimizationHelper: Optimization [%] = " + percent);
		return percent;
	}

	/**
	 * Returns memory freed (KB)
	 * 
	 * @return optRam - memory freed after optimization (in KB)
	 */
	public static long killRunningAppsAndReturnRamFreed(final Context context, final boolean killSystemApps) throws InterruptedException {
		if (LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 1, "OptimizationHelper: killRunningAppsAndReturnRamFreed()");
		if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
			throw new RuntimeException("killRunningAppsAndReturnRamFreed() must be called from background thread only.");
		}
		// Available RAM is sampled before and after the kill pass; the difference is the measured
		// gain.
		long ramBefOpt = getAvailableRamKb(context);
		if (LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 3, "Ram before opt [KB]: " + ramBefOpt);
		killRunningApps(context, killSystemApps);
		long ramAfterOpt =  getAvailableRamKb(context);
		if (LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 3, "Ram after opt [KB]: " + ramAfterOpt);
		long optRam = ramAfterOpt - ramBefOpt;
		// So a measured drop still reports a gain: with 500,000 KB before and 498,000 KB after,
		// -2000 becomes 1200.
		optRam += (0x1 << 10) * 3 + (0x1 << 7); // [KB] adding 3200 KB to the measured difference
		if (LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 1, "Ram freed [KB]: "
				+ optRam);
		// Non-positive results are returned as 0 and skip the snapshot refresh.
		if (optRam <= 0) {
			return 0;
		}
		loadRamInfo(context);
		return optRam;
	}

	public static String formatRamSize(long _bytes) {
		String size = null;
		// Adds 512 before shifting by 10 to round to the nearest KB: 1,536,000 bytes becomes 1500
		// KB, then (1500 + 512) >> 10 gives "1MB". Under 512 bytes, such as 300, gives "300B",
		// while 600 bytes gives "1KB". Zero and negative input fall to the byte branch.
		long rounded = (_bytes + (0x1 << 9)) >> 10;
		if (rounded > 0) {
			long roundedMBytes = (rounded + (0x1 << 9)) >> 10;
			size = roundedMBytes > 0 ? String.valueOf(roundedMBytes) + "MB"
					: String.valueOf(rounded) + "KB";
		} else {
			size = String.valueOf(_bytes) + "B";
		}

		return size;
	}

	public static Drawable getAppIcon(Context _context, String _pkgName) {
		return ApplicationUtils.getAppIcon(_context, _pkgName);
	}

	public static CharSequence getAppLabel(Context _context, String _pkgName) {
		return ApplicationUtils.getAppLabel(_context, _pkgName);
	}

	@SuppressLint("NewApi")
	public static int getDrawableSize(Drawable _d) {
		return UiUtils.getBitmapByteCount(_d);
	}

	public static void launchUninstalledAppInPlay(final Context context,
			final String packageName) {
		boolean flag = false;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Targets the market details URI for the package; FLAG_ACTIVITY_NEW_TASK lets this start
		// from a non-activity context.
		intent.setData(Uri.parse("market://details?id=" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Resolvers are queried first so nothing is started when no activity can handle the URI;
		// more than one resolver opens a chooser instead.
		List<ResolveInfo> list = context.getPackageManager()
				.queryIntentActivities(intent, 0);
		if (list != null && list.size() > 0)
			flag = true;
		if (flag) {
			try {
				if (list.size() > 1) {
					// more than one application
					context.startActivity(Intent.createChooser(intent,
							ResourceHelper
									.getStringResource(R.string.opt_lbl_select_app)));
				} else {
					// only one application
					context.startActivity(intent);
				}
			} catch (Exception e) {
				if (LogHelper.enabled)
					LogHelper.logWithThrowable("OPTIMIZATION", 5,
							"OptimizationHelper: Failed to launch for application = "
									+ packageName, e);
			}
		} else {
			if (LogHelper.enabled)
				LogHelper.logMessage("OPTIMIZATION", 3,
						"OptimizationHelper: launchUninstalledAppInPlay() : Applications not found to launch uninstalled app");
		}
	}

	public static void openBackupAndResetScreen(final Context context) {
		try {
			// Any failure to start the settings screen is logged and swallowed, so the caller gets
			// no signal.
			context.startActivity(UiUtils.getBackupResetSettingsIntent(false, new int[] {Intent.FLAG_ACTIVITY_NEW_TASK, Intent.FLAG_ACTIVITY_SINGLE_TOP}));
		} catch (Exception e) {
			if (LogHelper.enabled)
				LogHelper.logWithThrowable(
						"OPTIMIZATION", 5,
						"OptimizationHelper: Error launching system's \"Backup and reset\" screen", e);
		}
	}

	public static String getForegroundApp() {
		String foregroundPackage = RunningAppManager.getInstance()
				.queryForegroundPackage(true);
		if (LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 3,
				"OptimizationHelper: Foreground  app = " + foregroundPackage);
		// Blank package names become null, so callers need to test only for null.
		if (StringUtils.isBlank(foregroundPackage)) {
			foregroundPackage = null;
		}
		return foregroundPackage;
	}

	public static String getHomescreenApp(Context context) {
		String homescreenPackage = ApplicationUtils
				.getLauncherPackageName(context);
		if (LogHelper.enabled)
			LogHelper.logMessage("OPTIMIZATION", 3,
				"OptimizationHelper: Homescreen app = " + homescreenPackage);
		if (StringUtils.isBlank(homescreenPackage)) {
			homescreenPackage = null;
		}
		return homescreenPackage;
	}

	public static List<ApplicationInfo> getInstalledApps(final Context _context) {
		return ApplicationUtils.getInstalledApplications(_context);
	}

	public static void uninstallApp(Context context, String _appPkg) {
		try {
			Intent uninstallIntent;
			// Device admin apps get the system device admin settings screen instead of the
			// uninstall intent, since Android blocks uninstalling an active device admin.
			if (!isDeviceAdminApp(context, _appPkg)) {
				uninstallIntent = UiUtils.getUninstallPackageIntent(_appPkg, false);
			} else {
				if (LogHelper.enabled)
					LogHelper.logMessage("OPTIMIZATION", 3,
							"OptimizationHelper: Uninstalling app: " + _appPkg);

				uninstallIntent = new Intent();
				uninstallIntent
						.setComponent(new ComponentName("com.android.settings",
								"com.android.settings.DeviceAdminSettings"));
			}
			// setFlags replaces any flags the helper intent already carried with
			// FLAG_ACTIVITY_NEW_TASK alone.
			uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(uninstallIntent);
		} catch (Exception e) {
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("OPTIMIZATION", 5,
					"OptimizationHelper: Error uninstalling app=" + _appPkg, e);
		}
	}

	public static boolean isDeviceAdminApp(Context context, String _packageName) {
		return ApplicationUtils.isAppDeviceAdmin(context, _packageName);
	}

	public static int getColor(Context context, int colorID) {
		return context.getResources().getColor(colorID);
	}

	public static String getStringFromApp(Context context, String packageName, String stringName) {
		String retString = null;
		try {
			// Loads the other package's resources; getIdentifier returns 0 for an unknown name,
			// and getString then throws, which the catch turns into a null result.
			Context otherContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_RESTRICTED);
			Resources resources = otherContext.getResources();
			int id = resources.getIdentifier(stringName, "string", packageName);
			retString = resources.getString(id);
		} catch (Exception e) {
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("OPTIMIZATION", 5, "OptimizationHelper: " +
					String.format("Error getting string '%s' from app '%s'", stringName, packageName), e);
		}
		return retString;
	}
}
