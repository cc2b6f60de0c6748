/*
 * Static helpers for licensing and registration screens and background work. They build and post
 * the renewal and premium-expiry notifications together with matching dashboard cards, and turn a
 * RegistrationError into a dialog or message string. They keep per-id dismissal flags in the
 * preference file, build pending intents, look up state and city resource arrays, and schedule a
 * one-off promo card job. The promo flow shares one encrypted preference,
 * PREF_SHOW_USER_DETAILS_TIME: schedulePromoCardTimer stores the due time, job 801 reaches
 * handleJobAction, and addPromoCard removes the stored time so rescheduleIfPending stops re-arming
 * it.
 */
package com.bratavio.platform.license.ui.dialogs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.bratavio.java.license.PremiumNotifier;
import com.bratavio.java.registration.error.RegistrationError;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.jobscheduler.TaskRequest;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.backend.LicenseBackend2;
import com.bratavio.platform.license.backend.LocationUploadTask;
import com.bratavio.platform.license.services.RegistrationGcmService;
import com.bratavio.platform.license.services.RegistrationJobService;
import com.bratavio.platform.license.ui.registration.GetFreeExtensionFragment;
import com.bratavio.platform.license.ui.registration.UserDetailsPromoCard;
import com.bratavio.platform.notification.NotificationData;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.platform.utils.PreferenceFileUtil;
import com.bratavio.platform.utils.ResourceHelper;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds no fields; all state lives in the ApplicationManager singleton, PreferenceFileUtil and the
 * "Mobsec" EncryptedPrefs store.
 */
