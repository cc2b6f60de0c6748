/*
 * Keeps one ongoing custom notification whose RemoteViews layout offers optimise, clean cache and
 * scan buttons plus battery and card count readouts, and handles taps on them. A lazily created
 * singleton owns the Notification and its layout; updates edit the layout in place and re-post the
 * same notification under tag null and id 40000. Optimise and cache cleaning run as AsyncTasks
 * that swap their item between a button view and a result view and toggle static enabled flags.
 * setClickIntents reads those flags to send each item's taps either to its feature intent or to a
 * placeholder broadcast. The optimise, clean cache and scan handlers each require two feature
 * flags and otherwise show the license message as a toast.
 */
package com.bratavio.platform.quicksettings.actions;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.format.size.ByteSizes;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.analytics.LogStub;
import com.bratavio.platform.antitheft.util.CleanCacheUtil;
import com.bratavio.platform.antitheft.util.OptimizationMenu;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.QuickSettingsNotifications;
import com.bratavio.platform.antitheft.util.ScanUtil;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.quicksettings.R;
import com.bratavio.platform.quicksettings.receivers.QuickSettingsNotificationReceiver;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Callers reach the single object through getInstance; state lives in instance fields, except the
 * three run and enabled flags, which are static.
 */
public class QuickSettingsNotification
{
    /**
     * Created on first use inside getInstance, under the class lock.
     */
    private static QuickSettingsNotification instance = null;
    /**
     * Null until initializeFeatureNotification builds it and again after dismissFeature; most
     * update methods do nothing while it or mRemoteViews is null.
     */
    private Notification mNotification = null;
    /**
     * The notification's layout, edited in place by every update and sent again by
     * showNotification; it is also assigned as the notification's contentView.
     */
    private RemoteViews mRemoteViews;
    /**
     * Application context fetched once when the singleton is created, used for system services,
     * strings and pending intents.
     */
    private final Context context = ApplicationManager.getAppContext();
    /**
     * Assigned before the task executes so its callbacks see it set; updateOptimiseView uses null
     * here to mean no run is in progress, and onOptimiseComplete or dismissFeature clears it.
     */
    private OptimiseTask mOptimiseTask;
    /**
     * The clean in progress; a running one makes further clean taps no-ops, and
     * onCleanCacheCompleted clears it.
     */
    private CacheCleanTask mCacheCleanTask;
    /**
     * Pending reset of the clean cache item; each completed clean replaces it, and the reset
     * cancels it when it fires.
     */
    private Timer mCacheCleanTimer;
    /**
     * Cancelled and cleared by clearOptimiseResult when present.
     */
    private Timer mOptimiseTimer;
    /**
     * True from CacheCleanTask.onPreExecute until onCleanCacheCompleted; a clean task starting
     * meanwhile cancels itself, and onCleanCacheCompleted does its UI work only while this is
     * true.
     */
    private static boolean s_cacheCleanRunning = false;
    /**
     * Read by setClickIntents through clearOptimiseResult and resetCacheCleanView; false while a
     * clean runs, which routes clean cache taps to the placeholder broadcast.
     */
    private static boolean s_cacheCleanEnabled = true;
    /**
     * Same role for the optimise item: false from OptimiseTask.onPreExecute until
     * onOptimiseComplete.
     */
    private static boolean s_optimiseEnabled = true;

    /**
     * Checked by hasOverlayPermission, which expects one result per entry in this array.
     */
    private static final String[] requiredPermissions = {
        Manifest.permission.SYSTEM_ALERT_WINDOW};

    private QuickSettingsNotification()
    {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static QuickSettingsNotification getInstance()
    {
        if (instance == null)
        {
            instance = new QuickSettingsNotification();
        }

        return instance;
    }

    /** Builds or refreshes the feature notification (optimise, clean cache, scan and battery items)
     * and shows it
     */
    public void updateAllIconsAndShowNotification()
    {
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", 1, "updateAllIconsAndShowNotification()");
        }

        // Inflating features notification
        if (mNotification == null || mRemoteViews == null)
        {
            // Builds a new notification and layout; cleaning and click intents are applied inside
            // initializeFeatureNotification.
            this.initializeFeatureNotification();
        }
        else
        {
            // When notification is already created, then need to clear remote view references
            clearRemoteViewActions(mRemoteViews);
            // Clearing the layout's action list drops every earlier click, text and visibility
            // setting, so the click intents are set again here, all three enabled, and
            // updateFeatureItems re-applies visibility and battery text.
            this.setClickIntents(true, true, true);
        }

        // Items are updated only after the layout is cleaned; updateFeatureItems asks the battery
        // update not to post, so the single post happens in showNotification.
        this.updateFeatureItems();
        this.showNotification();
    }

