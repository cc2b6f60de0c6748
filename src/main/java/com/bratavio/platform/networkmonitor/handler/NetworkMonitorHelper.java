package com.bratavio.platform.networkmonitor.handler;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.jobscheduler.TaskRequest;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.format.size.ByteSizes;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.networkmonitor.NetworkMonitorConstants;
import com.bratavio.platform.networkmonitor.R;
import com.bratavio.platform.networkmonitor.dataplan.DataPlanHelper;
import com.bratavio.platform.networkmonitor.dataplan.TrackerHelper;
import com.bratavio.platform.networkmonitor.dataplan.model.DataPlanSettingsManager;
import com.bratavio.platform.networkmonitor.receivers.UsageActionReceiver;
import com.bratavio.platform.networkmonitor.services.NetworkMonitorGcmTaskService;
import com.bratavio.platform.networkmonitor.services.NetworkMonitorJobService;
import com.bratavio.platform.networkmonitor.ui.appwise.DailyLimitCard;
import com.bratavio.platform.networkmonitor.ui.appwise.DataPlanCard;
import com.bratavio.platform.networkmonitor.ui.appwise.DataPlanStatusCard;
import com.bratavio.platform.networkmonitor.ui.appwise.PlanAbortedCard;
import com.bratavio.platform.notification.NotificationAction;
import com.bratavio.platform.notification.NotificationData;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.networkmonitor.BillCycleInfo;
import com.bratavio.sdk.networkmonitor.NetworkMonitor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Utility class for Data Usage module.
 */
public class NetworkMonitorHelper
{
    /**
     * Unregisters the usage action receiver and cancels the scheduled jobs of the data usage functionality.
     */
    public static void scheduleAllAlarms()
    {
        unregisterDataUsageReceiver( "NETWORK_MOBILE" );
        unregisterDataUsageReceiver( "NETWORK_WIFI" );

        cancelDailyUsageLimitReceiver( "NETWORK_MOBILE" );
        cancelDailyUsageLimitReceiver( "NETWORK_WIFI" );

        NetworkMonitorHelper.cancelPromotionalCardReceiver();

        NetworkMonitorHelper.cancelCustomDataPlanReceiver( "NETWORK_MOBILE" );
        NetworkMonitorHelper.cancelCustomDataPlanReceiver( "NETWORK_WIFI" );
    }

    /**
     * Cancels the notifications associated with the data usage functionality.
     */
    public static void cancelAllAlarms()
    {
        NetworkMonitorHelper.cancelDataPlanOverNotification( "NETWORK_MOBILE" );
        NetworkMonitorHelper.cancelDataPlanOverNotification( "NETWORK_WIFI" );
        NetworkMonitorHelper.dismissDataPlanOverNotification( "NETWORK_MOBILE" );
        NetworkMonitorHelper.dismissDataPlanOverNotification( "NETWORK_WIFI" );

        NetworkMonitorHelper.cancelDailyLimitNotification( "NETWORK_MOBILE" );
        NetworkMonitorHelper.cancelDailyLimitNotification( "NETWORK_WIFI" );
    }

    /**
     * Cancel/Remove the notifications which are associated with the specific SIM.
     *
     * @param simId Unique id associated with the SIM.
     */
    public static void cancelAlarmsFor( String simId )
    {
        NetworkMonitorHelper.cancelDataPlanOverNotification( simId );
        NetworkMonitorHelper.dismissDataPlanOverNotification( simId );
        NetworkMonitorHelper.cancelDailyLimitNotification( simId );
    }

    /**
     * Removes the data usage cards from the dashboard.
     */
    public static void scheduleDailyUsageReset()
    {
        NetworkMonitorHelper.removePromotionalCard( "NETWORK_MOBILE" );
        NetworkMonitorHelper.removePromotionalCard( "NETWORK_WIFI" );

        NetworkMonitorHelper.removeDataPlanCard( "NETWORK_MOBILE" );
        NetworkMonitorHelper.removeDataPlanCard( "NETWORK_WIFI" );

        NetworkMonitorHelper.removeNetworkMonitorCard();
    }

    /**
     * Removes the data usage cards from the dashboard.
     *
     * @param simId Unique id associated with the SIM.
     */
    public static void cancelDailyUsageReset( String simId )
    {
        NetworkMonitorHelper.removePromotionalCard( simId );

        NetworkMonitorHelper.removeDataPlanCard( simId );

        NetworkMonitorHelper.removeNetworkMonitorCard();

        // This also removes the plan aborted card, id 90.
        NetworkMonitorHelper.hideDataPlanSettings();
    }

    /**
     * Removes the stored trigger times and the first run flag from the network monitor preferences.
     */
    public static void scheduleDailyUsageReceiver()
    {
        Context context = ApplicationManager.getAppContext();

        // usageLevel40 holds the promotional card trigger time. Removing these keys makes the next
        // register call compute fresh trigger times.
        EncryptedPrefs.remove(context, "F1PrefNetworkMonitor", NetworkMonitorConstants.usageLevel40);

        EncryptedPrefs.remove(context, "F1PrefNetworkMonitor", NetworkMonitorConstants.dailyUsageLimitTriggerTimeKey);

        EncryptedPrefs.remove(context, "F1PrefNetworkMonitor", NetworkMonitorConstants.startDataPlanTriggerTimeKey);

        EncryptedPrefs.remove(context, "F1PrefNetworkMonitor", "KEY_DU_IS_FIRST_RUN");

        EncryptedPrefs.remove(context, "F1PrefNetworkMonitor", NetworkMonitorConstants.activationTimeStampKey);
    }

