/*
 * Schedules one-off, periodic and content-triggered background work described by a TaskRequest,
 * and picks the backend by API level. On Lollipop and above it uses the platform JobScheduler.
 * Below Lollipop it uses GcmNetworkManager tasks, but only when Play services is present and
 * recent enough. Each schedule method returns a boolean, and false tells the caller the job was
 * placed with neither backend, so an alarm fallback is needed. scheduleJob and schedulePeriodicJob
 * validate the request before any platform branch runs. Below Lollipop, millisecond values are
 * converted to whole seconds and the job ID becomes a string tag, which cancelJob rebuilds to find
 * the same task.
 */
package com.bratavio.lib.jobscheduler;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.Process;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;
import com.bratavio.lib.logging.LogHelper;

/**
 * A job scheduler compatibility class which uses the new JobScheduler API on Android 5 (Lollipop)
 * but if on older platform tries to use Google Play Service's GcmNetworkManager API, if it is not
 * available returns false to indicate it is not available and alarm manager should be used
 * as fallback.
 * <P>
 * It also provides platform-dependent scheduler mode constants.
 */
public class JobSchedulerCompat
{
    /**
     * Scheduler mode value: 0 on Android 5 (Lollipop) and above, 2 below.
     */
    public static final int SCHEDULER_MODE_PRIMARY = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) ?
            0 : 2;
    /**
     * Scheduler mode value: 1 on Android 5 (Lollipop) and above, 0 below.
     */
    public static final int SCHEDULER_MODE_SECONDARY = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) ?
            1 : 0;
    /**
     * Scheduler mode value: 1 below Android 5 (Lollipop), 2 on Lollipop and above.
     */
    public static final int SCHEDULER_MODE_FALLBACK = (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) ? 1 :
            2;

    /**
     * API to schedule a job given by <code>TaskRequest</code>. It uses fallback on below lollipop.
     *
     * @param context
     *         Instance of {@link Context}
     * @param request
     *         Instance of {@link TaskRequest}
     *
     * @return true or false indicating scheduling sucess or failure
     */
    public static boolean scheduleJob(Context context, TaskRequest request) {
        // Every log call in this class is guarded by LogHelper.enabled, so the message strings are
        // only built when logging is on.
        if (LogHelper.enabled) {
            LogHelper.logMessage("JS",
                    1, "Scheduling job with Id : " + request.getJobId());
        }

        // Assigned exactly once in each platform branch and returned at the end; the early returns
        // and throws bypass it.
        boolean canScheduleJob;

        //Check for service name, min latency
        if (null == request.getComponent()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("JS",
                        5,
                        "Empty service for job : " + request.getIntervalMillis());
            }
            throw new IllegalArgumentException("Empty service for job");
        }

        // Zero and negative latencies are rejected on both platforms. This check also makes the
        // Math.abs on the start latency below a no-op, because the value is already positive.
        if (0 >= request.getMinLatencyMillis()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("JS",
                        5,
                        "Invalid Min Latency for job : " + request.getMinLatencyMillis());
            }
            throw new IllegalArgumentException("Invalid Min Latency for job");
        }

        // Runs before the platform split, so a persisted request without the boot permission
        // throws a SecurityException on every API level rather than returning false.
        enforceBootPermission(context, request);
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            if (LogHelper.enabled) {
                LogHelper.logMessage("JS",
                        1, "Scheduling job on below lollipop");
            }

            // Integer division truncates to whole seconds, because GCM execution windows are
            // expressed in seconds. For example, 5000 ms gives 5, while 999 ms gives 0 even though
            // it passed the positive check above.
            long startLatency = Math.abs(request.getMinLatencyMillis() / 1000);

            long endLatency;
            // A max delay of -1 means no deadline was given. The window then stays open for one
            // day past the start: with a start of 5 s, the end is 5 + 86400 = 86405 s.
            if (-1 == request.getMaxExecutionDelayMillis()) {
                endLatency = startLatency + 24 * 60 * 60;
            } else {
                // Any value other than -1 is truncated to seconds and made non-negative. For
                // example, 3000 ms gives 3, and -5000 gives 5.
                endLatency = Math.abs(request.getMaxExecutionDelayMillis() / 1000);
            }

            // Rejects a window that ends before it starts. For example, a min of 5000 ms and a max
            // of 3000 ms give 5 and 3, which throws. Equal values pass and give a zero-width
            // window.
            if (endLatency < startLatency) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("JS",
                            5,
                            "Invalid Max Latency for job. It should be greater than Min Latency : " +
                                    request.getMaxExecutionDelayMillis());
                }
                throw new IllegalArgumentException("Invalid Max Latency for job. It should be " +
                        "greater than Min Latency.");
            }

            if (LogHelper.enabled) {
                LogHelper.logMessage("JS",
                        1, "Scheduling job with Start Delay : " + startLatency
                                + " : End Delay : " + endLatency);
            }

            // Both Play services checks must pass. Failing either one returns false without
            // throwing, so the caller can fall back to an alarm.
            if (PlayServicesHelper.isPlayServicesUnavailable(context)) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("JS",
                            5,
                            "Google play service is not available " +
                                    "so setting job using alarm : " + request.getJobId());
                }
                canScheduleJob = false;
            } else if (!isPlayServicesSupported(context)) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("JS",
                            5,
                            "Google play service is not supported " +
                                    "so setting job using alarm : " + request.getJobId());
                }
                canScheduleJob = false;
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("JS",
                            1,
                            "Google play service is available so scheduling job");
                }

                final Class service;
                try {
                    // GCM needs the service as a Class, so the component's class name is resolved
                    // by reflection in this process. A name that cannot be loaded returns false
                    // instead of throwing.
                    service = Class.forName(request.getComponent().getClassName());
                } catch (final ClassNotFoundException e) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable("JS",
                                5,
                                "Error while scheduling job : Service not found", e);
                    }
                    return false;
                }
                final OneoffTask.Builder builder = new OneoffTask.Builder();
                builder.setService(service);
                // The tag is the decimal job ID. cancelJob builds the same string to cancel this
                // task, so the two formats must stay in step.
                builder.setTag(String.valueOf(request.getJobId()));
                builder.setExecutionWindow(startLatency, endLatency);

                builder.setRequiresCharging(request.isRequiresCharging());
                builder.setPersisted(request.isPersisted());
                // -1 means no network requirement was set. Any other value is passed to GCM
                // unchanged, so it must already be a valid GCM network constant.
                if (-1 != request.getNetworkType()) {
                    builder.setRequiredNetwork(request.getNetworkType());
                }
                final OneoffTask task = builder.build();

                // now add everything to the scheduler
                final GcmNetworkManager networkManager = GcmNetworkManager
                        .getInstance(context);
                // GCM's schedule call returns nothing here, so reaching this point counts as
                // success. Extras and the device-idle flag are not passed on this path.
                networkManager.schedule(task);
                canScheduleJob = true;
            }
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("JS",
                        1, "Scheduling job on lollipop");
            }

            // Only checked when a deadline was given. Here the values stay in milliseconds and
            // equal min and max are allowed.
            if (-1 != request.getMaxExecutionDelayMillis() &&
                    ((request.getMaxExecutionDelayMillis()) < request.getMinLatencyMillis())) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("JS",
                            5,
                            "Invalid Max Latency for job. It should be greater than Min Latency : "
                                    + request.getMaxExecutionDelayMillis());
                }
                throw new IllegalArgumentException("Invalid Max Latency for job. It should be " +
                        "greater than Min Latency.");
            }

            // JobInfo can only carry a PersistableBundle, so any other extras type throws here
            // rather than failing at the cast below. Null extras are allowed and simply skipped.
            if (null != request.getExtras() && !(request.getExtras() instanceof PersistableBundle)) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("JS",
                            5,
                            "Invalid extra bundle for job");
                }
                throw new IllegalArgumentException("Invalid extra bundle for job : Required " +
                        "PersistableBundle");
            }

            if (LogHelper.enabled) {
                LogHelper.logMessage("JS",
                        1, "Scheduling job with Start latency : " + request
                                .getMinLatencyMillis() + " : End latency : " +
                                request.getMaxExecutionDelayMillis());
            }

            // The job ID doubles as the JobScheduler key, so scheduling again with the same ID
            // replaces the earlier job.
            JobInfo.Builder builder = new JobInfo.Builder(request.getJobId(),
                    request.getComponent());
            builder.setRequiresDeviceIdle(request.isRequiresDeviceIdle());
            builder.setRequiresCharging(request.isRequiresCharging());
            builder.setPersisted(request.isPersisted());
            builder.setMinimumLatency(request.getMinLatencyMillis());
            // Without a deadline the job has only a minimum latency and its other constraints.
            if (-1 != request.getMaxExecutionDelayMillis()) {
                builder.setOverrideDeadline(request.getMaxExecutionDelayMillis());
            }
            if (-1 != request.getNetworkType()) {
                builder.setRequiredNetworkType(request.getNetworkType());
            }
            if (null != request.getExtras()) {
                builder.setExtras((PersistableBundle) request.getExtras());
            }
            JobInfo info = builder.build();

            JobScheduler scheduler = (JobScheduler) context.
                    getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // JobScheduler.schedule returns RESULT_SUCCESS or RESULT_FAILURE, not a job ID,
            // despite the variable's name.
            int jobId = scheduler.schedule(info);

            // Since RESULT_FAILURE is below RESULT_SUCCESS, this comparison is true only on
            // success. A rejected job returns false so the caller uses its alarm fallback.
            if (JobScheduler.RESULT_SUCCESS <= jobId) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("JS",
                            1, "Successfully scheduled job");
                }
                canScheduleJob = true;
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("JS",
                            5,
                            "Failed to schedule job so using alarm manager : " + request.getJobId());
                }
                canScheduleJob = false;
            }
        }
        return canScheduleJob;
    }

    /**
     * Only persisted jobs are checked, because surviving a reboot requires RECEIVE_BOOT_COMPLETED.
     * The permission is checked for this process's PID and the app's UID, and a denial throws
     * instead of returning false.
     */
    private static void enforceBootPermission(Context context, TaskRequest request) {
        if (request.isPersisted()) {
            if (PackageManager.PERMISSION_DENIED == context.checkPermission(
                    Manifest.permission.RECEIVE_BOOT_COMPLETED, Process.myPid(),
                    context.getApplicationInfo().uid)) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("JS",
                            5,
                            "Boot permission is unavailable for job : " + request.getJobId());
                }
                throw new SecurityException("To schedule persistence job permission : android" +
                        ".permission.RECEIVE_BOOT_COMPLETED is required");
            }
        }
    }

    /**
     * API to schedule a Periodic job given by <code>TaskRequest</code>. It uses fallback on below lollipop.
     *
     * @param context
     *            Instance of {@link Context}
     * @param request
     *            Instance of {@link TaskRequest}
     * @return true or false indicating scheduling sucess or failure
     */
    public static boolean schedulePeriodicJob(Context context, TaskRequest request) {
        // Follows the same layout as scheduleJob, but validates the repeat interval instead of the
        // latency and builds periodic tasks.
        if (LogHelper.enabled) {
             LogHelper.logMessage("JS",
                    1, "Scheduling periodic job with Id : " + request.getJobId());
        }

        boolean canScheduleJob;
        //Check for service name, period
        if (null == request.getComponent()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("JS",
                        5,
                        "Empty service for job : " + request.getIntervalMillis());
            }
            throw new IllegalArgumentException("Empty service for job");
        }

        // A zero or negative interval throws on every API level before the boot-permission check
        // runs.
        if (0l >= request.getIntervalMillis()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("JS",
                        5,
                        "Invalid periodic time : " + request.getIntervalMillis());
            }

            throw new IllegalArgumentException("Invalid periodic time");
        }
        enforceBootPermission(context, request);
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            if (LogHelper.enabled) {
                LogHelper.logMessage("JS",
                        1, "Scheduling periodic job on below lollipop");
            }

            // Converted to whole seconds for GCM. For example, 45000 ms gives 45, and 29999 ms
            // gives 29.
            long period = Math.abs(request.getIntervalMillis() / 1000);

            // Periods under 30 seconds are not handed to GCM. They return false before Play
            // services is even queried, so a 29999 ms interval falls back to an alarm.
            if (30l > period) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("JS",
                            5,
                            "Scheduling period is less than 30 so using alarm : " + request.getJobId());
                }
                canScheduleJob = false;
            } else if (PlayServicesHelper.isPlayServicesUnavailable(context)) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("JS",
                            5,
                            "Google play service is not available");
                }
                canScheduleJob = false;
            } else if (!isPlayServicesSupported(context)) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("JS",
                            5,
                            "Google play service is not supported");
                }
                canScheduleJob = false;
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("JS",
                            1,
                            "Google play service is available so scheduling job");
                }

                final Class service;
                try {
                    // Same reflective lookup as scheduleJob. A missing class returns false, here
                    // logged at level 1 rather than 5.
                    service = Class.forName(request.getComponent().getClassName());
                } catch (final ClassNotFoundException e) {
                    if (LogHelper.enabled) {
                         LogHelper.logWithThrowable("JS",
                                1,
                                "Error while scheduling job : Service not found", e);
                    }

                    return false;
                }
                final PeriodicTask.Builder builder = new PeriodicTask.Builder();
                builder.setService(service);
                builder.setPeriod(period);
                // Uses the same decimal-ID tag format as one-off tasks, so cancelJob can match
                // either kind.
                builder.setTag(String.valueOf(request.getJobId()));
                builder.setPersisted(request.isPersisted());
                builder.setRequiresCharging(request.isRequiresCharging());
                if (-1 != request.getNetworkType()) {
                builder.setRequiredNetwork(request.getNetworkType());
                }
                final PeriodicTask task = builder.build();

                // now add everything to the scheduler
                final GcmNetworkManager networkManager = GcmNetworkManager
                        .getInstance(context);
                networkManager.schedule(task);
                canScheduleJob = true;
            }
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("JS",
                        1, "Scheduling periodic job on lollipop");
            }

            // The lollipop periodic path has no latency check. Only the extras type is validated
            // before building.
            if (null != request.getExtras() && !(request.getExtras() instanceof PersistableBundle)) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("JS",
                            5,
                            "Invalid extra bundle for job");
                }
                throw new IllegalArgumentException("Invalid extra bundle for job : Required " +
                        "PersistableBundle");
            }

            JobInfo.Builder builder = new JobInfo.Builder(request.getJobId(),
                    request.getComponent());
            builder.setRequiresDeviceIdle(request.isRequiresDeviceIdle());
            builder.setRequiresCharging(request.isRequiresCharging());
            builder.setPersisted(request.isPersisted());
            // The interval is passed in milliseconds, unlike the seconds used for GCM.
            builder.setPeriodic(request.getIntervalMillis());
            if (-1 != request.getNetworkType()) {
                builder.setRequiredNetworkType(request.getNetworkType());
            }
            if (null != request.getExtras()) {
                builder.setExtras((PersistableBundle) request.getExtras());
            }
            JobInfo info = builder.build();

            JobScheduler scheduler = (JobScheduler) context.
                    getSystemService(Context.JOB_SCHEDULER_SERVICE);
            int jobId = scheduler.schedule(info);

            // As in scheduleJob, only RESULT_SUCCESS yields true.
            if (JobScheduler.RESULT_SUCCESS <= jobId) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("JS",
                            1, "Successfully scheduled periodic job");
                }
                canScheduleJob = true;
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("JS",
                            5,
                            "Failed to schedule job so using alarm manager");
                }
                canScheduleJob = false;
            }
        }
        return canScheduleJob;
    }

    /**
     * API to cancel the scheduled job by Job ID.
     *
     * @param context Instance of {@link Context}
     * @param request Instance of {@link TaskRequest}
     */
    public static void cancelJob(Context context, TaskRequest request) {
        // A null request fails fast with an explicit NullPointerException, before any platform
        // call.
        if (null == request) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("JS",
                        5, "Error while cancelling job : Empty job");
            }
            throw new NullPointerException("Error while cancelling job : Empty job");
        }

        if (LogHelper.enabled) {
            LogHelper.logMessage("JS",
                    1, "Cancelling job : " + request.getJobId());
        }

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            try {
                // Below Lollipop the component's class must load, because GCM cancels by tag
                // together with the service class. A missing class is logged and swallowed, so the
                // task stays scheduled.
                Class service = Class.forName(request.getComponent().getClassName());
                GcmNetworkManager networkManager = GcmNetworkManager
                        .getInstance(context);
                // Rebuilds the tag exactly as the schedule methods set it, from the decimal job
                // ID.
                networkManager.cancelTask(String.valueOf(request.getJobId()), service);
            } catch (ClassNotFoundException e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("JS",
                            5,
                            "Error while cancelling job : " + request.getJobId(), e);
                }
            }
        } else {
            JobScheduler scheduler = (JobScheduler) context.
                    getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // On Lollipop and above only the job ID is needed. The component is not read on this
            // path.
            scheduler.cancel(request.getJobId());
        }
    }

    /**
     * API to cancel all the scheduled jobs.
     *
     * @param context Instance of {@link Context}
     * @param request Instance of {@link TaskRequest}
     */
    public static void cancelAllJobs(Context context, TaskRequest request) {
        // The request is required even though the lollipop branch never reads it.
        if (null == request) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("JS",
                        5, "Error while cancelling all job : Empty job");
            }
            throw new NullPointerException("Error while cancelling all job : Empty job");
        }

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            try {
                final Class service = Class.forName(request.getComponent().getClassName());
                final GcmNetworkManager networkManager = GcmNetworkManager
                        .getInstance(context);

                // Below Lollipop only tasks bound to this request's service class are cancelled.
                // The job ID is used just for logging.
                networkManager.cancelAllTasks(service);

            } catch (ClassNotFoundException e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("JS",
                            5,
                            "Error while cancelling job : " + request.getJobId(), e);
                }
            }
        } else {
            JobScheduler scheduler = (JobScheduler) context.
                    getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // On Lollipop and above every job this app has scheduled is cancelled, whatever the
            // request says.
            scheduler.cancelAll();
        }
    }

    /**
     * Returns whether google play service is supported or not.
     *
     * @param context
     *         Instance of {@link Context}
     *
     * @return true or false
     */
    public static boolean isPlayServicesSupported(Context context) {
        // Starts as supported and is cleared only when the reported version code falls below the
        // minimum.
        boolean canDeviceSupport = true;

        // Called after the availability check in both schedule methods, so the version code is
        // read only once Play services is known to be present.
        int versionCode = PlayServicesHelper.getPlayServicesVersionCode(context);
        if (LogHelper.enabled) {
             LogHelper.logMessage("JS",
                    1,
                    "Google Play Service Manager : Version Code : " + versionCode);
        }

        // Minimum required Play services version code
        if (7562030 > versionCode) {
            // Any version code below 7562030 makes GCM scheduling unsupported, and the callers
            // then return false.
            canDeviceSupport = false;
        }

        return canDeviceSupport;
    }

    /**
     * API to schedule task which are based on content observer. This API is only for Android 7.0
     * (Nougat) or higher.
     *
     * @param context
     *         Instance of {@link Context}
     * @param request
     *         Instance of {@link TaskRequest}
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static boolean scheduleContentTriggerJob(Context context, TaskRequest request) {
        // Builds the job directly, with none of the null, latency, extras or boot-permission
        // checks used by the other schedule methods. Per the TargetApi annotation, callers must
        // only use it on Nougat or later.
        JobInfo.Builder builder = new JobInfo.Builder(request.getJobId(),
                request.getComponent());
        // The descendants flag is chosen by request.isRequiresBatteryNotLow(). When it is true,
        // changes under child URIs of the trigger URI also fire the job; otherwise flags are 0.
        if (request.isRequiresBatteryNotLow()) {
            builder.addTriggerContentUri(new JobInfo.TriggerContentUri(request
                    .getTriggerContentUri(), JobInfo.TriggerContentUri
                    .FLAG_NOTIFY_FOR_DESCENDANTS));
        } else {
            builder.addTriggerContentUri(new JobInfo.TriggerContentUri(request
                    .getTriggerContentUri(), 0));
        }

        // setTriggerContentMaxDelay takes its value from getInitialDelayMillis, and -1 leaves the
        // platform default in place.
        if (-1 != request.getInitialDelayMillis()) {
            builder.setTriggerContentMaxDelay(request.getInitialDelayMillis());
        }

        // setTriggerContentUpdateDelay takes its value from getDeadlineMillis, and again -1 leaves
        // the default.
        if (-1 != request.getDeadlineMillis()) {
            builder.setTriggerContentUpdateDelay(request.getDeadlineMillis());
        }
        JobInfo info = builder.build();

        boolean canScheduleJob;
        JobScheduler scheduler = (JobScheduler) context.
                getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int jobId = scheduler.schedule(info);

        // Uses the same success test as the other JobScheduler paths, so false again signals that
        // the caller should use its fallback.
        if (JobScheduler.RESULT_SUCCESS <= jobId) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("JS",
                        1, "Successfully scheduled job : "
                                + request.getJobId());
            }
            canScheduleJob = true;
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("JS",
                        5,
                        "Failed to schedule job so using alarm manager : "
                        + request.getJobId());
            }
            canScheduleJob = false;
        }

        return canScheduleJob;
    }
}
