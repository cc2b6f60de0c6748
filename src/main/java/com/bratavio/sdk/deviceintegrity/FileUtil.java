/*
 * Reads a file's modification time in milliseconds and recursively collects the paths of package
 * and code files under a directory. getModifiedTime uses lstat on API 21 and later and
 * File.lastModified below that, and returns -1 when the lookup throws. findPackageFiles walks
 * directories depth-first and keeps only files whose path ends in one of five code extensions.
 */
package com.bratavio.sdk.deviceintegrity;

import com.bratavio.lib.logging.LogHelper;
import android.annotation.TargetApi;
import android.os.Build;
import android.system.Os;


import java.io.File;
import java.util.ArrayList;

class FileUtil {

    @TargetApi(21)
    private static long getModifiedTimeApi21(String fileName) {
        long modifiedTime = -1;
        try {
            // lstat describes a symbolic link itself rather than its target; st_mtime is in
            // seconds, so 1700000000 becomes 1700000000000 ms.
            modifiedTime = Os.lstat(fileName).st_mtime;
            return modifiedTime * 1000L;
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CAT_DEVICE_CHECKER", 5, "FileUtil: getModifiedTime():Exception:" + e);
            }
        }
        // Reached only after an exception, returning the unscaled -1 sentinel.
        return modifiedTime;
    }

    static long getModifiedTime(String fileName) {
        long modifiedTime = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            modifiedTime = getModifiedTimeApi21(fileName);
        }else {
            try {
                File mFile = new File(fileName);
                // File.lastModified reports 0 rather than throwing when the file is missing or
                // unreadable.
                modifiedTime = mFile.lastModified();
                return modifiedTime;
            }catch (Exception ignore){
            }
        }
        return modifiedTime;

    }

    static ArrayList<String> findPackageFiles(String path) {
        File file;
        ArrayList<String> dir = new ArrayList<String>();
        File[] result;
        File f = new File(path);
        if (f.exists()) {
            if (f.isDirectory()) {
                result = f.listFiles();
                if (result != null && result.length > 0) {
                    for (int i = 0; i < result.length; i++) {
                        file = result[i];
                        // Each entry is recursed by absolute path, so a plain file returns a list
                        // holding itself or nothing, and a subdirectory returns everything beneath
                        // it.
                        dir.addAll(findPackageFiles(file.getAbsolutePath()));
                    }
                }
            } else {
                // The suffix test is case-sensitive, so "LIB.SO" is not collected.
                if (path.endsWith(".apk") || path.endsWith(".dex") || path.endsWith(".jar") || path.endsWith(".so") || path.endsWith(".odex"))
                    dir.add(path);
            }
        }
        dir.trimToSize();
        return dir;
    }
}