    /**
     * Stores the daily usage limit trigger time and schedules the job if the trigger time
     * lies in the future.
     */
    public static void registerDailyUsageLimitReceiver( String simId )
    {
        Context context = ApplicationManager.getAppContext();

        long triggerTime = EncryptedPrefs.getLong( context, "F1PrefNetworkMonitor",
                NetworkMonitorConstants.dailyUsageLimitTriggerTimeKey, 0l );
        long currentTime = System.currentTimeMillis();

        // A stored trigger time is reused, so registering again keeps the first computed time.
        // cancelDailyUsageLimitReceiver removes it so the next registration computes a new one.
        if ( triggerTime <= 0 )
        {
            triggerTime = DateUtils.getTimeAfterDays( 1, 9, 30, 0 );
        }

        if ( LogHelper.enabled )
        {
            LogHelper.logMessage( "NETWORK_MONITOR", 1,
                    "registerDailyUsageLimitReceiver()::Trigger Time: " + triggerTime );
        }
        // The time is stored before the future check. If it has already passed, it stays stored
        // and no job is scheduled.
        EncryptedPrefs.putLong( context, "F1PrefNetworkMonitor",
                NetworkMonitorConstants.dailyUsageLimitTriggerTimeKey, triggerTime );

        long duration = triggerTime - currentTime;
        if ( duration > 0 )
        {
            TaskRequest task = null;
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
            {
                // Job id 327 and the component chosen by the SDK check must match
                // cancelDailyUsageLimitReceiver, or the cancel cannot find this job.
                task = new TaskRequest( 327,
                        new ComponentName( context, NetworkMonitorJobService.class ) );
            }
            else
            {
                task = new TaskRequest( 327,
                        new ComponentName( context, NetworkMonitorGcmTaskService.class ) );
            }
            // The delay is relative to now. For example, a trigger at 10:00:00 with the clock at
            // 09:30:00 gives 1,800,000 ms.
            task.setMinLatencyMillis( duration );
            JobSchedulerCompat.scheduleJob( context, task );
        }
    }

