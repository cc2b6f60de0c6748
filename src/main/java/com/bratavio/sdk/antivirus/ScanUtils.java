package com.bratavio.sdk.antivirus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.rapidscan.CoreApplicationInfo;
import com.bratavio.sdk.rapidscan.RapidScanFacade;

import java.util.ArrayList;

/**
 * Provides utility methods for use in scanning.
 * 
 */
class ScanUtils {
  /**
   * Creates a helper, each with its own queue, for every given location.
   * @param intruderLocations the locations to create helpers for
   * @return the helpers
   */
  public static RootQueuePair[] createHelpers(ArrayList<String> intruderLocations) {
    // Helpers keep the order of intruderLocations, and an empty list yields an empty array.
    int n = intruderLocations.size();
    RootQueuePair[] helpers = new RootQueuePair[n];
    for (int i = 0; i < n; i++) {
      helpers[i] = new RootQueuePair(intruderLocations.get(i),  new MessageQueue());
    }
    return helpers;
  }

  /**
   * Listers are index-aligned with helpers, each feeds its helper's queue, and all of them share
   * one aggregate.
   */
  public static FileLister[] createListers(RootQueuePair[] helpers, String roots, ScanResultAggregate aggregate) {
    int n = helpers.length;
    CountingScanTask[] listers = new CountingScanTask[n];
    
    for (int i = 0; i < n; i++) {
      RootQueuePair helper = helpers[i];
      String root = helper.getRoot();
      // This is a plain string prefix test, so a root of "/sdcard" also matches a roots value of
      // "/sdcard1/x".
      if (roots.startsWith(root)) {
        listers[i] = new CountingScanTask(helper.getQueue(), new String[] { roots, root }, aggregate );
        // roots is marked seen as soon as the lister is built, before any listing runs.
        listers[i].markSeen(roots);
      } else {
        listers[i] = new CountingScanTask(helper.getQueue(), helper.getRoot(), aggregate );
      }
    }
    return listers;
  }

  /**
   * Retrieves list of installed applications on device.
   * @param context the context used to query installed applications.
   * @param isOptimized is optimization is needed.
   * @return the list of installed applications
   */
  public static ArrayList<InstalledApp> getInstalledApplicationsList(Context context, boolean isOptimized) {
    if(LogHelper.enabled == true){
      LogHelper.logMessage("AntivirusSDK", 1, "ScanUtils  : getInstalledApplicationsList() isOptimized= " +
          isOptimized);
    }
    ArrayList<CoreApplicationInfo> coreList = RapidScanFacade.getInstalledApps(context, isOptimized, false);
    // Sized to the core list, and the order of the core list is kept.
    ArrayList<InstalledApp> tempList = new ArrayList<InstalledApp>(coreList.size());
    for (CoreApplicationInfo coreInfo : coreList) {
      tempList.add(new InstalledApp(coreInfo));
    }
    return tempList;
  }

  /** Checks whether a package is enabled. */
  public static boolean isAppEnabled(Context context, String pkg) {
    try {
      ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
      return info.enabled;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /** Converts a String[] to an InstalledApp[] by instantiating an InstalledApp object for each String. */
  public static InstalledApp[] toInstalledApps(String[] apps) {
    // Null input gives a single app built from an empty name, not an empty array.
    if(apps == null) apps = new String[] { "" };
    InstalledApp[] newApps = new InstalledApp[apps.length];
    for(int i=0; i<apps.length; i++) {
      newApps[i] = new InstalledApp(apps[i]);
    }
    return newApps;

  }

  /** Tests whether the scan type is 2 or 3 and the target path is a system path. */
  public static boolean isSystemScanType(int scanType, String targetPath) {
    return (2 == scanType || 3 == scanType) && isSystemPath(targetPath); 
  }

  /** Tests whether a path lies under /system. */
  public static boolean isSystemPath(String path) {
    // This is a prefix match only, so "/systemx" counts too, and a null path throws.
    return path.startsWith("/system");
  }

  /** 
   * Tests whether this target path refers to an external APK.
   * Assumes that any APK that does not live in /data or /system is external. 
   */
  public static boolean isExternalApk(String targetPath) {
    // Blank is tested first, and the ".apk" check is case-sensitive.
    return !StringUtils.isBlank(targetPath) 
        && !targetPath.startsWith("/data")
        && !targetPath.startsWith("/system")
        && targetPath.endsWith(".apk"); 
  }
  
  /**
   * A lister that also adds the size of each listed file into the shared aggregate.
   */
  private static final class CountingScanTask extends FileLister {

    private ScanResultAggregate aggregate;
    
    public CountingScanTask(FileQueue messageQueue, String whiteList, ScanResultAggregate aggregate) {
      super(messageQueue, whiteList);
      this.aggregate = aggregate;
    }
    
    public CountingScanTask(FileQueue messageQueue, String[] whiteList, ScanResultAggregate aggregate) {
      super(messageQueue, whiteList);
      this.aggregate = aggregate;
    }

     
    @Override
    public void onFile(SecureFileDeleter file) {
      // Base handling runs first, and the size is counted afterwards.
      super.onFile(file);
      aggregate.scannedSize += file.getSize();
    }
  }

}
