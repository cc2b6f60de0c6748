/*
 * Supplies the call-blocker dashboard card, the spam SMS card check, permission checks and small
 * lookups against CallBlockerSdk. Each method that reads CallBlockerSdk data first checks
 * isInitialized and returns -1 or false, or does nothing, when the SDK is not ready.
 * refreshSpamSmsCard refills the shared static list CallBlockController.blockedEntries from the
 * SDK, so other readers of that list see the latest SMS entries after it runs. Permission checks
 * go through PermissionUtil.getDeniedPermissions and treat a null or empty denied list as granted.
 */
package com.bratavio.platform.antitheft.util;

import android.Manifest;
import android.content.Intent;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.callblockui.CallBlockR.StringRes;
import com.bratavio.platform.callblockui.ui.CallBlockController;
import com.bratavio.platform.callblockui.ui.activities.ScrCbSettings;
import com.bratavio.platform.callblockui.ui.cards.SpamSmsCardFragment;
import com.bratavio.platform.dashboard.PrivacyTypes;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.blocker.BlockEntries;
import com.bratavio.sdk.blocker.CallBlockerSdk;

import java.util.ArrayList;

public class CallBlockCard {

    /**
     * @return false only when runtime permissions apply and the permission check reports a non-empty list
     */
    public static boolean isSpamSmsListEmpty() {
        // Before Marshmallow, permissions are granted at install, so no check runs and the result
        // is true.
        if(DeviceInfo.isMarshmallowOrLater()) {
            ArrayList<String> smsPermission = PermissionUtil.getDeniedPermissions(ApplicationManager.getAppContext(), getCallBlockPermissions());
            // A null denied list is handled like an empty one and yields true.
            if(smsPermission != null && !smsPermission.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public static void refreshSpamSmsCard() {
        if(CallBlockerSdk.isInitialized()) {
            // The list is shared static state on CallBlockController; creating it here keeps the
            // clear and addAll below from failing on null.
            if (CallBlockController.blockedEntries == null) {
                CallBlockController.blockedEntries = new ArrayList<>();
            }
            CallBlockController.setCurrentMode(-1);
            // Clearing first makes the list mirror the SDK's current SMS list instead of growing
            // with each refresh.
            CallBlockController.blockedEntries.clear();

            CallBlockController.blockedEntries.addAll(CallBlockerSdk.getSmsList());
            int smsCount = CallBlockController.blockedEntries.size();
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 1,
                        "Checking and displaying spam sms card :" + smsCount);
            }

            String analAction;
            // Only 10 or more entries add the card, while the analytics label splits by count: 3
            // entries report till_5, 7 report till_10, and 12 report more_than_10 with the card
            // shown.
            if (smsCount >= 10) {
                DashboardCardManager.getInstance().addCard(SpamSmsCardFragment.class, 78);
                analAction = ResourceHelper.getStringResource(StringRes.analytics_spam_sms_more_than_10);
            } else {
                if (smsCount <= 5) {
                    analAction = ResourceHelper.getStringResource(StringRes.analytics_spam_sms_till_5);
                } else {
                    analAction = ResourceHelper.getStringResource(StringRes.analytics_spam_sms_till_10);
                }
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER", 1,
                            "Spamsmscontroller : not enough sms to show card." + smsCount);
                }
            }

            // The event is sent on every refresh that passes the initialization check, whether or
            // not the card was added.
            AnalyticsTracker.getInstance().sendEvent("Block Numbers", "Functionality", analAction, null);

        }
    }

    /**
     * NEW_TASK is needed because the intent is started from the application context; SINGLE_TOP
     * avoids a second copy when settings is already on top.
     */
    public static Intent callBlockSettingsIntent() {
        Intent intent = new Intent(ApplicationManager.getAppContext(), ScrCbSettings.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Shows the on status only when canApply(5) passes and the controller reports blocking
     * enabled; any other case builds the off card with the same heading and intent.
     */
    public static Object createCallBlockCard() {
        PrivacyTypes.CardItem cardItem;
        if (ApplicationManager.getInstance().canApply(5) && CallBlockController.isCallBlockEnabled(ApplicationManager.getAppContext())) {
            cardItem = PrivacyTypes.newCard( 8,
                    StringRes.lbl_block_number_card_heading,
                    3, -1,
                    StringRes.lbl_block_number_status_on,
                    null, callBlockSettingsIntent(), false);
        } else {
            int desc = 0;
                    desc = StringRes.lbl_block_number_status_off;
            cardItem = PrivacyTypes.newCard(8,
                    StringRes.lbl_block_number_card_heading,
                    3, desc, -1,
                    null , callBlockSettingsIntent(), false);
        }
        // The tags are the same nine permissions that getCallBlockPermissions returns.
        cardItem.setTags(new String[]{
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_WAP_PUSH });
        return cardItem;
    }


    public static boolean isCallBlockEnabled() {
        return CallBlockController.isCallBlockEnabled(ApplicationManager.getAppContext());
    }


    /**
     * Returns -1 without touching the SDK when it is not initialized; otherwise returns the result
     * of CallBlockerSdk.addCallRecordDefault for the given selection and URI.
     */
    public static long queryCountValue(String selection, String contentUri)
    {
        if(!CallBlockerSdk.isInitialized())
            return -1;
        return CallBlockerSdk.addCallRecordDefault(selection, contentUri);

    }

    /**
     * Checks a single permission, and reports false whenever the SDK is not initialized, even if
     * the permission itself is granted.
     */
    public static boolean hasPermission(String permission) {
        if (CallBlockerSdk.isInitialized()) {
            ArrayList<String> denied = PermissionUtil.getDeniedPermissions(ApplicationManager.getAppContext(), new String[]{permission});
            return denied == null || denied.isEmpty();
        } else {
            return  false;
        }
    }

    /**
     * A new array is built on each call, so a caller that changes it affects no other caller.
     */
    public static String[] getCallBlockPermissions() {
        String[] callBlockPermissions;
        if(DeviceInfo.isKitKatOrLater()) {
            callBlockPermissions = new String[]{
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.WRITE_CALL_LOG,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS,
                    Manifest.permission.RECEIVE_WAP_PUSH };
        } else {
            callBlockPermissions = new String[]{
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.WRITE_CALL_LOG,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS,
                    Manifest.permission.RECEIVE_WAP_PUSH };
        }
        return callBlockPermissions;
    }

    /**
     * True only when the SDK is initialized, has an entry for the number, and that entry blocks
     * calls or SMS; an entry that blocks SMS alone still gives true.
     */
    public static boolean isNumberBlocked(String number) {
        boolean flag = false;
        if(CallBlockerSdk.isInitialized()) {
            BlockEntries.BlacklistEntry blockContactItem = CallBlockerSdk.getNumberInfo(number);
            if(null != blockContactItem) {
                if(blockContactItem.isCallBlocked()
                        || blockContactItem.isSmsBlocked())
                    flag = true;
            }
        }
        return flag;
    }
}
