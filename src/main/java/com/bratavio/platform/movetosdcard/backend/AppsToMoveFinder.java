/*
 * Scans installed applications on a background thread for user-installed apps on internal storage
 * that could move to external storage, then shows a card for the three largest. findAppsToMove
 * gates the scan on API level, storage permission and a 24-hour interval kept in encrypted
 * preferences. The worker thread rebuilds appsToMove, asks the package manager for each app's size
 * by reflection (falling back to the APK file size), filters each result in doProcess, and once
 * the completion count reaches the app count sorts and trims the list in onSearchComplete. onEvent
 * starts a scan when internal free space falls below 35 percent and adds or removes the id 40
 * listener as external storage comes and goes.
 */
package com.bratavio.platform.movetosdcard.backend;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.MoveDataCards;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Finds installed applications which can be moved to external storage
 */
public class AppsToMoveFinder implements EventListener {

	// Applications found that can be moved to external storage
	private List<ApplicationInformation> appsToMove;
	/**
	 * Created lazily by getInstance and set back to null by reset, so the next getInstance builds
	 * a new object whose constructor registers its listeners again.
	 */
	private static AppsToMoveFinder instance;

	// Orders applications by size, largest first; those whose source directory is missing go last
	private final Comparator<? super ApplicationInformation> dateComparator = new Comparator<ApplicationInformation>() {

		public int compare(ApplicationInformation a, ApplicationInformation b) {
			final SecureFileDeleter apkA = new SecureFileDeleter(a.sourceDir);
			final SecureFileDeleter apkB = new SecureFileDeleter(b.sourceDir);
			if (apkA.exists() && apkB.exists()) {
				// Comparing b against a gives descending order: for sizes 5 MB and 2 MB, compare(5
				// MB, 2 MB) returns -1, so the 5 MB app sorts first. Comparing instead of
				// subtracting avoids squeezing a long difference into an int.
				return b.sizeBytes > a.sizeBytes ? 1 : (b.sizeBytes < a.sizeBytes ? -1 : 0);
			} else if (!apkA.exists() && apkB.exists()) {
				return 1;
			} else if (apkA.exists() && !apkB.exists()) {
				return -1;
			} else {
				// This exception escapes Collections.sort into onSearchComplete's catch, which
				// logs it, so the list stays unsorted and untrimmed and no card is shown.
				throw new RuntimeException("Both application source directories don't exist");
			}

		}
	};

	private AppsToMoveFinder() {
		// Id 30 is always registered. Ids 40 and 17 are registered only if external storage exists
		// at construction, and onEvent adds or removes 40 later.
		ApplicationManager.getInstance().addListener(30, this, 1000);

		if (StorageUtils.hasStorage(ApplicationManager.getAppContext())) {
			ApplicationManager.getInstance().addListener(40, this, 650);
			ApplicationManager.getInstance().addListener(17, this, 0);
		}
	}

	public static AppsToMoveFinder getInstance() {
		if (instance == null) {
			instance = new AppsToMoveFinder();
		}
		return instance;
	}