    /**
     * Cancels the daily usage limit job and removes its trigger time.
     */
    public static void cancelDailyUsageLimitReceiver( String simId )
    {
        Context context = ApplicationManager.getAppContext();

        TaskRequest task = null;
        // The same SDK check as in registration picks the same component, so the cancel request
        // matches the scheduled job.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            task = new TaskRequest( 327, new ComponentName(
                    context, NetworkMonitorJobService.class ) );
        }
        else
        {
            task = new TaskRequest( 327, new ComponentName(
                    context, NetworkMonitorGcmTaskService.class ) );
        }

        JobSchedulerCompat.cancelJob( context, task );
        EncryptedPrefs.remove( context, "F1PrefNetworkMonitor",
                NetworkMonitorConstants.dailyUsageLimitTriggerTimeKey );
    }

    /**
     * Stores the promotional card trigger time and schedules its job. If the trigger time
     * has already passed, the tracker is notified instead.
     */
    public static void registerPromotionalCardReceiver()
    {
        Context context = ApplicationManager.getAppContext();

        long triggerTime = EncryptedPrefs.getLong( context, "F1PrefNetworkMonitor",
                NetworkMonitorConstants.usageLevel40, 0l );
        long currentTime = System.currentTimeMillis();

        // Only an unset value of 0 is replaced here. A negative stored value is kept, and since it
        // lies in the past it leads to recordLaunch.
        if ( triggerTime == 0 )
        {
            triggerTime = DateUtils.getTimeAfterDays( 10, 9, 0, 0 );
        }

        if ( LogHelper.enabled )
        {
            LogHelper.logMessage( "NETWORK_MONITOR", 1,
                    "registerPromotionalCardReceiver()::Trigger Time: " + triggerTime );
        }
        EncryptedPrefs.putLong( context, "F1PrefNetworkMonitor",
                NetworkMonitorConstants.usageLevel40, triggerTime );

        long duration = triggerTime - currentTime;
        // A trigger time that has already passed is handled immediately through the tracker
        // instead of through a job.
        if ( duration <= 0 )
        {
            TrackerHelper.getInstance().recordLaunch();
        }
        else
        {
            TaskRequest task = null;
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
            {
                // Job id 326 must match cancelPromotionalCardReceiver.
                task = new TaskRequest( 326, new ComponentName( context,
                        NetworkMonitorJobService.class ) );
            }
            else
            {
                task = new TaskRequest( 326, new ComponentName( context,
                        NetworkMonitorGcmTaskService.class ) );
            }

            task.setMinLatencyMillis( duration );
            JobSchedulerCompat.scheduleJob( context, task );
        }
    }

    /**
     * Cancels the promotional card job and removes its trigger time.
     */
    public static void cancelPromotionalCardReceiver()
    {
        Context context = ApplicationManager.getAppContext();

        TaskRequest task = null;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            task = new TaskRequest( 326, new ComponentName( context,
                    NetworkMonitorJobService.class ) );
        }
        else
        {
            task = new TaskRequest( 326, new ComponentName( context,
                    NetworkMonitorGcmTaskService.class ) );
        }

        JobSchedulerCompat.cancelJob( context, task );

        EncryptedPrefs.remove( context, "F1PrefNetworkMonitor",
                NetworkMonitorConstants.usageLevel40 );
    }

    /**
     * Schedules the job which starts the custom data plan at its cycle start date.
     */
    public static void registerCustomDataPlanReceiver( String simId )
    {
        Context context = ApplicationManager.getAppContext();

        long triggerTime = EncryptedPrefs.getLong( context, "F1PrefNetworkMonitor",
                NetworkMonitorConstants.startDataPlanTriggerTimeKey, 0l );
        if ( triggerTime <= 0 )
        {
            Calendar cycleStartDate = DataPlanHelper.getInstance().getCycleStartDate( simId );
            // Without a cycle start date nothing is stored, so hasDataPlanStartTime keeps
            // returning false.
            if ( cycleStartDate == null )
            {
                return;
            }

            // Only the year, month and day of the cycle start are used to build the trigger time.
            triggerTime = NetworkMonitor.createCalendar( cycleStartDate.get( Calendar.YEAR ),
                    cycleStartDate.get( Calendar.MONTH ), cycleStartDate.get( Calendar.DAY_OF_MONTH ) )
                    .getTimeInMillis();
        }

        if ( LogHelper.enabled )
        {
            LogHelper.logMessage( "NETWORK_MONITOR", 1,
                    "registerReceiverToStartCustomDataPlan()::Trigger Time: " + triggerTime );
        }
        // The time is stored even when it has already passed. hasDataPlanStartTime then reports
        // true although no job is scheduled.
        EncryptedPrefs.putLong( context, "F1PrefNetworkMonitor",
                NetworkMonitorConstants.startDataPlanTriggerTimeKey, triggerTime );

        long duration = triggerTime - System.currentTimeMillis();
        if ( duration > 0 )
        {
            TaskRequest task = null;
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
            {
                // Job id 328 must match cancelCustomDataPlanReceiver.
                task = new TaskRequest( 328,
                        new ComponentName( context, NetworkMonitorJobService.class ) );
            }
            else
            {
                task = new TaskRequest( 328,
                        new ComponentName( context, NetworkMonitorGcmTaskService.class ) );
            }

            task.setMinLatencyMillis( duration );
            JobSchedulerCompat.scheduleJob( context, task );
        }
    }

    /**
     * Cancels the job which starts the custom data plan and removes its trigger time.
     */
    public static void cancelCustomDataPlanReceiver( String simId )
    {
        Context context = ApplicationManager.getAppContext();

        TaskRequest task = null;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            task = new TaskRequest( 328, new ComponentName( context,
                    NetworkMonitorJobService.class ) );
        }
        else
        {
            task = new TaskRequest( 328, new ComponentName( context,
                    NetworkMonitorGcmTaskService.class ) );
        }

        JobSchedulerCompat.cancelJob( context, task );

        EncryptedPrefs.remove( context, "F1PrefNetworkMonitor",
                NetworkMonitorConstants.startDataPlanTriggerTimeKey );
    }

    /**
     * Cancel daily limit notification.
     */
    public static void cancelDailyLimitNotification( String dataPlanId )
    {
        Context context = ApplicationManager.getAppContext();

        NotificationHelper.cancelNotification( context, 23000 );
    }

    /**
     * Shows the daily limit reached notification with continue and disconnect actions.
     */
    public static void showDailyLimitNotification( String dataPlanId )
    {
        NotificationData notificationData = new NotificationData();
        notificationData.setNotificationId( 23000 );
        notificationData.setOngoing( true );
        notificationData.setText( ResourceHelper.getStringResource( R.string.du_notification_daily_limit_reached ) );
        notificationData.setTitle( ResourceHelper.getStringResource( R.string.app_name ) );

        Context context = ApplicationManager.getAppContext();

        NotificationAction action = new NotificationAction();
        action.setTitle( ResourceHelper.getStringResource( R.string.du_action_notification_continue ) );
        // Both actions and both notifications use request code 22000. The PendingIntents stay
        // distinct because their Intent actions differ. FLAG_CANCEL_CURRENT replaces any earlier
        // PendingIntent for the same action, so only the newest one can fire.
        action.setActionIntent( PendingIntent.getBroadcast( context, 22000,
                new Intent( "com.bratavio.platform.ACTION_DL_CONTINUE_USAGE" ).setPackage( context.getPackageName() ),
                PendingIntent.FLAG_CANCEL_CURRENT ) );

        notificationData.addAction( action );

        action = new NotificationAction();
        action.setTitle( ResourceHelper.getStringResource( R.string.du_action_notification_disconnect ) );
        action.setActionIntent( PendingIntent.getBroadcast( context, 22000,
                new Intent( "com.bratavio.platform.ACTION_DL_DISCONNECT" ).setPackage( context.getPackageName() ),
                PendingIntent.FLAG_CANCEL_CURRENT ) );

        notificationData.addAction( action );
        notificationData.setFlags( Notification.FLAG_AUTO_CANCEL );
        notificationData.setTicker( ResourceHelper.getStringResource( R.string.du_notification_daily_limit_reached ) );
        NotificationHelper.showNotification( context, notificationData );

        AnalyticsTracker.getInstance().sendEvent( "Network Monitor",
                "Functionality",
                ResourceHelper.getStringResource( R.string.du_ga_fun_daily_limit_reached ), null );
    }

    /**
     * Cancelled the data plan over notification.
     */
    public static void cancelDataPlanOverNotification( String dataPlanId )
    {
        Context context = ApplicationManager.getAppContext();

        NotificationHelper.cancelNotification( context, 22000 );
    }

    /**
     * Shows the data plan over notification with continue and disconnect actions.
     */
    public static void showDataPlanOverNotification( String dataPlanId )
    {
        NotificationData notificationData = new NotificationData();
        notificationData.setNotificationId( 22000 );
        notificationData.setOngoing( true );
        notificationData.setText( ResourceHelper.getStringResource( R.string.du_notification_data_plan_over ) );
        notificationData.setTitle( ResourceHelper.getStringResource( R.string.app_name ) );

        Context context = ApplicationManager.getAppContext();

        NotificationAction action = new NotificationAction();
        action.setTitle( ResourceHelper.getStringResource( R.string.du_action_notification_continue ) );
        action.setActionIntent( PendingIntent.getBroadcast( context, 22000,
                new Intent( "com.bratavio.platform.ACTION_PO_CONTINUE_USAGE" ).setPackage( context.getPackageName() ),
                PendingIntent.FLAG_CANCEL_CURRENT ) );

        notificationData.addAction( action );

        action = new NotificationAction();
        action.setTitle( ResourceHelper.getStringResource( R.string.du_action_notification_disconnect ) );
        action.setActionIntent( PendingIntent.getBroadcast( context, 22000,
                new Intent( "com.bratavio.platform.ACTION_PO_DISCONNECT" ).setPackage( context.getPackageName() ),
                PendingIntent.FLAG_CANCEL_CURRENT ) );

        notificationData.addAction( action );
        notificationData.setFlags( Notification.FLAG_AUTO_CANCEL );
        notificationData.setTicker( ResourceHelper.getStringResource( R.string.du_notification_data_plan_over ) );
        notificationData.setPriority( 44 );
        NotificationHelper.showNotification( context, notificationData );

        AnalyticsTracker.getInstance().sendEvent( "Network Monitor",
                "Functionality",
                ResourceHelper.getStringResource( R.string.du_ga_fun_data_plan_over ), null );
    }

    /**
     * Dismiss the data plan over notification.
     */
    public static void dismissDataPlanOverNotification( String dataPlanId )
    {
        Context context = ApplicationManager.getAppContext();
        NotificationHelper.cancelNotification( context, 22000 );
    }

    /**
     * Add data plan card to the dashboard.
     */
    public static void showNetworkMonitorCard()
    {
        // Card id 43 must match removeNetworkMonitorCard.
        DashboardCardManager.getInstance().addCard( DataPlanCard.class, 43 );
    }

    /**
     * Remove data plan card from the dashboard.
     */
    public static void removeNetworkMonitorCard()
    {
        DashboardCardManager.getInstance().removeCard( 43 );
    }

    /**
     * Add promotional card to the dashboard.
     */
    public static void addPromotionalCard( String dataPlanId )
    {
        // Card id 48 must match removePromotionalCard.
        DashboardCardManager.getInstance().addCard( DailyLimitCard.class, 48 );
    }

    /**
     * Remove promotional card from the dashboard.
     */
    public static void removePromotionalCard( String dataPlanId )
    {
        DashboardCardManager.getInstance().removeCard( 48 );
    }

    /**
     * Add data plan status card to the dashboard.
     */
    public static void addDataPlanCard( String dataPlanId )
    {
        // Card id 46 must match removeDataPlanCard.
        DashboardCardManager.getInstance().addCard( DataPlanStatusCard.class, 46 );
    }

    /**
     * Remove data plan status card from the dashboard.
     */
    public static void removeDataPlanCard( String dataPlanId )
    {
        DashboardCardManager.getInstance().removeCard( 46 );
    }

    /**
     * Sends analytics events for the range of the data plan size and of the data consumed.
     *
     * @param dataPlanSize Data plan size in bytes.
     *
     * @param dataConsumed Data size in bytes.
     */
    public static void updateDataUsageCards( double dataPlanSize, double dataConsumed )
    {
        //Convert data plan to kilobytes.
        dataPlanSize = ByteSizes.convert( dataPlanSize, 0, 1 );
        // Thresholds are in kilobytes, so 300 * 1024 = 307,200 KB is 300 MB. For example, a 1.5 GB
        // plan is 1,572,864 KB and falls in the 1 GB to 2 GB bucket. Each upper bound is
        // inclusive.
        int stringId = R.string.du_ga_fun_greater_than_5gb;
        // Zero and negative plan sizes fall into the lowest bucket.
        if ( dataPlanSize <= 300 * 1024 )
        {
            stringId = R.string.du_ga_fun_less_than_300mb;
        }
        else if ( ( dataPlanSize > 300 * 1024 ) && ( dataPlanSize <= 1024 * 1024 ) )
        {
            stringId = R.string.du_ga_fun_300mb_to_1gb;
        }
        else if ( ( dataPlanSize > 1024 * 1024 ) && ( dataPlanSize <= 2 * 1024 * 1024 ) )
        {
            stringId = R.string.du_ga_fun_1gb_to_2gb;
        }
        else if ( ( dataPlanSize > 2 * 1024 * 1024 ) && ( dataPlanSize <= 5 * 1024 * 1024 ) )
        {
            stringId = R.string.du_ga_fun_2gb_to_5gb;
        }
        else if ( dataPlanSize > 5 * 1024 * 1024 )
        {
            stringId = R.string.du_ga_fun_greater_than_5gb;
        }

        AnalyticsTracker.getInstance().sendEvent( "Network Monitor",
                "Functionality",
                ResourceHelper.getFormattedString( R.string.du_ga_fun_user_data_plan,
                        ResourceHelper.getStringResource( stringId ) ), null );

        //Convert data consumed to kilobytes.
        dataConsumed = ByteSizes.convert( dataConsumed, 0, 1 );

        stringId = R.string.du_ga_fun_greater_than_1gb;
        // Zero or negative consumption is reported under its own label before the size buckets are
        // checked.
        if ( dataConsumed <= 0 )
        {
            stringId = R.string.du_ga_fun_app_having_offset;
        }
        else if ( dataConsumed <= 200 * 1024 )
        {
            // Bucket upper bounds are inclusive. For example, exactly 204,800 KB (200 MB) is
            // reported as less than 200 MB.
            stringId = R.string.du_ga_fun_less_than_200mb;
        }
        else if ( ( dataConsumed > 200 * 1024 ) && ( dataConsumed <= 400 * 1024 ) )
        {
            stringId = R.string.du_ga_fun_201mb_to_400mb;
        }
        else if ( ( dataConsumed > 400 * 1024 ) && ( dataConsumed <= 800 * 1024 ) )
        {
            stringId = R.string.du_ga_fun_401mb_to_800mb;
        }
        else if ( ( dataConsumed > 800 * 1024 ) && ( dataConsumed <= 1024 * 1024 ) )
        {
            stringId = R.string.du_ga_fun_801mb_to_1gb;
        }
        else if ( dataConsumed > 1024 * 1024 )
        {
            stringId = R.string.du_ga_fun_greater_than_1gb;
        }
        AnalyticsTracker.getInstance().sendEvent( "Network Monitor",
                "Functionality",
                ResourceHelper.getFormattedString( R.string.du_ga_fun_data_used_till, ResourceHelper.getStringResource( stringId ) ),
                null );
    }

    /**
     * Open the data settings. And show the toast.
     */
    public static void openMobileDataSettings()
    {
        if ( LogHelper.enabled )
        {
            LogHelper.logMessage( "NETWORK_MONITOR", Log.DEBUG, "Showing system setting screen to disable mobile data." );
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an activity.
        Intent intent = UiUtils.getDataUsageSettingsIntent( ApplicationManager.getAppContext(), true, Intent.FLAG_ACTIVITY_NEW_TASK );
        ApplicationManager.getAppContext().startActivity( intent );

        ToastUtils.showStatusById( R.string.du_msg_disable_mobile_data, Toast.LENGTH_SHORT );
    }

    /**
     * Determines if data plan is currently applicable; irrespective of data plan being aborted or not.
     * Current date should not be before start date and not after end date.
     *
     * @param billCycle start and end date instance.
     * @return boolean
     */
    public static boolean isDataPlanCycleInProgress( BillCycleInfo billCycle )
    {
        boolean isBillCycle = false;

        if ( billCycle != null )
        {
            Calendar currentDate = DateUtils.truncateToDay( Calendar.getInstance() );

            Calendar startDate = Calendar.getInstance();
            // Calendar.set takes a zero-based month, so the BillCycleInfo month fields are used in
            // that form. The time of day left over from getInstance is cleared by truncateToDay.
            startDate.set( billCycle.startYear, billCycle.startMonth, billCycle.startDay );
            startDate = DateUtils.truncateToDay( startDate );

            Calendar endDate = Calendar.getInstance();
            endDate.set( billCycle.endYear, billCycle.endMonth, billCycle.endDay );
            endDate = DateUtils.truncateToDay( endDate );

            // Both ends are inclusive, so the start day and the end day both count as inside the
            // cycle. A null cycle gives false.
            if ( ( currentDate.compareTo( startDate ) >= 0 ) && ( currentDate.compareTo( endDate ) <= 0 ) )
            {
                isBillCycle = true;
            }
            if ( LogHelper.enabled )
            {
                LogHelper.logMessage( "NETWORK_MONITOR", 1, "isDataPlanCycleInProgress: " + isBillCycle );
            }
        }
        return isBillCycle;
    }

    /**
     * Filter all the characters other than digits and decimal. Permit only 4
     * digits before decimal and 2 digits after decimal.
     *
     * @param txt Text value for filter.
     *
     * @return StringBuilder - Filtered text.
     */
    public static StringBuilder formatDataAmount( String txt )
    {
        // A null text throws here.
        int length = txt.length();
        StringBuilder builder = new StringBuilder();
        char character;
        boolean foundDecimal = false;
        int afterDecimalCharCount = 0;
        int beforeDecimalCharCount = 0;

        for ( int i = 0; i < length; i++ )
        {
            character = txt.charAt( i );
            // Character.isDigit also accepts non-ASCII digits, which are kept as they are.
            if ( Character.isDigit( character ) )
            {
                if ( foundDecimal )
                {
                    afterDecimalCharCount++;
                    // Extra digits are dropped, not rounded. For example, "12345.6789" gives
                    // "1234.67".
                    if ( afterDecimalCharCount > 2 )
                    {
                        continue;
                    }
                    builder.append( character );
                }
                else
                {
                    beforeDecimalCharCount++;
                    if ( beforeDecimalCharCount > 4 )
                    {
                        continue;
                    }
                    builder.append( character );
                }
            }
            else if ( ( character == '.' ) && !foundDecimal )
            {
                foundDecimal = true;
                builder.append( character );
            }
        }
        return builder;
    }

    /**
     * Returns the message associated with data usage status.
     *
     * @param status Data plan consumption status.
     * @return String - Message to be shown.
     */
    public static String getStatusMessage( String status )
    {
        String statusMsg = null;
        // A blank status gives null, and so does any status that matches none of the constants
        // below.
        if ( StringUtils.isBlank( status ) )
        {
            return statusMsg;
        }

        if ( NetworkMonitorConstants.good.equals( status ) )
        {
            statusMsg = ResourceHelper.getStringResource( R.string.du_status_msg_good );
        }
        else if ( NetworkMonitorConstants.ok.equals( status ) )
        {
            statusMsg = ResourceHelper.getStringResource( R.string.du_status_msg_ok );
        }
        else if ( NetworkMonitorConstants.overConsumed.equals( status ) )
        {
            statusMsg = ResourceHelper.getStringResource( R.string.du_status_msg_low );
        }
        else if ( NetworkMonitorConstants.underConsumed.equals( status ) )
        {
            statusMsg = ResourceHelper.getStringResource( R.string.du_status_msg_under_consumed );
        }
        else if ( NetworkMonitorConstants.exhausted.equals( status ) )
        {
            statusMsg = ResourceHelper.getStringResource( R.string.du_status_msg_exhausted );
        }
        else if ( NetworkMonitorConstants.aborted.equals( status ) )
        {
            // On Marshmallow and later, an aborted plan gets a different message when the
            // permissions checked by hasUsageStatsPermission are missing.
            if ( !NetworkMonitorHelper.hasUsageStatsPermission() )
            {
                statusMsg = ResourceHelper.getStringResource( R.string.du_status_msg_data_plan_aborted_perm_missing );
            }
            else
            {
                statusMsg = ResourceHelper.getStringResource( R.string.du_status_msg_aborted );
            }
        }
        return statusMsg;
    }

    /**
     * Only check if data plan trigger time is set. If not set, then no need to run any data plan related tasks since data plan is not set.
     *
     * @return true if the data plan start trigger time is stored.
     */
    public static boolean hasDataPlanStartTime( String simId )
    {
        long triggerTime = EncryptedPrefs.getLong( ApplicationManager.getAppContext(), "F1PrefNetworkMonitor",
                NetworkMonitorConstants.startDataPlanTriggerTimeKey, 0l );

        return ( triggerTime > 0 );
    }

    /**
     * Returns the stored number of times the set data plan card has appeared.
     * {@link #setSetDataPlanCardCount(int)} updates the number.
     *
     * @return Number of times set data plan card has appeared.
     */
    public static int getSetDataPlanCardCount()
    {
        return EncryptedPrefs.getInt( ApplicationManager.getAppContext(), "F1PrefNetworkMonitor",
                "KEY_COUNT_SET_DATA_PLAN_CARD", 0 );
    }

    /**
     * Stores the number of times the set data plan card has appeared.
     * {@link #getSetDataPlanCardCount()} reads the number.
     *
     * @param count Number of times data plan card has appeared under dashboard.
     */
    public static void setSetDataPlanCardCount( int count )
    {
        EncryptedPrefs.putInt( ApplicationManager.getAppContext(), "F1PrefNetworkMonitor",
                "KEY_COUNT_SET_DATA_PLAN_CARD", count );
    }

    /**
     * Normalize number value in the correct format. Like it removes extra 0s in
     * the beginning such as: 000002 will be shown as: 2 000002.345 will be
     * shown as: 2.345 000002.345000 will be shown as: 2.345000
     *
     * @param value Value of number already in string.
     *
     * @return String - Number in string after normalizing some patterns.
     */
    public static String normalizeNumber( String value )
    {
        // A null value throws here. The value is trimmed only for the test, so surrounding spaces
        // stay in the result.
        if ( value.trim().equals( "" ) )
        {
            value = "0";
        }
        // A lone "0" is left alone because stripping its zeros would leave nothing.
        if ( !value.equalsIgnoreCase( "0" ) )
        {
            // For example, "000002.345" becomes "2.345", "0.5" becomes ".5" before the next steps,
            // and "000" becomes "".
            value = value.replaceFirst( "^0*", "" ); //Remove all the leading zeros.
        }
        // An all-zero input such as "000" is restored to "0" here.
        if ( value.trim().equals( "" ) )
        {
            value = "0";
        }
        // For example, ".5" becomes "0.5".
        if ( value.startsWith( "." ) )
        {
            value = "0" + value; //Prepend 0
        }
        // For example, "5." becomes "5.0".
        if ( value.endsWith( "." ) )
        {
            value += "0";
        }

        if ( ( value.charAt( 0 ) == '.' ) && ( value.length() > 1 ) )
        {
            value = "0" + value;
        }
        return value;
    }

    /**
     * Determines if data plan has expired. Current date should be after end date.
     *
     * @param billCycle start and end date instance.
     * @return boolean
     */
    public static boolean isDataPlanOver( BillCycleInfo billCycle )
    {
        // A null cycle counts as expired.
        boolean isExpired = true;

        if ( billCycle != null )
        {
            Calendar currentDate = DateUtils.truncateToDay( Calendar.getInstance() );

            Calendar endDate = Calendar.getInstance();
            endDate.set( billCycle.endYear, billCycle.endMonth, billCycle.endDay );
            endDate = DateUtils.truncateToDay( endDate );

            isExpired = false;
            // The end day itself is not over. Only the days after it return true.
            if ( currentDate.compareTo( endDate ) > 0 )
            {
                isExpired = true;
            }
            if ( LogHelper.enabled )
            {
                LogHelper.logMessage( "NETWORK_MONITOR", 1, "isDataPlanOver: " + isExpired );
            }
        }
        return isExpired;
    }

    /**
     * Returns true if day has been changed.
     *
     * @param simId Sim identifier.
     *
     * @return boolean - True if new day has started. Else false.
     */
    public static boolean isDayChanged( String simId )
    {
        long diff = 0;
        // A blank id falls back to the mobile network key.
        simId = StringUtils.isBlank( simId ) ? "NETWORK_MOBILE" : simId;

        long value = DataPlanHelper.getInstance().getAlertValue( simId );
        Calendar calendarValue = Calendar.getInstance();
        calendarValue.setTimeInMillis( value );

        long currentTime = System.currentTimeMillis();
        Calendar calendarCurrentTime = Calendar.getInstance();
        calendarCurrentTime.setTimeInMillis( currentTime );

        // The stored alert time is compared with the current time.
        diff = DateUtils.daysBetween( calendarValue, calendarCurrentTime, false, true );

        if ( LogHelper.enabled )
        {
            LogHelper.logMessage( "NETWORK_MONITOR", 1, "DataUsageUtil::isDayChanged():diff: " + diff );
        }

        // Any non-zero day difference counts as a change.
        return ( diff != 0 );
    }

    /**
     * Stores the first run flag.
     *
     * @param firstRun Value of the flag.
     */
    public static void setFirstRun( boolean firstRun )
    {
        EncryptedPrefs.putBoolean( ApplicationManager.getAppContext(), "F1PrefNetworkMonitor",
                "KEY_DU_IS_FIRST_RUN", firstRun );
    }

    /**
     * @return boolean - Stored first run flag; true if not stored.
     */
    public static boolean isFirstRun()
    {
        // With no stored value, this counts as the first run.
        return EncryptedPrefs.getBoolean( ApplicationManager.getAppContext(), "F1PrefNetworkMonitor",
                "KEY_DU_IS_FIRST_RUN", true );
    }

    /**
     * Returns formatted date as "dd MMM, yyyy".
     *
     * @param calendar The date to be formatted.
     * @return The formatted date.
     */
    public static String formatDate( Calendar calendar )
    {
        // A null calendar gives an empty string.
        return calendar == null ? "" : DateUtils.formatDate( calendar, "dd MMM, yyyy" );
    }

    public static void unloadSettings()
    {
        if ( LogHelper.enabled )
        {
            LogHelper.logMessage( "NETWORK_MONITOR", Log.DEBUG, "unloadSettings()." );
        }

        // The cached helper instances are dropped so that the next access builds them again from
        // stored settings.
        DataPlanHelper.releaseInstance();
        TrackerHelper.clearInstance();

        EventHandler.resetInstance();
    }

    private static UsageActionReceiver sUsageActionReceiver;

    /**
     * Registers the data usage Receiver.
     */
    public final static void registerDataUsageReceiver( String tag )
    {
        try
        {
            IntentFilter intentFilter = new IntentFilter();
            // These four actions must match the Intent actions used by the show notification
            // methods, or the notification buttons reach no receiver.
            intentFilter.addAction( "com.bratavio.platform.ACTION_DL_CONTINUE_USAGE" );
            intentFilter.addAction( "com.bratavio.platform.ACTION_DL_DISCONNECT" );
            intentFilter.addAction( "com.bratavio.platform.ACTION_PO_CONTINUE_USAGE" );
            intentFilter.addAction( "com.bratavio.platform.ACTION_PO_DISCONNECT" );

            // Each call replaces the earlier registration, so only one receiver handles the actions.
            unregisterDataUsageReceiver( tag );
            UsageActionReceiver usageActionReceiver = new UsageActionReceiver();
            // From Tiramisu, a runtime-registered receiver can be given an export flag.
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, which the
            // package-scoped PendingIntents in the show methods satisfy.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU )
            {
                ApplicationManager.getAppContext().registerReceiver( usageActionReceiver, intentFilter,
                        Context.RECEIVER_NOT_EXPORTED );
            }
            else
            {
                ApplicationManager.getAppContext().registerReceiver( usageActionReceiver, intentFilter );
            }
            sUsageActionReceiver = usageActionReceiver;
        }
        catch ( Exception e )
        {

        }
    }

    /**
     * UnRegisters the data usage Receiver.
     */
    public final static void unregisterDataUsageReceiver( String tag )
    {
        try
        {
            if ( sUsageActionReceiver != null )
            {
                ApplicationManager.getAppContext().unregisterReceiver( sUsageActionReceiver );
                sUsageActionReceiver = null;
            }
        }
        catch ( Exception e )
        {

        }
    }

    /**
     * Returns the IMSI of the SIM whose subscription id matches the default data subscription.
     * Otherwise returns the IMSI of the first SIM, or of the second one if the first is not found.
     *
     * @return String - IMSI. Empty if telephony permission is not granted.
     */

    public final static String getImsi()
    {
        String userIdentifier = null;

        String identifier = null;

        // Without the phone state permission this returns an empty string, not null.
        if ( !hasPhoneStatePermission() )
        {
            if ( LogHelper.enabled )
            {
                LogHelper.logMessage( "NETWORK_MONITOR", Log.WARN, "getIMSI:telephony permission not granted." );
            }

            return "";
        }

        TelephonyInfo telephonyInfo = TelephonyInfo.getInstance( ApplicationManager.getAppContext() );

        String simID1 = telephonyInfo.getSubId1();
        String simID2 = telephonyInfo.getSubId2();

        String defaultId = TelephonyInfo.getDefaultDataSubscriberId();

        if ( LogHelper.enabled )
        {
            LogHelper.logMessage( "NETWORK_MONITOR", 1, "NetworkMonitorHelper:getIMSI::defaultDataSubscriptionId: " + defaultId );
        }

        if ( !StringUtils.isBlank( simID1 ) )
        {
            userIdentifier = telephonyInfo.getImsi1();
            if ( LogHelper.enabled )
            {
                LogHelper.logMessage( "NETWORK_MONITOR", 1, "NetworkMonitorHelper:getIMSI::subscriberId1: " + simID1 );
            }
            // Subscription ids are compared with the default data subscription without regard to
            // case. On a match, that SIM's IMSI is returned.
            if ( simID1.equalsIgnoreCase( defaultId ) )
            {
                if ( LogHelper.enabled )
                {
                    LogHelper.logMessage( "NETWORK_MONITOR", 1, "NetworkMonitorHelper:getIMSI::SimIdentifier1: "
                            + userIdentifier );
                }
                return userIdentifier;
            }
        }

        if ( !StringUtils.isBlank( simID2 ) )
        {
            identifier = telephonyInfo.getImsi2();
            if ( LogHelper.enabled )
            {
                LogHelper.logMessage( "NETWORK_MONITOR", 1, "NetworkMonitorHelper:getIMSI::subscriberId: " + simID2 );
            }
            if ( simID2.equalsIgnoreCase( defaultId ) )
            {
                if ( LogHelper.enabled )
                {
                    LogHelper.logMessage( "NETWORK_MONITOR", 1, "NetworkMonitorHelper:getIMSI::SimIdentifier2: "
                            + identifier );
                }
                return identifier;
            }
        }

        // If no SIM matches the default subscription, the first SIM's IMSI is used, or else the
        // second one's. The result is null when neither SIM has a subscription id.
        if ( StringUtils.isBlank( userIdentifier ) )
        {
            userIdentifier = identifier;
        }
        return userIdentifier;
    }

    /**
     * If data plan is set, then return the subscriber id associated with data plan.
     * Else return the IMSI from {@link #getImsi()}.
     *
     * @return String
     */
    public final static String getSimIdentifier()
    {
        String userIdentifier = null;

        DataPlanHelper dataPlanHelper = DataPlanHelper.getInstance();

        // With a data plan, the stored subscriber id is used instead of reading the SIMs, so no
        // phone state permission is needed.
        if ( dataPlanHelper.hasDataPlan() )
        {
            userIdentifier = DataPlanSettingsManager.getInstance().findSubscriberId( "NETWORK_MOBILE" );
        }
        else
        {
            userIdentifier = NetworkMonitorHelper.getImsi();
        }

        return userIdentifier;
    }

    /**
     * Build the intent with the arguments.
     *
     * @param context
     *
     * @return Intent - null if the list is null or empty.
     */
    public final static Intent buildFragmentArgsIntent( Context context, ArrayList<String> permittedList )
    {
        Intent intent = null;
        // A null or empty list gives a null intent.
        if ( ( permittedList != null ) && ( permittedList.size() > 0 ) )
        {
            intent = PermissionUtil.createWizardIntent( context );
            Bundle args = new Bundle();
            args.putStringArrayList( PermissionUtil.REQUESTED_PERMISSIONS_KEY, permittedList );

            intent.putExtra( "EXTRA_FRAGMENT_ARGS", args );
        }
        return intent;
    }

    /**
     * Fetches the permission which is required for data usage module.
     *
     * @return String[]
     */
    public final static String[] getRequiredPermissions()
    {
        String[] permissions = new String[]
        { Manifest.permission.READ_PHONE_STATE, Manifest.permission.PACKAGE_USAGE_STATS };

        return permissions;
    }

    /**
     * Method used to check whether user denied any of the permission.
     *
     * @param data - Intent received in onActivityResult method.
     *
     * @param deniedList - not filled by this method.
     *
     * @return - whether user denied any of the permission
     */
    public final static boolean hasDeniedPermission( Intent data, ArrayList<String> deniedList )
    {
        boolean hasDenied = false;
        // getBooleanArrayExtra returns null when the extra is absent, so the result intent must
        // carry PERMISSION_STATUS_KEY. An empty array gives false.
        boolean[] resultArray = data.getBooleanArrayExtra( PermissionUtil.PERMISSION_STATUS_KEY );
        int count = resultArray.length;

        for ( int index = 0 ; index < count ; index++ )
        {
            if ( !resultArray[ index ] )
            {
                hasDenied = true;
            }
        }
        return hasDenied;
    }

    /**
     * Check if a sim is available in phone.
     */
    public final static boolean isSimPresent( Context context, String simId )
    {
        boolean isSimAvaialble = false;

        // A blank id or a missing phone state permission gives false. The id is compared with the
        // IMSIs, not with the subscription ids.
        if ( !StringUtils.isBlank( simId ) )
        {
            if ( !hasPhoneStatePermission() )
            {
                if ( LogHelper.enabled )
                {
                    LogHelper.logMessage( "NETWORK_MONITOR", Log.WARN, "isSimPresent:telephony permission not granted." );
                }
            }
            else
            {
                TelephonyInfo telephonyInfo = TelephonyInfo.getInstance( context );

                if ( simId.equals( telephonyInfo.getImsi1() ) || simId.equals( telephonyInfo.getImsi2() ) )
                {
                    isSimAvaialble = true;
                }
            }
        }
        return isSimAvaialble;
    }

    /**
     * Add plan aborted card to the dashboard.
     */
    public static void showPlanAbortedCard()
    {
        // Card id 90 must match hideDataPlanSettings.
        DashboardCardManager.getInstance().addCard( PlanAbortedCard.class, 90 );
    }

    /**
     * Remove plan aborted card from the dashboard.
     */
    public static void hideDataPlanSettings()
    {
        DashboardCardManager.getInstance().removeCard( 90 );
    }

    /**
     * Returns a list of supported IMSI(s) found in the handset. If data plan is set, the list holds the
     * subscriber id associated with the data plan. Else it holds the IMSI(s) of the SIM cards, which needs
     * the phone state permission.
     *
     * @return ArrayList. Contains list of IMSI(s).
     */
    public final static ArrayList<String> getSupportedImsiList( Context context )
    {
        ArrayList<String> imsis = new ArrayList<String>();
        // With a data plan, the list holds only the stored subscriber id, which is added without a
        // blank check.
        if ( DataPlanHelper.getInstance().hasDataPlan() )
        {
            imsis.add( DataPlanSettingsManager.getInstance().findSubscriberId( "NETWORK_MOBILE" ) );
        }
        else
        {
            // Without the permission and without a data plan, the list is empty.
            if ( !hasPhoneStatePermission() )
            {
                if ( LogHelper.enabled )
                {
                    LogHelper.logMessage( "NETWORK_MONITOR", Log.WARN, "getSupportedImsiList:telephony permission not granted." );
                }
            }
            else
            {
                TelephonyInfo telephonyInfo = TelephonyInfo.getInstance( context );

                String identifier = telephonyInfo.getImsi1();
                // Blank IMSIs and an IMSI equal to the first one are skipped, so the list has no
                // duplicates.
                if ( ( !StringUtils.isBlank( identifier ) ) && ( !imsis.contains( identifier ) ) )
                {
                    imsis.add( identifier );
                }

                identifier = telephonyInfo.getImsi2();
                if ( ( !StringUtils.isBlank( identifier ) ) && ( !imsis.contains( identifier ) ) )
                {
                    imsis.add( identifier );
                }
            }
        }
        return imsis;
    }

    /**
     * Returns a collection of IMSI(s) of the SIM cards found in the handset. HashMap will have key as IMSI
     * and value as a SIM label with its operator name, if known.
     *
     * @return HashMap. Contains IMSI(s) and their labels.
     */
    public final static HashMap<String, String> getDisplayableImsiMap( Context context )
    {
        HashMap<String, String> imsiMap = new HashMap<String, String>();

        // The SIM_NOT_PRESENT entry is added for an aborted plan whether or not the phone state
        // permission is granted.
        if ( DataPlanHelper.getInstance().isDataPlanAborted() )
        {
            imsiMap.put( "SIM_NOT_PRESENT",
                    ResourceHelper.getStringResource( R.string.du_msg_sim_not_present ) );
        }

        if ( !hasPhoneStatePermission() )
        {
            if ( LogHelper.enabled )
            {
                LogHelper.logMessage( "NETWORK_MONITOR", Log.WARN, "getDisplayableImsi:telephony permission not granted." );
            }
        }
        else
        {
            try
            {
                TelephonyInfo telephonyInfo = TelephonyInfo.getInstance( context );

                String identifier = telephonyInfo.getImsi1();
                if ( !StringUtils.isBlank( identifier ) )
                {
                    String operatorName = telephonyInfo.getOperator1();
                    // For example, the label is the SIM string plus " 1", or plus " 1-" and the
                    // operator name when the operator is known.
                    imsiMap.put( identifier,
                            StringUtils.isBlank( operatorName ) ? ResourceHelper.getStringResource( R.string.du_lbl_sim ) + " 1"
                                    : ResourceHelper.getStringResource( R.string.du_lbl_sim ) + " 1-" + operatorName );
                }

                // The second SIM is read only when dual SIM is reported, and it is skipped if its
                // IMSI equals the first one.
                if ( telephonyInfo.isDualSimPref() )
                {
                    identifier = telephonyInfo.getImsi2();

                    if ( ( !imsiMap.containsKey( identifier ) ) && ( !StringUtils.isBlank( identifier ) ) )
                    {
                        String operatorName = telephonyInfo.getOperator2();
                        imsiMap.put( identifier,
                                StringUtils.isBlank( operatorName ) ? ResourceHelper.getStringResource( R.string.du_lbl_sim ) + " 2"
                                        : ResourceHelper.getStringResource( R.string.du_lbl_sim ) + " 2-" + operatorName );
                    }
                }
            }
            catch ( SecurityException e )
            {
            }
        }
        return imsiMap;
    }

    /**
     * Checks if phone state permission is granted.
     *
     * @return true/false
     */
    public static final boolean hasPhoneStatePermission()
    {
        return PermissionUtil.hasPermissions( new String[]
        { Manifest.permission.READ_PHONE_STATE } );
    }

    /**
     * Checks if user has granted usage stats permission.
     *
     * @return true/false
     */
    public static final boolean hasUsageStatsPermission()
    {
        // Before Marshmallow this is always true. From Marshmallow, every permission in
        // getRequiredPermissions must be granted, including phone state.
        return DeviceInfo.isMarshmallowOrLater() ? PermissionUtil.hasPermissions( NetworkMonitorHelper.getRequiredPermissions() ) : true;
    }
}