    /**
     * clear Action references from given {@link RemoteViews}.
     *
     * @param remoteViews views whose cached actions and bitmaps are released
     */
    // Releasing references for memory optimization
    private void clearRemoteViewActions(RemoteViews remoteViews)
    {
        // Reaches private members of the framework RemoteViews by reflection. Each of the three
        // steps has its own try, so a missing field or method in one step does not skip the
        // others; every failure is only logged at warn level.
        if (remoteViews != null)
        {
            // Releasing "mActions"
            try
            {
                // mActions holds the queued view operations such as visibility, text and click
                // intents; once cleared, the caller must apply each wanted setting again.
                Field f = RemoteViews.class.getDeclaredField("mActions");
                f.setAccessible(true);

                @SuppressWarnings("rawtypes")
                List mActions = (List) f.get(remoteViews);

                if (mActions != null)
                {
                    mActions.clear();
                }
            }
            catch (Exception e)
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", Log.WARN, "removeActionsFromNotification(): " + e);
                }
            }

            // Releasing Bitmap references
            try
            {
                Field f = RemoteViews.class.getDeclaredField("mBitmapCache");
                f.setAccessible(true);

                Object bitmapCache = f.get(remoteViews);

                if (bitmapCache != null)
                {
                    // The cache object's own mBitmaps list is cleared; a null list throws inside
                    // the try and is logged like a missing field.
                    Field bitmapField = bitmapCache.getClass().getDeclaredField("mBitmaps");
                    bitmapField.setAccessible(true);

                    @SuppressWarnings("rawtypes")
                    List bitmaps = (List) bitmapField.get(bitmapCache);
                    bitmaps.clear();
                }
            }
            catch (Exception e)
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", Log.WARN, "removeActionsFromNotification():" + e);
                }
            }

            // Let the remote view recalculate its memory usage after the cleanup
            try
            {
                Method m = RemoteViews.class.getDeclaredMethod("recalculateMemoryUsage");
                m.setAccessible(true);
                m.invoke(remoteViews);
            }
            catch (Exception e)
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", Log.WARN, "removeActionsFromNotification():" + e);
                }
            }
        }
    }

    /**
     * Method to show feature notification
     */
    private void showNotification()
    {
        // Reposting under the same tag and id replaces the shown notification instead of adding a
        // second one; nothing is posted until a notification has been built.
        if (mNotification != null)
        {
            try
            {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(null, 40000, mNotification);
            }
            catch (Exception e)
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", Log.WARN, "showFeatureNotification():" + e);
                }
            }
        }
    }

    /**
     * Each flag picks the target for one item: true attaches the feature intent from
     * QuickSettingsNotifications, false a broadcast to QuickSettingsNotificationReceiver with
     * request code 0. The three fallback intents are identical, so they resolve to one shared
     * PendingIntent. Does nothing without a layout.
     */
    private void setClickIntents(boolean optimise, boolean cleanCache, boolean scan)
    {
        if (mRemoteViews != null)
        {
            if (optimise)
            {
                mRemoteViews.setOnClickPendingIntent(R.id.ll_optimise_view,  QuickSettingsNotifications.createOptimizeIntent(context));
            }
            else
            {
                mRemoteViews.setOnClickPendingIntent(R.id.ll_optimise_view, PendingIntent.getBroadcast(context, 0, new Intent(context, QuickSettingsNotificationReceiver.class),
                                                                                                       PendingIntent.FLAG_UPDATE_CURRENT));
            }

            if (cleanCache)
            {
                mRemoteViews.setOnClickPendingIntent(R.id.ll_clean_cache_view, QuickSettingsNotifications.createCleanCacheIntent(context));
            }
            else
            {
                mRemoteViews.setOnClickPendingIntent(R.id.ll_clean_cache_view, PendingIntent.getBroadcast(context, 0, new Intent(context, QuickSettingsNotificationReceiver.class),
                                                                                                           PendingIntent.FLAG_UPDATE_CURRENT));
            }

            if (scan)
            {
                mRemoteViews.setOnClickPendingIntent(R.id.ll_scan, QuickSettingsNotifications.createScanIntent(context));
            }
            else
            {
                mRemoteViews.setOnClickPendingIntent(R.id.ll_scan,  PendingIntent.getBroadcast(context, 0, new Intent(context, QuickSettingsNotificationReceiver.class),
                                                                                                PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }

    }

    /**
     * This method initializes all tiles for feature notification and builds the notification
     * with a fresh remote view.
     */
    @SuppressWarnings("deprecation")
    private void initializeFeatureNotification()
    {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setSmallIcon(R.drawable.ic_notification);

        Intent launchIntentForPackage;
        try
        {
            // The lookup is guarded for NullPointerException; when it yields no intent, the whole
            // build below is skipped and mNotification and mRemoteViews keep their previous
            // values.
            launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        catch (NullPointerException e)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", Log.WARN, "initializeFeatureNotification :Exception " + e);
            }
            launchIntentForPackage = null;
        }

        if (launchIntentForPackage != null)
        {
            // Opens the application on item click
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launchIntentForPackage, PendingIntent.FLAG_UPDATE_CURRENT));

            // The value 2 equals NotificationCompat.PRIORITY_MAX.
            builder.setPriority(2);

            // An ongoing notification cannot be swiped away by the user; dismissFeature is the
            // path that cancels it.
            builder.setOngoing(true);

            // A fresh layout replaces any previous one; it is cleaned at once and then given click
            // intents with all three items enabled.
            mRemoteViews = createRemoteViews(context);

            // using remove views to free resources
            clearRemoteViewActions(mRemoteViews);

            this.setClickIntents(true, true, true);

            builder.setContent(mRemoteViews);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            mNotification = builder.build();
            // The same RemoteViews object is set on the built notification, so later edits to
            // mRemoteViews are carried along each time showNotification posts mNotification.
            mNotification.contentView = mRemoteViews;

        }
    }

    /**
     * RemoteViews only records the package name and layout id; the system inflates the layout when
     * it displays the notification.
     */
    private RemoteViews createRemoteViews(Context context)
    {
        // Construction of remote view
        return new RemoteViews(context.getPackageName(), R.layout.phone_quick_settings_feature_notification_layout);
    }


    /** This method shows all feature items of the feature notification
     * and refreshes the battery item
     */
    private void updateFeatureItems()
    {
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", 1, "Updating notification item for features");
        }

        // Skipped when no layout exists, as after initializeFeatureNotification found no launch
        // intent.
        if (mRemoteViews != null)
        {
            // Updating Optimisation item
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", 1, "Adding optimisation item");
            }
            mRemoteViews.setViewVisibility(R.id.ll_optimise, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.ll_optimise_view, View.VISIBLE);
            // Each feature shows its button view and hides its result view, the resting state that
            // the tasks switch away from and back to.
            mRemoteViews.setViewVisibility(R.id.ll_optimise_result, View.GONE);

            // Updating Clean cache item
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", 1, "Adding clean cache item");
            }

            mRemoteViews.setViewVisibility(R.id.iv_clean_cache_separator, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.ll_clean_cache, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.ll_clean_cache_view, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.ll_clean_cache_result, View.GONE);

            if (LogHelper.enabled)
            {
                LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", 1, "Adding scan item");
            }

            // Updating Scan item always set it as visible
            mRemoteViews.setViewVisibility(R.id.iv_scan_separator, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.ll_scan, View.VISIBLE);

            if (LogHelper.enabled)
            {
                LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", 1, "Adding battery item");
            }

            // Updating Battery item always set it as visible
            mRemoteViews.setViewVisibility(R.id.tvBatteryStatus, View.VISIBLE);
            // Battery text comes from QuickSettingsNotifications.getQuickSettingsTag; false defers
            // posting to updateAllIconsAndShowNotification.
            updateBatteryView(QuickSettingsNotifications.getQuickSettingsTag(), false);

        }

    }

    /**
     * Broadcasting ACTION_CLOSE_SYSTEM_DIALOGS is called before opening a screen or after a toast
     * so the user sees the result outside the shade.
     */
    private void closeSystemDialogs(Context context)
    {
        // This will collapse notification panel
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Collapses the shade, records an analytics event with the app icon label, then starts the
     * launch intent from ToastUtils; any failure to start is logged and swallowed.
     */
    public void onAppIconClick()
    {
        this.closeSystemDialogs(context);

        String label = context.getString(R.string.qs_analytics_app_icon);
        AnalyticsTracker.getInstance().sendEvent("Quick Settings Notification", "Functionality", label, null);

        try
        {
            Intent launchIntent = ToastUtils.getLaunchIntent(context);
            context.startActivity(launchIntent);
        }
        catch (Exception e)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", Log.WARN, "onAppIconClick() : Exception  : " + e);
            }
        }
    }

    /**
     * This method cancels the notification by NotificationManager,
     * sets references to null and cancels running tasks.
     */
    public void dismissFeature()
    {
        // Cancels with the same null tag and id 40000 that showNotification posts under.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(null, 40000);
        mNotification = null;
        // With both null, the next updateAllIconsAndShowNotification builds a fresh notification,
        // and the update methods that test them do nothing until then.
        mRemoteViews = null;

        if (mOptimiseTask != null)
        {
            // cancel(true) may interrupt the background thread; a cancelled AsyncTask reports
            // through onCancelled instead of onPostExecute.
            mOptimiseTask.cancel(true);
            mOptimiseTask = null;
        }

        if (mCacheCleanTask != null)
        {
            // CacheCleanTask.onCancelled then calls onCleanCacheCompleted(null), which rebuilds
            // the notification if s_cacheCleanRunning is still true.
            mCacheCleanTask.cancel(true);
            mCacheCleanTask = null;
        }
    }

    /*****  OPTIMISE METHODS BELOW */
    public void startOptimise()
    {
        // Optimise needs flags 31 and 14 both enabled in the flag store; otherwise only the
        // license message is shown.
        boolean licenseForOptimize = ApplicationManager.getInstance().getFlagStore().isEnabled(31);
        boolean licenseForQuickScan = ApplicationManager.getInstance().getFlagStore().isEnabled(14);

        if (licenseForOptimize && licenseForQuickScan)
        {
            String mTypeOptimize = context.getString(R.string.qs_analytics_optimise);
            LogStub.trace("type_optimize", mTypeOptimize);

            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
            analyticsTracker.sendEvent("Quick Settings Notification", "Functionality", mTypeOptimize , null);

            try
            {
                // A running task is cancelled and replaced, so a repeated tap restarts the
                // optimisation rather than being ignored as a repeated clean cache tap is.
                if (mOptimiseTask != null && AsyncTask.Status.RUNNING == mOptimiseTask.getStatus())
                {
                    if (LogHelper.enabled)
                    {
                        LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", 1, "optimization already running");
                    }
                    mOptimiseTask.cancel(true);
                    mOptimiseTask = null;
                }

                // Assigned before execution because onPreExecute runs inside executeParallel on
                // this thread, and its updateOptimiseView(null) call needs a non-null task to show
                // the result view.
                mOptimiseTask = new OptimiseTask();
                // executeParallel uses the thread-pool executor, so this task does not wait behind
                // other AsyncTasks.
                AsyncTaskCompat.executeParallel(mOptimiseTask);
            }
            catch (Exception e)
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", 1, "Error while starting optimisation task");
                }
            }
        }
        else
        {
            String licenseMessage = LicenseHelper.getLicenseMessage();

            // A null or empty message shows nothing and leaves the shade open.
            if (!TextUtils.isEmpty(licenseMessage))
            {
                ToastUtils.makeToast(licenseMessage, Toast.LENGTH_SHORT);
                closeSystemDialogs(context);
            }
        }
    }

    /**
     * Picks between the optimise button and its result view: with no running task, or with a
     * non-null ramPercentage, clearOptimiseResult restores the button; otherwise the button is
     * hidden and the result shown. Every call in this class passes null, so mOptimiseTask decides:
     * during a run, from onPreExecute and onProgressUpdate, the result shows, and once
     * onOptimiseComplete clears the task the button returns.
     */
    public synchronized void updateOptimiseView(final String ramPercentage)
    {
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", 1, "Updating optimise view : ramPercentage : " + ramPercentage);
        }

        if (LogHelper.enabled)
        {
            LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", 1, "Optimize module present so updating view : " + ramPercentage);
        }

        if (mRemoteViews != null && mNotification != null)
        {
            if (null == mOptimiseTask || null != ramPercentage)
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", 1, "Final  for optimisation ");
                }

                clearOptimiseResult();
                // Clearing defaults keeps the re-post from playing the default sound, vibration or
                // lights.
                mNotification.defaults = 0;
            }
            else
            {
                mRemoteViews.setViewVisibility(R.id.ll_optimise_view, View.GONE);
                mRemoteViews.setViewVisibility(R.id.ll_optimise_result, View.VISIBLE);
                mNotification.defaults = 0;
            }

            // On the restore path clearOptimiseResult has already posted, so the notification is
            // posted twice.
            this.showNotification();
        }
        else
        {
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("ENHANCED_NOTIFICATION", Log.WARN, "Failed to update optimise views: remote view is null");
            }
        }
    }

    /**
     * Cancels any optimise timer, shows the button view and re-applies every click intent from the
     * current enabled flags, so while a task runs the optimise taps still go to the placeholder
     * broadcast.
     */
    private void clearOptimiseResult()
    {
        if (mRemoteViews != null && mNotification != null)
        {
            if (mOptimiseTimer != null)
            {
                mOptimiseTimer.cancel();
                mOptimiseTimer.purge();
                mOptimiseTimer = null;
            }

            mRemoteViews.setViewVisibility(R.id.ll_optimise_view, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.ll_optimise_result, View.GONE);
            mNotification.defaults = 0;
            // Example: s_optimiseEnabled true and s_cacheCleanEnabled false, during a clean, give
            // optimise its feature intent while clean cache keeps the placeholder; scan always
            // gets its feature intent.
            this.setClickIntents(s_optimiseEnabled, s_cacheCleanEnabled, true);
            this.showNotification();
        }
        else
        {
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("ENHANCED_NOTIFICATION", Log.WARN, "Failed to remove optimization result : remote view or notification is null");
            }
        }
    }

    // Runs the optimisation in the background and updates the notification view
    class OptimiseTask extends AsyncTask<Void, String, Void>
    {
        /**
         * Runs on the thread that called executeParallel, before the background work: swaps the
         * tick for the animation, disables optimise taps, and makes taps on the result view the
         * placeholder broadcast.
         */
        @Override
        protected void onPreExecute()
        {
            // Change image
            mRemoteViews.setViewVisibility(R.id.iv_optimize_tick, View.GONE);
            mRemoteViews.setViewVisibility(R.id.iv_optimize_anim, View.VISIBLE);
            // Must change before updateOptimiseView below, since any later intent refresh reads
            // it.
            s_optimiseEnabled = false;
            mRemoteViews.setOnClickPendingIntent(R.id.ll_optimise_result, PendingIntent.getBroadcast(context, 0, new Intent(context, QuickSettingsNotificationReceiver.class),
                                                                                                     PendingIntent.FLAG_UPDATE_CURRENT));

            // Update view
            updateOptimiseView(null);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // A task cancelled before this point skips the optimisation and publishes nothing.
                if (isCancelled())
                {
                    if (LogHelper.enabled)
                    {
                        LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", Log.WARN, "1 Error : Optimization task cancelled");
                    }
                }
                else
                {
                    // The returned message is passed to onProgressUpdate for the toast; a null
                    // message shows no toast.
                    String resultMsg = OptimizationMenu.optimizeFromNotification();
                    publishProgress(resultMsg);
                    // Holding the background thread for two seconds keeps the result view up,
                    // because onPostExecute restores the button only after doInBackground returns.
                    SystemClock.sleep(2000);
                }
            }
            catch (NoSuchMethodError e)
            {
                // NoSuchMethodError is an Error rather than an Exception, so it needs its own
                // catch to stop it from failing the task.
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", Log.WARN, "Error : Optimize utils method not found");
                }
            }
            catch (Exception e)
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logWithThrowable("QUICKSETTINGS_NOTIFICATION", Log.WARN, "Error while optimizing device", e);
                }
            }

            return null;
        }

        // This method receives progress messages as an argument and updates the notification view with that
        // message
        @Override
        protected void onProgressUpdate(String... operation)
        {
            // Runs on the main thread: replaces the animation with the tick; mOptimiseTask is
            // still set, so updateOptimiseView(null) keeps the result view showing.
            mRemoteViews.setViewVisibility(R.id.iv_optimize_tick, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.iv_optimize_anim, View.GONE);
            updateOptimiseView(null);

            // Show the optimisation result message as a toast
            String msg = operation[0];

            if (msg != null)
            {
                // With the overlay permission the message goes through showWarning, otherwise
                // through showStatus.
                if (hasOverlayPermission())
                {
                    ToastUtils.showWarning(msg, Toast.LENGTH_SHORT);
                }
                else
                {
                    ToastUtils.showStatus(msg, Toast.LENGTH_SHORT);
                }

            }
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Not reached for a cancelled task; onPostExecute runs only after a normal finish.
            onOptimiseComplete(result);
        }

        /**
         * Clears the task first so updateOptimiseView(null) takes its restore branch, and sets
         * s_optimiseEnabled true before that call so clearOptimiseResult attaches the optimise
         * feature intent again.
         */
        protected void onOptimiseComplete(Void result)
        {
            // Update the UI after optimization is done
            mOptimiseTask = null;
            s_optimiseEnabled = true;
            mRemoteViews.setViewVisibility(R.id.iv_optimize_anim, View.GONE);
            updateOptimiseView(null);
        }

    }

    /*****  END OPTIMISE METHODS */

    /*****  CLEAN CACHE METHODS BELOW */

    public void onCleanCacheClick()
    {
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", 1, "click on clean cache");
        }

        // Check license
        boolean isQSLicensed = ApplicationManager.getInstance().getFlagStore().isEnabled(31);
        // Clean cache needs flags 31 and 38 both enabled.
        boolean isCCLicensed = ApplicationManager.getInstance().getFlagStore().isEnabled(38);

        if (isQSLicensed && isCCLicensed)
        {
            String mTypeClenCache = context.getString(R.string.qs_analytics_clean_cache);
            LogStub.trace("type_cache", mTypeClenCache);

            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
            analyticsTracker.sendEvent("Quick Settings Notification", "Functionality", mTypeClenCache, null);

            // From Android M onward no task runs: the shade closes and the storage settings screen
            // opens instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // Do nothing just show settings for deleting app cache
                this.closeSystemDialogs(context);
                CleanCacheUtil.openInternalStorageSettings();
            }
            else
            // For lower android versions
            {
                // When requestStoragePermission returns false the shade only closes; a later tap
                // starts the task once it returns true.
                if (!CleanCacheUtil.requestStoragePermission())
                {
                    this.closeSystemDialogs(context);
                }
                else
                {

                    try
                    {
                        // A clean already running is left alone and the tap is only logged.
                        if (mCacheCleanTask != null && AsyncTask.Status.RUNNING == mCacheCleanTask.getStatus())
                        {
                            if (LogHelper.enabled)
                            {
                                LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", 1, "cache cleaning  already running");
                            }
                        }
                        else
                        {
                            mCacheCleanTask = new CacheCleanTask();
                            AsyncTaskCompat.executeParallel(mCacheCleanTask);
                        }


                    }
                    catch (Exception e)
                    {
                        if (LogHelper.enabled)
                        {
                            LogHelper.logWithThrowable("QUICKSETTINGS_NOTIFICATION", 1, "Error while starting clean cache task", e);
                        }
                    }

                }
            }
        }
        else
        {
            // Show warning toast if either of the required licenses is missing
            String licenseMessage = LicenseHelper.getLicenseMessage();
            if (!TextUtils.isEmpty(licenseMessage))
            {
                ToastUtils.makeToast(licenseMessage, Toast.LENGTH_SHORT);
                closeSystemDialogs(context);
            }

            if (LogHelper.enabled)
            {
                LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", 1, "quick settings service or clean cache service is not licensed");
            }
        }
    }

    // Cleans the cache in the background and updates the notification view
    class CacheCleanTask extends AsyncTask<Void, Object, Boolean>
    {
        /**
         * Bytes freed by this run, written in doInBackground and read in showCleanResult; 0
         * selects the empty-cache message.
         */
        long cacheCleanedBytes = 0;

        @Override
        protected void onPreExecute()
        {
            // The static flag catches a clean already in progress; cancel(false) sends this task
            // to onCancelled instead of onPostExecute, which passes null and shows no toast.
            if (s_cacheCleanRunning)
            {
                cancel(false);
            }
            else
            {
                mRemoteViews.setViewVisibility(R.id.iv_cache_clean_tick, View.GONE);
                mRemoteViews.setViewVisibility(R.id.iv_cache_clean_anim, View.VISIBLE);
                mRemoteViews.setOnClickPendingIntent(R.id.ll_clean_cache_result, PendingIntent.getBroadcast(context, 0, new Intent(context, QuickSettingsNotificationReceiver.class),
                                                                                                            PendingIntent.FLAG_UPDATE_CURRENT));

                // mCacheCleanTask already points at this task, so showCacheCleanResult swaps the
                // button for the result view and posts.
                showCacheCleanResult();
                // onCleanCacheCompleted acts only while this is true; s_cacheCleanEnabled false
                // makes later intent refreshes give clean cache the placeholder broadcast.
                s_cacheCleanRunning = true;
                s_cacheCleanEnabled = false;
            }
        }

        /* Background feature for cleaning cache*/

        @Override
        protected Boolean doInBackground(Void... params)
        {
            boolean  result = false;

            // Skip the cleaning and report nothing cleaned
            if (CleanCacheUtil.canCleanCache())
            {
                // When canCleanCache returns true, the task reports success with 0 bytes, which
                // leads to the empty-cache message.
                result = true;
                cacheCleanedBytes = 0;

            }
            else
            {
                // Check in case task has been cancelled
                try
                {
                    // A cancel that lands before this check skips cleaning and returns false.
                    if (isCancelled())
                    {
                        result = false;
                    }
                    else
                    {
                        // cleanCache returns the freed byte count; an exception from it becomes a
                        // false result, which shows no toast.
                        cacheCleanedBytes = CleanCacheUtil.cleanCache();
                        result = true;
                    }
                }
                catch (Exception ex)
                {
                    result = false;
                }

            }

            return result;

        }

        @Override
        protected void onCancelled()
        {
            // Passes null: no toast, but if a clean was marked running the flags, tick, re-post
            // and reset timer are still handled.
            onCleanCacheCompleted(null);
        }

        //This method shows the result of CacheCleanTask on notification view
        @Override
        protected void onPostExecute(Boolean result)
        {
            showCleanResult(result);
        }

        protected void showCleanResult(Boolean result)
        {
            // doInBackground returns a primitive boolean that is boxed, so unboxing here never
            // meets null. Example: 5,242,880 freed bytes give the success message built from
            // formatBytesShort, 0 bytes the empty-cache text, and false no toast.
            if (result)
            {
                if (0 != cacheCleanedBytes)
                {
                    onCleanCacheCompleted(ResourceHelper.getFormattedString(R.string.qs_cache_cleaned_success_msg, ByteSizes.formatBytesShort(cacheCleanedBytes)));
                }
                else
                {
                    onCleanCacheCompleted(ResourceHelper.getStringResource(R.string.qs_empty_cache_notification));
                }
            }
            else
            {
                onCleanCacheCompleted(null);
            }

        }

    }

    /**
     * Shows the result view only while a clean task is recorded, and in all cases clears defaults
     * and re-posts.
     */
    private synchronized void showCacheCleanResult()
    {
        if (mRemoteViews != null && mNotification != null)
        {
            if (mCacheCleanTask != null)
            {
                mRemoteViews.setViewVisibility(R.id.ll_clean_cache_view, View.GONE);
                mRemoteViews.setViewVisibility(R.id.ll_clean_cache_result, View.VISIBLE);
                mRemoteViews.setViewVisibility(R.id.iv_cache_clean_anim, View.VISIBLE);
            }

            mNotification.defaults = 0;
            this.showNotification();
        }
    }

    /**
     * Last step of a clean, from onPostExecute or onCancelled on the main thread: clears the task,
     * and only if a clean was marked running resets the flags, shows the tick, points result taps
     * at the placeholder broadcast, shows any toast, re-posts and schedules the item reset.
     */
    private void onCleanCacheCompleted(String toastText)
    {

        if (LogHelper.enabled)
        {
            LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", 1, "onCleanCacheCompleted : " + toastText);
        }

        mCacheCleanTask = null;

        if (s_cacheCleanRunning)
        {
            s_cacheCleanRunning = false;
            s_cacheCleanEnabled = true;

            // A dismissFeature during the clean leaves no layout, so the notification is rebuilt
            // and put straight into the result state before the tick is applied.
            if (mRemoteViews == null)
            {
                initializeFeatureNotification();
                updateFeatureItems();
                mRemoteViews.setViewVisibility(R.id.ll_clean_cache_view, View.GONE);
                mRemoteViews.setViewVisibility(R.id.ll_clean_cache_result, View.VISIBLE);
            }

            // Stop animation
            mRemoteViews.setViewVisibility(R.id.iv_cache_clean_tick, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.iv_cache_clean_anim, View.GONE);

            // Show refresh button
            mRemoteViews.setOnClickPendingIntent(R.id.ll_clean_cache_result, PendingIntent.getBroadcast(context, 0, new Intent(context, QuickSettingsNotificationReceiver.class),
                                                                                                        PendingIntent.FLAG_UPDATE_CURRENT));

            mNotification.defaults = 0;

            if (toastText != null)
            {
                if (hasOverlayPermission())
                {
                    ToastUtils.showWarning(toastText, Toast.LENGTH_LONG);
                }
                else
                {
                    ToastUtils.showStatus(toastText, Toast.LENGTH_LONG);
                }

            }

            // Show/update results
            this.showNotification();

            // Set the cache reset job
            scheduleCacheCleanReset();
        }
    }

    /**
     * True only when PermissionUtil returns exactly one entry and that entry is true; a null array
     * or any other length counts as no permission.
     */
    private static boolean hasOverlayPermission()
    {
        boolean[] permissions = PermissionUtil.checkPermissions(ApplicationManager.getAppContext(), requiredPermissions);
        boolean hasOverlayPermission = false;

        if (permissions != null)
        {
            hasOverlayPermission = permissions.length == 1
                                   && permissions[0];
        }

        return hasOverlayPermission;
    }

    // Setup cache reset timer
    private void scheduleCacheCleanReset()
    {
        // Replacing any pending reset means only the newest clean's timer fires.
        if (mCacheCleanTimer != null)
        {
            mCacheCleanTimer.cancel();
            mCacheCleanTimer.purge();
            mCacheCleanTimer = null;
        }

        // Setup ui reset for clean cache after two seconds
        mCacheCleanTimer = new Timer();
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                // Runs on the Timer's own background thread, not the main thread.
                resetCacheCleanView();
            }
        };
        mCacheCleanTimer.schedule(task, 2000L);
    }

    /**
     * Restores the clean cache button and re-applies the click intents from the current flags;
     * does nothing if the notification was dismissed in the meantime.
     */
    private void resetCacheCleanView()
    {
        if (mRemoteViews != null && mNotification != null)
        {
            // This is the timer that invoked the method; cancelling it from its own task lets the
            // timer thread end after this run.
            if (mCacheCleanTimer != null)
            {
                mCacheCleanTimer.cancel();
                mCacheCleanTimer.purge();
                mCacheCleanTimer = null;
            }

            // Reset view
            mRemoteViews.setViewVisibility(R.id.ll_clean_cache_view, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.ll_clean_cache_result, View.GONE);
            mNotification.defaults = 0;
            this.setClickIntents(s_optimiseEnabled, s_cacheCleanEnabled, true);
            this.showNotification();
        }

    }

    /*****  END CLEAN CACHE METHODS */

    /** This method update the battery status
     */
    public synchronized void updateBatteryView(String message, boolean show)
    {
        // A blank message hides the whole battery block; otherwise the message and level are
        // shown, a level of 57 becoming "57%".
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", 1, "Updating battery view : info=" + message + ",notify=" + show);
        }

        if (mRemoteViews != null && mNotification != null)
        {
            if (StringUtils.isBlank(message))
            {
                mRemoteViews.setViewVisibility(R.id.llBatteryInfo, View.GONE);
            }
            else
            {
                mRemoteViews.setViewVisibility(R.id.llBatteryInfo, View.VISIBLE);
                mRemoteViews.setTextViewText(R.id.tvBatteryStatus, message);
                mRemoteViews.setTextViewText(R.id.tvBatteryPerc, DeviceInfo.getBatteryLevel(context) + "%");
            }

            mNotification.defaults = 0;

            // updateFeatureItems passes false and posts afterwards itself.
            if (show)
            {
                this.showNotification();
            }
        }
    }

    /**
     * update card count view
     * @param count number of cards, shown only when between 1 and 99
     */
    public synchronized void updateCardCountView(int count)
    {
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", 1, "Updating updateCardCountView : count=" + count);
        }

        if (mRemoteViews != null && mNotification != null)
        {
            // Only 1 to 99 fit the badge: 0, negatives and 100 or more hide it, while 7 shows "7".
            if (count >= 1 && count <= 99)
            {
                mRemoteViews.setViewVisibility(R.id.tvCardCount, View.VISIBLE);
                mRemoteViews.setTextViewText(R.id.tvCardCount, "" + count);
            }
            else
            {
                mRemoteViews.setViewVisibility(R.id.tvCardCount, View.GONE);
            }

            mNotification.defaults = 0;

            // Posts on every call, even when the badge did not change.
            this.showNotification();
        }
    }

    /**
     * Needs flags 31 and 2, records the analytics event, starts a quick scan and then collapses
     * the shade; if starting throws, the error is logged and the shade stays open.
     */
    public void onScanClick()
    {
        // Check license
        boolean isQSEnabled = ApplicationManager.getInstance().getFlagStore().isEnabled(31);
        boolean isQuickScanEnabled = ApplicationManager.getInstance().getFlagStore().isEnabled(2);

        if (isQSEnabled && isQuickScanEnabled)
        {
            String mTypeScan = context.getString(R.string.qs_analytics_scan);
            LogStub.trace("type_scan", mTypeScan);

            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
            analyticsTracker.sendEvent("Quick Settings Notification", "Functionality", mTypeScan, null);

            try
            {
                ScanUtil.startQuickScan();
                this.closeSystemDialogs(context);
            }
            catch (NoSuchMethodError ex)
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("QUICKSETTINGS_NOTIFICATION", Log.WARN, "Error : Scan utils method not found");
                }
            }
            catch (Exception e)
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logWithThrowable("QUICKSETTINGS_NOTIFICATION", Log.WARN, "Error while scanning", e);
                }
            }
        }
        else
        {
            // Show warning toast if either of the required licenses is missing
            String licenseMessage = LicenseHelper.getLicenseMessage();

            if (!TextUtils.isEmpty(licenseMessage))
            {
                ToastUtils.makeToast(licenseMessage, Toast.LENGTH_SHORT);
                closeSystemDialogs(context);
            }

        }


    }

}