	public void findAppsToMove() {
		// Only the exact KitKat API level is skipped; every other level, older or newer, goes on
		// to the permission check.
		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
			if (LogHelper.enabled)
				LogHelper.logMessage("CAT_MOVE_DATA", 1, "findAppsToMove not supported on kitkat and above");
		} else {
			boolean isPermGiven = MoveDataCards.hasStoragePermissions();
			if(!isPermGiven)
			{
				if (LogHelper.enabled)
					LogHelper.logMessage("CAT_MOVE_DATA", 1, "checking for app to move : permission denied");
			}
			else
			{
				long lastShownTime = EncryptedPrefs.getLong(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOVE_APPS_LAST_ADDED", -1L);
				if(LogHelper.enabled)
					LogHelper.logMessage("CAT_MOVE_DATA", 1, "checkForPhotos last shown date : "+new Date(lastShownTime));
				long currentDate = new Date().getTime();
				long dateDiff = currentDate - lastShownTime;
				
				if(LogHelper.enabled)
					LogHelper.logMessage("CAT_MOVE_DATA", 1, "date diff"+dateDiff);
	
				// 24*60*60*1000 is 86,400,000 ms. If the card was shown 10 hours ago, the
				// difference is 36,000,000, so the scan is skipped. The default of -1 means no
				// card was ever recorded, so the scan runs.
				if (lastShownTime != -1 && dateDiff < 24*60*60*1000) //Card needs to be shown only once in 24 hrs
				{
					if(LogHelper.enabled)
						LogHelper.logMessage("CAT_MOVE_DATA", 1, "findAppsToMove Card already shown");
				}
				else
				{
					// Each qualifying call starts a new thread. The timestamp is written only when
					// a card is shown, so triggers that find fewer than three apps scan again next
					// time.
					new Thread(new Runnable() {
						private int completedCount = 0;
						private int totalCount = 0;
						// Guards completedCount and the appsToMove additions made by size
						// callbacks and by the fallback path in the loop.
						private final Object lock = new Object();
	
						// Linear search by package name over the candidates; it keeps a package
						// reported twice from being added twice.
						private boolean isAppExist(String packName) {
							if (appsToMove != null && appsToMove.size() > 0) {
								for (final ApplicationInfo applicationName : appsToMove) {
									if (applicationName.packageName != null && applicationName.packageName.equals(packName)) {
										if (LogHelper.enabled)
											LogHelper.logMessage("CAT_MOVE_DATA", 1,
													"isAppExist: application is already exist");
	
										return true;
									}
								}
								return false;
							} else {
								return false;
							}
						}
	
						// Runs once all totalCount apps have been counted. The finally block
						// zeroes both counters even after the early return from the catch.
						private void onSearchComplete() {
							try {
								Collections.sort(appsToMove, dateComparator);
	
								if (LogHelper.enabled)
									LogHelper.logMessage("CAT_MOVE_DATA", 1, "Size : "+appsToMove.size());
								
								// With fewer than three candidates, the sorted list is kept as is,
								// no card is shown and no timestamp is stored.
								if(appsToMove.size() >= 3) {
									// After the descending sort, indices 0 to 2 are the three
									// largest. With five candidates, the two smallest are dropped.
									// The result is a view of the previous list.
									appsToMove = appsToMove.subList(0, 3);
									MoveDataCards.showMoveDataCards(0);
									EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOVE_APPS_LAST_ADDED",
											new Date().getTime());					
								}
							} catch (final RuntimeException e) {
								if (LogHelper.enabled)
									LogHelper.logWithThrowable("CAT_MOVE_DATA", 1, "", e);
								return;
							} finally {
								totalCount = completedCount = 0;
							}
						}
	
						private void doProcess(final ApplicationInfo applicationInfo, final long sizeBytes) {
							if (applicationInfo == null) {
								if (LogHelper.enabled) {
									LogHelper.logMessage("CAT_MOVE_DATA", 1, ("doProcess : return without adding"));
								}
								return;
							}
							final boolean isOnInternal = ApplicationUtils.isOnInternalStorage(applicationInfo);
							final boolean isAutoInstall = ApplicationUtils.isAutoInstallLocation(applicationInfo);
							final boolean isUserInstalledApp = ApplicationUtils.isUserInstalledApp(ApplicationManager.getAppContext(),
									applicationInfo);
							final long externalSize = StorageUtils.getExternalFreeSpace(ApplicationManager.getAppContext());
	
							if (LogHelper.enabled)
								LogHelper.logMessage("CAT_MOVE_DATA", 1, (applicationInfo.packageName + " : " + isOnInternal
										+ " : " + isUserInstalledApp + " : " + isAutoInstall));
	
							if (LogHelper.enabled)
								LogHelper.logMessage("CAT_MOVE_DATA", 1, (sizeBytes + " : " + externalSize));
	
							// All five conditions must hold. For example, a 40 MB app with 30 MB
							// of external free space is rejected, as is any package already in the
							// list.
							if (isOnInternal && isAutoInstall && isUserInstalledApp && sizeBytes < externalSize
									&& isAppExist(applicationInfo.packageName) == false) {
								appsToMove.add(new ApplicationInformation(applicationInfo, sizeBytes));
								if (LogHelper.enabled)
									LogHelper.logMessage("CAT_MOVE_DATA", 1, ("Added successfully : " + applicationInfo.packageName));
							}
						}
	
						@Override
						public void run() {
							if (LogHelper.enabled)
								LogHelper.logMessage("CAT_MOVE_DATA", 1, "findAppsToMove::searching apps");
							// Replaced at the start of every scan, so getAppsToMove returns a
							// partial list while callbacks are still arriving.
							appsToMove = new ArrayList<ApplicationInformation>();
							if (StorageUtils.hasStorage(ApplicationManager.getAppContext())) {
								final PackageManager packageManager = ApplicationManager.getAppContext().getPackageManager();
								if (null != packageManager) {
									final List<ApplicationInfo> apps = ApplicationUtils.getInstalledApplications(ApplicationManager.getAppContext());
									// Set before any size request is made, because completion is
									// detected by comparing completedCount against it. With no
									// apps, onSearchComplete is never called.
									totalCount = apps.size();

									if (LogHelper.enabled)
										LogHelper.logMessage("CAT_MOVE_DATA", 1, ("totalApplicationSize ::::: " + totalCount));
									for (ApplicationInfo applicationInfo : apps) {
										boolean isExecuted = false;
										// getPackageSizeInfo is a hidden API; when it cannot be called the APK file size is used
										try {
											final Method getPackageSizeInfo = packageManager.getClass().getMethod("getPackageSizeInfo", String.class,
													IPackageStatsObserver.class);
											getPackageSizeInfo.setAccessible(true);
											// The size comes back through the observer's
											// onGetStatsCompleted rather than as the return value
											// of invoke.
											getPackageSizeInfo.invoke(packageManager, applicationInfo.packageName, new IPackageStatsObserver.Stub() {

												@Override
												public void onGetStatsCompleted(final PackageStats pStats, final boolean succeeded) {
													synchronized (lock) {
													// Counted before the null and lookup checks, so a
													// failed or empty result still moves the count
													// toward totalCount.
													completedCount++;
													if (pStats != null) {
														ApplicationInfo applicationInfo = null;
														try {
															applicationInfo = ApplicationManager
																	.getAppContext()
																	.getPackageManager()
																	.getApplicationInfo(pStats.packageName,
																			0);
														} catch (final PackageManager.NameNotFoundException e) {
															if (LogHelper.enabled)
																LogHelper.logWithThrowable("CAT_MOVE_DATA", 5, "Error : ", e);
														}

														if (applicationInfo != null) {
															long sizeBytes;
															if (succeeded) {
																if (LogHelper.enabled)
																	LogHelper.logMessage("CAT_MOVE_DATA", 1,
																			("Succeeded case :Package Name =" + pStats.packageName + "Code Size Raw =" + pStats.codeSize));
																// On success codeSize is used. Otherwise the size is
																// read from the APK file at sourceDir.
																sizeBytes = pStats.codeSize;
															} else {
																final SecureFileDeleter apkFile = new SecureFileDeleter(applicationInfo.sourceDir);
																sizeBytes = apkFile.getSize();
																if (LogHelper.enabled)
																	LogHelper.logMessage("CAT_MOVE_DATA", 1,
																			("Not succeeded case :Package Name =" + pStats.packageName + "Code Size Raw =" + sizeBytes));
															}
															doProcess(applicationInfo, sizeBytes);
														}
													}
													if (completedCount >= totalCount) {
														if (LogHelper.enabled)
															LogHelper.logMessage("CAT_MOVE_DATA", 1, ("onstask complete calling.."));
														onSearchComplete();
													}
													}
												}
											});
										} catch (final NoSuchMethodException cause) {
											// Each catch, including the final Exception catch,
											// marks the app for the fallback in finally instead of
											// leaving it uncounted.
											isExecuted = true;
											if (LogHelper.enabled)
												LogHelper.logWithThrowable("CAT_MOVE_DATA", 5, "Error : ", cause);
										} catch (final IllegalAccessException cause) {
											isExecuted = true;
											if (LogHelper.enabled)
												LogHelper.logWithThrowable("CAT_MOVE_DATA", 5, "Error : ", cause);
										} catch (final InvocationTargetException cause) {
											isExecuted = true;
											if (LogHelper.enabled)
												LogHelper.logWithThrowable("CAT_MOVE_DATA", 5, "Error : ", cause);
										} catch (final Exception cause) {
											isExecuted = true;
											if (LogHelper.enabled)
												LogHelper.logWithThrowable("CAT_MOVE_DATA", 5, "Error : ", cause);
										} finally {
											// The fallback counts this app and sizes it from its
											// APK file. If the hidden method is missing for all 50
											// apps, the 50th iteration reaches the total and calls
											// onSearchComplete on the scanning thread.
											if (isExecuted) {
												synchronized (lock) {
												completedCount++;
												final SecureFileDeleter apkFile = new SecureFileDeleter(applicationInfo.sourceDir);
												final long sizeBytes = apkFile.getSize();
												doProcess(applicationInfo, sizeBytes);
												if (completedCount >= totalCount) {
													if (LogHelper.enabled)
														LogHelper.logMessage("CAT_MOVE_DATA", 1, ("onstask complete calling case 2"));
													onSearchComplete();
												}
												}
											}
										}

									}

								}
							}
	
						}
	
					}).start();
				}
			}
		}
		
	}

	public static boolean isAppInstalled(String app) {

		// Delegates entirely to ApplicationUtils.isAppOnInternalMemory for the given package name.
		return ApplicationUtils.isAppOnInternalMemory(
				ApplicationManager.getAppContext(), app);

	}

	public String getAppName(String app) {

		// Returns ApplicationUtils.getSourceDirectory for the given package name.
		return ApplicationUtils.getSourceDirectory(
				ApplicationManager.getAppContext(), app);

	}

	@Override
	public int onEvent(int id, Object source) {
		// Until the manager is ready, every event returns 2 without acting. Ids not listed below
		// return 3.
		if (!ApplicationManager.getInstance().isReady()) {
			return 2;
		}
		switch (id) {
			case 15:
				if (StorageUtils.hasStorage(ApplicationManager.getAppContext())) {
					if (LogHelper.enabled) {
						LogHelper.logMessage("CAT_MOVE_DATA", 1, ("Adding File monitor listener as  external Sdcard is present"));
					}

					// Id 15 re-adds the id 40 listener, but only if external storage is now
					// present.
					ApplicationManager.getInstance().addListener(40, this, 650);
				}
				break;
			case 16:
			case 34:
				// Ids 16 and 34 remove the id 40 listener, but only when no external storage
				// remains.
				if (!StorageUtils.hasStorage(ApplicationManager.getAppContext())) {
					if (LogHelper.enabled) {
						LogHelper.logMessage("CAT_MOVE_DATA", 1, ("Removing File monitor as no external SdCard is present"));
					}
					ApplicationManager.getInstance().removeListener(40, this, 650);
				}
				break;
			case 24:
			case 32:
			case 50:
				if (LogHelper.enabled) {
					LogHelper.logMessage("CAT_MOVE_DATA", 3, "Application modified");
				}
				final long internalTotalSpace = StorageUtils.getInternalTotalSpace(ApplicationManager.getAppContext());
				// Free space over total space, times 100, truncated. For example, 3.2 GB free of
				// 10 GB gives 32, which starts a scan, while 3.5 GB free gives 35, which does not.
				// A total of 0 with 0 free gives NaN, which casts to 0.
				final int percentage = (int) ((((float) StorageUtils.getInternalFreeSpace(ApplicationManager.getAppContext())) / internalTotalSpace) * 100);
				if (percentage < 35) {
					findAppsToMove();
				}
				break;
			default:
				return 3;
		}
		return 2;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Unregisters ids 40 and 30 when the object is finalized.
		ApplicationManager.getInstance().removeListener(40, this, 650);
		ApplicationManager.getInstance().removeListener(30, this, 1000);

	}

	public List<ApplicationInformation> getAppsToMove() {
		// Null before the first scan. Afterwards it holds the list being filled or the three-item
		// view left by onSearchComplete.
		return appsToMove;
	}

	private void registerFileMonitors() {
		// Removes the id 40 and id 17 listeners.
		ApplicationManager.getInstance().removeListener(40, this, 650);
		ApplicationManager.getInstance().removeListener(17, this, 0);
	}

	public void reset() {
		// Removes all three listener ids and clears the singleton, so the next getInstance
		// registers them afresh.
		registerFileMonitors();
		ApplicationManager.getInstance().removeListener(30, this, 1000);
		instance = null;
	}
}
