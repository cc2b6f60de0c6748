/*
 * Runs background memory-optimization work and shows optimization cards through
 * OptimizationUiHelper. onExit registers listeners and schedules five timed jobs through
 * JobSchedulerCompat under ids 376 to 380, plus a handler-driven polling loop for least-used apps;
 * onEnter removes the same listeners and the cards. When a job fires, onAlarmEvent sends its id to
 * a handler that reschedules that job's next run before doing its work, such as killing apps,
 * recording RAM usage or adding a card. onEvent reacts to app, screen, RAM-state, invite and
 * accessibility events. The only state kept between callbacks is in the posted runnables and the
 * card times persisted in OptimizationSettings.
 */
package com.bratavio.platform.services;

import com.bratavio.lib.logging.LogHelper;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.os.AsyncTaskCompat;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.ExtendedStatusCallback;
import com.bratavio.java.SizeListener;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.notifier.ScreenStateMonitor;
import com.bratavio.java.status.Section;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.jobscheduler.TaskRequest;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.AccessibilityUtil;
import com.bratavio.platform.antitheft.util.OptimizationMenu;
import com.bratavio.platform.dashboard.PrivacyTypes;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.services.OptimizationGcmTaskService;
import com.bratavio.platform.optimization.services.OptimizationJobSchedulerService;
import com.bratavio.platform.optimization.settings.OptimizationSettings;
import com.bratavio.platform.optimization.appusage.AppRamUsageDao;
import com.bratavio.platform.optimization.appusage.LeastUsedAppsDb;
import com.bratavio.platform.optimization.appusage.OptDbHelper;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;
import com.bratavio.platform.utils.AppInfo;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.platform.utils.NameValueHolder;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.appinvite.AppInvite;
import com.bratavio.sdk.appinvite.AppInviteManager;
import com.bratavio.sdk.appinvite.DeepLinkListener;
import com.bratavio.sdk.optimization.OptimizeApi;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class OptimizationService implements AppStateListener, Section, EventListener, SizeListener,
        DeepLinkListener {
    /**
     * When run, starts a KillAppsTask with no status card. The task's onPostExecute still reloads
     * RAM info.
     */
    private Runnable screenEventRunnable = new Runnable() {
        @Override
        public void run() {
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 1,
                        "OptimizationService: Event for oprimization after screen on/off" );
            }
            startKillAppsTask(false);
        }
    };
    /**
     * checkRespawningApps posts this runnable and later removes the same instance. Each run builds
     * a new RespawningAppsTask because an AsyncTask instance can execute only once. It uses
     * execute(), not executeParallel, so the task queues on AsyncTask's default executor.
     */
    Runnable respawningAppsRunnable = new Runnable() {
        @Override
        public void run() {
            new RespawningAppsTask().execute();
        }
    };

    /**
     * A single final instance, so removeCallbacks in scheduleLeastUsedAppsAlgo matches the
     * runnable that was posted. It passes null, so runLeastUsedAppAlgo looks up the foreground app
     * itself.
     */
    private final Runnable leastUsedAppsRunnable = new Runnable() {
        @Override
        public void run() {
            runLeastUsedAppAlgo(null);
        }
    };

    /**
     * Starts optimization service. This should run all optimization algorithms seamlessly in the
     * background.
     */
    @Override
    public void onExit() {
        if (LogHelper.enabled) {
            LogHelper.logMessage( "OPTIMIZATION", 1,
                    "OptimizationService: *** Optimization services started *******" );
        }
        // The optimization database is created before any job is scheduled or listener registered.
        // Callbacks that follow then find it in place.
        OptDbHelper.getInstance().createDatabase(ApplicationManager.getAppContext());
        scheduleAllAlgorithms();

        // Every registration here (listeners 45 and 17, the screen monitor, accessibility filters
        // 60 and 62) is undone in onEnter with the same arguments, so the two methods must change
        // together.
        ApplicationManager.getInstance().addListener(45, this, 0);
        ScreenStateMonitor.getInstance().addListener(this, 0);
        // The repeating sync starts only when auto optimize is on, but onEnter cancels it either
        // way.
        if (OptimizationSettings.isAutoOptimizeEnabled(ApplicationManager.getAppContext())) {
            scheduleRepeatingSync();
        }
        ApplicationManager.getInstance().addListener(17, this, 0);
        AccessibilityUtil.applyAccessibilityFilter(60, this,0);
        AccessibilityUtil.applyAccessibilityFilter(62, this,0);

        AppInviteManager.registerDeepLinkListener("Optimize", this);
        // AsyncTask execution belongs on the main thread, so the RAM usage task is posted to the
        // main looper. startRamUsageTask also reschedules job 380, which restarts the four-hour
        // delay that scheduleAllAlgorithms has just set.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                startRamUsageTask();
            }
        });
    }

    /**
     * Stops optimization service.
     */
    @Override
    public void onEnter() {
        if (LogHelper.enabled) {
            LogHelper.logMessage( "OPTIMIZATION", 1,
                    "OptimizationService: *** Optimization services Stopped ******" );
        }
        ApplicationManager.getInstance().removeListener(45, this, 0);
        ScreenStateMonitor.getInstance().removeListener(this, 0);
        cancelRepeatingSync();
        ApplicationManager.getInstance().removeListener(17, this, 0);
        AccessibilityUtil.removeAccessibilityFilter(60, this,0);
        AccessibilityUtil.removeAccessibilityFilter(62, this,0);
        Context context = ApplicationManager.getAppContext();
        if (LogHelper.enabled) {
            LogHelper.logMessage( "OPTIMIZATION", 3,
                    "OptimizationService: Removing all cards and notifications" );
        }
        // All six optimization cards are removed, so none stays on screen after the listeners are
        // gone.
        OptimizationUiHelper.getInstance().removeAutoOptimizeCard(context);
        OptimizationUiHelper.getInstance().removeDeviceAwesomeCard(context);
        OptimizationUiHelper.getInstance().removeOptimizeNowCard(context);
        OptimizationUiHelper.getInstance().removeStatusCard(context);
        OptimizationUiHelper.getInstance().removeUninstallAppsCard(context);
        OptimizationUiHelper.getInstance().removeRespawningAppsCard(context);
    }

    /**
     * Called on the first run of the optimization service.
     */
    @Override
    public void onPause() {
        if (LogHelper.enabled) {
            LogHelper.logMessage( "OPTIMIZATION", 1,
                    "OptimizationService: *** Optimization service first run ******" );
        }
        // The database is created here as well, because this path can run without onExit having
        // run first.
        OptDbHelper.getInstance().createDatabase(ApplicationManager.getAppContext());
        OptimizationSettings.setOptimizationStartTime();
        // Undone in onEvent case 93, which unregisters event 6 whatever the outcome of that case.
        ApplicationManager.getInstance().addListener(6,
                this, 0);
    }

    @Override
    public void onResume() {

    }

    /**
     * Resets the optimization settings.
     */
    @Override
    public void onDestroy() {
        OptimizationSettings.resetSettings(ApplicationManager.getAppContext());
    }

    /**
     * Used for upgrade handling.
     */
    @Override
    public void onSize(int oldVersion, int newVersion) {
        if (LogHelper.enabled) {
            LogHelper.logMessage( "OPTIMIZATION", 1,
                    "OptimizationService: onUpgrade(), oldVersion = " + oldVersion);
        }
        // The database must exist before onAppUpgrade migrates it. Preferences are then migrated
        // using the old version number.
        OptDbHelper.getInstance().createDatabase(ApplicationManager.getAppContext());
        OptDbHelper.getInstance().onAppUpgrade(oldVersion, newVersion);
        OptimizationSettings.migrateLegacyPreferences(ApplicationManager.getAppContext(), oldVersion);
    }

    /**
     * alarm event callback for section.
     *
     * @param alarmId
     */
    public void onAlarmEvent(final int alarmId) {
        // The ids are the TaskRequest ids that the scheduleX methods pass to scheduleJob: 376
        // optimization algo, 377 device-awesome card, 378 respawning card, 379 uninstall card, 380
        // RAM usage. Any other id is ignored.
        switch (alarmId) {
        case 376:
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 1,
                    "OptimizationService: Received optimize algorithm tick job event");
            }
            runOptimizationAlgo();
            break;
        case 380:
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 1,
                        "OptimizationService: Received Ram usage algorithm tick job event");
            }
            startRamUsageTask();
            break;
        case 379:
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 1,
                        "OptimizationService: Received show uninstall apps card tick job event");
            }
            onUninstallAppsCardEvent();
            break;
        case 377:
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 1,
                        "OptimizationService: Received show device is awesome job event");
            }
            onDeviceAwesomeEvent();
            break;
        case 378:
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 1,
                        "OptimizationService: Received show respawning apps card job event");
            }
            onRespawningAppsCardEvent();
            break;
        default:
            break;
        }
    }

    /**
     * Five of these calls schedule persisted jobs. scheduleLeastUsedAppsAlgo instead posts a
     * delayed runnable on a handler, and it may post nothing at all, depending on the
     * accessibility and screen state.
     */
    public void scheduleAllAlgorithms() {
        scheduleOptimizationAlgoTimer();
        scheduleRamUsageAlgo();
        scheduleUninstallAppsCard();
        scheduleLeastUsedAppsAlgo();
        scheduleDeviceAwesomeCard();
        scheduleRespawningAppsCard();
    }

    private void scheduleOptimizationAlgoTimer() {
        if (LogHelper.enabled) {
            LogHelper.logMessage( "OPTIMIZATION", 1,
                "OptimizationService: Scheduling optimization algorithm timer" );
        }
        // The delay is measured from now to the computed time. scheduleJob turns a delay of zero
        // or less into 1000 ms.
        long time = computeOptimizationTime();
        long minLatency = time - System.currentTimeMillis();
        scheduleJob(376, minLatency, true, false, false, 1,
                time, optimizationAlgoIntent());
    }

    private PendingIntent optimizationAlgoIntent() {
        Context context = ApplicationManager.getAppContext();
        // Each PendingIntent builder uses its own action string. Because all of them use request
        // code 0, the action is what keeps them from matching one another. With
        // FLAG_UPDATE_CURRENT, a matching existing PendingIntent is reused and not duplicated.
        Intent algoIntent = new Intent("com.bratavio.platform.optimization.actions.2");
        algoIntent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, algoIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private long computeOptimizationTime() {
        int optimizeDelay = 10;
        int interval = 3;
        // The second argument takes the values 10, 13, 16 and 19 for i = 0 to 3. The first
        // candidate that falls after the current time is returned, so a call late in the day skips
        // the slots that have already passed.
        for (int i=0; i<4; i++) {
            long time = DateUtils.getTimeAfterDays(0, optimizeDelay + (interval * i), 0, 0);
            if (time <= System.currentTimeMillis()) {
                continue;
            }
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time);
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 1,
                    "OptimizationService: Scheduling optimization algo time to " + c );
            }
            return time;
        }

        // Reached only when all four candidates are at or before now. It then returns
        // getTimeAfterDays(1, 10, 0, 0), the first slot of the next day.
        int days = 1;
        optimizeDelay = 10;
        long time = DateUtils.getTimeAfterDays(days, optimizeDelay, 0, 0);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        if (LogHelper.enabled) {
            LogHelper.logMessage( "OPTIMIZATION", 1,
                    "OptimizationService: Scheduling optimization algo time to " + c );
        }
        return time;
    }

    private void runOptimizationAlgo() {
        if (LogHelper.enabled) {
            LogHelper.logMessage( "OPTIMIZATION", 1,
                    "OptimizationService: optimization algo event" );
        }

        Context context = ApplicationManager.getAppContext();

        // The next tick is scheduled before any early return, so the daily chain goes on whatever
        // the RAM state.
        scheduleOptimizationAlgoTimer();
        // The algorithm goes on only when the RAM state level is 0. For any other level it returns
        // with no cards and no killing.
        if (0 != OptimizationHelper.getRamStateLevel(context)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 1,
                        "OptimizationService: Not executing optimization algo as ram stat is not low" );
            }
            return;
        }

        if (OptimizationSettings.isAutoOptimizeEnabled(context)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 1,
                        "OptimizationService: Auto optimize enabled. Optimizing in background." );
            }
            // With auto optimize on, apps are killed in the background and a status card follows.
            // The card and counter logic below is skipped.
            startKillAppsTask(true);
            return;
        }

        int timesOptimized = OptimizationSettings.getTimesOptimized(context);
        if (LogHelper.enabled) {
            LogHelper.logMessage( "OPTIMIZATION", 3,
                    "OptimizationService: No of times optimized=" + timesOptimized );
        }
        // The counter is reset only here. For example, a count of 5 resets it to 0 and adds the
        // auto optimize card, and no optimize-now card is added on that tick.
        if (timesOptimized >= 5) {
            OptimizationSettings.setTimesOptimized(context, 0);
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 3,
                        "OptimizationService: Adding auto optimize card" );
            }
            OptimizationUiHelper.getInstance().addAutoOptimizeCard(context);
        } else if (OptimizationUiHelper.getInstance().isAutoOptimizeCardAdded(context)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 1,
                        "OptimizationService: Auto optimize card is already added. Cannot add Optimize now card." );
            }
        } else if (2 == OptimizationHelper.getRamStateLevel(context)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 1,
                        "OptimizationService: Cannot add optimize now card as state is Good" );
            }
        } else {
            OptimizationUiHelper.getInstance().addOptimizeNowCard(context);
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 3,
                        "OptimizationService: Adding optimize now card" );
            }
        }
    }

    void startKillAppsTask(boolean showStatusCard) {
        // executeParallel uses the thread-pool executor, so killing does not wait behind tasks on
        // the default executor.
        AsyncTaskCompat.executeParallel(new KillAppsTask(showStatusCard));
    }

    /**
     * Kills running apps off the main thread, then reloads RAM info on the main thread. It adds a
     * status card only when built with showStatusCard true.
     */
    private class KillAppsTask extends AsyncTask<Void, Void, Void> {
        private final boolean showStatusCard;

        public KillAppsTask(boolean showStatusCard) {
            this.showStatusCard = showStatusCard;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 1,
                        "OptimizationService: KillAppsTask do in background");
            }
            try {
                // If interrupted, the exception is swallowed and doInBackground returns normally,
                // so onPostExecute still runs.
                OptimizationHelper.killRunningApps(ApplicationManager.getAppContext(), false);
            } catch (InterruptedException e) {
                // do nothing
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 1,
                        "OptimizationService: Kill apps onPostExecute. Adding Status card");
            }
            if (showStatusCard) {
                OptimizationUiHelper.getInstance().addStatusCard(ApplicationManager.getAppContext());
            }
            // RAM info is reloaded whether or not the status card was added.
            OptimizationHelper.loadRamInfo(ApplicationManager.getAppContext());
        }
    }

    private void scheduleRamUsageAlgo() {
        Calendar optimizationTime = Calendar.getInstance();
        // schedule alarm at 4 hours from now
        optimizationTime.add(Calendar.HOUR_OF_DAY, 4);
        long millis = optimizationTime.getTimeInMillis();
        long minLatency = millis - System.currentTimeMillis();
        if (LogHelper.enabled) {
            LogHelper.logMessage( "OPTIMIZATION", 1,
                "OptimizationService: Scheduling ram usage algo time to " + optimizationTime);
        }
        scheduleJob(380, minLatency, true, false, false, 1, millis,
                ramUsageAlgoIntent());
    }

    private PendingIntent ramUsageAlgoIntent() {
        Context context = ApplicationManager.getAppContext();
        Intent algoIntent = new Intent("com.bratavio.platform.optimization.actions.3");
        algoIntent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, algoIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void startRamUsageTask() {
        // Rescheduling job 380 on every run keeps the chain repeating about every four hours. This
        // method runs both from alarm 380 and once after onExit.
        scheduleRamUsageAlgo();
        if (LogHelper.enabled) {
            LogHelper.logMessage( "OPTIMIZATION", 1, "OptimizationService: Starting RamUsageTask");
        }
        AsyncTaskCompat.executeParallel(new RamUsageTask());
    }

    private class RamUsageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 1,
                        "OptimizationService: RamUsageTask: doInBackground.");
            }
            Context context = ApplicationManager.getAppContext();
            // The whole loop is inside the try. A null map, a null usage value or a DAO failure
            // stops the rest of this pass, but entries already recorded stay recorded.
            HashMap<String, Long> runningApps = OptimizationHelper.getRunningAppsWithMemory(context, true);
            try {
                for (Map.Entry<String, Long> pair : runningApps.entrySet()) {
                    String packageName = pair.getKey();
                    long ramUsed = pair.getValue();
                    // Apps reporting zero RAM and protected apps are never recorded.
                    if ((0 == ramUsed) || OptimizationHelper.isAppProtected(context, packageName)) {
                        continue;
                    }
                    // The flagged state is saved with each sample, so the stored rows tell flagged
                    // apps apart from the rest.
                    boolean optimizingApp = OptimizationHelper.isAppFlagged(context, packageName);
                    if (LogHelper.enabled) {
                        LogHelper.logMessage( "OPTIMIZATION", 3,
                                "OptimizationService: RamUsageTask: Updating ram usage for " + packageName);
                    }
                    AppRamUsageDao.recordRamUsage(packageName, ramUsed, optimizingApp);
                }
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage( "OPTIMIZATION", 5,
                            "OptimizationService: RamUsageTask: Exception: " + e);
                }
            }
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 1,
                        "OptimizationService: RamUsageTask: Finished");
            }
            return null;
        }
    }

    private void scheduleUninstallAppsCard() {
        Context context = ApplicationManager.getAppContext();
        long millis = OptimizationSettings.getUninstallAppsCardTime(context);
        // A stored 0 means no pending card. The stored time lasts across restarts, so onExit
        // re-targets the same day and does not push it another month.
        if (0 == millis) {
            Calendar triggerTime = Calendar.getInstance();
            // schedule card every month
            triggerTime.add(Calendar.MONTH, 1);
            triggerTime.set(Calendar.HOUR_OF_DAY, 9);
            triggerTime.set(Calendar.MINUTE, 0);
            triggerTime.set(Calendar.SECOND, 0);
            millis = triggerTime.getTimeInMillis();
            OptimizationSettings.setUninstallAppsCardTime(context, millis);
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        if (LogHelper.enabled) {
            LogHelper.logMessage( "OPTIMIZATION", 1,
                "OptimizationService: Scheduling uninstall apps card time to " + c );
        }
        // Negative when the stored time passed while nothing was running. scheduleJob then uses
        // 1000 ms.
        long minLatency = millis - System.currentTimeMillis();
        scheduleJob(379, minLatency, true, false, false, 1,
                millis, uninstallAppsCardIntent());
    }

    private PendingIntent uninstallAppsCardIntent() {
        Context context = ApplicationManager.getAppContext();
        Intent algoIntent = new Intent("com.bratavio.platform.optimization.actions.4");
        algoIntent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, algoIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void onUninstallAppsCardEvent() {
        Context context = ApplicationManager.getAppContext();
        if (LogHelper.enabled) {
            LogHelper.logMessage( "OPTIMIZATION", 1,
                    "OptimizationService: got show uninstall apps card event");
        }
        // The stored time is cleared first so the next call computes a new month ahead. Without
        // this, the time that has just passed would be reused, and scheduleJob would fire again
        // after 1000 ms.
        OptimizationSettings.setUninstallAppsCardTime(context, 0L);
        scheduleUninstallAppsCard();
        // The card is added only when getTopRamApps(1) returns at least one entry. The next month is
        // scheduled either way.
        int count = AppRamUsageDao.getTopRamApps(1).size();
        if (count > 0) {
            OptimizationUiHelper.getInstance().addUninstallAppsCard(context);
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 1,
                        "OptimizationService: Cannot add uninstall apps card as no apps");
            }
        }
    }

    private void scheduleLeastUsedAppsAlgo() {
        if (LogHelper.enabled) {
            LogHelper.logMessage( "OPTIMIZATION", 3,
                    "OptimizationService: scheduleLeastUsedAppsAlgoEvent()");
        }
        // With accessibility enabled, the foreground app arrives through event 120 and nothing is
        // polled. With the screen off nothing is posted, which ends the polling loop until a
        // screen-on event (42) or an accessibility-off event (118) starts it again.
        if (AccessibilityUtil.isAccessibilityEnabled()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 3,
                        "Accessibility service is available. not executing least used apps loop");
            }
        } else if (!ScreenStateMonitor.getInstance().isScreenOn()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 3,
                        "OptimizationService: Screen is off. not scheduling least used app timer");
            }
        } else {
            Handler mHandler = BackgroundHandler.createLooper();
            // Removing and then posting under the same lock keeps at most one pending run on this
            // handler, even when two callers race.
            synchronized (this) {
                mHandler.removeCallbacks(leastUsedAppsRunnable);
                // runLeastUsedAppAlgo calls back into this method, so together they poll every
                // 30,000 ms while the screen is on and accessibility is off.
                mHandler.postDelayed(leastUsedAppsRunnable, 30000);
            }
        }
    }

    void runLeastUsedAppAlgo(String foregroundApp) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 3,
                    "OptimizationService: Least used app algo event");
        }
        ExtendedStatusCallback sc = ApplicationManager.getInstance().getExtendedCallback();
        // Nothing happens unless the extended callback exists and reports position 14 enabled. In
        // that case polling is also not rescheduled, so the loop stops.
        if (null != sc && sc.isEnabledAt(14)) {
            // The loop is rescheduled before the lookup, so a failed or skipped lookup still
            // leaves the next poll in place.
            scheduleLeastUsedAppsAlgo();
            if (null == foregroundApp) {
                foregroundApp = OptimizationHelper.getForegroundApp();
            }
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 3,
                        "OptimizationService: Foreground app = " + foregroundApp);
            }
            if (null == foregroundApp) {
                return;
            }
            // Flagged and protected apps are left out of the usage counts. Only an app that passes
            // both checks gets its count incremented.
            if (OptimizationHelper.isAppFlagged(ApplicationManager.getAppContext(), foregroundApp)) {
                return;
            }
            if (OptimizationHelper.isAppProtected(ApplicationManager.getAppContext(), foregroundApp)) {
                return;
            }
            LeastUsedAppsDb.incrementUsageCount(foregroundApp);
        } else if (LogHelper.enabled) {
            LogHelper.logMessage( "OPTIMIZATION", 1,
                    "OptimizationService: Service is not running. Cannot execute least used app algo");
        }
    }

    private void scheduleDeviceAwesomeCard() {
        long time = DateUtils.getTimeAfterDays(0, 7, 0, 0);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        long currentTime = System.currentTimeMillis();
        // If the computed time is at or before now, the same time on the next day is used. The
        // latency reuses currentTime, so it matches the time logged.
        if (time <= currentTime) {
            c.add(Calendar.DATE, 1);
            time = c.getTimeInMillis();
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage( "OPTIMIZATION", 1,
                "OptimizationService: Scheduling device is awesome card time to " + c );
        }
        long minLatency = time - currentTime;
        scheduleJob(377, minLatency, true, false, false, 1,
                time, deviceAwesomeIntent());
    }

    private PendingIntent deviceAwesomeIntent() {
        Context context = ApplicationManager.getAppContext();
        Intent algoIntent = new Intent("com.bratavio.platform.optimization.actions.5");
        algoIntent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, algoIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void onDeviceAwesomeEvent() {
        if (!OptimizationSettings.isAutoOptimizeEnabled(ApplicationManager.getAppContext())) {
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 3,
                    "Got device is awesome event, but auto optimize is not enabled." );
            }
            // The card is rescheduled even when auto optimize is off, so the check runs again
            // later without killing apps or adding a card.
            scheduleDeviceAwesomeCard();
            return;
        }

        if (LogHelper.enabled) {
            LogHelper.logMessage( "OPTIMIZATION", 1, "Got device is awesome event." );
        }
        scheduleDeviceAwesomeCard();
        // The next event is already scheduled before the task starts, so a failure in the task
        // cannot break the chain.
        AsyncTaskCompat.executeParallel(new DeviceAwesomeTask());
    }

    private class DeviceAwesomeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 1,
                        "OptimizationService: Device is awesome do in background");
            }
            try {
                OptimizationHelper.killRunningApps(ApplicationManager.getAppContext(), false);
                // If killing is interrupted, the last optimization time is not updated.
                // onPostExecute still adds the card.
                OptimizationSettings.setLastOptimizationTime(ApplicationManager.getAppContext());
            } catch (InterruptedException e) {
                // do nothing
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 1,
                        "OptimizationService: Device is awesome task onPostExecute. Adding card");
            }
            OptimizationUiHelper.getInstance().addDeviceAwesomeCard(ApplicationManager.getAppContext());
        }
    }

    public void checkRespawningApps() {
        if (LogHelper.enabled) {
            LogHelper.logMessage( "OPTIMIZATION", 1,
                    "OptimizationService: Check for respawning apps");
        }
        // This works as a debounce. Each call cancels the pending check and posts it again 120,000
        // ms later, so a burst of calls leads to a single check two minutes after the last one.
        ApplicationManager.getInstance().getHandler().removeCallbacks(respawningAppsRunnable);
        ApplicationManager.getInstance().getHandler().postDelayed(respawningAppsRunnable
                , 120000);
    }

    private class RespawningAppsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 1,
                        "OptimizationService: RespawningAppsTask: doInBackground");
            }
            OptimizeApi.calculateRespawningApps(ApplicationManager.getAppContext());
            return null;
        }
    }

    private void scheduleRespawningAppsCard() {
        Context context = ApplicationManager.getAppContext();
        long millis = OptimizationSettings.getRespawningAppsCardTime(context);
        // This follows scheduleUninstallAppsCard. A stored 0 means no pending card, and the new
        // time, getTimeAfterDays(7, 9, 0, 0), is stored so restarts keep it.
        if (0 == millis) {
            millis = DateUtils.getTimeAfterDays(7, 9, 0, 0);
            OptimizationSettings.setRespawningAppsCardTime(context, millis);
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        if (LogHelper.enabled) {
            LogHelper.logMessage( "OPTIMIZATION", 1,
                    "OptimizationService: Scheduling Respawning apps card time to " + c );
        }
        long minLatency = millis - System.currentTimeMillis();
        scheduleJob(378, minLatency, true, false,
                false, 1, millis, respawningAppsIntent());
    }

    private static PendingIntent respawningAppsIntent() {
        Context context = ApplicationManager.getAppContext();
        Intent algoIntent = new Intent("com.bratavio.platform.optimization.actions.6");
        algoIntent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, algoIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void onRespawningAppsCardEvent() {
        Context context = ApplicationManager.getAppContext();
        if (LogHelper.enabled) {
            LogHelper.logMessage( "OPTIMIZATION", 1,
                    "OptimizationService: got show respawning apps card event");
        }
        // The stored time is cleared before rescheduling so a fresh week-ahead time is computed
        // and the one that has just passed is not reused. The card is added only when getAppList
        // with argument 1 returns at least one app.
        OptimizationSettings.setRespawningAppsCardTime(context, 0L);
        scheduleRespawningAppsCard();
        int count = OptimizeApi.getAppList(ApplicationManager.getAppContext(), 1).size();
        if (count > 0) {
            OptimizationUiHelper.getInstance().addRespawningAppsCard(context);
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 1,
                        "OptimizationService: Cannot add respawning apps card as no apps");
            }
        }
    }

    /**
     * Handles event from status manager.
     *
     * @param eventId
     * @param eventObject
     */
    @Override
    public int onEvent(final int eventId, final Object eventObject) {
        // Returns 3 only when event 96 carries no RamInfo payload, and 2 in every other case,
        // including ids that are not handled.
        switch (eventId) {
        case 25:
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 1,
                        "OptimizationService: Got app uninstalled event: " + eventObject);
            }
            // Uninstall events whose payload is not AppInfo are logged and otherwise ignored.
            if (eventObject instanceof AppInfo) {
                String pkgName = ((AppInfo) eventObject).getPackageName();
                if (LogHelper.enabled) {
                    LogHelper.logMessage( "OPTIMIZATION", 1,
                            "OptimizationService: App uninstalled : " + pkgName);
                }
                AppRamUsageDao.removeEntry(pkgName);
            }
            break;
        case 42:
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 1, "OptimizationService: " +
                        "Got Screen ON event");
            }
            // RAM info is reloaded, and the least-used polling loop that stopped while the screen
            // was off is restarted.
            OptimizationHelper.loadRamInfo(ApplicationManager.getAppContext());
            scheduleLeastUsedAppsAlgo();
            break;
        case 96:
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 1,
                        "OptimizationService: Got ram state changed event: " + eventObject);
            }
            if (!(eventObject instanceof OptimizationHelper.RamInfo)) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage( "OPTIMIZATION", 5,
                            "OptimizationService: Failed to cast eventObject into Ram state info");
                }
                return 3;
            }
            OptimizationHelper.RamInfo ramInfo = (OptimizationHelper.RamInfo) eventObject;
            // The RAM state is turned into a dashboard item and passed on as event 39 with 98 as
            // the last argument.
            PrivacyTypes item = OptimizationHelper.getDashboardItem(ApplicationManager.getAppContext(), ramInfo);
            ApplicationManager.getInstance().postEvent(39, item,
                    98);
            break;
        case 93:
            if (LogHelper.enabled) {
                LogHelper.logMessage( "OPTIMIZATION", 3,
                        "OptimizationService: license one time event received");
            }
            try {
                AppInvite notif =
                        AppInviteManager.getPendingInvite(ApplicationManager.getAppContext());
                if (null != notif) {
                    String deepLink = notif.getDeepLink();
                    // The invite is handled only when its deep link is non-blank and equals the
                    // optimization deep link. Other pending invites are left uncleared.
                    if (!StringUtils.isBlank(deepLink) &&
                            deepLink.equals(OptimizationMenu.getOptimizationDeepLink())) {
                        String sender = notif.getSenderName();
                        if (StringUtils.isBlank(sender)) {
                            // A blank sender is stored as null, so readers see one form for "no
                            // sender".
                            sender = null;
                        }
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("OPTIMIZATION", 1,
                                    "OptimizationService: App invite received. sender = " + sender);
                        }
                        OptimizationSettings.setAppInviteReceived(ApplicationManager.getAppContext(), true);
                        OptimizationSettings.setAppInviteSenderName(ApplicationManager.getAppContext(), sender);
                        OptimizationUiHelper.getInstance().addOptimizeNowCard(ApplicationManager.getAppContext());
                        // The pending invite is cleared last. If an earlier step throws, it stays
                        // pending.
                        AppInviteManager.clearPendingInvite(ApplicationManager.getAppContext());
                    }
                }
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("OPTIMIZATION", 5,
                            "OptimizationService: Exception while processing app invite");
                }
            }
            ApplicationManager.getInstance().removeListener(6,
                    this, 0);
            break;
        case 117:
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable( "OPTIMIZATION", 3,
                        "OptimizationService: Got ACCESSIBILITY_SERVICE_ON event", null);
            }
            break;
        case 118:
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable( "OPTIMIZATION", 3,
                        "OptimizationService: Got ACCESSIBILITY_SERVICE_OFF event", null);
            }
            // Once accessibility is off, foreground apps must be polled again, so the loop is
            // restarted.
            scheduleLeastUsedAppsAlgo();
            break;
        case 120:
            // A payload that is not a NameValueHolder is ignored. The holder's value is used as
            // the foreground app, so the algorithm skips its own lookup.
            if (null != eventObject && eventObject instanceof NameValueHolder) {
                String foregroundApp = ((NameValueHolder) eventObject).getValue();
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable( "OPTIMIZATION", 3,
                        "OptimizationService: Got ACCESSIBILITY_FOREGROUND_APPLICATION event, foreground app = "
                                + foregroundApp, null);
                }
                runLeastUsedAppAlgo(foregroundApp);
            }
            break;
        default:
            break;
        }
        return 2;
    }

    /**
     * Handles the optimization deep link.
     *
     * @param link
     */
    @Override
    public void onDeepLinkEvent(final String link) {
        if (LogHelper.enabled) {
            LogHelper.logMessage( "OPTIMIZATION", 3,
                    "OptimizationService: onDeepLinkEvent(): " + link);
        }
        Context context = ApplicationManager.getAppContext();
        try {
            // A null link makes equals throw, and the catch below logs it. Unlike event 93, the
            // invite's own deep link is not compared here; only the incoming link is.
            if (link.equals(OptimizationMenu.getOptimizationDeepLink())) {
                AppInvite notif =
                        AppInviteManager.getPendingInvite(ApplicationManager.getAppContext());
                if (null != notif) {
                    String sender = notif.getSenderName();
                    if (StringUtils.isBlank(sender)) {
                        sender = null;
                    }
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("OPTIMIZATION", 3,
                                "OptimizationService: Deep link matches optimization. sender = " + sender);
                    }
                    OptimizationSettings.setAppInviteReceived(ApplicationManager.getAppContext(), true);
                    OptimizationSettings.setAppInviteSenderName(ApplicationManager.getAppContext(), sender);
                    OptimizationUiHelper.getInstance().addOptimizeNowCard(ApplicationManager.getAppContext());
                    AppInviteManager.clearPendingInvite(ApplicationManager.getAppContext());
                    // The activity is started after the invite is cleared. If the launch throws,
                    // the settings, card and cleared invite remain.
                    context.startActivity(ToastUtils.getLaunchIntent(context));
                }
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 5,
                        "OptimizationService: Exception while processing app invite");
            }
        }
    }

    private static void scheduleJob(final int eventId, final long delay, final boolean bootPersist,
                                     final boolean charging, final boolean isIdle,
                                     final int requirement , final long windowStart,
                                     PendingIntent alarmIntent) {
        try {
            // Any delay of zero or less becomes 1000 ms. For example, a stored card time 5,000 ms
            // in the past gives -5000 and fires after one second. Only the id, latency and
            // persisted, charging and idle flags reach the TaskRequest.
            long taskDelay = 1000;
            if (delay > 0) {
                taskDelay = delay;
            }
            ComponentName service = optimizationJobComponent();
            TaskRequest task = new TaskRequest(eventId, service);
            task.setMinLatencyMillis(taskDelay);
            task.setPersisted(bootPersist);
            task.setRequiresCharging(charging);
            task.setRequiresDeviceIdle(isIdle);
            JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(), task);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable( "OPTIMIZATION", 5, "OptimizationService: " +
                        "scheduleJob()", e);
            }
        }
    }

    private static ComponentName optimizationJobComponent() {
        // On Lollipop and later the job goes to the JobScheduler-based service, and on older
        // devices to the GCM task service.
        if (DeviceInfo.isLollipopOrLater()) {
            return new ComponentName(ApplicationManager.getAppContext(), OptimizationJobSchedulerService.class);
        } else {
            return new ComponentName(ApplicationManager.getAppContext(), OptimizationGcmTaskService.class);
        }
    }

    public void scheduleRepeatingSync() {
        // Called from onExit only when auto optimize is enabled. cancelRepeatingSync undoes it.
        OptimizeApi.scheduleOptimization(ApplicationManager.getAppContext(), 2, 1000L, 1800000L);
    }

    public void cancelRepeatingSync() {
        // onEnter calls this unconditionally, whether or not the sync was started.
        OptimizeApi.stopScreenOptimization(ApplicationManager.getAppContext());
    }

}
