// Stand-in for Google Play services' com.google.android.gms.gcm.GcmTaskService (not served by any
// reachable registry). Started by the stand-in GcmNetworkManager's alarms with ACTION_TASK_READY,
// it runs onRunTask on a worker thread with the task's tag and extras. SERVICE_ACTION_INITIALIZE
// calls onInitializeTasks.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    public static final String SERVICE_ACTION_EXECUTE_TASK = "com.google.android.gms.gcm.ACTION_TASK_READY";
    public static final String SERVICE_ACTION_INITIALIZE = "com.google.android.gms.gcm.SERVICE_ACTION_INITIALIZE";
    public static final String SERVICE_PERMISSION = "com.google.android.gms.permission.BIND_NETWORK_TASK_SERVICE";

    public static final int RESULT_SUCCESS = GcmNetworkManager.RESULT_SUCCESS;
    public static final int RESULT_RESCHEDULE = GcmNetworkManager.RESULT_RESCHEDULE;
    public static final int RESULT_FAILURE = GcmNetworkManager.RESULT_FAILURE;

    static final String EXTRA_TAG = "tag";
    static final String EXTRA_EXTRAS = "extras";

    public abstract int onRunTask(TaskParams params);

    public void onInitializeTasks() {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent != null && SERVICE_ACTION_INITIALIZE.equals(intent.getAction())) {
            onInitializeTasks();
            stopSelfResult(startId);
        } else if (intent != null && SERVICE_ACTION_EXECUTE_TASK.equals(intent.getAction())) {
            final String tag = intent.getStringExtra(EXTRA_TAG);
            final Bundle extras = intent.getBundleExtra(EXTRA_EXTRAS);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onRunTask(new TaskParams(tag, extras));
                    stopSelfResult(startId);
                }
            }, "GcmTaskService-" + tag).start();
        } else {
            stopSelfResult(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
