/*
 * Runs a dashboard card that shows how much storage is used and lets the user clear app caches
 * through CleanCacheManager. When the card is created it asks for a cache size under task 107, and
 * that callback fills in the description text. Pressing the clean button, on the branch that
 * cleans, switches to a cleaning layout and asks for the size again, this time under task 105. The
 * size callback for 105 then requests the clean itself. When the clean finishes, the card runs its
 * animation, and onAnimationCompleted shows the result. The callbacks and the result view share
 * cleanedBytes, cleanInterrupted and cleanCancelled.
 */
package com.bratavio.platform.cleancache.ui.autoclean;

import com.bratavio.lib.logging.LogHelper;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.format.size.ByteSizes;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.analytics.LogStub;
import com.bratavio.platform.cleancache.R;
import com.bratavio.platform.cleancache.schedule.CacheCleanScheduler;
import com.bratavio.platform.dashboard.cards.CardStateMapper;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.antitheft.util.CleanCacheUtil;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.StorageCards;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.cleancache.CacheCleanListener;
import com.bratavio.sdk.cleancache.CacheSizeListener;
import com.bratavio.sdk.cleancache.CleanCacheManager;

public class CleanCacheCard
extends BasePromoCard
implements View.OnClickListener, CacheSizeListener, CacheCleanListener
{
    private TextView actionDescView;
    /**
     * Becomes true once a clean started from the card finishes or is stopped. After that,
     * setColorLevel no longer calls the base class and only recolours the two buttons.
     */
    private boolean cleanCancelled = false;
    /**
     * Set only by the stop button. showCleanResult uses it, together with a zero cleanedBytes, to
     * choose the interrupted message.
     */
    private boolean cleanInterrupted = false;
    /**
     * Holds the last size reported by any size callback, whether task 105 or 107. If a clean is
     * stopped before its own size arrives, the result text therefore uses the figure from the 107
     * check.
     */
    private long cleanedBytes = 0L;
    /**
     * Assigned only on the clean branch of onClick that runs before Marshmallow, so it stays null
     * until that branch has run.
     */
    private Thread cleanThread;
    private Button cleanButton;
    private Button stopButton;
    private TextView stateView;
    private TextView subTextView;
    private TextView titleView;
    /**
     * Set by a click on either button. onSummaryClick does its cleanup only when this is true.
     */
    private boolean userClicked = false;

    private void removeDelayAlarmForThisCard()
    {
        /**
         * Cancels the alarm for this card and clears its stored daily time.
         */
        CacheCleanScheduler.cancelAlarm(100, 179);
        EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_clean_cache_card_daily");
    }

    /**
     * Hides views with 4, which is View.INVISIBLE and keeps their layout space, and shows the stop
     * button with 0, View.VISIBLE. The state view's visibility is left alone and only its text
     * changes.
     */
    private void showCleaningState()
    {
        cleanButton.setVisibility(4);
        stopButton.setVisibility(0);
        titleView.setVisibility(4);
        stateView.setText(ResourceHelper.getStringResource(R.string.status_for_cleaning));
        subTextView.setVisibility(4);
        actionDescView.setVisibility(4);
        setSummaryVisible(false);
    }

    private void showCleanResult()
    {
        // This runs from the animation callback and the stop click, so it skips all work unless
        // the fragment is attached. After onDestroyView the view fields are null.
        if ((!isDetached()) && (isAdded()))
        {
            stopButton.setVisibility(4);
            int usedPercent = StorageCards.getUsedPercent();
            titleView.setVisibility(0);
            stateView.setVisibility(0);
            subTextView.setVisibility(0);
            actionDescView.setVisibility(0);

            setSummaryVisible(true);

            stateView.setText(StorageCards.getStateLabel(StorageCards.getStorageState(usedPercent)));
            int storageState = StorageCards.getStorageState(usedPercent);
            setColorLevel(storageState);
            subTextView.setText(getString(R.string.storage_left, new Object[]{usedPercent + "%"}));

            if (LogHelper.enabled)
            {
                LogHelper.logMessage("SCAN_CACHE", 1, "cleanTaskInterrupted flag:" + cleanInterrupted);
            }
            // Picks the message. With 0 bytes and an interruption, it shows the interrupted text.
            // With 0 bytes and no interruption, it shows the empty-cache text. With, say,
            // 5,242,880 bytes, the size is formatted by ByteSizes.formatBytesShort and put into
            // the success message.
            if ((0L == cleanedBytes) && (cleanInterrupted))
            {
                actionDescView.setText(ResourceHelper.getStringResource(R.string.cache_cleaning_interrupted));
            } else if (0L == cleanedBytes)
            {
                actionDescView.setText(ResourceHelper.getStringResource(R.string.empty_cache_notification));
            } else
            {
                String sizeText = ByteSizes.formatBytesShort(cleanedBytes);
                actionDescView.setText(ResourceHelper.getFormattedString(R.string.cache_cleaned_success_msg,new Object[] {sizeText}));
            }
        }
    }

    @Override
    public int getCardCount()
    {
        return 20;
    }

    @Override
    public int hasCriticalCard()
    {
        return 3;
    }

    @Override
    public String getScreenName()
    {
        return "Clean Cache" + getString(R.string.ga_clean_cache_card);
    }

    @Override
    public void onActionClick()
    {
        // Uses the same check as the clean button, but here a true result sends the ACTION_STORAGE
        // broadcast. Otherwise it only clears the PermissionUtil state.
        if (CleanCacheUtil.isStoragePermissionMissing())
        {
            Intent intent = new Intent("com.bratavio.platform.ACTION_STORAGE");
            getActivity().sendBroadcast(intent);
        } else
        {
            PermissionUtil.clearState();
        }
    }

    @Override
    public void onAnimationCompleted(CardAnimationView animationView)
    {
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("SCAN_CACHE", 1, "On Animation Completed");
        }
        // This is the final step of a clean. It restores the dashboard summary, which was hidden
        // when the clean finished, and then draws the result.
        setDashboardSummaryVisible(true);
        notifyDashboardSummary();
        showCleanResult();
    }

    @Override
    public void onCacheCleanFinished(int taskId)
    {
        // 105 is the task id of a clean started from this card
        if (taskId == 105)
        {

            // The activity may be gone by the time the callback arrives. The animation and view
            // calls are posted to the UI thread because they must run there.
            FragmentActivity activity = getActivity();
            if (activity != null)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startAnimation();
                        setDashboardSummaryVisible(false);
                        cleanCancelled = true;
                    }
                });

            }
        }
    }

    @Override
    public void onCacheSizeCalculated(long bytes, int taskId) {
        // Stored before the task id is checked, so sizes from both tasks overwrite it.
        cleanedBytes = bytes;

        if(taskId == 105) {
            // Starts the clean under the same id 105, so onCacheCleanFinished(105) follows and
            // drives the animation.
            CleanCacheManager.requestCacheClean(this, 105);
            CleanCacheManager.scheduleAutoClean(ApplicationManager.getAppContext());
        }else if (taskId == 107 && getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sizes up to 1 MB are shown as 1 MB
                    if (cleanedBytes <= 1048576L) {
                        if (actionDescView != null) {
                            actionDescView.setText(getString(R.string.clean_cache_card_msg, new Object[]{ByteSizes.formatBytesShort(1048576.0)}));
                        }
                    } else {
                        if (actionDescView != null) {
                            actionDescView.setText(getString(R.string.clean_cache_card_msg, new Object[]{ByteSizes.formatBytesShort(cleanedBytes)}));
                        }
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.frg_card_cache_clean, container, false);

        setSummaryVisible(false);
        titleView = (TextView)layout.findViewById(R.id.tvTitle);
        subTextView = (TextView)layout.findViewById(R.id.tvSubText);
        stateView = (TextView)layout.findViewById(R.id.tvState);
        actionDescView = (TextView)layout.findViewById(R.id.tvActionDesc);
        cleanButton = ((Button)layout.findViewById(R.id.btnActionCleanCache));
        cleanButton.setOnClickListener(this);
        stopButton = ((Button)layout.findViewById(R.id.btnActionStop));
        // The stop button stays hidden until showCleaningState shows it.
        stopButton.setVisibility(4);
        stopButton.setOnClickListener(this);
        // Sets the first colour and state label from the current used percent, before onResume
        // refreshes them.
        int storageState = StorageCards.getStorageState(StorageCards.getUsedPercent());

        setColorLevel(storageState);
        stateView.setText(StorageCards.getStateLabel(storageState));

        return layout;
    }

    @Override
    public void onClick(View view)
    {
        // Set before the branch, so a click that only opens settings or clears permission state
        // still counts for onSummaryClick.
        userClicked = true;
        if (view.getId() == R.id.btnActionCleanCache)
        {
            if (CleanCacheUtil.isStoragePermissionMissing())
            {
                if (DeviceInfo.isMarshmallowOrLater())
                {
                    // On Marshmallow or later, this opens the storage settings and hides the clean
                    // button instead of cleaning.
                    CleanCacheUtil.openInternalStorageSettings();
                    notifyDashboardSummary();
                    cleanButton.setVisibility(4);
                    actionDescView.setText(ResourceHelper.getStringResource(R.string.msg_cc_action_taken));
                } else
                {
                    LogStub.trace("type_cache", getString(R.string.ga_clean_cache_from_card));

                    AnalyticsTracker.getInstance().sendEvent("Clean Cache", "Functionality", ResourceHelper.getStringResource(R.string.ga_clean_cache_from_card), null);
                    stopAnimation();
                    showCleaningState();
                    // The thread only issues the size request for task 105 and calls setAlarm. The
                    // rest of the clean continues in the callbacks.
                    cleanThread = new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            CleanCacheManager.requestCacheSize(CleanCacheCard.this, 105);
                            CleanCacheManager.setAlarm(ApplicationManager.getAppContext(), 30000L);
                        }
                    });
                    cleanThread.start();

                    // Cancels the card's alarm only after the clean has been started.
                    removeDelayAlarmForThisCard();
                }
            } else
            {
                PermissionUtil.clearState();
            }
        } else if (view.getId() == R.id.btnActionStop)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("SCAN_CACHE", 1, "Cancelled the cleaning process");
            }
            AnalyticsTracker.getInstance().sendEvent("Clean Cache", "Functionality", ResourceHelper.getStringResource(R.string.ga_clean_cache_interrupted_from_card), null);
            // cleanInterrupted is set before showCleanResult runs, so a zero cleanedBytes produces
            // the interrupted message rather than the empty-cache one.
            cleanThread.interrupt();
            cleanInterrupted = true;
            // Task 105 is passed to the same pair of calls that onStop and onSummaryClick make.
            CleanCacheManager.isCleanTaskPending(105);
            CleanCacheManager.isTaskPending(105);
            resumeAnimation();
            showCleanResult();
            notifyDashboardSummary();
            cleanCancelled = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 107 is the task id of the size check shown on the card
        CleanCacheManager.requestCacheSize(this, 107);
        CleanCacheManager.setAlarm(ApplicationManager.getAppContext(), 30000L);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clears the view fields. Later callbacks rely on the null check or on isAdded to avoid
        // touching views that are gone.
        cleanButton = null;
        stopButton = null;
        subTextView = null;
        stateView = null;
        actionDescView = null;
        titleView = null;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        CleanCacheManager.isCleanTaskPending(105);
        CleanCacheManager.isTaskPending(105);
    }

    @Override
    public void onSummaryClick()
    {
        super.onSummaryClick();
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("SCAN_CACHE", 1, "onPreClose()");
        }
        // Does nothing unless a card button was clicked. cleanThread is null-checked here because
        // it is set only on one click branch.
        if (userClicked)
        {
            if (cleanThread != null)
            {
                cleanThread.interrupt();
            }
            resumeAnimation();
            CleanCacheManager.isCleanTaskPending(105);
            CleanCacheManager.isTaskPending(105);
            notifyDashboardSummary();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        int usedPercent = StorageCards.getUsedPercent();

        setColorLevel(StorageCards.getStorageState(usedPercent));
        // Uses subTextView and titleView directly, so this requires onCreateView to have bound
        // them first.
        subTextView.setText(getString(R.string.storage_left, new Object[] { usedPercent + "%" }));
        titleView.setText(StorageCards.getStorageTitle());
    }

    @Override
    public void setColorLevel(int level)
    {
        // The base colour update is skipped once cleanCancelled is set, but the button text colour
        // is still taken from CardStateMapper for the given level. Every caller runs after the
        // buttons are bound.
        if (!cleanCancelled)
            super.setColorLevel(level);
        int resourceId = CardStateMapper.toUiState(level);
        int colorVal = getResources().getColor(resourceId);
        cleanButton.setTextColor(colorVal);
        stopButton.setTextColor(colorVal);
    }
}
