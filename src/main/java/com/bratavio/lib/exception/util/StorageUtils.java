/*
 * Finds the device's storage volumes, reports their paths and sizes, and builds paths under the
 * app's own directories. Volume discovery depends on API level. Above Gingerbread MR1 it asks
 * StorageManager for its volume list through reflection and splits the volumes by their removable
 * flag. Older releases fall back to a fixed eMMC path, or to vold entries parsed from
 * /proc/mounts. The size helpers reuse these path lists and add up StatFs or File space figures
 * per path, mostly returning 0 or a partial sum when a lookup throws. Failures are logged through
 * LogHelper only when its enabled flag is set, and are otherwise swallowed.
 */
package com.bratavio.lib.exception.util;

import android.content.Context;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.logging.LogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

public class StorageUtils {
    /**
     * Log tag shared by every LogHelper call in this class.
     */
    static final String TAG = "STORAGE_UTIL";

    /**
     * Writes three entries under the project key: the first non-removable volume path, the first
     * removable volume path, and the absolute path of the app's files directory. The removable
     * path is null when no removable volume is found, and storePaths passes it on unchanged. A
     * null, empty or whitespace-only folderName falls back to the key "Mobsec"; for example "  "
     * trims to "" and so uses the default.
     */
    public static void storePaths(Context context, String folderName) {
        String finalProjectName = "Mobsec";
        if (!(folderName == null || folderName.trim().equals(""))) {
            finalProjectName = folderName;
        }
        EncryptedPrefs.putString(context, finalProjectName, "internal", getInternalStoragePath(context));
        EncryptedPrefs.putString(context, finalProjectName, "external", getExternalStoragePath(context));
        EncryptedPrefs.putString(context, finalProjectName, "projectPath", context.getFilesDir().getAbsolutePath());
    }

    /**
     * Returns the first non-removable volume path from getStoragePathList. When that list is null
     * or empty, as happens when reflection fails on newer releases, it returns the primary
     * external storage directory instead.
     */
    public static String getInternalStoragePath(Context context) {
        ArrayList<String> pathList = getStoragePathList(context);
        if (pathList == null || pathList.size() <= 0) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return pathList.get(0);
    }

    /**
     * Prefers /storage/emmc when that path exists on disk, else the primary external storage
     * directory. It is the single entry on old releases and a path that isWritableDir excludes.
     */
    public static String getDefaultStoragePath() {
        File emmc = new File("/storage/emmc");
        if (!emmc.exists()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return "/storage/emmc";
    }

    public static ArrayList<String> getStoragePathList(Context context) {
        ArrayList<String> pathList = new ArrayList();
        // Above Gingerbread MR1 (API 10) the list comes from StorageManager volumes that are not
        // removable, and the empty list built above is dropped. On older releases the list holds
        // exactly one entry, the default storage path.
        if (VERSION.SDK_INT > VERSION_CODES.GINGERBREAD_MR1) {
            return getVolumePathList(context, false);
        }
        pathList.add(getDefaultStoragePath());
        return pathList;
    }

    // Lists volume paths through the hidden StorageManager.getVolumeList(), keeping removable or non-removable ones
    private static ArrayList<String> getVolumePathList(Context context, boolean external) {
        ArrayList<String> volumePathList = new ArrayList();
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService("storage");
            // getVolumeList is looked up by name on the manager's runtime class; setAccessible
            // lets invoke reach it even when normal access checks would refuse.
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList", new Class[0]);
            getVolumeList.setAccessible(true);
            // Each volume is kept only when getStorageVolumePath returns a path, so removable-flag
            // mismatches and zero-size or non-directory volumes are dropped silently.
            for (StorageVolume storageVolume : (StorageVolume[]) getVolumeList.invoke(storageManager, new Object[0])) {
                String path = getStorageVolumePath(storageVolume, external);
                if (path != null) {
                    volumePathList.add(path);
                }
            }
        } catch (NoSuchMethodException noSuchMethodEx) {
            if (LogHelper.enabled) {
                LogHelper.logWithStackTrace(TAG, 5, "QhStorageUtils.getStoragePathList:NoSuchMethodException", noSuchMethodEx, true);
            }
        } catch (InvocationTargetException invocationTargetEx) {
            if (LogHelper.enabled) {
                LogHelper.logWithStackTrace(TAG, 5, "QhStorageUtils.getStoragePathList:InvocationTargetException", invocationTargetEx, true);
            }
        } catch (IllegalAccessException illegalAccessEx) {
            if (LogHelper.enabled) {
                LogHelper.logWithStackTrace(TAG, 5, "QhStorageUtils.getStoragePathList:IllegalAccessException", illegalAccessEx, true);
            }
        }
        // Never null: a reflection failure ends the scan but keeps whatever was gathered before
        // it, which may be an empty list.
        return volumePathList;
    }

