/*
 * Keeps licence notifications and dashboard cards in step with the state flags read from
 * StateUpdater. A caller invokes refresh, which clears the earlier reminders and renewal cards and
 * then takes one branch chosen by those flags. The trial and expiry paths count whole days left
 * and either post a reminder directly or, when online, start a verification task whose callback
 * re-enters them without another check. All state lives in the single static instance, and
 * retryPending links the paths so that a later run of the cleared-flag-1 branch registers for the
 * event handled in onEvent.
 */
package com.bratavio.java.license;

import android.os.AsyncTask;

import com.bratavio.java.StateUpdater;
import com.bratavio.java.license2.LicenseManager;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.CleanCacheStub;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.backend.LicenseBackend2;
import com.bratavio.platform.license.ui.dialogs.LicenseMessages;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.constants.NotificationMessages;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ValueHolder;
import com.bratavio.platform.licensehelper.LicenseHelper;

public class PremiumNotifier implements EventListener {

    private boolean pendingRenewal;
    /**
     * Set by the trial and expiry branches of refreshState; the branch for a cleared flag 1
     * consumes it once to register this object as a listener on channel 6.
     */
    private boolean retryPending;
    private static final PremiumNotifier INSTANCE;
    public int cachedDays;
    /** Id of the last licence card shown on the dashboard, -1 while none was recorded. */
    public int lastCardId = -1;
    /**
     * Passed to each verification task; onStateChange shows the trial or expiry notice again with
     * the check argument false, so no second task is created and the reminder is posted directly.
     */
    private LicenseCallback statusListener;
    /**
     * Time of the last full refresh in milliseconds; starting at 0 lets the first call through.
     */
    private long lastUpdateTime;

    private PremiumNotifier() {
        cachedDays = -1;
        retryPending = false;
        pendingRenewal = false;
        statusListener = new LicenseCallback() {

            @Override
            public void onStateChange(ValueHolder holder) {
                if (StateUpdater.isFlagSet(8L)) {
                    PremiumNotifier.this.showTrialNotice(true, false);
                } else {
                    PremiumNotifier.this.showExpiryNotice(true, false);
                }
            }


            @Override
            public void onStateReset(ValueHolder holder) {
                // Intentionally left blank
            }
        };
        lastUpdateTime = 0;
    }

    public static final PremiumNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * Picks the plural form of the day word for num from the app resources, then fills the string
     * resId with num first and that word second.
     */
    public static final String formatDaysText(int resId, int num) {
        ApplicationManager.getInstance();
        String daysText = ApplicationManager.getAppContext().getResources().getQuantityString(LicenseResources.Strings.day, num);
        return String.format(ResourceHelper.getStringResource(resId), num, daysText);
    }

    public void refresh(boolean now) {
        refreshState(now, LicenseBackend2.getInstance());
    }