public class RegistrationHelper
{
    public static void showRenewCardNotification(int priority, int titleId, String title, int textId, String message)
    {
        // An expired trial skips everything, including the dashboard card, so no card or
        // notification is added for it.
        if (ApplicationManager.getInstance().getDeviceSettings().isTrialExpired()) {
            return;
        }
        
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("REGISTRATION", 3, (new StringBuilder()).append("Renew card : Show Notification ").append(priority).toString());
        }
        // The card is added and any earlier notification 14001 is cancelled before the branch, so
        // even when neither auto update nor VPN is active the card still appears and the old
        // notification is removed with nothing posted in its place.
        DashboardCards.addRenewCard();
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14001);
        DeviceSettings settings = ApplicationManager.getInstance().getDeviceSettings();
        boolean isVpnActive = settings.isVpnActive();
        boolean isAutoUpdate = settings.isAutoUpdate();
        // The priority argument is only written to the log in this method; the posted priority (3
        // or 2) comes from whichever branch runs.
        NotificationData nd = new NotificationData();
        nd.setNotificationId(14001);
        nd.setOngoing(true);
        if (isAutoUpdate)
        {
            // textId of -1 means "use the literal message"; any other value is resolved as a
            // string resource.
            if (textId != -1)
            {
                nd.setText((CharSequence)ResourceHelper.getStringResource(textId));
            } else
            {
                nd.setText((CharSequence)message);
            }
            nd.setPriority(3);
            nd.setFlags(16);
            // A non-null title overrides titleId, and the same text is used for both title and
            // ticker.
            if (title != null)
            {
                nd.setTitle(title);
                nd.setTicker(title);
            } else
            {
                nd.setTitle(ResourceHelper.getStringResource(titleId));
                nd.setTicker(ResourceHelper.getStringResource(titleId));
            }
            // The auto-update branch records 3 in PremiumNotifier's cachedDays and the VPN branch
            // records 2, so the shared notifier reflects which variant was last shown.
            PremiumNotifier.getInstance().cachedDays = 3;
            NotificationHelper.showNotificationWithCode(ApplicationManager.getAppContext(), nd, (short) 1);
        } else
        if (isVpnActive)
        {
            if (textId != -1)
            {
                nd.setText((CharSequence)ResourceHelper.getStringResource(textId));
                // In the VPN branch the text and title are also copied into the grouping sub-text
                // and sub-title fields, which the auto-update branch leaves unset.
                nd.setGroupingSubText((CharSequence)ResourceHelper.getStringResource(textId));
            } else
            {
                nd.setText((CharSequence)message);
                nd.setGroupingSubText((CharSequence)message);
            }
            if (title != null)
            {
                nd.setTitle(title);
                nd.setTicker(title);
                nd.setGroupingSubTitle(title);
            } else
            {
                nd.setTitle(ResourceHelper.getStringResource(titleId));
                nd.setTicker(ResourceHelper.getStringResource(titleId));
                nd.setGroupingSubTitle(ResourceHelper.getStringResource(titleId));
            }
            PremiumNotifier.getInstance().cachedDays = 2;
            nd.setPriority(2);
            NotificationHelper.showNotificationWithCode(ApplicationManager.getAppContext(), nd, (short) 1);
        }
    }

	public static final void handleLicenseStatus(FragmentActivity fragment, RegistrationError error,
			int startMsgId) {
		// A null error is mapped to type 3, which falls to the default branch, so
		// error.getDescription() is only reached for a non-null error of type 1, 5 or 6.
		int errorType = (error == null) ? 3 : error
				.getType();
		switch (errorType) {
		case 1:
		case 5:
		case 6:
			// Types 1, 5 and 6 show the description carried by the error itself; every other type
			// shows the generic failure text chosen by startMsgId.
			LicenseDialogs.showMessageDialog(fragment, -1,
					error.getDescription());
			break;

		default:
			LicenseDialogs.showMessageDialog(fragment, -1, LicenseMessages.getFailureMessage(startMsgId));
			break;
		}
		// Logging happens after the dialog call and prints the error object, which may be null.
		if (LogHelper.enabled) {
			LogHelper.logMessage("LICENSE_MANAGER", 3, "LicenseManagerStatus: " + error);
		}
	}

	public static final String getLicenseStatusMessage(Activity activity, RegistrationError error, int startMsgId)
	{
		// Uses the same type-to-message mapping as handleLicenseStatus but returns the text
		// instead of showing it, e.g. type 5 returns error.getDescription() and a null error
		// returns the failure message for startMsgId.
		int errorType = (error == null) ? 3 : error.getType();

		switch (errorType)
		{
		case 1:
		case 5:
		case 6:
			return error.getDescription();
		default:
			return LicenseMessages.getFailureMessage(startMsgId);
		}
	}

    public static final String getGoogleAccountName()
    {
        // Collects the names of all accounts of type "com.google" and returns the first, or null
        // when there are none or the first name is null.
        Account accounts[] = AccountManager.get(ApplicationManager.getAppContext()).getAccountsByType("com.google");
        List list = new LinkedList();
        Account accountArray[] = accounts;
        int i = accountArray.length;
        int j = 0;
        for(; j < i; j++)
        {
            Account a = accountArray[j];
            list.add(a.name);
        }
        if(!list.isEmpty() && list.get(0) != null)
        {
            return (String)list.get(0);
        } else
        {
            return null;
        }
    }

	public static final boolean isValidCode(String code, int startInd) {
		// Delegates entirely to the LicenseBackend2 singleton; startInd is passed through
		// unchanged.
		return LicenseBackend2.getInstance().isValidCode(code, startInd);
	}
	
    public static final boolean isNotificationDismissed(int id)
    {
        // The key joins a fixed prefix, the id and the current license key, so a dismissal only
        // counts for the license key it was made under; after the key changes the same id reads as
        // not dismissed.
        boolean dismissed = PreferenceFileUtil.hasPreference((new StringBuilder()).append("zMueUOzYYHp4fiTs").append(id).append(ApplicationManager.getInstance().getLicenseKey()).toString());
        // A pending update also reports the notification as dismissed, whatever the stored flag
        // says.
        return dismissed || ApplicationManager.getInstance().getDeviceSettings().isUpdatePending();
    }

    public static final boolean isPromoDismissed(int id)
    {
        // Unlike notification flags, promo flags are keyed by id alone and survive a license key
        // change.
        return PreferenceFileUtil.hasPreference((new StringBuilder()).append("8xk5zFDEO9y6DzCJ").append(id).toString());
    }

    public static final void markNotificationDismissed(int id)
    {
        String localNotificationDismissSign;
        try
        {
            // The key must be built exactly as in isNotificationDismissed, or the stored flag
            // would never be found.
            localNotificationDismissSign = (new StringBuilder()).append("zMueUOzYYHp4fiTs").append(id).append(ApplicationManager.getInstance().getLicenseKey()).toString();
            PreferenceFileUtil.refreshPreference(localNotificationDismissSign, true);
        }
        catch (Exception e)
        {
            // Any failure, such as while reading the license key or writing the preference, is
            // logged and swallowed, so the caller cannot tell whether the flag was stored.
            if (LogHelper.enabled)
            {
                LogHelper.logWithThrowable("GENERAL", 1, "", e);
            }
        }
    }

    public static final void markPromoDismissed(int id)
    {
        PreferenceFileUtil.refreshPreference((new StringBuilder()).append("8xk5zFDEO9y6DzCJ").append(id).toString(), true);
    }

    public static void sendLocationToServer(boolean wifiOnly)
    {
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("ACTIVATION", 1, "sendLocationToServer : eneters");
        }
        // The upload task runs on a looper obtained from BackgroundHandler after 0xea60 ms, which
        // is 60,000 ms, one minute.
        BackgroundHandler.createLooper()
                         .postDelayed(new LocationUploadTask(wifiOnly), 0xea60L);
        // The flag is written at once, before the delayed upload has run, so it records that a
        // send was requested, not that it succeeded.
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_SEND_LOCATION", true);
    }

    public static void showNotification(int id, int titleId, int descriptionId, String message, PendingIntent pendingIntent)
    {
        // Only an admin user sees the notification; for others the call just logs and returns.
        boolean isAdmin = DeviceInfo.isCurrentUserAdmin(ApplicationManager.getAppContext());
        if (!isAdmin)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("ACTIVATION", 1, "displayNotification : not showing notification user is not admin");
            }
        } else
        {
            NotificationData nData = new NotificationData();
            nData.setNotificationId(id);
            // A non-null message overrides descriptionId; the title always comes from titleId.
            if (message == null)
            {
                nData.setText((CharSequence)ResourceHelper.getStringResource(descriptionId));
            } else
            {
                nData.setText((CharSequence)message);
            }
            // Only id 14002 gets the extra flag 32; every other id is posted with the default
            // flags.
            if (id == 14002) {
                nData.setFlags(32);
            }
            nData.setTitle(ResourceHelper.getStringResource(titleId));
            nData.setContentIntent(pendingIntent);
            NotificationHelper.showNotification(ApplicationManager.getAppContext(), nData);
        }
    }

    public static PendingIntent getLaunchPendingIntent()
    {
        // getLaunchIntentForPackage can return null, in which case this method returns null and
        // callers must handle a missing intent.
        Intent intent = ApplicationManager.getAppContext().getPackageManager().getLaunchIntentForPackage(ApplicationManager.getAppContext().getPackageName());
        PendingIntent pendingIntent = null;
        if (intent != null) {
            // All three pending-intent builders add the same two intent flags and pass the same
            // flag to PendingIntent.getActivity, with request code 0 each time.
            intent.addFlags(268435456);
            intent.addFlags(67108864);
            pendingIntent = PendingIntent.getActivity(ApplicationManager.getAppContext(), 0, intent, 268435456);
        }
        return pendingIntent;
    }

    public static PendingIntent getMainPendingIntent()
    {
        Context context = ApplicationManager.getAppContext();
        // Same construction as getLaunchPendingIntent, but the target is the intent from
        // LicenseHelper.createHelpIntent; a null intent gives a null result.
        Intent intent = LicenseHelper.createHelpIntent(context);
        PendingIntent pendingIntent = null;
        if (intent != null) {
            intent.addFlags(268435456);
            intent.addFlags(67108864);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 268435456);
        }
        return pendingIntent;
    }

    public static PendingIntent getRegistrationPendingIntent()
    {
        Context context = ApplicationManager.getAppContext();
        // Same construction again, targeting LicenseHelper.createUpgradeIntent; a null intent
        // gives a null result.
        Intent intent = LicenseHelper.createUpgradeIntent(context);
        PendingIntent pendingIntent = null;
        if (intent != null)
        {
            intent.addFlags(268435456);
            intent.addFlags(67108864);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 268435456);
        }
        return pendingIntent;
    }
    
    public static void showPremiumExpiryNotification(int priority, int titleId,
            String title, int textId, String message) {
        // Like showRenewCardNotification, an expired trial skips both the card and the
        // notification.
        if (ApplicationManager.getInstance().getDeviceSettings().isTrialExpired()) {
            return;
        }

        if (LogHelper.enabled) {
            LogHelper
                    .logMessage("REGISTRATION", 3,
                            "Premium expiry card : Show Notification "
                                    + priority);
        }
        DashboardCards.addPremiumExpiryCard();
        // Reuses notification id 14001, so this notification and the renew notification replace
        // each other.
        NotificationHelper.cancelNotification(ApplicationManager
                .getAppContext(), 14001);
        // settings is read here but not used by the rest of this method; unlike the renew variant,
        // there is no auto-update or VPN check and the notification is always posted.
        DeviceSettings settings = ApplicationManager.getInstance()
                .getDeviceSettings();
        NotificationData nd = new NotificationData();
        nd.setNotificationId(14001);
        nd.setOngoing(true);
        if (textId != -1) {
            nd.setText((CharSequence) ResourceHelper
                    .getStringResource(textId));
        } else {
            nd.setText(((CharSequence) (message)));
        }
        // Here the caller's priority is applied directly instead of a fixed value.
        nd.setPriority(priority);
        nd.setFlags(16);
        if (title != null) {
            nd.setTitle(title);
            nd.setTicker(title);
        } else {
            nd.setTitle(ResourceHelper.getStringResource(titleId));
            nd.setTicker(ResourceHelper.getStringResource(titleId));
        }
        NotificationHelper.showNotificationWithCode(
                ApplicationManager.getAppContext(), nd, (short) 1);
    }
    
    public static String getPurchaseDescription(int purchaseType,
            long subscriptionValue) {
        String output = null;
        // Zero or negative values are rejected first and return null without looking at
        // purchaseType.
        if (subscriptionValue <= 0) {
            if (LogHelper.enabled) {
                LogHelper
                        .logMessage(
                                "REGISTRATION",
                                5,
                                (new StringBuilder())
                                        .append("Invalid subscription value from server. purchaseType: ")
                                        .append(purchaseType)
                                        .append(", subscriptionValue: ")
                                        .append(subscriptionValue).toString());
            }
            return output;
        }
        // Only purchase types 1 and 3 produce text; any other type is logged and null is returned.
        switch (purchaseType) {
        default:
            if (LogHelper.enabled) {
                LogHelper.logMessage("REGISTRATION", 5, (new StringBuilder())
                        .append("Invalid purchase type: ").append(purchaseType)
                        .toString());
            }
            break;

        case 1:
        case 3:
            // The value is cast to int to pick the plural form and also passed as the format
            // argument, e.g. subscriptionValue 12 picks the plural form for 12 with 12 filled in.
            output = ResourceHelper
                    .getFormattedPluralString(
                            LicenseResources.Strings.phone_unit_month,
                            (int) subscriptionValue,
                            new Object[] { Long.valueOf(subscriptionValue) });
            break;
        }
        if ((output != null) && (LogHelper.enabled)) {
            LogHelper
                    .logMessage("REGISTRATION",
                            1,

                            (new StringBuilder()).append("output: ")
                                    .append(output).toString());
        }
        return output;
    }

	public static boolean isFeatureEnabled() {
        // Returns whatever PermissionUtil.hasPermissions reports for the DANGEROUS_PERMISSIONS
        // set; nothing else is checked.
        return PermissionUtil.hasPermissions(PermissionUtil.DANGEROUS_PERMISSIONS);
	}
	
	public static boolean isSubscriptionActive() {
        boolean flag = false;
        DeviceSettings settings = ApplicationManager.getInstance().getDeviceSettings();
        // A pending update forces false in every edition.
        if (!settings.isUpdatePending()) {
            boolean isAllowUpdate = settings.isAutoUpdate();
            if (EditionFlags.isFdn()) {
                // In the Fdn edition the value from getRetryInterval is used as a purchase
                // timestamp in milliseconds, and 0 means none is recorded, which leaves the result
                // false.
                long purchaseTime = settings.getRetryInterval();
                if (LogHelper.enabled) {
                    LogHelper.logMessage("REGISTRATION", 1, (new StringBuilder()).append("Purchase time :").append(purchaseTime).toString());
                }
                if (purchaseTime != 0) {
                    long currentTime = System.currentTimeMillis();
                    boolean isPremium = true;
                    // isPremium stays true if either auto update or the premium setting is on, and
                    // that alone forces the result to false.
                    if(!isAllowUpdate && !settings.isPremium()) {
                    	isPremium = false;
                    }
                    // true only once 30 days have passed since purchase without auto update or premium
                    flag = (currentTime - purchaseTime < 0x9a7ec800L || 
                    		isPremium)? false : true;
                }
            } else if (!EditionFlags.isAntivirusEdition()) {
                // Editions other than Fdn and antivirus simply report the inverse of auto update;
                // the antivirus edition always gets false.
                flag = !isAllowUpdate;
            }
        }
        return flag;
	}
	
    public static boolean isLocationSendingEnabled()
    {
        // Defaults to false when the encrypted preference has never been written.
        return EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "24TuvGq6aHv467Qfh", false);
    }

    public static void setLocationSendingEnabled(boolean enabled)
    {
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "24TuvGq6aHv467Qfh", enabled);
    }

    public static boolean isValidImei(String imei)
    {
        boolean isValid = false;
        // Blank input is rejected; otherwise the length must be at least 14 and at most the
        // configured ins_length_imei value, both ends inclusive.
        if (!StringUtils.isBlank(imei))
        {
            int length = imei.length();
            if (length >= 14 && length <= ResourceHelper.getIntResource(LicenseResources.Integers.ins_length_imei))
                isValid = true;
        }
        return isValid;
    }

    public static String getSmsStatusMessage(int code)
    {
        Context context = ApplicationManager.getAppContext();
        String messages[] = context.getResources().getStringArray(LicenseResources.DrawableResources.sms_status_messages);
        // Out-of-range codes fall back to the last entry, e.g. with 5 messages a code of 7 or -1
        // returns messages[4].
        if (code < 0 || code >= messages.length)
            code = messages.length - 1;
        return messages[code];
    }

    public static Intent createBaseActivityIntent(Context context)
    {
        Intent intent = new Intent(context, BaseActionBarActivity.class);
        // The extra names the fragment class that BaseActionBarActivity is asked to show.
        intent.putExtra("EXTRA_FRAGMENT_NAME", GetFreeExtensionFragment.class.getName());
        return intent;
    }

    public static int getStateIndex(String state)
    {
        // Matching is case-insensitive and returns the first hit; a null array, a null state or no
        // match all give -1.
        String states[] = ResourceHelper.getStringArray(LicenseResources.DrawableResources.ins_state_list);
        int index = -1;
        if (states == null)
            return index;
        if (state == null)
            return index;
        for (int i = 0; i < states.length; i++)
            if (state.equalsIgnoreCase(states[i]))
                return i;

        return index;
    }

    public static String[] getCitiesForState(String state)
    {
        Context context = ApplicationManager.getAppContext();
        Resources resources = context.getResources();
        // insurance_city_list is read as a typed array parallel to ins_state_list: entry i holds
        // the resource id of the city array for state i.
        TypedArray citiesArray = resources.obtainTypedArray(LicenseResources.DrawableResources.insurance_city_list);

        // An unknown state gives position -1 and the method returns null without reading the typed
        // array.
        int position = getStateIndex(state);
        String cityList[] = null;
        if (position >= 0)
        {
            int resourceId = citiesArray.getResourceId(position, -1);
            // The typed array is recycled right after the id is read, before the nested string
            // array is loaded.
            citiesArray.recycle();
            // A missing entry yields -1 from getResourceId, which is logged and returned as null.
            if (resourceId < 0)
            {
                if (LogHelper.enabled)
                    LogHelper.logMessage("REGISTRATION", 1, "no cities : ");
            } else
            {
                cityList = resources.getStringArray(resourceId);
            }
        }
        return cityList;
    }

    public static int getCityIndex(String state, String city)
    {
        if (LogHelper.enabled)
            LogHelper.logMessage("REGISTRATION", 1, (new StringBuilder()).append("fetching city index for ").append(state).append(" : ").append(city).toString());
        // Cities are looked up through getCitiesForState, so an unknown state returns -1 here as
        // well; matching is case-insensitive and returns the first hit.
        String cities[] = getCitiesForState(state);
        int index = -1;
        if (cities == null)
            return index;
        if (city == null)
            return index;
        for (int i = 0; i < cities.length; i++)
            if (city.equalsIgnoreCase(cities[i]))
                return i;

        return index;
    }

    public static String getInvoiceImagePath()
    {
        Context context = ApplicationManager.getAppContext();
        // The path is the app's private files directory, SecureFileDeleter's separator and the
        // fixed name invoice.webp.
        return (new StringBuilder()).append(context.getFilesDir()).append(SecureFileDeleter.FILE_SEPARATOR).append("invoice.webp").toString();
    }

    public static void handleJobAction(int jobId)
    {
        switch (jobId)
        {
        // 801 is the promo card job id used by schedulePromoCardTimer and cancelPromoCardJob;
        // other ids are ignored.
        case 801:
            addPromoCard();
            break;
        default:
            break;
        }
    }

    public static void schedulePromoCardTimer()
    {
        if (LogHelper.enabled)
            LogHelper.logMessage("REGISTRATION", 3, "Setting promo card timer");
        try
        {
            // A stored value of 0 or less means no due time has been saved yet.
            long localTS = EncryptedPrefs.getLong(ApplicationManager.getAppContext(), "Mobsec", "PREF_SHOW_USER_DETAILS_TIME", Long.valueOf(0));
            long scheduleTS;
            long nextTS;
            if (localTS <= 0)
            {
                // First run: compute the due time, turn it into a delay from now and store the due
                // time so later calls reuse it. E.g. at Monday 15:00 the due time is Thursday
                // 09:00 and the delay is 66 hours, 237,600,000 ms.
                nextTS = getNextPromoTime();
                scheduleTS = nextTS - Calendar.getInstance().getTimeInMillis();
                EncryptedPrefs.putLong(ApplicationManager.getAppContext(), "Mobsec", "PREF_SHOW_USER_DETAILS_TIME", Long.valueOf(nextTS));
            } else
            {
                nextTS = Calendar.getInstance().getTimeInMillis();
                // A due time already in the past shows the card at once instead of scheduling a
                // job.
                if (nextTS > localTS)
                {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("REGISTRATION", 3, "Adding promo card as time is already over");
                    addPromoCard();
                    return;
                }
                // Otherwise the delay is the time still remaining until the stored due time.
                scheduleTS = localTS - nextTS;
            }
            // A delay of zero or less is only logged and no job is scheduled, while any stored due
            // time stays in place.
            if (0L >= scheduleTS)
            {
                if (LogHelper.enabled)
                    LogHelper.logMessage("REGISTRATION", 5, (new StringBuilder()).append("Error while scheduling promo card job : ").append(scheduleTS).toString());
            } else
            {
                if (LogHelper.enabled)
                    LogHelper.logMessage("REGISTRATION", 1, (new StringBuilder()).append("Scheduling promo card after : ").append(scheduleTS).append(" ms").toString());
                // The job is persisted and needs neither charging nor idle; its component depends
                // on the API level, see getPromoJobComponent.
                TaskRequest request = new TaskRequest(801, getPromoJobComponent(ApplicationManager.getAppContext()));
                request.setMinLatencyMillis(scheduleTS);
                request.setPersisted(true);
                request.setNetworkType(JobSchedulerCompat.SCHEDULER_MODE_SECONDARY);
                request.setRequiresCharging(false);
                request.setRequiresDeviceIdle(false);
                JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(), request);
            }
        }
        catch (Exception e)
        {
            // Any failure during scheduling is logged and swallowed, so callers get no signal that
            // the job was not scheduled.
            if (LogHelper.enabled)
                LogHelper.logWithThrowable("REGISTRATION", 5, "Error while scheduling job : 801", e);
        }
    }

    // three days from now, at 09:00
    private static long getNextPromoTime()
    {
        // 259,200,000 ms is 72 hours; only hour, minute and second are then reset, so the
        // milliseconds of the current time remain in the result.
        long nts = Calendar.getInstance().getTimeInMillis() + 259200000L;
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(nts);
        date.set(Calendar.HOUR_OF_DAY, 9);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        return date.getTimeInMillis();
    }

    private static ComponentName getPromoJobComponent(Context context)
    {
        // Below API 21 the job goes to RegistrationGcmService, otherwise to
        // RegistrationJobService; scheduling and cancelling both call this so the request matches.
        if (Build.VERSION.SDK_INT < 21)
            return new ComponentName(context, RegistrationGcmService.class);
        else
            return new ComponentName(context, RegistrationJobService.class);
    }

    public static void addPromoCard()
    {
        // The job is cancelled before the card is shown so a still-pending job 801 cannot add the
        // card a second time.
        cancelPromoCardJob();
        showUserDetailsPromo();
    }

    private static void showUserDetailsPromo()
    {
        if (LogHelper.enabled)
            LogHelper.logMessage("REGISTRATION", 1, "Showing user details promo card");
        // The card is added with the value 88, and the stored due time is then removed so
        // rescheduleIfPending will not arm the timer again.
        DashboardCardManager.getInstance().addCard(UserDetailsPromoCard.class, 88);
        EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_SHOW_USER_DETAILS_TIME");
    }

    private static void cancelPromoCardJob()
    {
        TaskRequest request;
        // A request with the same id 801 and component is built only to identify the job to
        // cancel; the stored due time is cleared as well.
        request = new TaskRequest(801, getPromoJobComponent(ApplicationManager.getAppContext()));
        JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), request);
        EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_SHOW_USER_DETAILS_TIME");
    }

    public static void rescheduleIfPending()
    {
        // The default of -1 stands for "no due time stored"; only a positive stored time re-runs
        // schedulePromoCardTimer, which then either shows the overdue card or schedules the
        // remaining delay.
        long ts = EncryptedPrefs.getLong(ApplicationManager.getAppContext(), "Mobsec", "PREF_SHOW_USER_DETAILS_TIME", Long.valueOf(-1));
        if (0L < ts)
            schedulePromoCardTimer();
    }

    public static boolean shouldPromptUsername()
    {
        boolean result;
        // Once PREF_USERNAME_UPDATED is set the answer is always true, without reading device
        // settings.
        if (EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_USERNAME_UPDATED", false))
        {
            result = true;
        } else
        {
            DeviceSettings settings = ApplicationManager.getInstance().getDeviceSettings();
            // Missing device settings or a blank country or product id give false.
            if (settings == null)
                return false;
            String country = settings.getCountryCode();
            String productId = settings.getProductId();
            if (!StringUtils.isBlank(country) && !StringUtils.isBlank(productId))
                if (country.equals(productId.split("@")[0]))
                    result = false;
                else
                    result = true;
            else
                result = false;
        }
        return result;
    }
}
