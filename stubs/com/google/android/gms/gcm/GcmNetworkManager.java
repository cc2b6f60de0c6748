// Stand-in for Google Play services' com.google.android.gms.gcm.GcmNetworkManager (not served by
// any reachable registry). The app reaches it only below Android 5, where the platform has no
// JobScheduler, so the stand-in hands each task to the platform's AlarmManager (at once when the
// window opens at 0): the alarm starts the task's GcmTaskService with ACTION_TASK_READY and the tag.
// The tags scheduled per service are kept in a private preferences file so that cancelAllTasks
// finds them. Network and charging constraints are not watched.
package com.google.android.gms.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;

import java.util.HashSet;
import java.util.Set;

public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    static final String PREFS = "gcm_network_manager_stub";

    private static GcmNetworkManager instance;

    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new GcmNetworkManager(context);
        }
        return instance;
    }

    public synchronized void schedule(Task task) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = taskIntent(context, task.getServiceName(), task.getTag());
        if (task.getExtras() != null) {
            intent.putExtra(GcmTaskService.EXTRA_EXTRAS, task.getExtras());
        }
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (task instanceof PeriodicTask) {
            long periodMillis = ((PeriodicTask) task).getPeriod() * 1000L;
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + periodMillis, periodMillis, pendingIntent);
        } else {
            long startMillis = ((OneoffTask) task).getWindowStart() * 1000L;
            if (startMillis <= 0) {
                context.startService(intent);
            } else {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + startMillis, pendingIntent);
            }
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Set<String> tags = new HashSet<>(prefs.getStringSet(task.getServiceName(), new HashSet<String>()));
        tags.add(task.getTag());
        prefs.edit().putStringSet(task.getServiceName(), tags).apply();
    }

    public synchronized void cancelTask(String tag, Class<? extends GcmTaskService> service) {
        cancel(service.getName(), tag);
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Set<String> tags = new HashSet<>(prefs.getStringSet(service.getName(), new HashSet<String>()));
        tags.remove(tag);
        prefs.edit().putStringSet(service.getName(), tags).apply();
    }

    public synchronized void cancelAllTasks(Class<? extends GcmTaskService> service) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (String tag : prefs.getStringSet(service.getName(), new HashSet<String>())) {
            cancel(service.getName(), tag);
        }
        prefs.edit().remove(service.getName()).apply();
    }

    private void cancel(String serviceName, String tag) {
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                taskIntent(context, serviceName, tag), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    static Intent taskIntent(Context context, String serviceName, String tag) {
        return new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK)
                .setComponent(new ComponentName(context.getPackageName(), serviceName))
                .setData(new Uri.Builder().scheme("gcmtask").authority(serviceName).appendPath(tag).build())
                .putExtra(GcmTaskService.EXTRA_TAG, tag);
    }
}