    /**
     * Throttled: unless now is true, a call within 30 seconds of the last full refresh does
     * nothing. Example: last 100000, current 125000 gives 25000, not above 30000, so it is
     * skipped.
     */
    public void refreshState(boolean now, LicenseBackend2 inst) {
        long currentTime = System.currentTimeMillis();
        // Math.abs also lets a refresh through when the clock has moved back by more than 30
        // seconds.
        if ((now || Math.abs(currentTime - lastUpdateTime) > 30000L)) {
            lastUpdateTime = currentTime;
            // Clears the earlier reminders and renewal cards first, so each refresh starts with
            // none of them showing before a branch below posts its own.
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14002);
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14005);
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14004);
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14003);
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14013);
            DashboardCardManager.getInstance().removeCard(3);
            DashboardCardManager.getInstance().removeCard(2);
            // The flags are tested in a fixed order and the first match wins, so flag 256 takes
            // precedence over 16, a cleared flag 1, flag 8 and the expiry checks.
            if (StateUpdater.isFlagSet(256L)) {
                NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14003);
                int i = LicenseManager.getInstance().getPiratedReason();
                if (i == 2) {
                    RegistrationHelper.showNotification(14006, LicenseResources.StringResources.phone_msg_notif_license_not_purchased_ticker, LicenseResources.StringResources.phone_msg_notif_license_not_purchased_desc, null, RegistrationHelper.getLaunchPendingIntent());
                } else if (i == 2) {
                    RegistrationHelper.showNotification(14007, LicenseResources.StringResources.phone_msg_notif_license_pirated_deactivated_ticker, LicenseResources.StringResources.phone_msg_notif_license_pirated_deactivated_desc, null, RegistrationHelper.getLaunchPendingIntent());
                } else {
                    RegistrationHelper.showNotification(14007, LicenseResources.StringResources.phone_msg_notif_license_pirated_ticker, LicenseResources.StringResources.phone_msg_notif_license_pirated_desc, null, RegistrationHelper.getLaunchPendingIntent());
                }
            } else if (StateUpdater.isFlagSet(16L)) {
                pendingRenewal = true;
            } else if (!StateUpdater.isFlagSet(1L)) {
                NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14003);
                RegistrationHelper.showNotification(14002, LicenseResources.StringResources.app_name, NotificationMessages.notActivatedMsg, null, RegistrationHelper.getLaunchPendingIntent());
                // Registers for channel 6 only once per retryPending being set, so repeated
                // refreshes in this state do not add the listener again.
                if (retryPending) {
                    retryPending = false;
                    ApplicationManager.getInstance().addListener(6, this, 0);
                }
            } else if (StateUpdater.isFlagSet(8L)) {
                retryPending = true;
                // shouldCheck is true here, so an online device may run a verification task
                // instead of posting the reminder at once.
                showTrialNotice(now, true);
            } else if (ApplicationManager.getInstance().getDeviceSettings().isTrialExpired()) {
                RegistrationHelper.showNotification(14005, LicenseResources.StringResources.app_name, NotificationMessages.expiredMsg, null, RegistrationHelper.getLaunchPendingIntent());
            } else {
                retryPending = true;
                NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14003);
                showExpiryNotice(now, true);
            }
        }
    }

    /**
     * Runs at most once per day unless now is true, and only while auto scan is on; the day start
     * is stored before any notice is shown.
     */
    private void showTrialNotice(boolean now, boolean shouldCheck) {
        long dayStart = DateUtils.currentDayStart();
        long changed = LicenseManager.getInstance().getTrialNotificationTimestamp();
        if (LogHelper.enabled) {
            LogHelper.logMessage("REGISTRATION", 1, "Inside showTrial ");
        }
        if (ApplicationManager.getInstance().getDeviceSettings().isAutoScanOn() && (now || changed != dayStart)) {
            LicenseManager.getInstance().setTrialNotificationTimestamp(dayStart);
            AsyncTask apitask = null;
            // A verification task is built only with network access and shouldCheck true;
            // otherwise apitask stays null and the notice is posted locally.
            if (NetworkUtil.isConnected(ApplicationManager.getAppContext()) && shouldCheck) {
                apitask = LicenseHelper.createVerificationTask(statusListener);
            }
            int days = getDaysUntilTrialEnd();
            if (LogHelper.enabled) {
                LogHelper.logMessage("REGISTRATION", 1, "showTrial days for expiry : " + days);
            }
            // hasFlag needs both bits of 3 set; with it clear and days not negative, only the
            // three-day mark gets a reminder and every other day cancels notification 14001.
            if (!PremiumStateUpdater.hasFlag(3L) && days >= 0) {
                if (days == 3) {
                    if (apitask != null) {
                        // The task holds statusListener, whose onStateChange calls back here with
                        // shouldCheck false so the reminder is then posted directly.
                        apitask.execute();
                    } else {
                        String notificationMessage = ResourceHelper.getFormattedString(LicenseResources.StringResources.msg_premium_expires_in_days, new Object[] {Integer.valueOf(days)});
                        RegistrationHelper.showPremiumExpiryNotification(72, -1, formatDaysText(LicenseResources.StringResources.msg_premium_expires_in_days, days), -1, notificationMessage);
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("REGISTRATION", 1, "Show premium about to expire");
                        }
                    }
                } else {
                    NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14001);
                }
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("REGISTRATION", 1, "showTrial Premium expired ");
                }
                // Reached when flag bits 3 are both set or the trial day count has gone negative.
                RegistrationHelper.showPremiumExpiryNotification(72, NotificationMessages.expiredMsg, null, LicenseResources.StringResources.msg_premium_expired, null);
            }
        }
    }

    private void showExpiryNotice(boolean now, boolean core) {
        // With flag 4 set the expired renewal card is shown and the day count is not computed.
        if (StateUpdater.isFlagSet(4L)) {
            RegistrationHelper.showRenewCardNotification(3, NotificationMessages.expiredMsg, null, LicenseResources.StringResources.phone_msg_notif_license_expired_ticker, null);
        } else {
            int days = getDaysUntilExpiry();
            AsyncTask apitask = null;
            if (NetworkUtil.isConnected(ApplicationManager.getAppContext()) && core) {
                apitask = LicenseHelper.createVerificationTask(statusListener);
            }
            // A negative day count means expiry passed more than a day ago, and no reminder is
            // posted.
            if (days >= 0) {
                if (days == 0) {
                    if (apitask != null) {
                        apitask.execute();
                    } else {
                        RegistrationHelper.showRenewCardNotification(2, NotificationMessages.expiryReminder1Msg, null, LicenseResources.StringResources.phone_msg_notif_license_expiry_today_ticker, null);
                    }
                } else if (days == 30 || days == 20 || days == 15) {
                    if (apitask != null) {
                        apitask.execute();
                    } else {
                        String notificationMessage = ResourceHelper.getFormattedString(LicenseResources.StringResources.phone_msg_notif_license_expiry_near_ticker, new Object[] {Integer.valueOf(days)});
                        RegistrationHelper.showRenewCardNotification(2, -1, formatDaysText(NotificationMessages.expiryReminder2Msg, days), -1, notificationMessage);
                    }
                } else {
                    // Other day counts remind only within the window returned by
                    // getRenewalNotificationDays.
                    if (days <= LicenseMessages.getRenewalNotificationDays()) {
                        if (apitask != null) {
                            apitask.execute();
                        } else {
                            String notificationMessage;
                            if (days == 0) {
                                notificationMessage = ResourceHelper.getStringResource(LicenseResources.StringResources.phone_msg_notif_license_expiry_today_ticker);
                            } else {
                                notificationMessage = ResourceHelper.getFormattedString(LicenseResources.StringResources.phone_msg_notif_license_expiry_near_ticker, new Object[] {Integer.valueOf(days)});
                            }
                            RegistrationHelper.showRenewCardNotification(2, -1, formatDaysText(NotificationMessages.expiryReminder2Msg, days), -1, notificationMessage);
                            // At exactly seven days the cache-clean pending state is also reset.
                            if (days == 7) {
                                CleanCacheStub.setPending(false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rounds the time left up to whole days by adding one day before integer division. Example:
     * expiry 2.5 days ahead gives 3.5 and so 3; expiry 0.5 day past gives 0.5 and so 0; expiry 1.5
     * days past gives -0.5, shifted to -1.5 and truncated toward zero to -1.
     */
    public int getDaysUntilExpiry() {
        long currentTime = System.currentTimeMillis();
        long expiryTime = ApplicationManager.getInstance().getDeviceSettings().getInstallTime();
        long timePending = expiryTime - currentTime + 86400000L;
        if (timePending < 0) {
            timePending -= 86400000L;
        }
        return (int) (timePending / 86400000L);
    }

    /**
     * Same day rounding as getDaysUntilExpiry, but measured against getLastCheckTime.
     */
    public int getDaysUntilTrialEnd() {
        long currentTime = System.currentTimeMillis();
        long expiryTime = ApplicationManager.getInstance().getDeviceSettings().getLastCheckTime();
        long timePending = expiryTime - currentTime + 86400000L;
        if (timePending < 0) {
            timePending -= 86400000L;
        }
        return (int) (timePending / 86400000L);
    }

    @Override
    public int onEvent(int what, Object obj) {
        switch (what) {
        case 65:
            ApplicationManager.getInstance().removeListener(6, this, 0);
            this.refresh(true);
            return 2;
        }
        return 3;
    }

    static {
        // Built eagerly when the class loads, so getInstance never returns null.
        INSTANCE = new PremiumNotifier();
    }
}
