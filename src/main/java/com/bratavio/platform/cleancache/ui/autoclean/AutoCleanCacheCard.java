/*
 * Dashboard card that shows how much storage is used and offers weekly automatic cache cleaning.
 * The view, start and resume callbacks each refresh the subtext, color and state label from
 * StorageCards, and onStart chooses the enabled or disabled layout. When onActionClick runs its
 * main branch, it resets the stored auto-clean times, sets the next clean one week ahead, and
 * starts an immediate clean plus scheduling on a new thread. The shared AutoCleanCallback then
 * moves the card to its enabled layout on the UI thread.
 */
package com.bratavio.platform.cleancache.ui.autoclean;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.cleancache.CleanCacheRes.StringRes;
import com.bratavio.platform.cleancache.schedule.CacheCleanScheduler;
import com.bratavio.platform.dashboard.components.card.PromoCardFragment;
import com.bratavio.platform.antitheft.util.CleanCacheUtil;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.StorageCards;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.cleancache.CacheCleanListener;
import com.bratavio.sdk.cleancache.CleanCacheManager;

public class AutoCleanCacheCard extends PromoCardFragment {
    private final int cleanJobId = 202;
    /**
     * A single listener instance is handed to every clean request made from onActionClick.
     */
    private AutoCleanCallback cleanCallback = new AutoCleanCallback();

    private class AutoCleanCallback implements CacheCleanListener {
        @Override
        public void onCacheCleanFinished(int stackId) {
            // 604800000 ms is 7 × 24 × 3600 × 1000, so the next clean is reset to one week after
            // the clean finishes, not after the click.
            CleanCacheManager.setNextCleanTime(ApplicationManager.getAppContext(), 604800000);
            if (LogHelper.enabled) {
                LogHelper.logMessage("SCAN_CACHE", 1, "done cleaning cache before setting auto clean cache ON");
            }
            // The clean may finish after the fragment has detached, so getActivity can return
            // null; the UI update is then skipped rather than failing.
            final FragmentActivity activity = AutoCleanCacheCard.this.getActivity();
            if (activity != null) {
                // The listener may be called on the worker thread started in onActionClick, so the
                // view changes are posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AutoCleanCacheCard.this.startAnimation();
                        AutoCleanCacheCard.this.showEnabledAfterClick();
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For example, 73 used yields the subtext argument "73%" and the matching storage state.
        int storagePercent = StorageCards.getUsedPercent();
        setActionColor(StorageCards.getStorageState(storagePercent));
        setSubText(getString(StringRes.storage_left, storagePercent + "%"));
    }

    @Override
    public void setActionColor(int level) {
        super.setActionColor(level);
        // Each color change also updates the state label, so every caller of setActionColor keeps
        // the two in step.
        setState(StorageCards.getStateLabel(level));
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionColor(StorageCards.getStorageState(StorageCards.getUsedPercent()));
        // If a clean is needed, the card shows its enabled layout, animates and notifies the
        // dashboard; otherwise it stops animating and shows the disabled layout.
        if (CleanCacheUtil.isCacheCleanNeeded()) {
            showEnabledAfterClick();
            setAnimate(true);
            notifyDashboardSummary();
            return;
        }
        setAnimate(false);
        showDisabledState();
    }

    private void showDisabledState() {
        setActionVisible(true);
        setActionText(StringRes.btn_set_auto_clean);
        setActionDesc(StringRes.auton_clean_card_msg);
        int storagePercent = StorageCards.getUsedPercent();
        setSubText(getString(StringRes.storage_left, storagePercent + "%"));
        setActionColor(StorageCards.getStorageState(storagePercent));
    }

    private void showEnabledAfterClick() {
        // This does nothing while an animation runs or before a color state is set, so a call in
        // either of those states leaves the previous layout in place.
        if (!isAnimationRunning() && isColorStateSet()) {
            setActionVisible(false);
            setTitle(StorageCards.getStorageTitle());
            setActionDesc(StringRes.auton_clean_card_msg_after_click);
            int storagePercent = StorageCards.getUsedPercent();
            setSubText(getString(StringRes.storage_left, storagePercent + "%"));
            setActionColor(StorageCards.getStorageState(storagePercent));
        }
    }

    @Override
    public void onActionClick() {
        if (CleanCacheUtil.isStoragePermissionMissing()) {
            CleanCacheUtil.refreshAutoClean(true);
            EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_auto_clean_cache_weekly");
            // one week in milliseconds
            CleanCacheManager.setNextCleanTime(ApplicationManager.getAppContext(), 604800000);
            // The animation is stopped before the clean starts; the callback starts it again when
            // the clean finishes.
            stopAnimation();
            // The clean request and the scheduling run off the UI thread; the result arrives later
            // through cleanCallback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Job id 202 is the same id that onStop passes to isCleanTaskPending.
                    CleanCacheManager.requestCacheClean(AutoCleanCacheCard.this.cleanCallback, 202);
                    CleanCacheManager.scheduleAutoClean(ApplicationManager.getAppContext());
                }
            }).start();
            if (LogHelper.enabled) {
                LogHelper.logMessage("SCAN_CACHE", 1, "cancelling alarm for auto card after two days");
            }
            CacheCleanScheduler.cancelAlarm(500, 176);
            // Both the weekly time key and the card time key are removed in this branch.
            EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_auto_clean_cache_card");
            notifyDashboardSummary();
            return;
        }
        // This path runs when isStoragePermissionMissing returns false; it only clears the
        // permission state and schedules nothing.
        PermissionUtil.clearState();
    }

    @Override
    public void onSummaryClick() {
        if (CleanCacheUtil.isStoragePermissionMissing()) {
            // This path sends the storage action broadcast instead of clearing the permission
            // state.
            getActivity().sendBroadcast(new Intent("com.bratavio.platform.ACTION_STORAGE"));
        } else {
            PermissionUtil.clearState();
        }
    }

    @Override
    public int getCardCount() {
        return 21;
    }

    @Override
    public int hasCriticalCard() {
        return 3;
    }

    @Override
    public String getScreenName() {
        return "Clean Cache" + getString(StringRes.ga_auto_clean_cache_card);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The first content matches the disabled layout: the action text and the first message.
        setTitle(StorageCards.getStorageTitle());
        setActionDesc(StringRes.auton_clean_card_msg);
        setActionText(StringRes.btn_set_auto_clean);
        int storagePercent = StorageCards.getUsedPercent();
        setActionColor(StorageCards.getStorageState(storagePercent));
        setSubText(getString(StringRes.storage_left, storagePercent + "%"));
    }

    @Override
    public void onAnimationCompleted(CardAnimationView view) {
    }

    @Override
    public void onStop() {
        super.onStop();
        CleanCacheManager.isCleanTaskPending(202);
    }
}