    /**
     * Returns the volume's path only when its isRemovable result equals the requested flag and the
     * path is a directory whose total size is above zero. For example, a slot that reports 0 bytes
     * yields null. Reflection errors are logged and also give null.
     */
    private static String getStorageVolumePath(StorageVolume storageVolume, boolean external) {
        try {
            Method isRemovable = storageVolume.getClass().getMethod("isRemovable", new Class[0]);
            isRemovable.setAccessible(true);
            if (((Boolean) isRemovable.invoke(storageVolume, new Object[0])).booleanValue() == external) {
                Method getPath = storageVolume.getClass().getMethod("getPath", new Class[0]);
                getPath.setAccessible(true);
                String path = (String) getPath.invoke(storageVolume, new Object[0]);
                File fPath = new File(path);
                if (fPath.isDirectory() && fPath.getTotalSpace() > 0) {
                    return path;
                }
            }
        } catch (NoSuchMethodException noSuchMethodEx) {
            if (LogHelper.enabled) {
                LogHelper.logWithStackTrace(TAG, 5, "QhStorageUtils.getStorageVolumePath:NoSuchMethodException", noSuchMethodEx, true);
            }
        } catch (InvocationTargetException invocationTargetEx) {
            if (LogHelper.enabled) {
                LogHelper.logWithStackTrace(TAG, 5, "QhStorageUtils.getStorageVolumePath:InvocationTargetException", invocationTargetEx, true);
            }
        } catch (IllegalAccessException illegalAccessEx) {
            if (LogHelper.enabled) {
                LogHelper.logWithStackTrace(TAG, 5, "QhStorageUtils.getStorageVolumePath:IllegalAccessException", illegalAccessEx, true);
            }
        }
        return null;
    }

    /**
     * Unlike getInternalStoragePath there is no fallback: with no removable volume found it
     * returns null.
     */
    public static String getExternalStoragePath(Context context) {
        ArrayList<String> pathList = getExternalStoragePathList(context);
        if (pathList == null || pathList.size() <= 0) {
            return null;
        }
        return pathList.get(0);
    }

    public static ArrayList<String> getExternalStoragePathList(Context context) {
        ArrayList<String> externalStoragePathList = new ArrayList();
        // Newer releases take removable volumes from StorageManager. Older ones scan /proc/mounts
        // and keep only the mount points that isWritableDir accepts.
        if (VERSION.SDK_INT > VERSION_CODES.GINGERBREAD_MR1) {
            return getVolumePathList(context, true);
        }
        // getProcMountPaths always appends the data directory, so on old releases that entry is
        // also tested here and kept only if it passes isWritableDir.
        Iterator it = getProcMountPaths().iterator();
        while (it.hasNext()) {
            String path = (String) it.next();
            File file = new File(path);
            if (isWritableDir(file)) {
                externalStoragePathList.add(path);
            }
        }
        return externalStoragePathList;
    }

    /**
     * Accepts a readable, writable directory unless its path equals the default storage path,
     * /mnt/obb or /mnt/asec, or its name starts with a dot. Each call recomputes
     * getDefaultStoragePath, which checks the disk for /storage/emmc.
     */
    private static boolean isWritableDir(File path) {
        return path.isDirectory() && path.canRead() && path.canWrite() && !path.getPath().equals(getDefaultStoragePath()) && !path.getPath().equals("/mnt/obb") && !path.getPath().equals("/mnt/asec") && !path.getName().startsWith(".");
    }

