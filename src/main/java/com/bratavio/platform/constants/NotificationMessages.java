/*
 * Collects string resource ids for notification texts about activation, trial, expiry, piracy and
 * purchase state; as interface fields they are implicitly public, static and final, so callers
 * read them by name and an implementing class sees them unqualified.
 */
package com.bratavio.platform.constants;

import com.bratavio.platform.resources.AppResources.StringRes;

public interface NotificationMessages {
    int notActivatedMsg = StringRes.msg_notification_not_activated;
    int trialExpiryTodayMsg = StringRes.msg_notification_trial_expiry_today;
    int trialExpiryReminderMsg = StringRes.msg_notification_trial_expiry_reminder;
    int trialReminderMsg = StringRes.msg_notification_trial_reminder;
    int expiryReminder1Msg = StringRes.msg_notification_expiry_reminder1;
    int expiryReminder2Msg = StringRes.msg_notification_expiry_reminder2;
    int expiredMsg = StringRes.msg_notification_expired;
    int piratedMsg = StringRes.msg_notification_pirated;
    int notPurchasedMsg = StringRes.msg_notification_not_purchased;
}
