/*
 * Builds the storage dashboard card and decides whether a data move may start. createStorageCard
 * takes the free-space percentage from getUsedPercent, turns it into a state with getStorageState
 * and a label with getStateLabel, and wraps them in a card that opens the storage summary. The
 * band limits and the byte threshold come from integer resources. canStartDataMove checks cache
 * cleaning, move-data status and secure-delete status in turn, and shows a toast for the first
 * busy operation it finds.
 */
package com.bratavio.platform.antitheft.util;

import android.content.Intent;
import android.widget.Toast;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.dashboard.PrivacyTypes;
import com.bratavio.platform.storage.AppResources.IntegerResources;
import com.bratavio.platform.storage.AppResources.StrResources;
import com.bratavio.platform.storage.ui.activities.ScrStorageSummary;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;

public class StorageCards {

    public static Object createStorageCard() {

        // getUsedPercent returns the free share of total space, which is the value the state and
        // the percent-available message expect.
        int percentAvailable = getUsedPercent();
        int state = getStorageState(percentAvailable);
        int label = getStateLabel(state);

        Intent intent = new Intent(ApplicationManager.getAppContext(), ScrStorageSummary.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The percentage becomes a format argument with a percent sign added, so 37 is shown as
        // "37%".
        PrivacyTypes.CardItem card = PrivacyTypes.newCard(3,
                StrResources.title_storage,
                state,
                label,
                StrResources.storage_msg_percent_available,
                new String[]{percentAvailable + "%"},
                intent);

        // Uses the same edition and settings gate as the safe-box card, here with edition code 12.
        // When the gate fails, setLoaded is never called.
        if (EditionFlags.isFdnSupportedCode(12) &&
                (!ApplicationManager.getInstance().getDeviceSettings().isAutoScanOn() ||
                        ApplicationManager.getInstance().getDeviceSettings().isPremium())
                ) {
            card.setLoaded(true);
        }

        // The tags list storage, contacts, calendar, SMS and account permissions. A new array is
        // built for each card.
        String[] requiredPermissionsStorage = {
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "L_WRITE_SD_CARD",
                "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.READ_CALENDAR",
                "android.permission.WRITE_CALENDAR", "android.permission.SEND_SMS", "android.permission.READ_SMS", "android.permission.GET_ACCOUNTS"
        };

        card.setTags(requiredPermissionsStorage);

        return card;
    }

    public static int getStorageTitle() {
        int res;

        if (DeviceInfo.hasRemovableStorage(ApplicationManager.getAppContext())) {
            res = StrResources.storage_title_internal_and_external;
        } else {
            res = StrResources.storage_title_internal_only;
        }

        return res;
    }

    public static int getStorageState(int percentAvailable) {

        int state = 1;
        final long minThreshold = ResourceHelper.getIntResource(IntegerResources.storage_threshold);
        final int minValue = ResourceHelper.getIntResource(IntegerResources.storage_min_value);
        final int maxValue = ResourceHelper.getIntResource(IntegerResources.storage_max_value);

        // At or below the minimum, the state drops to 0 only if free space is also at or below the
        // byte threshold; otherwise it stays 1. Above the maximum, the state is 2. Example with a
        // minimum of 10 and a maximum of 30: 25 gives 1, 40 gives 2, and 8 gives 0 only when free
        // space is under the threshold.
        if (percentAvailable <= minValue) {
            if (StorageUtils.getTotalAvailableSpace(ApplicationManager.getAppContext(), true) <= minThreshold) {
                state = 0;
            }
        } else if ((percentAvailable > minValue) && (percentAvailable <= maxValue)) {
            state = 1;
        } else {
            state = 2;
        }
        return state;
    }

    public static int getStorageLevel(int percentAvailable) {

        int level = 2;
        final int minValue = ResourceHelper.getIntResource(IntegerResources.storage_min_value);
        final int maxValue = ResourceHelper.getIntResource(IntegerResources.storage_max_value);

        // Uses the same bands as getStorageState but without the free-space threshold, so any
        // value at or below the minimum gives 0.
        if (percentAvailable <= minValue) {
            level = 0;
        } else if ((percentAvailable > minValue) && (percentAvailable <= maxValue)) {
            level = 1;
        } else {
            level = 2;
        }
        return level;
    }

    public static int getUsedPercent() {

        int percentUsed;
        long availableSpace;
        long totalSpace;

        totalSpace = StorageUtils.getExternalTotalSpace(ApplicationManager.getAppContext()) + StorageUtils.getInternalTotalSpace(ApplicationManager.getAppContext());
        availableSpace = StorageUtils.getExternalFreeSpace(ApplicationManager.getAppContext()) + StorageUtils.getInternalFreeSpace(ApplicationManager.getAppContext());

        // A total of zero or less returns 0, which avoids dividing by a zero total.
        if (totalSpace > 0) {
            // The float cast makes the division fractional, and the int cast truncates the result.
            // Example: 30 GB free of 120 GB gives 0.25 times 100, which is 25, and 99.9 would
            // become 99.
            percentUsed = (int) ((float) availableSpace / totalSpace * 100.0F);
        } else {
            percentUsed = 0;
        }
        return percentUsed;
    }

    /**
     * Get state message label
     *
     * @param state
     * @return returns the respective message.
     */
    public static final int getStateLabel(int state) {
        // Any state other than 0, 1 or 2 returns -1.
        int label = -1;

        switch (state) {

            case 0:
                label = StrResources.state_low;
                break;

            case 1:
                label = StrResources.state_ok;
                break;

            case 2:
                label = StrResources.state_good;
                break;
        }

        return label;
    }

    public static final void refreshStorage() {
        CleanCacheUtil.updateAutoClean();
    }

    public static final boolean isStorageReady() {
        // Reports the cache-clean check from CleanCacheUtil; storage counts as ready when a cache
        // clean is needed.
        return CleanCacheUtil.isCacheCleanNeeded();
    }

    public static boolean canStartDataMove() {
        boolean status = false;
        // While a cache clean is pending, the method returns false without showing any toast.
        if (!CleanCacheStub.isPending()) {
            // The checks run in order and stop at the first busy operation, so at most one toast
            // appears.
            if (MoveDataCards.isMovingToInternal()) {
                ToastUtils.makeToastById(StrResources.msg_move_data_external_in_progress, Toast.LENGTH_SHORT);
            } else if (MoveDataCards.isMovingToSdCard()) {
                ToastUtils.makeToastById(StrResources.msg_move_data_internal_in_progress, Toast.LENGTH_SHORT);
            } else {
                final int state = SecureDeleteUtil.getSecureDeleteStatus();
                // Secure-delete status 0 lets the move start. Status 2 shows the personal-delete
                // toast, and any other nonzero value shows the wipe warning.
                if (0 != state) {
                    if (2 == state) {
                        ToastUtils.makeToastById(StrResources.msg_delete_personal_in_progress, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.makeToastById(StrResources.msg_warn_wipe_in_progress, Toast.LENGTH_SHORT);
                    }
                } else {
                    status = true;
                }
            }
        }
        return status;
    }
}