    // Collects readable vold mount points from /proc/mounts, followed by the data directory
    public static ArrayList<String> getProcMountPaths() {
        ArrayList<String> paths = new ArrayList();
        File file = new File("/proc/mounts");
        if (!file.exists() || !file.canRead()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 5, "QhStorageUtils.getPaths:'/proc/mounts' not found or not readable");
            }
        } else {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(file));
                String line = bufferedReader.readLine();
                while (line != null) {
                    // Only lines for block devices under /dev/block/vold/ count; every other mount
                    // line is skipped.
                    if (line.startsWith("/dev/block/vold/")) {
                        // A /proc/mounts line is space separated as device, mount point, type and
                        // options, so index 1 is the mount point. For example, "/dev/block/vold/x
                        // /mnt/sdcard vfat rw 0 0" gives /mnt/sdcard.
                        String mountPoint = line.split(" ")[1];
                        // Mount points are dropped by suffix match, so any path ending in asec or
                        // obb is excluded, not only directories with exactly those names.
                        if (!mountPoint.endsWith("asec") && !mountPoint.endsWith("obb")) {
                            File fMoutPoint = new File(mountPoint);
                            if (fMoutPoint.canRead()) {
                                paths.add(mountPoint);
                            } else if (LogHelper.enabled) {
                                LogHelper.logMessage(TAG, 5, "QhStorageUtils.getPaths:Can't read: " + mountPoint);
                            }
                        }
                        line = bufferedReader.readLine();
                    } else {
                        line = bufferedReader.readLine();
                    }
                }
                // The reader is closed on each exit path separately: normal completion closes it
                // here, a caught Exception closes it in its handler, and any other Throwable
                // closes it and is then rethrown.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException ioEx) {
                        if (LogHelper.enabled) {
                            LogHelper.logWithStackTrace(TAG, 5, "QhStorageUtils.getPaths:finally:IOException", ioEx, true);
                        }
                    }
                }
            } catch (Exception ex) {
                // A read or parse failure stops the scan but keeps the paths found before it. One
                // such failure is a vold line with no space, which makes index 1 out of range.
                if (LogHelper.enabled) {
                    LogHelper.logWithStackTrace(TAG, 5, "QhStorageUtils.getPaths:Exception", ex, true);
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException ioEx2) {
                        if (LogHelper.enabled) {
                            LogHelper.logWithStackTrace(TAG, 5, "QhStorageUtils.getPaths:finally:IOException", ioEx2, true);
                        }
                    }
                }
            } catch (Throwable th) {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException ioEx22) {
                        if (LogHelper.enabled) {
                            LogHelper.logWithStackTrace(TAG, 5, "QhStorageUtils.getPaths:finally:IOException", ioEx22, true);
                        }
                    }
                }
                // Errors that are not Exceptions propagate to the caller after the reader is
                // closed, and the data directory is then not appended.
                throw th;
            }
        }
        // The data directory is appended after any mount points, and also when /proc/mounts is
        // missing or unreadable, so on a normal return the list is never empty.
        paths.add(getDataPath());
        return paths;
    }

    public static String getRootPath() {
        return Environment.getRootDirectory().getAbsolutePath();
    }

    public static String getDataPath() {
        return Environment.getDataDirectory().getAbsolutePath();
    }

    public static String getDownloadCachePath() {
        return Environment.getDownloadCacheDirectory().getAbsolutePath();
    }

    /**
     * True when getStorageRootForFile finds a removable volume path that prefixes the file's
     * canonical path.
     */
    public static boolean isOnExternalStorage(Context context, File file) {
        return getStorageRootForFile(context, file) != null;
    }

    /**
     * Walks the removable volume paths in list order and returns the first one that prefixes the
     * file's canonical path. The test is a plain string prefix, so /storage/sdcard1/a/b matches
     * the volume /storage/sdcard1.
     */
    public static String getStorageRootForFile(Context context, File file) {
        ArrayList<String> pathList = getExternalStoragePathList(context);
        if (pathList != null) {
            try {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(TAG, 1, "getExtSdCardFolder:File: " + file.getCanonicalPath());
                }
                Iterator it = pathList.iterator();
                while (it.hasNext()) {
                    String path = (String) it.next();
                    if (file.getCanonicalPath().startsWith(path)) {
                        return path;
                    }
                }
            } catch (IOException ioEx) {
                // If canonicalization throws IOException the search stops, and null is returned
                // just as when nothing matches.
                if (LogHelper.enabled) {
                    LogHelper.logWithStackTrace(TAG, 1, "getExtSdCardFolder:IOException:", ioEx, true);
                }
            }
        }
        return null;
    }

    /**
     * Joins the canonical external storage root with the segment Android via
     * SecureFileDeleter.combinePath. It then appends data, a separator, the package name and a
     * final separator.
     */
    public static String getAppDataDirectory(Context context) {
        return new StringBuilder(SecureFileDeleter.combinePath(getExternalStorageCanonicalPath(), "Android")).append("data").append(File.separator).append(context.getPackageName()).append(File.separator).toString();
    }

    /**
     * Resolves symbolic links in the external storage root. If canonicalization throws IOException
     * it falls back to the absolute path rather than failing.
     */
    public static String getExternalStorageCanonicalPath() {
        String path;
        try {
            path = Environment.getExternalStorageDirectory().getCanonicalPath();
        } catch (IOException e) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return path;
    }

    /**
     * Before Froyo (API 8), and whenever getExternalFilesDir returns null, the path is assembled
     * by getAppDataDirectory. Otherwise it takes the parent of the app's external files directory
     * and passes it to combinePath with an empty second part.
     */
    public static String getAppExternalPath(Context context) {
        if (VERSION.SDK_INT < VERSION_CODES.FROYO) {
            return getAppDataDirectory(context);
        }
        File f = context.getExternalFilesDir(null);
        if (f == null) {
            return getAppDataDirectory(context);
        }
        return SecureFileDeleter.combinePath(f.getParent(), "");
    }

    /**
     * Returns true for the mounted and mounted_ro states alike; every other state, such as removed
     * or unmounted, gives false.
     */
    public static boolean isExternalMounted() {
        boolean writable = false;
        String state = Environment.getExternalStorageState();
        if ("mounted".equals(state) || "mounted_ro".equals(state)) {
            writable = true;
        }
        return writable;
    }

    public static boolean hasStorage(Context context) {
        ArrayList<String> pathList = getStoragePathList(context);
        // True when any non-removable volume path is known; the external storage state is
        // consulted only when that list is null or empty.
        return pathList != null && pathList.size() > 0 ? true : isExternalMounted();
    }

    /**
     * Both external byte figures measure the canonical primary external storage root, not the
     * volumes listed by StorageManager.
     */
    public static long getExternalTotalBytes() {
        return getTotalBytesOfPath(getExternalStorageCanonicalPath());
    }

    public static long getExternalAvailableBytes() {
        return getAvailableBytesOfPath(getExternalStorageCanonicalPath());
    }

    /**
     * Total size is block size times block count. Before JELLY_BEAN_MR2 (API 18) only the int
     * getters exist, so each value is widened to long before multiplying. For example, 4096-byte
     * blocks times 1,000,000 blocks is 4,096,000,000, which is beyond the int maximum of
     * 2,147,483,647. Any exception, such as StatFs rejecting the path, yields 0.
     */
    public static long getTotalBytesOfPath(String path) {
        long size = 0;
        try {
            StatFs stat = new StatFs(path);
            if (VERSION.SDK_INT < VERSION_CODES.JELLY_BEAN_MR2) {
                size = ((long) stat.getBlockSize()) * ((long) stat.getBlockCount());
            } else {
                size = stat.getBlockSizeLong() * stat.getBlockCountLong();
            }
        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logWithStackTrace(TAG, 5, "QhStorageUtils:getSizeOfPath:Exception:" + path, ex, true);
            }
        }
        return size;
    }

    /**
     * Same scheme as getTotalBytesOfPath, but it counts the available blocks, those usable by
     * applications, rather than all blocks. Returns 0 on any exception.
     */
    public static long getAvailableBytesOfPath(String path) {
        long freeSpace = 0;
        try {
            StatFs stats = new StatFs(path);
            if (VERSION.SDK_INT < VERSION_CODES.JELLY_BEAN_MR2) {
                freeSpace = ((long) stats.getBlockSize()) * ((long) stats.getAvailableBlocks());
            } else {
                freeSpace = stats.getBlockSizeLong() * stats.getAvailableBlocksLong();
            }
        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logWithStackTrace(TAG, 5, "QhStorageUtils:getAvailableSizeOfPath:Exception: " + path, ex, true);
            }
        }
        return freeSpace;
    }

    /**
     * Used space is total minus free. Newer releases use the byte getters; older ones compute
     * block size times (block count minus free blocks). Free blocks include any reserved from
     * applications, so the result can be smaller than total minus available. Returns 0 on any
     * exception.
     */
    public static long getUsedBytesOfPath(String path) {
        long size = 0;
        try {
            StatFs stat = new StatFs(path);
            if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR2) {
                size = stat.getTotalBytes() - stat.getFreeBytes();
            } else {
                size = ((long) stat.getBlockSize()) * (stat.getBlockCount() - stat.getFreeBlocks());
            }
        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logWithStackTrace(TAG, 5, "QhStorageUtils:getUsedSizeOfPath:Exception", ex, true);
            }
        }
        return size;
    }

    public static long getDataAvailableBytes() {
        return getAvailableBytesOfPath(Environment.getDataDirectory().getAbsolutePath());
    }

    public static long getDataTotalBytes() {
        return getTotalBytesOfPath(Environment.getDataDirectory().getAbsolutePath());
    }

    // Finds the volume path whose UUID matches; "primary" matches the primary volume
    public static String getVolumePathByUuid(Context context, String uuid) {
        // Only attempted on Lollipop (API 21) and later; older releases, any reflection or
        // invocation failure, and a UUID that matches no volume all give null.
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            try {
                StorageManager mStorageManager = (StorageManager) context.getSystemService("storage");
                Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList", new Class[0]);
                Object getVolumeListResult = getVolumeList.invoke(mStorageManager, new Object[0]);
                Class<?> clazz = Class.forName("android.os.storage.StorageVolume");
                Method getPath = clazz.getMethod("getPath", new Class[0]);
                Method getVolumeUUid = clazz.getMethod("getUuid", new Class[0]);
                Method isPrimary = clazz.getMethod("isPrimary", new Class[0]);
                // Volumes are checked in list order, and for each one the primary test runs before
                // the UUID test. The argument "primary" therefore returns the first primary
                // volume, and a volume whose UUID is null can only match through that rule.
                for (int i = 0; i < Array.getLength(getVolumeListResult); i++) {
                    Object object = Array.get(getVolumeListResult, i);
                    String strError = (String) getVolumeUUid.invoke(object, new Object[0]);
                    boolean isPrimaryVol = ((Boolean) isPrimary.invoke(object, new Object[0])).booleanValue();
                    if (isPrimaryVol && "primary".equals(uuid)) {
                        return (String) getPath.invoke(object, new Object[0]);
                    }
                    if (strError != null && strError.equals(uuid)) {
                        return (String) getPath.invoke(object, new Object[0]);
                    }
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Sums File.getFreeSpace over each non-removable path that exists and is a directory; paths
     * that fail this check add nothing. getFreeSpace counts all unallocated bytes, unlike
     * getAvailableBytesOfPath, which counts only those available to applications.
     */
    public static long getInternalFreeSpace(Context context) {
        ArrayList<String> internalStoragePathList = getStoragePathList(context);
        long freeSpace = 0;
        if (internalStoragePathList != null) {
            Iterator it = internalStoragePathList.iterator();
            while (it.hasNext()) {
                File file = new File((String) it.next());
                if (file.exists() && file.isDirectory()) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(TAG, 1, "getAllInternalStorageFreeSpace: " + file.getPath() + ", " + file.getFreeSpace());
                    }
                    freeSpace = file.getFreeSpace() + freeSpace;
                }
            }
        }
        return freeSpace;
    }

    /**
     * Same walk and path checks as getInternalFreeSpace, adding File.getTotalSpace for each
     * directory instead.
     */
    public static long getInternalTotalSpace(Context context) {
        ArrayList<String> internalStoragePathList = getStoragePathList(context);
        long totalSpace = 0;
        if (internalStoragePathList != null) {
            Iterator it = internalStoragePathList.iterator();
            while (it.hasNext()) {
                File file = new File((String) it.next());
                if (file.exists() && file.isDirectory()) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(TAG, 1, "getAllInternalStorageTotalSpace: " + file.getPath());
                    }
                    totalSpace += file.getTotalSpace();
                }
            }
        }
        return totalSpace;
    }

    /**
     * External counterpart of getInternalFreeSpace over the removable volume paths, or the
     * writable /proc/mounts entries on old releases. It also logs the final sum when logging is
     * on.
     */
    public static long getExternalFreeSpace(Context context) {
        ArrayList<String> externalStoragePathList = getExternalStoragePathList(context);
        long freeSpace = 0;
        if (externalStoragePathList != null) {
            Iterator it = externalStoragePathList.iterator();
            while (it.hasNext()) {
                File file = new File((String) it.next());
                if (file.exists() && file.isDirectory()) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(TAG, 1, "getAllExternalStorageFreeSpace: " + file.getPath());
                    }
                    freeSpace += file.getFreeSpace();
                }
            }
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "getAllExternalStorageFreeSpace:Size:" + freeSpace);
        }
        return freeSpace;
    }

    /**
     * Same walk as getExternalFreeSpace, summing File.getTotalSpace per existing directory and
     * logging the final sum.
     */
    public static long getExternalTotalSpace(Context context) {
        ArrayList<String> externalStoragePathList = getExternalStoragePathList(context);
        long totalSpace = 0;
        if (externalStoragePathList != null) {
            Iterator it = externalStoragePathList.iterator();
            while (it.hasNext()) {
                File file = new File((String) it.next());
                if (file.exists() && file.isDirectory()) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(TAG, 1, "getAllExternalStorageTotalSpace: " + file.getPath());
                    }
                    totalSpace += file.getTotalSpace();
                }
            }
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "getAllExternalStorageTotalSpace:Size:" + totalSpace);
        }
        return totalSpace;
    }

    /**
     * Adds getAvailableBytesOfPath over the internal list and then over the external list. Any
     * exception discards the partial sum and returns 0. The per-path helpers, by contrast, each
     * return 0 only for their own failing path.
     */
    public static long getTotalAvailableSpace(Context context, boolean writableOnly) {
        long totalFreeSpace = 0;
        try {
            ArrayList<String> internalPathList = getStoragePathList(context);
            if (internalPathList != null && internalPathList.size() > 0) {
                Iterator it = internalPathList.iterator();
                while (it.hasNext()) {
                    String path = (String) it.next();
                    long freeSpace = 0;
                    // Reduces to: writableOnly is off, or File.canWrite accepts the path.
                    // Otherwise this path contributes 0.
                    if (!writableOnly || (writableOnly && new File(path).canWrite())) {
                        freeSpace = getAvailableBytesOfPath(path);
                    }
                    totalFreeSpace += freeSpace;
                }
            }
            ArrayList<String> externalPathList = getExternalStoragePathList(context);
            if (externalPathList != null && externalPathList.size() > 0) {
                Iterator it2 = externalPathList.iterator();
                while (it2.hasNext()) {
                    String path = (String) it2.next();
                    long freeSpace = 0;
                    if (!writableOnly || (writableOnly && new File(path).canWrite())) {
                        freeSpace = getAvailableBytesOfPath(path);
                    }
                    totalFreeSpace += freeSpace;
                }
            }
        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logWithStackTrace(TAG, 5, "QhStorageUtils:getTotalAvailableSpace:Exception", ex, true);
            }
            totalFreeSpace = 0;
        }
        return totalFreeSpace;
    }

    /**
     * Before KitKat (API 19) it sums StatFs totals over the /proc/mounts entries, which include
     * the data directory. From KitKat on it calls StorageManager.getVolumePaths through reflection
     * and sums File.getTotalSpace for each path that exists. A failure partway keeps the sum
     * reached so far.
     */
    public static long getTotalSpace(Context context) {
        long size = 0;
        try {
            if (VERSION.SDK_INT < VERSION_CODES.KITKAT) {
                Iterator it = getProcMountPaths().iterator();
                while (it.hasNext()) {
                    size += getTotalBytesOfPath((String) it.next());
                }
            } else {
                StorageManager storageManager = (StorageManager) context.getSystemService("storage");
                Method getVolumes = storageManager.getClass().getMethod("getVolumePaths", new Class[0]);
                getVolumes.setAccessible(true);
                String[] paths = (String[]) getVolumes.invoke(storageManager, new Object[0]);
                if (paths != null) {
                    for (String path : paths) {
                        File file = new File(path);
                        if (file.exists()) {
                            size += file.getTotalSpace();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logWithStackTrace(TAG, 5, "QhStorageUtils.getTotalSpace:Exception", ex, true);
            }
        }
        return size;
    }

    /**
     * True only for a readable directory whose listing has at least one entry. A null path, a
     * plain file, an unreadable or empty directory, and a list() call that returns null all give
     * false.
     */
    public static boolean hasEntries(String path) {
        boolean canBrowse = false;
        if (path != null) {
            File f = new File(path);
            if (!f.isDirectory()) {
                canBrowse = false;
            } else if (f.canRead()) {
                canBrowse = true;
            }
            if (canBrowse) {
                String[] entries = f.list();
                if (entries == null || entries.length <= 0) {
                    canBrowse = false;
                } else {
                    canBrowse = true;
                }
            }
        }
        return canBrowse;
    }

    /**
     * Gathers the root, data and download cache directories, each only if hasEntries accepts it,
     * then the visible directories under /mnt/ and /storage. The capacity of 16 is only an initial
     * size; the list grows as needed.
     */
    public static ArrayList<String> getAllStoragePaths() {
        ArrayList<String> storagePaths = new ArrayList(16);
        String path = getRootPath();
        if (hasEntries(path)) {
            storagePaths.add(path);
        }
        path = getDataPath();
        if (hasEntries(path)) {
            storagePaths.add(path);
        }
        path = getDownloadCachePath();
        if (hasEntries(path)) {
            storagePaths.add(path);
        }
        storagePaths.addAll(getFilteredStorageDirs());
        return storagePaths;
    }

    public static ArrayList<String> getFilteredStorageDirs() {
        return listStorageDirs(new VisibleFilter());
    }

    // Lists readable directories under /mnt/ and /storage that pass the filter, without duplicates
    public static ArrayList<String> listStorageDirs(FilenameFilter filter) {
        boolean isExtEmpty;
        boolean isDevStorageEmpty;
        // listFiles returns null when a directory is missing or cannot be listed, so null and an
        // empty array are treated the same below.
        File[] externalDeviceStorageDirs = new File("/mnt/").listFiles(filter);
        File[] internalDeviceStorageDirs = new File("/storage").listFiles(filter);
        if (externalDeviceStorageDirs == null || externalDeviceStorageDirs.length == 0) {
            isExtEmpty = true;
        } else {
            isExtEmpty = false;
        }
        if (internalDeviceStorageDirs == null || internalDeviceStorageDirs.length == 0) {
            isDevStorageEmpty = true;
        } else {
            isDevStorageEmpty = false;
        }
        ArrayList<String> resultList = new ArrayList();
        // The primary external root is added only when /mnt/ yields nothing and external storage
        // is mounted. It goes first, so a later entry with the same path is skipped.
        if (isExtEmpty && isExternalMounted()) {
            resultList.add(getExternalStorageCanonicalPath());
        }
        if (!isExtEmpty) {
            for (File device : externalDeviceStorageDirs) {
                if (device.isDirectory() && device.canRead()) {
                    try {
                        // Canonical paths merge link aliases: if /mnt/sdcard is a link to
                        // /storage/sdcard0, that directory is added once even though /storage also
                        // lists sdcard0. If canonicalization throws, the absolute path is used for
                        // the duplicate check instead.
                        String deviceCanonichalPath = device.getCanonicalPath();
                        if (!resultList.contains(deviceCanonichalPath)) {
                            resultList.add(deviceCanonichalPath);
                        }
                    } catch (IOException e) {
                        String deviceAbsPath = device.getAbsolutePath();
                        if (!resultList.contains(deviceAbsPath)) {
                            resultList.add(deviceAbsPath);
                        }
                    }
                }
            }
        }
        // The same canonicalize-and-dedupe pass runs for /storage after /mnt/, so entries from
        // /mnt/ take the earlier positions.
        if (!isDevStorageEmpty) {
            File[] lFileArr = internalDeviceStorageDirs;
            int lLenght = lFileArr.length;
            for (int index = 0; index < lLenght; index++) {
                File device = lFileArr[index];
                if (device.isDirectory() && device.canRead()) {
                    try {
                        String deviceCanonichalPath2 = device.getCanonicalPath();
                        if (!resultList.contains(deviceCanonichalPath2)) {
                            resultList.add(deviceCanonichalPath2);
                        }
                    } catch (IOException e2) {
                        String deviceAbsPath2 = device.getAbsolutePath();
                        if (!resultList.contains(deviceAbsPath2)) {
                            resultList.add(deviceAbsPath2);
                        }
                    }
                }
            }
        }
        resultList.trimToSize();
        return resultList;
    }

    /**
     * Same listing with WritableFilter, so only entries that File.canWrite accepts at filter time
     * remain.
     */
    public static ArrayList<String> getWritableStorageDirs() {
        return listStorageDirs(new WritableFilter());
    }

    /**
     * Joins path onto the directory from getAppExternalPath with combinePath, so it inherits that
     * method's API-level and null fallbacks.
     */
    public static String resolveExternalPath(Context context, String path) {
        return SecureFileDeleter.combinePath(getAppExternalPath(context), path);
    }

    /**
     * Uses joinSafePath rather than combinePath to join path onto the app's base directory.
     */
    public static String resolveInternalPath(Context context, String path) {
        return SecureFileDeleter.joinSafePath(getAppBasePath(context), path);
    }

    /**
     * The base is the parent of getFilesDir, passed through combinePath with an empty second part.
     */
    public static String getAppBasePath(Context context) {
        return SecureFileDeleter.combinePath(context.getFilesDir().getParent(), "");
    }

    /**
     * subPath is joined to the base with a plain separator, and only then does joinSafePath add
     * fileName. Only fileName goes through joinSafePath's own joining.
     */
    public static String buildPath(Context context, String fileName, String subPath) {
        return SecureFileDeleter.joinSafePath(getAppBasePath(context) + File.separator + subPath, fileName);
    }

    /**
     * Same base as resolveInternalPath, but joined with combinePath instead of joinSafePath.
     */
    public static String resolveAppPath(Context context, String path) {
        return SecureFileDeleter.combinePath(getAppBasePath(context), path);
    }

    /**
     * Rejects names starting with a dot and the names asec, obb and emulated by exact match.
     * Everything else passes, including plain files, which listStorageDirs then drops with its
     * isDirectory check.
     */
    private static class VisibleFilter implements FilenameFilter {
        private VisibleFilter() {
        }

        @Override
        public boolean accept(File dir, String filename) {
            return (filename.startsWith(".") || filename.equals("asec") || filename.equals("obb") || filename.equals("emulated")) ? false : true;
        }
    }

    /**
     * Adds a File.canWrite check on dir/filename after the VisibleFilter test. Because of
     * short-circuiting, names rejected by the parent test never reach the disk check.
     */
    private static final class WritableFilter extends VisibleFilter {
        private WritableFilter() {
            super();
        }

        @Override
        public boolean accept(File dir, String filename) {
            return super.accept(dir, filename) && new File(dir, filename).canWrite();
        }
    }
}
