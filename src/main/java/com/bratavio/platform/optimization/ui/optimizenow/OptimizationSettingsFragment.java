/*
 * Shows the memory-optimization settings list and reacts to taps and RAM-state events. onCreate
 * adds the rows and registers this fragment with ApplicationManager under code 45, and onDestroy
 * removes it. onItemClick switches on the tapped row's id to open a sub-screen hosted in
 * BaseActionBarActivity, flip the auto-optimize setting, or open the system backup-and-reset
 * screen. The action bar titles are first filled in onViewCreated from a fresh RamInfo. Later,
 * onEvent posts each event to the main looper, where processQhEvent refreshes the titles when a
 * RamInfo arrives with code 96.
 */
package com.bratavio.platform.optimization.ui.optimizenow;

import com.bratavio.lib.logging.LogHelper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contacts.SettingsListFragment;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.R;
import com.bratavio.platform.optimization.settings.OptimizationSettings;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.SettingsListAdapter.AdItem;
import com.bratavio.platform.settings.SettingsListAdapter.DoubleTextItem;
import com.bratavio.platform.settings.SettingsListAdapter.DoubleTextSwitchHolder;
import com.bratavio.platform.settings.SettingsListAdapter.DoubleTextSwitchItem;
import com.bratavio.platform.settings.SettingsListAdapter.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter.SettingsViewHolder;
import com.bratavio.platform.settings.SettingsListAdapter.SingleTextItem;

