package com.bratavio.platform.services;

import com.bratavio.lib.logging.LogHelper;
import android.os.Build;

import com.bratavio.java.ExtendedAppStateListener;
import com.bratavio.java.ProgressListener;
import com.bratavio.java.SizeListener;
import com.bratavio.java.SupportChecker;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.NetworkCards;
import com.bratavio.platform.networkmonitor.handler.EventHandler;
import com.bratavio.platform.networkmonitor.handler.NetworkMonitorHelper;
import com.bratavio.platform.networkmonitor.handler.UpgradeHandler;
import com.bratavio.platform.networkmonitor.dataplan.DataPlanHelper;
import com.bratavio.platform.networkmonitor.dataplan.TrackerHelper;
import com.bratavio.platform.networkmonitor.dataplan.model.DataPlanSettingsManager;
import com.bratavio.platform.networkmonitor.dataplan.model.TrackerPreference;
import com.bratavio.sdk.networkmonitor.NetworkMonitor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <p/>
 * Network Monitor Service.
 * <p/>
 *
 */
public class NetworkMonitorService implements ProgressListener,
        ExtendedAppStateListener, SupportChecker, SizeListener {
    // To check whether the service is started or not
    private boolean started = false;

    // to check if service is being transitioned to another state
    private boolean transitioning;

    private ThreadPoolExecutor executor;

    /**
     * listener's callback for lifecycle upgrade
     *
     * @param oldVersionCode older version of the application
     * @param currVersionCode current version of the application
     */
    @Override
    public void onSize(int oldVersionCode, int currVersionCode) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NETWORK_MONITOR",
                    1,
                    "NetworkMonitorService: onUpgrade: " + oldVersionCode
                            + ", newVersionCode: " + currVersionCode);
        }

        // A new UpgradeHandler is created for every call; no handler state is kept between
        // upgrades.
        UpgradeHandler upgradeHandler = new UpgradeHandler();
        upgradeHandler.onSize(oldVersionCode, currVersionCode);
    }

    /**
     * service's callback for initialize
     */
    @Override
    public void onResume() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NETWORK_MONITOR",
                    3,
                    "NetworkMonitorService: Inside: onInitialize ");
        }

        /*
         * two cases here, start monitoring the initialize in case where ntm
         * service is to be started. first run will automatically take care of
         * service start.
         */

        if (!TrackerPreference.getInstance().isTrackerEnabled()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("NETWORK_MONITOR",
                        1,
                        "NetworkMonitorService: Inside: onInitialize:"
                                + "tracker is off.");
            }
            return;
        }
        // On first run onFinish enables the tracker and starts monitoring. The flag is cleared
        // only after onFinish returns, so if onFinish throws, the next initialize repeats the
        // first-run path.
        if (NetworkMonitorHelper.isFirstRun()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("NETWORK_MONITOR",
                        3,
                        "NetworkMonitorService: Network monitor service first call.");
            }

            onFinish();
            NetworkMonitorHelper.setFirstRun(false);
        } else {
            // Later runs start monitoring directly, without re-enabling the tracker or queuing
            // EnableServiceThread.
            NetworkMonitor.startMonitoring(ApplicationManager.getAppContext(), null);

            ApplicationManager.getInstance().postEvent(
                    39,
                    NetworkCards.createNetworkCard(),
                    98);
        }

    }

    /**
     * service's callback for deinitialize
     */
    @Override
    public void onDestroy() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NETWORK_MONITOR",
                    3,
                    "NetworkMonitorService: Inside: onDeinitialize ");
        }

        // Same id, handler and value as the event posted in onPause.
        ApplicationManager
                .getInstance()
                .removeListener(
                        6,
                        EventHandler.getInstance(),
                        1000);

        TrackerHelper.clearInstance();

        // Any exception from stopping is swallowed so deinitialize always finishes after the
        // tracker release.
        try {
            NetworkMonitor.stopMonitoring();
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * on first run. set properties
     */
    @Override
    public void onPause() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NETWORK_MONITOR",
                            3,
                            "NetworkMonitorService: Inside: first run");
        }

        // step 1: refresh the tracker preferences.
        TrackerPreference.getInstance().restoreTrackerEnabled();

        // step 2: post the event handler's event
        ApplicationManager.getInstance().postEvent(
                6,
                EventHandler.getInstance(),
                1000);
    }

    /**
     * start notify event.
     */
    @Override
    public void onExit() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NETWORK_MONITOR",
                    3,
                    "NetworkMonitorService: In start.");
        }

        addTaskToExecutor(new StartServiceThread());
    }

    /**
     * stop notify event.
     */
    @Override
    public void onEnter() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NETWORK_MONITOR",
                    3,
                    "NetworkMonitorService: In stop.");
        }

        addTaskToExecutor(new StopServiceThread());
    }

    /**
     * On enable, turn tracker on immediately.
     */
    @Override
    public void onFinish() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NETWORK_MONITOR",
                    3,
                    "NetworkMonitorService: In onEnable.");
        }

        // The preference is set before monitoring starts. The tracker enable itself runs later on
        // the worker thread, and the state event is posted only after it.
        TrackerPreference.getInstance().setTrackerEnabled(true);

        // start network monitor service
        NetworkMonitor.startMonitoring(ApplicationManager.getAppContext(), null);

        ApplicationManager.getInstance().postEvent(
                39,
                NetworkCards.createNetworkCard(),
                98);

        addTaskToExecutor(new EnableServiceThread());
    }

    /**
     * On disable, turn tracker off.
     */
    @Override
    public void onError() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NETWORK_MONITOR",
                    3,
                    "NetworkMonitorService: In onDisable.");
        }

        addTaskToExecutor(new DisableServiceThread());
    }

    /**
     * carries out actions for service start
     */
    private void handleServiceStart() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NETWORK_MONITOR",
                    3,
                    "NetworkMonitorService: Inside: onServiceStart.");
        }

        // Start and stop run as tasks on the single worker thread in order, so repeated start
        // calls become no-ops until a stop clears the flag.
        if (started) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(
                        "NETWORK_MONITOR",
                        3,
                        "NetworkMonitorService: Inside Service: " +
                                "service already started hence returning.");
            }
            return;
        }

        // Set before the data-plan abort return, so an aborted plan still counts as started: a
        // second start is ignored, and a later stop still runs the stop steps.
        started = true;

        DataPlanHelper dataPlanHelper = DataPlanHelper.getInstance();
        dataPlanHelper.refreshDataPlanState();
        if (dataPlanHelper.isDataPlanAborted()) {
            dataPlanHelper.cancelCustomPlanAlarm();
            return;
        }
        NetworkMonitor.flushData();

        // hide data plan settings
        NetworkMonitorHelper.hideDataPlanSettings();

        if (LogHelper.enabled) {
            LogHelper.logMessage("NETWORK_MONITOR",
                    3,
                    "NetworkMonitorService: Updating data usage records.");
        }

        TrackerHelper trackerHelper = TrackerHelper.getInstance();
        String connType = NetworkUtil.getSimplifiedNetworkType(ApplicationManager.getAppContext());
        dataPlanHelper.handleNetworkChange(connType);

        EventHandler.getInstance().registerListeners();

        if (dataPlanHelper.hasDataPlan()) {
            // The abort state is read again here, after the network change has been handled.
            if (!DataPlanHelper.getInstance().isDataPlanAborted()) {
                int planType = DataPlanSettingsManager.getInstance()
                        .getPlanType("NETWORK_MOBILE");
                // Plan type 2 with a start time only registers its own receiver; no summary or
                // daily events are sent now. Type 2 without a start time and type 1 take the same
                // steps. Any other type does nothing here.
                if (2 == planType) {
                    // custom data plan with a start time is handled by its
                    // own receiver
                    boolean hasCustomPlanStartTime = NetworkMonitorHelper
                            .hasDataPlanStartTime("NETWORK_MOBILE");
                    if (hasCustomPlanStartTime) {
                        NetworkMonitorHelper
                                .registerCustomDataPlanReceiver(
                                        "NETWORK_MOBILE");
                    } else {
                        // send data plan summary event
                        DataPlanHelper.getInstance().sendDataPlanEvent(
                                "NETWORK_MOBILE");
                        // send daily usage event
                        DataPlanHelper.getInstance().sendDailyUsageEvent(
                                "NETWORK_MOBILE");
                        NetworkMonitorHelper
                                .registerDataUsageReceiver(
                                        "NETWORK_MOBILE");
                        NetworkMonitorHelper
                                .registerDailyUsageLimitReceiver(
                                        "NETWORK_MOBILE");
                        // initially handle days elapsed
                        if (NetworkMonitorHelper.isDayChanged("NETWORK_MOBILE")) {
                            dataPlanHelper.handleDateChange();
                        }
                    }

                } else if (1 == planType) {
                    // send data plan summary event
                    DataPlanHelper.getInstance().sendDataPlanEvent(
                            "NETWORK_MOBILE");
                    // send daily usage event
                    DataPlanHelper.getInstance().sendDailyUsageEvent(
                            "NETWORK_MOBILE");
                    NetworkMonitorHelper.registerDataUsageReceiver("NETWORK_MOBILE");
                    NetworkMonitorHelper.registerDailyUsageLimitReceiver(
                            "NETWORK_MOBILE");
                    // initially handle days elapsed
                    if (NetworkMonitorHelper.isDayChanged("NETWORK_MOBILE")) {
                        dataPlanHelper.handleDateChange();
                    }
                }
            }
        } else {
            // Without a data plan, only the tracker retry runs; no receivers are registered.
            trackerHelper.retryIfNeeded();
        }
    }

    /**
     * carries out actions for service stop
     */
    private void handleServiceStop() {
        // A stop without a matching start does nothing, so alarms and listeners are only touched
        // after a real start.
        if (!started) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(
                        "NETWORK_MONITOR",
                        3,
                        "NetworkMonitorService: Cannot stop service as service is not started.");
            }
            return;
        }

        started = false;

        if (LogHelper.enabled) {
            LogHelper.logMessage("NETWORK_MONITOR",
                    3,
                    "NetworkMonitorService: Inside: service stop ");
        }

        // refresh data
        NetworkMonitor.refreshData();

        // schedule required alarms
        NetworkMonitorHelper.scheduleAllAlarms();

        // Unregister listener
        EventHandler.getInstance().unregisterListeners();

        // cancel all alarms
        NetworkMonitorHelper.cancelAllAlarms();
    }

    /**
     * checks whether service is in transition state
     *
     * @return boolean transtioning or not
     */
    public boolean isTransitioning() {
        // Written by worker threads and read here from the caller's thread.
        return transitioning;
    }

    /**
     * checks whether service is supported in current state
     *
     * @return boolean supported( true) or not(false)
     */
    @Override
    public boolean isSupported() {
        boolean supported = true;
        // Below API 23 the service is always supported; from API 23 on, an aborted data plan makes
        // it unsupported.
        if (android.os.Build.VERSION.SDK_INT >=
                android.os.Build.VERSION_CODES.M) {
            boolean aborted = DataPlanHelper.getInstance()
                    .isDataPlanAborted();

            // This check has a side effect: when the plan is aborted and usage-stats permission is
            // granted, the data plan settings are shown again, which handleServiceStart hides.
            if (aborted && NetworkMonitorHelper.hasUsageStatsPermission()) {
                // show data plan settings
                NetworkMonitorHelper.showPlanAbortedCard();
            }
            supported = !aborted;
        }
        return supported;
    }

    /**
     * Callback of progress listener.
     *
     * @param newOsVersion os version that has been upgraded.
     */
    @Override
    public void onProgress(int newOsVersion) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NETWORK_MONITOR",
                    1,
                    "NetworkMonitorService: In onOsUpgrade:newOsVersion: "
                            + newOsVersion);
        }
        // Alarm setup runs only when the OS upgrades to exactly API 23; any other version is
        // logged only. Failures are ignored so the callback never throws.
        if (newOsVersion == android.os.Build.VERSION_CODES.M) {
            try {
                UpgradeHandler upgradeHandler = new UpgradeHandler();
                upgradeHandler.setupNetworkAlarms();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * worker class for StartServiceThread
     */
    private class StartServiceThread implements Runnable {

        /**
         * method contains actual logic of the background thread.
         */
        @Override
        public void run() {

            // Unlike the other three workers, this one never sets transitioning, so
            // isTransitioning stays false during a start.
            if (LogHelper.enabled) {
                LogHelper.logMessage("NETWORK_MONITOR",
                        3,
                        "NetworkMonitorService: In StartServiceThread.");
            }

            handleServiceStart();

            // Called while this task is still inside run(), so the worker running it counts toward
            // getActiveCount in shutdownExecutor.
            shutdownExecutor();
        }
    }

    /**
     * worker class for StopServiceThread
     */
    private class StopServiceThread implements Runnable {

        /**
         * method contains actual logic of the background thread.
         */
        @Override
        public void run() {
            // transitioning stays true for the whole stop sequence and is reset before the
            // executor shutdown check.
            transitioning = true;

            if (LogHelper.enabled) {
                LogHelper.logMessage("NETWORK_MONITOR",
                        3,
                        "NetworkMonitorService: In StopServiceThread.");
            }

            handleServiceStop();

            transitioning = false;

            shutdownExecutor();
        }
    }

    /**
     * worker class for EnableServiceThread
     */
    private class EnableServiceThread implements Runnable {

        /**
         * method contains actual logic of the background thread.
         */
        @Override
        public void run() {
            transitioning = true;

            if (LogHelper.enabled) {
                LogHelper.logMessage("NETWORK_MONITOR",
                        3,
                        "NetworkMonitorService: In EnableServiceThread.");
            }

            // enable tracker and start monitoring
            TrackerHelper.getInstance().onTrackerEnable();

            // Cleared before the state event is posted, so listeners of that event see the service
            // as no longer transitioning.
            transitioning = false;

            ApplicationManager.getInstance().postEvent(54,
                    true, 109);

            shutdownExecutor();
        }
    }

    /**
     * worker class for DisableServiceThread
     */
    private class DisableServiceThread implements Runnable {

        /**
         * method contains actual logic of the background thread.
         */
        @Override
        public void run() {
            transitioning = true;

            if (LogHelper.enabled) {
                LogHelper.logMessage("NETWORK_MONITOR",
                        3,
                        "NetworkMonitorService: In DisableServiceThread.");
            }

            // disable tracker and stop monitoring
            TrackerHelper.getInstance().onTrackerDisable();

            // Cleared before the state event and before settings are unloaded.
            transitioning = false;

            // send event for change in network monitor state
            ApplicationManager.getInstance().postEvent(54,
                    false, 109);

            // Settings are unloaded only after the tracker is disabled and the state event is
            // posted.
            NetworkMonitorHelper.unloadSettings();
            shutdownExecutor();
        }
    }

    /**
     * Adds a task to the executor for execution. Creates a executor if it
     * doesn't exists.
     *
     * @param task runnable task to be run.
     */
    private synchronized void addTaskToExecutor(Runnable task) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NETWORK_MONITOR",
                    3,
                    "NetworkMonitorService: In addTaskForExecutionInQueue.");
        }

        if (task == null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("NETWORK_MONITOR",
                        5,
                        "NetworkMonitorService: null task.");
            }

            return;
        }

        // A null executor means the previous one was shut down and dropped in shutdownExecutor, so
        // a fresh single-thread pool is built here.
        if (executor == null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("NETWORK_MONITOR",
                        1,
                        "NetworkMonitorService: Creating executor service of size 1 thread.");
            }

            RejectedExecutionHandler failedExecutionHandler = new RejectedExecutionHandler() {

                /**
                 * method to handle rejected execution. Rejection can occur if
                 * executor is already shutdown and new tasks are added to it.
                 *
                 * @param runnable task instance
                 * @param executor executor instance
                 */
                @Override
                public void rejectedExecution(Runnable runnable,
                                              ThreadPoolExecutor executor) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("NETWORK_MONITOR",
                                        1,
                                        "NetworkMonitorService: addTaskForExecutionInQueue::rejectedExecution.");
                    }

                    // handling the rejected execution by scheduling the task to
                    // the same executor again.
                    executor.execute(runnable);
                }
            };

            int corePoolSize = 1;
            int maximumPoolSize = 4;
            // With an unbounded LinkedBlockingQueue a ThreadPoolExecutor never grows past its core
            // size, so only one worker thread runs and tasks execute one at a time in submission
            // order; the maximum of 4 is never reached. The 100 ms keep-alive applies to that
            // single core thread.
            executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 100L,
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), failedExecutionHandler);
            // Lets the only worker thread exit after 100 ms idle, so the pool holds no thread
            // between lifecycle calls.
            executor.allowCoreThreadTimeOut(true);
        }
        executor.execute(task);
    }

    /**
     * Shutdowns the executor if it doesn't have any more tasks.
     */
    private synchronized void shutdownExecutor() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NETWORK_MONITOR",
                    3,
                    "NetworkMonitorService: In shutdownExecutorService.");
        }

        if (executor == null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("NETWORK_MONITOR",
                        3,
                        "NetworkMonitorService: null thread pool executor instance.");
            }

            return;
        }

        BlockingQueue<Runnable> queue = executor.getQueue();

        // Keeps the executor while any task is running or queued. A new task may arrive between
        // this check and shutdown only after the lock is released, because addTaskToExecutor
        // shares this lock.
        if (executor.getActiveCount() > 0 || (queue != null && queue.size() > 0)) {
            return;
        }

        executor.shutdown();
        // Cleared so the next addTaskToExecutor creates a new executor instead of submitting to
        // one that is shut down.
        executor = null;
    }

}
