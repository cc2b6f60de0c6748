/*
 * Runs a staged safety check and reports each result to a ScanCallback. prepare navigates home and
 * then calls onPrepared. startScan runs a ScanTask on the thread pool. The task calls onReset,
 * publishes notices for scans switched off or a missing connection, then the app, device and
 * network statuses, and finally calls onScanFinished with null. The statuses are built from
 * results already stored in SafeBoxPreferences, not from fresh probes, and each is published after
 * a 600 ms pause. cancelScan interrupts the task.
 */
package com.bratavio.platform.safebox.ui.dialogs;

import android.content.Context;
import android.os.AsyncTask;

import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.platform.safebox.R;
import com.bratavio.platform.safebox.backend.SafeBoxController;
import com.bratavio.platform.safebox.backend.SafeBoxPreferences;
import com.bratavio.platform.safebox.ui.SafeBoxNavigation;

import java.lang.ref.WeakReference;

class ScanChecker {

    private final Context context;
    private final ScanCallback callback;
    /**
     * Replaced by each startScan call and cleared by cancelScan.
     */
    private ScanTask scanTask;
    private final String sourceName;

    ScanChecker(Context context, ScanCallback callback, String sourceName) {
        this.context = context;
        this.callback = callback;
        this.sourceName = sourceName;
    }

    void prepare() {
        SafeBoxNavigation.goHome(this.context);
        this.callback.onPrepared();
    }

    public void startScan() {
        this.scanTask = new ScanTask(this, this.callback);
        this.scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * cancel(true) interrupts the worker. After that, AsyncTask delivers no further progress and
     * skips onPostExecute, so the callback gets neither more statuses nor onScanFinished.
     */
    void cancelScan() {
        if (this.scanTask != null && !this.scanTask.isCancelled()) {
            this.scanTask.cancel(true);
            this.scanTask = null;
        }
    }

    /**
     * value starts at 2 and becomes 1 only if both results are true. Example: system scan on,
     * device scan off, system result true, app result false gives 2 plus a message. With the
     * system scan off, both results stay true and value is 1.
     */
    private ScanStatus checkAppStatus() {
        short value = 2;
        String message = null;
        boolean isSafe = true;

        boolean isSystemSafe = true;
        // True when the device scan is on and the stored integrity or root result is false. Both
        // stored results are then ignored and the app status passes.
        boolean isSystemScanDisabledDueToDevice = SafeBoxPreferences.isDeviceScanEnabled() && (!SafeBoxPreferences.isIntegrityScanResult() || !SafeBoxPreferences.isRootScanResult());
        if (SafeBoxPreferences.isSystemScanEnabled() && !isSystemScanDisabledDueToDevice) {
            isSystemSafe = SafeBoxPreferences.isSystemScanResult();
            isSafe = SafeBoxPreferences.isAppScanResult();
        }
        if (isSystemSafe && isSafe) {
            value = 1;
        } else {
            String appLabel = SafeBoxController.getAppLabel(this.context, sourceName);
            // A null label becomes an empty string inside the message.
            message = this.context.getString(R.string.sb_msg_system_fail_desc, appLabel != null ? appLabel : "");
        }
        return new ScanStatus((short) 1, value, message);
    }

    private ScanStatus checkDeviceStatus() {
        // Starts as "", so a pass returns an empty message here, while the app and network checks
        // return null on a pass.
        String message = "";
        short value = 2;

        boolean isIntegrity = SafeBoxPreferences.isIntegrityScanResult();
        boolean isApiHook = SafeBoxPreferences.isApiHookScanResult();
        boolean isRoot = SafeBoxPreferences.isRootScanResult();

        // All three stored device results must be true for value 1.
        if (isIntegrity && isApiHook && isRoot) {
            value = 1;
        } else {
            String appLabel = SafeBoxController.getAppLabel(this.context, sourceName);
            message = message + this.context.getString(R.string.sb_msg_device_fail_desc, appLabel != null ? appLabel : "");
        }
        return new ScanStatus((short) 2, value, message);
    }

    private ScanStatus checkNetworkStatus() {
        short value = 2;
        String message = null;
        boolean isSafe = SafeBoxPreferences.isNetworkScanResult();
        if (isSafe) {
            value = 1;
        } else {
            String appLabel = SafeBoxController.getAppLabel(this.context, sourceName);
            message = this.context.getString(R.string.sb_msg_network_fail_desc, appLabel != null ? appLabel : "");
        }
        return new ScanStatus((short) 3, value, message);
    }

    private static class ScanTask extends AsyncTask<Void, ScanStatus, Void> {
        private final WeakReference<ScanChecker> checkerRef;
        private final WeakReference<ScanCallback> callbackRef;

        ScanTask(ScanChecker checker, ScanCallback callback) {
            this.checkerRef = new WeakReference<>(checker);
            this.callbackRef = new WeakReference<>(callback);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            callbackRef.get().onReset();
        }

        protected Void doInBackground(Void... voids) {
            // 10 is Thread.MAX_PRIORITY for this pooled worker.
            Thread.currentThread().setPriority(10);
            Context context = checkerRef.get().context;

            boolean isDeviceScan = SafeBoxPreferences.isDeviceScanEnabled();
            // With the device scan off, this notice reuses the device check's first value 2, and
            // the device check below is skipped.
            if (!isDeviceScan) {
                publishProgress(new ScanStatus(
                        (short) 2,
                        (short) 3,
                        context.getString(R.string.sb_msg_device_scan_sett_off)
                ));
            }

            boolean isNetworkAvailable = NetworkUtil.isConnected(context);
            boolean isNetworkScan = SafeBoxPreferences.isNetworkScanEnabled();
            // At most one network entry is published: the off notice, the no-connection notice, or
            // the real check below when the scan is on and a connection exists.
            if (!isNetworkScan) {
                publishProgress(new ScanStatus(
                        (short) 3,
                        (short) 4,
                        context.getString(R.string.sb_msg_network_scan_sett_off)
                ));
            } else if (!isNetworkAvailable) {
                publishProgress(new ScanStatus(
                        (short) 3,
                        (short) 5,
                        context.getString(R.string.sb_msg_no_internet)
                ));
            }

            // The app status is published on every run, whatever the settings.
            ScanStatus appStatus = checkerRef.get().checkAppStatus();
            try {
                Thread.sleep(600);
            } catch (InterruptedException ignored) {
            }
            publishProgress(appStatus);

            if (isDeviceScan) {
                ScanStatus deviceStatus = checkerRef.get().checkDeviceStatus();
                try {
                    Thread.sleep(600);
                } catch (InterruptedException ignored) {
                }
                publishProgress(deviceStatus);
            }

            if (isNetworkScan && isNetworkAvailable) {
                ScanStatus networkStatus = checkerRef.get().checkNetworkStatus();
                try {
                    Thread.sleep(600);
                } catch (InterruptedException ignored) {
                }
                publishProgress(networkStatus);
            }

            // A last pause before onPostExecute reports the finish.
            try {
                Thread.sleep(600);
            } catch (InterruptedException ignored) {
            }
            return null;
        }

        protected void onProgressUpdate(ScanStatus... values) {
            // Each publishProgress passes one status, so only values[0] is forwarded.
            callbackRef.get().onStatusUpdate(values[0]);
        }

        protected void onPostExecute(Void aVoid) {
            callbackRef.get().onScanFinished(null);
        }
    }
}
