/*
 * Installs itself as the process-wide default uncaught-exception handler. When a thread dies it
 * builds a plain-text report from package details, device build properties and the stack trace.
 * For out-of-memory or out-of-resources failures it also adds memory statistics and a heap dump.
 * The report goes to a cache file named by day, and the exception is then passed to the handler
 * that was the default before this one. Construction alone registers the handler, and each new
 * instance wraps whichever handler was current when it was built.
 */
package com.bratavio.lib.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.view.Surface;

import com.bratavio.lib.exception.CodedException;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.exception.util.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context                context;
    /**
     * Captured at construction; uncaughtException forwards to it after the report is saved, so the
     * earlier handling still runs.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Context context) {
        this.context = context;
        // The current default must be read before it is replaced; in the other order this handler
        // would capture itself and forward to itself.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Returns a section with version code, version name, package name and the parent of the files
     * directory. If the package lookup throws NameNotFoundException, the empty string is returned
     * and the report gets a blank section.
     */
    private String getAppInfo(Context ctx) {
        String info = "";
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);

            // Application info
            StringBuilder builder = new StringBuilder();
            builder.append("Application Info:\n========");
            builder.append("\nVersion Code: ").append(packageInfo.versionCode);
            builder.append("\nVersion Name: ").append(packageInfo.versionName);
            builder.append("\nPackage Name: ").append(packageInfo.packageName);
            builder.append("\nApplication Dir: ");
            // The directory is appended only when getFilesDir returns non-null; otherwise the
            // label is left with no value.
            if (ctx != null && ctx.getFilesDir() != null) {
                builder.append(ctx.getFilesDir().getParent());
            }
            info = builder.toString();

        } catch (PackageManager.NameNotFoundException e) {}

        return info;
    }

    /**
     * Static build properties followed by the two byte counts from StorageUtils, appended exactly
     * as returned; nothing here can fail on a missing package.
     */
    private String getDeviceInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("Device Info:\n========");
        builder.append("\nVersion SDK: ").append(Build.VERSION.SDK_INT);
        builder.append("\nVersion Release: ").append(Build.VERSION.RELEASE);
        builder.append("\nVersion Codename: ").append(Build.VERSION.CODENAME);
        builder.append("\nBoard: ").append(Build.BOARD);
        builder.append("\nBrand: ").append(Build.BRAND);
        builder.append("\nCPU ABI: ").append(Build.CPU_ABI);
        builder.append("\nCPU ABI2: ").append(Build.CPU_ABI2);
        builder.append("\nDevice: ").append(Build.DEVICE);
        builder.append("\nDisplay: ").append(Build.DISPLAY);
        builder.append("\nFinger Print: ").append(Build.FINGERPRINT);
        builder.append("\nHardware: ").append(Build.HARDWARE);
        builder.append("\nHost: ").append(Build.HOST);
        builder.append("\nID: ").append(Build.ID);
        builder.append("\nManufacturer: ").append(Build.MANUFACTURER);
        builder.append("\nModel: ").append(Build.MODEL);
        builder.append("\nProduct: ").append(Build.PRODUCT);
        builder.append("\nSerial: ").append(Build.SERIAL);
        builder.append("\nTags: ").append(Build.TAGS);
        builder.append("\nBuild Time: ").append(Build.TIME);
        builder.append("\nType: ").append(Build.TYPE);
        builder.append("\nUser: ").append(Build.USER);
        builder.append("\nTotal Internal memory: ").append(StorageUtils.getDataTotalBytes());

        builder.append("\nAvailable Internal memory: ").append(StorageUtils.getDataAvailableBytes());
        return builder.toString();
    }
    /**
     * Fills a Debug.MemoryInfo for the current process and lists PSS and private and shared dirty
     * sizes for the Dalvik, native and other heaps, as the platform reports them in kilobytes.
     */
    private String getMemoryInfo()  {
        Debug.MemoryInfo mi = new Debug.MemoryInfo();
        Debug.getMemoryInfo(mi);
        StringBuilder builder = new StringBuilder();
        builder.append("Memory Info:\n========");
        builder.append("\nDalvik Pss: ").append(mi.dalvikPss);
        builder.append("\nDalvik Private Dirty: ").append(mi.dalvikPrivateDirty);
        builder.append("\nDalvik Shared Dirty: ").append(mi.dalvikSharedDirty);
        builder.append("\nNative Pss: ").append(mi.nativePss);
        builder.append("\nNative Private Dirty: ").append(mi.nativePrivateDirty);
        builder.append("\nNative Shared Dirty: ").append(mi.nativeSharedDirty);
        builder.append("\nOther Pss: ").append(mi.otherPss);
        builder.append("\nOther Private Dirty: ").append(mi.otherPrivateDirty);
        builder.append("\nOther Shared Dirty: ").append(mi.otherSharedDirty);
        return builder.toString();
    }
    /**
     * Dumps the heap into the external cache directory and records the path, then "Dump complete".
     * Any exception is appended as text with "Dump failed" instead of propagating, so building the
     * report continues. The caller passes a fixed name, so each dump replaces the previous one.
     */
    private String dumpHprof(String fileName) {
        StringBuilder builder = new StringBuilder();
        try {
            File outFile = new File(context.getExternalCacheDir(), fileName);
            String hprofPath = outFile.getPath();
            builder.append("HPROF:\n========");
            builder.append("\n").append(hprofPath);
            Debug.dumpHprofData(hprofPath);
            builder.append("\nDump complete");
        } catch (Exception e) {
            builder.append(e.toString());
            builder.append("\nDump failed");
        }
        return builder.toString();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // One timestamp feeds both the header date and the file name, so the two agree.
        long reportTime = System.currentTimeMillis();
        // The pattern keeps only year, month and day, so every crash on the same day produces the
        // same file name.
        String timeStamp = formatDate(reportTime, "yy_MM_dd");

        StringBuilder builder = new StringBuilder();
        builder.append("****************\n");
        builder.append("Error report collected: ").append(new Date(reportTime));
        builder.append("\n\n").append(getAppInfo(context));
        builder.append("\n\n").append(getDeviceInfo());
        builder.append("\n\n").append("Stack:\n========\n");

        // Printing into a StringWriter turns the trace, including any causes printStackTrace
        // prints, into text for the report.
        StringWriter result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        ex.printStackTrace(printWriter);
        printWriter.close();

        builder.append(result.toString());
        builder.append("\n\n");

        // Memory details and the heap dump are added only when isOutOfMemory accepts the
        // throwable.
        if (isOutOfMemory(ex)) {
            builder.append(getMemoryInfo());
            builder.append("\n\n");
            String hprofName = "dump.hprof";
            builder.append(dumpHprof(hprofName));
            builder.append("\n\n");
        }
        builder.append("\nEnd of report").append("\n");
        builder.append("****************\n");
        builder.append("\n\n");
        String report = builder.toString();
        String fileNamePrefix = "crash";

        // For example, prefix "crash" and the day stamp give "crash_" plus the stamp; ".txt" is
        // added at save time.
        String fileName = fileNamePrefix + "_" + timeStamp;

        saveReport(fileName + ".txt", report);

        // Runs after saveReport so the report is written before the earlier handler takes over.
        previousHandler.uncaughtException(thread, ex);
    }

    /**
     * Only the thrown object itself is tested, not its cause chain. The SurfaceTexture variant is
     * checked only from HONEYCOMB up; the other two types are accepted on any level.
     */
    private boolean isOutOfMemory(Throwable e) {
        return e instanceof OutOfMemoryError
                || e instanceof Surface.OutOfResourcesException
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && e instanceof SurfaceTexture.OutOfResourcesException);
    }
    /**
     * Uses the external cache directory when external storage reports MEDIA_MOUNTED, and the
     * internal cache otherwise. The output stream comes from
     * SecureFileDeleter(reportFile).open(context, true) cast to FileOutputStream; a CodedException
     * there ends the save silently. IOExceptions during the copy are also swallowed, so a failed
     * save never stops the crash from being forwarded.
     */
    private void saveReport(String fileName, String content) {
        try {
            File reportFile;

            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                reportFile = new File(context.getExternalCacheDir(), fileName);
            } else {
                reportFile = new File(context.getCacheDir(), fileName);
            }
            // getBytes uses the platform default charset.
            ByteArrayInputStream bais = new ByteArrayInputStream(content.getBytes());
            FileOutputStream fos;
            try {
                fos = (FileOutputStream) new SecureFileDeleter(reportFile).open(context, true);
            } catch (CodedException e) {
                return;
            }

            StreamUtils.copy(bais, fos);
            fos.close();
            bais.close();


        } catch (IOException e) {}
    }

    /**
     * Builds a new SimpleDateFormat on each call, using the default locale and time zone, so no
     * formatter instance is shared between threads.
     */
    private static String formatDate(long time, String datePattern) {
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat(datePattern);
        return formatter.format(date);
    }

}
