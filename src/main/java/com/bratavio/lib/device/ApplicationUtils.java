/*
 * Static helpers that answer questions about installed and running packages through
 * PackageManager, ActivityManager and DevicePolicyManager: version, uid, icon, label, storage
 * location, admin status, launcher, home or browser role, and whether and how much memory a
 * package uses. Most helpers catch failures, log them through LogHelper when it is enabled, and
 * return a fallback value (empty, null, -1, false or a default package name) instead of throwing.
 * The running-app helpers use ActivityManager's process list when it shows more than this app, and
 * otherwise parse the output of the ps command. isAppRunning and getRunningPackageNames build on
 * that same map.
 */
package com.bratavio.lib.device;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ApplicationUtils {

	public static final boolean isOwnAppOnExternalStorage(Context context) {
		// Tests the FLAG_EXTERNAL_STORAGE bit of this app's own ApplicationInfo;
		// isOnInternalStorage is the same test negated for any ApplicationInfo.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE;
	}

	public static final String getAppVersionName(Context context, String packageName) {
		// Starts as "" so an unknown package yields an empty string rather than null.
		String versionName = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
			versionName = pi.versionName;
		} catch (NameNotFoundException nnfe) {
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("SYSTEM_UTIL", 5, "QhApplicationUtils:getBuildVersion:NameNotFoundException:", nnfe);
		}
		return versionName;
	}

	public static final boolean isAppDeviceAdmin(Context context, String packageName) {
		// Stays false on API levels below GINGERBREAD, when the admin list is null, when no admin
		// matches and when any exception is caught.
		boolean isAdmin = false;
		int sdkVersion = Build.VERSION.SDK_INT;
		try {
			if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
				DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
				List<ComponentName> adminList = dpm.getActiveAdmins();
				if (adminList == null)
					return isAdmin;
				// Matches only on the package part of each active admin ComponentName, so any
				// admin component declared by the package counts.
				for (int i = 0; i < adminList.size(); i++) {
					if (packageName.equals(adminList.get(i).getPackageName())) {
						isAdmin = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("SYSTEM_UTIL", 5, "QhApplicationUtils:isAppDeviceAdmin:Exception:", e);
		}
		return isAdmin;
	}

	public static Drawable getAppIcon(Context context, String packageName) {
		// Null is returned when the package is unknown or the lookup throws.
		Drawable appIcon = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			appIcon = packageManager.getApplicationIcon(packageName);
		} catch (Exception e) {
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("SYSTEM_UTIL", 5, "QhApplicationUtils:getAppIcon:Exception:", e);
		}
		return appIcon;
	}

	public static int getAppUid(Context context, String packageName) {
		// -1 is the "not found" value that callers compare against; the catch block sets it again
		// so any failure returns -1.
		int uid = -1;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
			uid = info.uid;
		} catch (Exception e) {
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("SYSTEM_UTIL", 5, "QhApplicationUtils:getUID:Error getting uid of:" + packageName, e);
			uid = -1;
		}
		return uid;
	}

	public static final boolean isUserInstalledPackage(Context context, PackageInfo packageInfo) {
		if (packageInfo != null) {
			// True only for a package whose uid is neither the system uid nor this app's uid,
			// whose system and updated-system flags are both clear, and whose name contains none
			// of the three listed fragments. A null packageInfo returns false.
			if (getAppUid(context, packageInfo.packageName) != android.os.Process.SYSTEM_UID && getAppUid(context, packageInfo.packageName) != getAppUid(context, context.getPackageName())
					&& ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) && ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
					&& !packageInfo.packageName.contains("com.bratavio.") && !packageInfo.packageName.contains("com.seqrite")
					&& !packageInfo.applicationInfo.packageName.contains("com.google.android.gms"))
				return true;
		}
		return false;
	}

	public static boolean isSystemApp(Context context, String packageName) {
		// Defaults to true, so an unknown package or a failed lookup reports "system". For
		// example, a misspelled name throws NameNotFoundException and returns true.
		boolean isSystemApp = true;
		PackageManager packageManager = context.getPackageManager();
		try {
			ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			// A package counts as non-system only when all three checks pass: its uid is not the
			// system uid, and neither FLAG_SYSTEM nor FLAG_UPDATED_SYSTEM_APP is set.
			if (getAppUid(context, info.packageName) != android.os.Process.SYSTEM_UID && ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) && ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0))
				isSystemApp = false;
		} catch (Exception e) {
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("SYSTEM_UTIL", 5, "QhApplicationUtils:isSystemApp:Exception:package:" + packageName, e);
		}
		return isSystemApp;
	}

	public static final boolean isOwnPackage(Context appContext, String packageName) {
		if (packageName != null) {
			if (appContext.getPackageName().equals(packageName)) {
				return true;
			} else {
				// Substring match, so any package name containing either fragment anywhere is
				// treated as this app's own, not only names that begin with it.
				if (packageName.contains("com.bratavio.") || packageName.contains("com.seqrite")) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean killApp(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		try {
			// Below FROYO the older restartPackage call is used; from FROYO on only background
			// processes are killed.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
				activityManager.restartPackage(packageName);
			else
				activityManager.killBackgroundProcesses(packageName);
			// True means only that the call did not throw; it does not confirm that any process
			// ended.
			return true;
		} catch (Exception e) {
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("SYSTEM_UTIL", 5, "QhApplicationUtils:killApp:Exception:" + packageName, e);
			return false;
		}
	}

	@SuppressWarnings("deprecation")
	public static HashMap<String, Long> getRunningAppsMemory(Context context, boolean calculateRAMUsageCount) {
		// Declared once outside the loop. When calculateRAMUsageCount is false it stays 0, so
		// every map value is 0.
		long processMemoryUsage = 0L;
		HashMap<String, Long> runningAppsMemoryMap = new HashMap<String, Long>();
		// When ActivityManager reports only this app's process (or nothing), it cannot describe
		// other apps, so the ps-based scan is used instead.
		if (!isMultiAppProcessRunning(context)) {
			runningAppsMemoryMap = getRunningAppsAboveLollipop(context, calculateRAMUsageCount);
		} else {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> listAppProc = activityManager.getRunningAppProcesses();
			if (listAppProc != null && listAppProc.size() > 0) {
				for (RunningAppProcessInfo appProcessInfo : listAppProc) {
					if (appProcessInfo.pkgList[0] != null) {
						if (calculateRAMUsageCount) {
							processMemoryUsage = getProcessMemoryUsage(context, appProcessInfo.pid);
						}
						// Keyed by the first package of each process. A second process with the
						// same first package overwrites the earlier value rather than adding to
						// it, unlike the ps path, which sums.
						runningAppsMemoryMap.put(appProcessInfo.pkgList[0], processMemoryUsage);
					}
				}
			}
		}
		return runningAppsMemoryMap;
	}

	public static long getProcessMemoryUsage(Context context, int pid) {
		long processMemoryUsage = 0L;
		try {
			android.app.ActivityManager activityManager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Queries a single pid and reads the first result's total PSS, which Debug.MemoryInfo
			// reports in kilobytes; any failure returns 0.
			processMemoryUsage = activityManager.getProcessMemoryInfo(new int[] { pid })[0].getTotalPss();
		} catch (Exception e) {
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("SYSTEM_UTIL", 5, "QhApplicationUtils:getRamUsedByProcess:Exception:" + pid, e);
		}
		return processMemoryUsage;
	}

	public static final HashMap<String, Long> getRunningAppsAboveLollipop(Context context, boolean calculateRAMUsageCount) {
		HashMap<String, Long> runningAppsMapAfterLollipop = new HashMap<String, Long>();
		try {
			// Runs ps once and then matches every installed package against every captured line,
			// so the cost grows with installed packages times ps lines.
			List<ApplicationInfo> installedApps = getInstalledApplications(context);
			ArrayList<String> psMemoryUsageCmdList = executePsCommand();
			for (ApplicationInfo appInfo : installedApps) {
				// The "android" package is skipped; it is never reported by this scan.
				if (!appInfo.packageName.equalsIgnoreCase("android")) {
					String pid;
					long processMemoryUsage = 0L;
					boolean isRunning = false;
					for (String rawLineText : psMemoryUsageCmdList) {
						// The process name column must equal the package name or start with it
						// followed by ':'. Every matching line adds its PSS to the same package total.
						if (isPsLineForPackage(rawLineText, appInfo.packageName)) {
							isRunning = true;
							// If memory is not wanted, one matching line is enough to mark the
							// package as running.
							if (!calculateRAMUsageCount)
								break;
							String lineText[] = rawLineText.split("\\s+");
							// The PID is taken from the second whitespace-separated column. For
							// the line "u0_a12 1234 567 ... com.example:svc" the PID is 1234.
							// Lines with only two fields get a blank PID and are skipped.
							if (lineText.length > 2) {
								pid = lineText[1];
							} else {
								pid = " ";
							}
							if (pid == null || pid.trim().equals(""))
								continue;
							// A non-numeric PID column makes parseInt throw. The outer catch then
							// ends the whole scan and returns the packages collected so far.
							processMemoryUsage += getProcessMemoryUsage(context, Integer.parseInt(pid.trim()));
						}
					}
					// Packages with no matching ps line are left out of the map, so only running
					// packages appear as keys.
					if (isRunning) {
						runningAppsMapAfterLollipop.put(appInfo.packageName, processMemoryUsage);
					}
				}
			}
		} catch (Exception e) {
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("SYSTEM_UTIL", 5, "QhApplicationUtils:getRunningAppsAboveLollipop:Exception:", e);
		}
		return runningAppsMapAfterLollipop;
	}

	private static boolean isPsLineForPackage(String rawLineText, String packageName) {
		// The process name is the last field of the trimmed line. For "com.example",
		// "com.example:svc" matches but "com.example2" does not. A header line ends in a column
		// title and matches no real package.
		String[] fields = rawLineText.trim().split("\\s+");
		String processName = fields[fields.length - 1];
		return processName.equals(packageName) || processName.startsWith(packageName + ":");
	}

	public static List<ApplicationInfo> getInstalledApplications(Context context) {
		List<ApplicationInfo> installedApplications = null;
		PackageManager packageManager = context.getPackageManager();
		installedApplications = packageManager.getInstalledApplications(0);
		// The null result is replaced by an empty list so callers can iterate without checking.
		if (installedApplications == null) {
			installedApplications = new ArrayList<ApplicationInfo>(0);
		}
		return installedApplications;
	}

	public static List<String> getRunningServicePackages(Context context) {
		List<String> runningServiceList = new ArrayList<String>();
		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Examines at most 500 running services. A package is added once, and only if it has a
			// launcher activity, so a service-only package is left out.
			List<RunningServiceInfo> runningServices = activityManager.getRunningServices(500);
			String packageName;
			for (RunningServiceInfo runningService : runningServices) {
				packageName = runningService.service.getPackageName();
				// Checks for the package before the launcher query, so each package is queried at
				// most once.
				if (!runningServiceList.contains(packageName)) {
					if (isLauncherApp(context, packageName))
						runningServiceList.add(packageName);
				}
			}
		} catch (Exception e) {
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("SYSTEM_UTIL", 5, "QhApplicationUtils:getRunningAppPackageNamesAboveM:Exception:", e);
		}
		return runningServiceList;
	}

	@SuppressLint("InlinedApi")
	private static ArrayList<String> executePsCommand() {
		ArrayList<String> dataList = new ArrayList<>();
		try {
			String line;
			// Captures the standard output of ps line by line. If an exception occurs, the lines
			// read before it are still returned.
			Process process = Runtime.getRuntime().exec("ps");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			line = bufferedReader.readLine();
			while (line != null) {
				dataList.add(line);
				line = bufferedReader.readLine();
			}
			// Waits for ps to exit after its output is fully read, so reading first keeps a full
			// output pipe from stalling the process.
			process.waitFor();
			bufferedReader.close();
		} catch (Exception e) {
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("SYSTEM_UTIL", 5, "QhApplicationUtils:executeMemoryUsageCmd:Exception:", e);
		}
		return dataList;
	}

	public static boolean isAppRunning(Context context, String packageName) {
		boolean isRunning = false;
		// Uses the same running-app map as getRunningAppsMemory, without memory figures, and
		// matches the package name exactly.
		List<String> runningPackageNames = getRunningPackageNames(context);
		for (String runningPackageName : runningPackageNames) {
			if (packageName.equals(runningPackageName)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	public static List<String> getRunningPackageNames(Context context) {
		// Passing false skips the per-process memory queries; only the map's keys are used here.
		HashMap<String, Long> processedMapList = ApplicationUtils.getRunningAppsMemory(context, false);
		List<String> runningServiceList = new ArrayList<String>(processedMapList.size());
		runningServiceList.addAll(processedMapList.keySet());
		return runningServiceList;
	}

	public static String getDialerPackageName(Context context) {
		// Returned when resolution fails or throws; any exception is swallowed without logging.
		String packageName = "com.android.phone";
		try {
			Intent dial = new Intent("android.intent.action.CALL");
			// A CALL intent with a tel: URI is resolved only to find the package that handles it,
			// and it is never started.
			dial.setData(Uri.parse("tel:" + 12345));

			PackageManager packageManager = context.getPackageManager();

			ResolveInfo resolveInfo = packageManager.resolveActivity(dial, PackageManager.MATCH_DEFAULT_ONLY);
			if (resolveInfo != null)
				packageName = resolveInfo.activityInfo.packageName;
		} catch (Exception e) {
		}
		return packageName;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		boolean installed = false;
		try {
			PackageManager pm = context.getPackageManager();
			// Only whether the lookup throws matters; the returned ApplicationInfo is discarded.
			pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			installed = true;
		} catch (NameNotFoundException nnfe) {
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("SYSTEM_UTIL", 5, "QhApplicationUtils:isAppInstalled:NameNotFoundException:" + packageName, nnfe);
		} catch (Exception nnfe) {
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("SYSTEM_UTIL", 5, "QhApplicationUtils:isAppInstalled:Exception:" + packageName, nnfe);
		}
		return installed;
	}

	public static String getAppLabel(Context context, String packageName) {
		PackageManager manager = context.getPackageManager();
		String applicationName = null;
		try {
			ApplicationInfo info = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			// Only NameNotFoundException is caught here; other exceptions propagate to the caller.
			applicationName = manager.getApplicationLabel(info).toString();
		} catch (NameNotFoundException nnfe) {
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("SYSTEM_UTIL", 5, "QhApplicationUtils:getAppName:NameNotFoundException:" + packageName, nnfe);
			applicationName = null;
		}
		return applicationName;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static final boolean isAutoInstallLocation(ApplicationInfo appInfo) {
		boolean autoInstallLocation = false;
		try {
			Class<?> applicationInfo = ApplicationInfo.class;
			// getField finds only public fields. If the field is absent, NoSuchFieldException
			// leaves the result false.
			Field field = applicationInfo.getField("installLocation");
			// A value of 0 yields true; any other value yields false.
			if (field.getInt(appInfo) == 0) {
				autoInstallLocation = true;
			} else {
				autoInstallLocation = false;
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return autoInstallLocation;
	}

	public static final boolean isAppOnInternalMemory(Context context, String packageName) {
		boolean isAppOnInternalMemory = false;
		try {
			PackageManager packageManager = context.getPackageManager();
			// An unknown package returns false, the same as a package stored on external storage.
			isAppOnInternalMemory = isOnInternalStorage(packageManager.getApplicationInfo(packageName, 0));
		} catch (NameNotFoundException nnfe) {
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("SYSTEM_UTIL", 1, "QhApplicationUtils:isAppOnInternalMemory:NameNotFoundException:" + packageName, nnfe);
		}
		return isAppOnInternalMemory;
	}

	public static final boolean isOnInternalStorage(ApplicationInfo information) {
		return (information.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != ApplicationInfo.FLAG_EXTERNAL_STORAGE;
	}

	public static boolean isUserInstalledApp(Context appContext, ApplicationInfo applicationInfo) {
		if (applicationInfo != null) {
			// Same rules as isUserInstalledPackage, but it reads the uid directly from the given
			// ApplicationInfo instead of looking it up by name.
			if (applicationInfo.uid != android.os.Process.SYSTEM_UID && applicationInfo.uid != getAppUid(appContext, appContext.getPackageName()) && ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
					&& ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) && !applicationInfo.packageName.contains("com.bratavio.") && !applicationInfo.packageName.contains("com.seqrite")
					&& !applicationInfo.packageName.contains("com.google.android.gms"))
				return true;
		}
		return false;
	}

	public static final String getSourceDirectory(Context context, String packageName) {
		ApplicationInfo applicationInfo = null;
		try {
			PackageManager pm = context.getPackageManager();
			applicationInfo = pm.getApplicationInfo(packageName, 0);
		} catch (NameNotFoundException nnfe) {
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("SYSTEM_UTIL", 5, "QhApplicationUtils:getSourceDirectory:" + packageName, nnfe);
			applicationInfo = null;
		}
		// Null when the package is unknown; otherwise the path in sourceDir.
		return (applicationInfo != null) ? applicationInfo.sourceDir : null;
	}

	public static List<RunningTaskInfo> getRunningTaskList(Context context, int maxTaskCount) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Returns the system's list unchanged, holding at most maxTaskCount entries.
		return am.getRunningTasks(maxTaskCount);

	}

	public static String getForegroundPackageName(Context context, boolean isBackgroundAppsConsidered) {
		Iterator<RunningAppProcessInfo> iterator = getRunningAppProcessIterator(context);
		return findForegroundPackage(iterator, isBackgroundAppsConsidered);
	}

	public static String getNextForegroundPackageName(Context context, boolean isBackgroundAppsConsidered) {
		Iterator<RunningAppProcessInfo> iterator = getRunningAppProcessIterator(context);
		// Skips the first process in the system's list before searching, so the result comes from
		// the remaining entries.
		if (iterator.hasNext())
			iterator.next();
		return findForegroundPackage(iterator, isBackgroundAppsConsidered);
	}

	private static Iterator<RunningAppProcessInfo> getRunningAppProcessIterator(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procs = am.getRunningAppProcesses();
		// The iterator follows the order in which the system returns processes; both foreground
		// lookups depend on that order.
		return procs.iterator();
	}

	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	private static String findForegroundPackage(Iterator<RunningAppProcessInfo> iterator, boolean isBackgroundAppsConsidered) {
		RunningAppProcessInfo info = null;
		while (iterator.hasNext()) {
			info = iterator.next();
			// Processes with any nonzero importance reason code are ignored, so only entries with
			// reason code 0 are considered.
			if (info.importanceReasonCode != 0)
				continue;
			// Returns the first package of the first foreground process found. With the flag set,
			// a visible process encountered earlier wins instead. Null if neither is found.
			if (RunningAppProcessInfo.IMPORTANCE_FOREGROUND == info.importance)
				return info.pkgList[0];
			if (isBackgroundAppsConsidered) {
				// also accept visible (non-foreground) processes
				if (RunningAppProcessInfo.IMPORTANCE_VISIBLE == info.importance)
					return info.pkgList[0];
			}
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	public static boolean isMultiAppProcessRunning(Context context) {
		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
			if (runningAppProcesses != null && runningAppProcesses.size() > 0) {
				// True when there is more than one process, or when the single process has a uid
				// other than this app's. For example, one entry with this app's uid gives false,
				// and three entries give true.
				return (runningAppProcesses.size() != 1 || runningAppProcesses.get(0).uid != context.getApplicationInfo().uid);
			}
		} catch (Exception e) {
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("SYSTEM_UTIL", 5, "QhApplicationUtils:isRunningAppAPISupported:Exception:", e);
		}
		// Reached for a null or empty list and after any exception, which sends
		// getRunningAppsMemory to the ps scan.
		return false;
	}

	public static ArrayList<String> getHomeLauncherPackages(Context context) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		PackageManager pm = context.getPackageManager();
		ArrayList<String> homeApps = new ArrayList<String>();
		try {
			List<ResolveInfo> launchers = pm.queryIntentActivities(intent, 0);
			for (ResolveInfo ri : launchers) {
				// One entry per matching activity, so a package with several home activities is
				// listed more than once.
				homeApps.add(ri.activityInfo.packageName);
			}
		} catch (Exception e) {
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("SYSTEM_UTIL", 5, "QhApplicationUtils:getLauncherPackageNameList:Exception:", e);
		}
		return homeApps;
	}

	public static String getLauncherPackageName(Context context) {

		String launcherPackageName = null;
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
		launcherIntent.addCategory(Intent.CATEGORY_HOME);

		ResolveInfo launcherResolveInfo;
		try {
			// Resolves the default handler for the home intent. A null resolution or an exception
			// both return null.
			launcherResolveInfo = context.getPackageManager().resolveActivity(launcherIntent, PackageManager.MATCH_DEFAULT_ONLY);
			if (launcherResolveInfo == null) {
				return null;
			}
		} catch (Exception e) {
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("SYSTEM_UTIL", 5, "QhApplicationUtils:getLauncherPackageName:Exception:", e);
			return null;
		}
		launcherPackageName = launcherResolveInfo.activityInfo.packageName;

		return launcherPackageName;

	}

	public static int getVersionCode(Context context, String packageName) {
		// A null or blank name returns -1 without querying, the same value used for an unknown
		// package.
		if (packageName == null || packageName.trim().equals(""))
			return -1;
		int versionCode = -1;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			if (packageInfo != null)
				versionCode = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("SYSTEM_UTIL", 5, "QhApplicationUtils:getVersionCode:NameNotFoundException:", e);
		}
		return versionCode;
	}

	public static final int getInstallerSourceType(Context context) {
		final String PLAY_PACKAGE_NAME = "com.android.vending";
		final String FEEDBACK_PACKAGE_NAME = "com.google.android.feedback";
		String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		// 0 when the installer is unknown or is any other package; 1 when it equals either of the
		// two names above.
		int fromPlayStore = 0;
		if (installerPackageName != null) {
			if (installerPackageName.equals(FEEDBACK_PACKAGE_NAME)) {
				fromPlayStore = 1;
			} else if (installerPackageName.equals(PLAY_PACKAGE_NAME)) {
				fromPlayStore = 1;
			}
		}
		return fromPlayStore;
	}

	public static final boolean isBrowserPackage(Context context, String packageName) {
		// An http URI with an empty scheme-specific part is enough to match activities that
		// declare the http scheme for VIEW with the BROWSABLE category.
		final Uri siteUri = Uri.fromParts("http", "", null);
		List<ResolveInfo> packageInfoList = queryActivities(context, packageName, Intent.ACTION_VIEW, Intent.CATEGORY_BROWSABLE, siteUri);

		// True when the package declares at least one matching activity. A null list from a failed
		// query counts as no match.
		return (packageInfoList != null && packageInfoList.size() > 0);
	}

	public static boolean isLauncherApp(Context context, String packageName) {
		List<ResolveInfo> packageInfoList = queryActivities(context, packageName, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);

		return (packageInfoList != null && packageInfoList.size() > 0);
	}

	public static boolean isHomeApp(Context context, String packageName) {
		List<ResolveInfo> packageInfoList = queryActivities(context, packageName, Intent.ACTION_MAIN, Intent.CATEGORY_HOME, null);

		return (packageInfoList != null && packageInfoList.size() > 0);
	}

	private static final List<ResolveInfo> queryActivities(Context context, String packageName, String action, String category, Uri uri) {
		PackageManager packageManager = context.getPackageManager();

		Intent intent = new Intent();
		intent.setAction(action);
		intent.addCategory(category);
		if (uri != null) {
			intent.setData(uri);
		}
		// Restricting the intent to one package limits the query to that package's activities,
		// which is what the isBrowser, isLauncher and isHome checks rely on.
		intent.setPackage(packageName);

		List<ResolveInfo> packageInfoList = null;
		try {
			// Any exception is swallowed and null is returned, which callers treat the same as an
			// empty result.
			packageInfoList = packageManager.queryIntentActivities(intent, 0);
		} catch (Exception e) {
		}
		return packageInfoList;
	}
}