public class OptimizationSettingsFragment extends SettingsListFragment
                                          implements EventListener {

    /**
     * Row ids that onItemClick switches on; two added rows with the same id would trigger the same
     * action.
     */
    private static final int ID_OPTIMIZE_RAM = 1;
    private static final int ID_SUMMARY_DETAILS = 0;
    private static final int ID_AUTO_OPTIMIZE = 2;
    private static final int ID_INSTALLED_APPS = 3;
    private static final int ID_UNINSTALLED_APPS = 4;
    private static final int ID_FORMAT = 5;
    private static final int ID_AD = 6;

    /**
     * Request codes passed to startActivityForResult; onActivityResult reloads RAM info without
     * branching on them.
     */
    private static final int REQ_SUMMARY_SCREEN = 1;
    private static final int REQ_OPTIMIZE_SCREEN = 0;

    /**
     * Items are added in display order, and the listener registered here must be removed in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The optimize-now row is drawn highlighted and without the navigation arrow.
        addSettingItem(new DoubleTextItem(ID_OPTIMIZE_RAM, getString(R.string.strings_opt_settings_listitem_title_optimize_now),
                                          getString(R.string.strings_opt_settings_listitem_desc_optimize_now)).
                setHighlighted(true).setHideArrow(true));
        addSettingItem(new SingleTextItem(ID_SUMMARY_DETAILS, getString(R.string.strings_opt_settings_listitem_title_summary)).setEnabled(true));
        // The switch starts from the stored setting, so a recreated fragment shows the persisted
        // value rather than a default.
        addSettingItem(new DoubleTextSwitchItem(ID_AUTO_OPTIMIZE, getString(R.string.strings_opt_settings_listitem_title_auto_optimize),
                                                getString(R.string.strings_opt_settings_listitem_desc_auto_optimize),
                                                OptimizationSettings.isAutoOptimizeEnabled(getActivity())));
        // The row title depends on whether isPreNougat reports an older OS version.
        addSettingItem(new SingleTextItem(ID_INSTALLED_APPS,
                (OptimizationUiHelper.isPreNougat() ? getString(R.string.strings_opt_settings_listitem_title_installed_apps) :
                                                      getString(R.string.strings_opt_settings_listitem_title_installed_apps_above_N))));
        addSettingItem(new SingleTextItem(ID_UNINSTALLED_APPS, getString(R.string.strings_opt_settings_listitem_title_uninstalled_apps)));
        // The ad row is added only when isTestBuild returns true.
        if(LicenseHelper.isTestBuild()) {
            addSettingItem(new AdItem(ID_AD, getString(R.string.ad_optimize_settings)).setHighlighted(true));
        }
        // The arguments must match the unregisterListener call in onDestroy exactly, or this
        // fragment stays registered after it is destroyed.
        ApplicationManager.getInstance().addListener(45, this, 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Titles need the hosting activity, so they are set once the view exists; later changes
        // come through event 96 in processQhEvent.
        updateTitle(OptimizationHelper.loadRamInfo(getContext()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same code, listener and third argument as addListener in onCreate.
        ApplicationManager.getInstance().removeListener(45, this, 0);
    }

    @Override
    public void onItemClick(SettingsListAdapter settingsListAdapter, int position, View view, SettingsItem item, SettingsViewHolder holder) {
        switch(item.getId()) {
            case ID_SUMMARY_DETAILS:
                // Sub-screens are BaseActionBarActivity instances told which fragment to show
                // through EXTRA_FRAGMENT_NAME; CLEAR_TOP with SINGLE_TOP reuses an instance
                // already on the back stack instead of stacking another.
                Intent i1 = new Intent(getActivity(), BaseActionBarActivity.class);
                i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i1.putExtra("EXTRA_FRAGMENT_NAME", SummaryScreen.class.getName());
                startActivityForResult(i1, REQ_SUMMARY_SCREEN);
                break;
            case ID_OPTIMIZE_RAM:
                Intent i = new Intent(getActivity(), BaseActionBarActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("EXTRA_FRAGMENT_NAME", OptimizeNowFragment.class.getName());
                // Only the optimize-now screen also gets EXTRA_SHOW_LIKE_DASHBOARD set to true.
                i.putExtra("EXTRA_SHOW_LIKE_DASHBOARD", true);
                startActivityForResult(i, REQ_OPTIMIZE_SCREEN);
                break;

            case ID_AUTO_OPTIMIZE:
                // The new value is the inverse of what the checkbox shows now, so an unchecked box
                // gives true. The item model, the checkbox and the stored setting all get that
                // value, so a rebind of the row shows the same state. The casts rely on this id
                // always being bound to a switch row and holder.
                boolean autoOptimizeChecked = !((DoubleTextSwitchHolder)holder).checkBox.isChecked();
                ((DoubleTextSwitchItem)item).checked = autoOptimizeChecked;
                ((DoubleTextSwitchHolder)holder).checkBox.setChecked(autoOptimizeChecked);
                OptimizationSettings.setAutoOptimizeEnabled(getActivity(), autoOptimizeChecked);
                // The analytics label embeds the new state as the text "true" or "false".
                AnalyticsTracker.getInstance().sendEvent("Optimization",
                                                         "Setting Changed",
                                                         getString(R.string.analytics_opt_settings_auto_optimize_changed,
                                                         new Object[]{autoOptimizeChecked+""}), null);
                break;
            case ID_INSTALLED_APPS:
                // The installed and uninstalled app screens are started without a request code, so
                // no result is expected from them.
                Intent i2 = new Intent(getActivity(), BaseActionBarActivity.class);
                i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i2.putExtra("EXTRA_FRAGMENT_NAME", InstalledAppsFragment.class.getName());
                startActivity(i2);
                break;
            case ID_UNINSTALLED_APPS:
                Intent i3 = new Intent(getActivity(), BaseActionBarActivity.class);
                i3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i3.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i3.putExtra("EXTRA_FRAGMENT_NAME", UninstallAppsFragment.class.getName());
                startActivity(i3);
                break;
            case ID_FORMAT:
                // Logs the click and the launch, opens the system backup-and-reset screen through
                // the helper, then sends an analytics event.
                if (LogHelper.enabled) {
                    LogHelper.logMessage("OPTIMIZATION", 1, "OptSettings: click on format phone");
                }
                if (LogHelper.enabled) {
                    LogHelper.logMessage("OPTIMIZATION", 1, "OptSettings: launching system format screen");
                }
                OptimizationHelper.openBackupAndResetScreen(getActivity());
                AnalyticsTracker.getInstance().sendEvent("Optimization",
                                                         "Functionality",
                                                         getString(R.string.analytics_opt_settings_format_clicked), null);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reload the RAM info after returning from any sub-screen
        OptimizationHelper.loadRamInfo(getActivity());
    }

    /**
     * Uses the RAM state text as the second title and formats the percentage into the subtitle;
     * for example, availableRamPercent 42 becomes "42%".
     */
    private void updateTitle(OptimizationHelper.RamInfo ramInfo) {
        String mainTitle = getString(R.string.strings_opt_settings_title);
        int percentAvailable = ramInfo.availableRamPercent;
        String memoryText = ramInfo.ramState;
        String subTitle = getString(R.string.strings_opt_settings_subtext, new Object[]{percentAvailable+"%"});

        // A host that is not a BaseActionBarActivity, or no host at all, throws here; the
        // exception is logged instead of crashing the screen.
        try {
            ((BaseActionBarActivity) getActivity()).setTitles(mainTitle,
                                                                  memoryText,
                                                                  subTitle);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("OPTIMIZATION", 5, "OptSettings: Error setting title", e);
            }
        }
    }

    @Override
    public int onEvent(final int qhEvent, final Object data) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "OptSettings: Got qhEvent=" + qhEvent);
        }
        // Events are processed on the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                processQhEvent(qhEvent, data);
            }
        });
        return 2;
    }

    /**
     * Returns 3 when the fragment is not added or the event data is not a RamInfo, and 2
     * otherwise. The 2 also covers codes other than 96, which fall through the switch untouched.
     */
    int processQhEvent(int qhEvent, Object qhEventInfo) {
        int retVal = 3;
        if (LogHelper.enabled) {
            LogHelper.logMessage("OPTIMIZATION", 1, "OptSettings: processing qhEvent = " + qhEvent);
        }
        // The posted runnable may run after the fragment has been detached, when getString and
        // getActivity can no longer be used, so such events are dropped.
        if (!isAdded()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("OPTIMIZATION", 5, "Fragment is not added. not processing the event = " + qhEvent);
            }
        } else {
            switch(qhEvent) {
            case 96:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("OPTIMIZATION", 1, "OptSettings: Got ram state changed event: " + qhEventInfo);
                }
                // instanceof is also false for null data, so a null payload takes this early
                // return with 3.
                if (!(qhEventInfo instanceof OptimizationHelper.RamInfo)) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("OPTIMIZATION", 5, "OptSettings: Failed to cast eventObject into Ram state info");
                    }
                    return retVal;
                }
                OptimizationHelper.RamInfo prevRamInfo = (OptimizationHelper.RamInfo) qhEventInfo;
                updateTitle(prevRamInfo);
                break;
            }
            retVal = 2;
        }
        return retVal;
    }

    @Override
    public String getScreenName() {
        // "Optimization" is joined directly to the resource string, with no separator added.
        return "Optimization" +
               getString(R.string.analytics_opt_settings_screen_name);
    }

}
