package com.bratavio.platform.optimization.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

/**
 * Stops apps one at a time and reports each one to its listener on the main thread.
 */
public class ForceStopper {

    public interface ForceStopListener {
        void onForceStopped(ForceStopper forceStopper, String packageName, boolean success);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ForceStopListener listener;
    private volatile boolean cancelled;

    public ForceStopper(ForceStopListener listener) {
        this.listener = listener;
    }

    /**
     * Apps can be stopped only while this app holds the kill background processes permission.
     */
    public static boolean isSupported() {
        return PackageManager.PERMISSION_GRANTED == ApplicationManager.getAppContext()
                .checkCallingOrSelfPermission(Manifest.permission.KILL_BACKGROUND_PROCESSES);
    }

    /**
     * Stops the package on a worker thread. The listener hears of it afterwards on the main thread,
     * unless cancel was called first.
     */
    public void forceStop(final Context context, final String packageName) {
        if (LogHelper.enabled) LogHelper.logMessage("OPTIMIZATION", 3, "ForceStopper: forceStop(): " + packageName);
        new Thread() {
            @Override
            public void run() {
                final boolean success = !cancelled && ApplicationUtils.killApp(context, packageName);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ForceStopListener l = listener;
                        if (!cancelled && l != null) l.onForceStopped(ForceStopper.this, packageName, success);
                    }
                });
            }
        }.start();
    }

    public void cancel() {
        cancelled = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Brings the home screen to the front.
     */
    public void goHome(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(home);
    }
}
