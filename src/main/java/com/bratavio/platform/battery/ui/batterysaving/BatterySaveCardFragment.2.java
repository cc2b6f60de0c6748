package com.bratavio.platform.battery.ui.batterysaving;

import com.bratavio.lib.logging.LogHelper;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.battery.BatteryResources;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.DividerItemDecoration;

public class BatterySaveCardFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, SettingsListAdapter.OnItemClickListener {
    private final int DEFAULT_SCREEN_TIMEOUT = 60 * 1000;
    private final int UPDATE_INTERVAL = 1000;
    /**
     * This flag is static, so all instances share it. It turns true when a drag ends and is
     * cleared only when the next drag starts. Until then, every onPause sends the brightness
     * event.
     */
    private static boolean sliderIdle = false;
    private BatterySettingsAdapter settingsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built in onCreate rather than onCreateView, so its items survive when the
        // view is recreated.
        settingsAdapter = new BatterySettingsAdapter();
        settingsAdapter.setOnItemClickListener(this);
        setupSettings();
    }

    private void setupSettings() {
        final int brightnessLimit = EncryptedPrefs.getInt(getActivity(), "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_BRIGHTNESS_LIMIT", 20);
        // The slider works on an offset of 10: the stored limit minus 10 becomes the progress, and
        // onStopTrackingTouch adds 10 back. With the default of 20 the progress is 10, and
        // progress 0 stores 10.
        settingsAdapter.addItem(new BrightnessItem(1, getString(BatteryResources.Strings.lbl_brightness_level), getString(BatteryResources.Strings.lbl_battery_brightness_config_subheading), brightnessLimit-10));
        settingsAdapter.addItem(new SettingsListAdapter.SwitchItem(3, getString(BatteryResources.Strings.lbl_wifi_battery), EncryptedPrefs.getBoolean(getActivity(), "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_WIFI", false)));
        settingsAdapter.addItem(new SettingsListAdapter.SwitchItem(4, getString(BatteryResources.Strings.lbl_sync), EncryptedPrefs.getBoolean(getActivity(), "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_SYNC", false)));
        settingsAdapter.addItem(new SettingsListAdapter.SwitchItem(5, getString(BatteryResources.Strings.lbl_bluetooth), EncryptedPrefs.getBoolean(getActivity(), "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_BLUETOOTH", false)));
        // The mobile data switch (id 6) is offered only below Lollipop.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            settingsAdapter.addItem(new SettingsListAdapter.SwitchItem(6, getString(BatteryResources.Strings.lbl_mobile_data), EncryptedPrefs.getBoolean(getActivity(), "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_MOBILE_DATA", false)));

        final SettingsListAdapter.SingleTextSpinnerItem screenTimeout = new SettingsListAdapter.SingleTextSpinnerItem(7, getString(BatteryResources.Strings.lbl_screen_timeout), getResources().getStringArray(BatteryResources.BatteryArrays.screen_timeout_array), timeoutIndex(), this, true);
        settingsAdapter.addItem(screenTimeout);
    }

    /**
     * Converts the stored screen timeout into an index of the screen timeout array
     *
     * @return Index of timeoutMs
     */
    private int timeoutIndex() {
        int index = 0;

        //convert the user's value into an index of the screen_timeout_array
        final int timeoutMs = EncryptedPrefs.getInt(getActivity(), "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_SCREEN_TIMEOUT", 30 * 1000);
        // This mapping must stay in step with onItemSelected and with the order of
        // screen_timeout_array. Any stored value not listed here, including a corrupted one, falls
        // back to index 0. The default of 30 s gives index 2.
        switch (timeoutMs) {
            case 15 * 1000:
                index = 1;
                break;
            case 30 * 1000:
                index = 2;
                break;
            case 60 * 1000:
                index = 3;
                break;
            case 120 * 1000:
                index = 4;
                break;
            case 300 * 1000:
                index = 5;
                break;
            case 600 * 1000:
                index = 6;
                break;
        }
        return index;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (sliderIdle) {
            //send analytics event
            final String label = ResourceHelper.getStringResource(BatteryResources.Strings.analytics_battery_brightness);
            AnalyticsTracker.getInstance().sendEvent("Battery", "Setting Changed", label, null);
        }
    }

    @Override
    public String getScreenName() {
        return "Battery" + ResourceHelper.getStringResource(BatteryResources.Strings.analytics_battery_config);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View mView = inflater.inflate(BatteryResources.Layouts.frg_battery_saving_mode, container, false);
        RecyclerView mSettingsList = (RecyclerView) mView.findViewById(BatteryResources.Ids.lstBatterySaverItems);
        mSettingsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSettingsList.addItemDecoration(new DividerItemDecoration(getActivity(), false));
        mSettingsList.setAdapter(settingsAdapter);
        String title = ResourceHelper.getStringResource(BatteryResources.Strings.battery_lbl_configure_title);
        ((BaseActionBarActivity) getActivity()).setTitle(title);
        return mView;
    }

    @Override
    public void onItemClick(SettingsListAdapter parent, int position, View view, SettingsListAdapter.SettingsItem item, SettingsListAdapter.SettingsViewHolder holder) {
        final int id = item.getId();
        // The brightness (1) and timeout (7) rows are not switches, and the SwitchHolder casts
        // below would fail on them. Every other id must belong to a SwitchItem.
        if (1 == id || 7 == id) {
            return;
        }

        // The new state is taken from the current checkbox and inverted. It is written both to the
        // item and to the view, so a rebind shows the same state as the screen.
        boolean isChecked = !((SettingsListAdapter.SwitchHolder) holder).checkBox.isChecked();
        ((SettingsListAdapter.SwitchItem) item).checked = isChecked;
        ((SettingsListAdapter.SwitchHolder) holder).checkBox.setChecked(isChecked);

        String analyticsLabel = "";
        final FragmentActivity activity = this.getActivity();
        switch (id) {
            // No item with id 2 is added in setupSettings, so this branch runs only if such a
            // switch is added elsewhere.
            case 2:
                EncryptedPrefs.putBoolean(activity, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_VIBRATION", isChecked);
                if (LogHelper.enabled)
                    LogHelper.logMessage("BATTERY", 1, "FrgConfigPowerSaving: setVibration: " + isChecked);
                analyticsLabel = ResourceHelper.getStringResource(BatteryResources.Strings.analytics_battery_vibrate);
                break;
            case 3:
                EncryptedPrefs.putBoolean(activity, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_WIFI", isChecked);
                if (LogHelper.enabled)
                    LogHelper.logMessage("BATTERY", 1, "FrgConfigPowerSaving: setWiFi: " + isChecked);
                analyticsLabel = ResourceHelper.getStringResource(BatteryResources.Strings.analytics_battery_wifi);
                break;
            case 4:
                EncryptedPrefs.putBoolean(activity, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_SYNC", isChecked);
                if (LogHelper.enabled)
                    LogHelper.logMessage("BATTERY", 1, "FrgConfigPowerSaving: setSync: " + isChecked);
                analyticsLabel = ResourceHelper.getStringResource(BatteryResources.Strings.analytics_battery_sync);
                break;
            case 5:
                EncryptedPrefs.putBoolean(activity, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_BLUETOOTH", isChecked);
                if (LogHelper.enabled)
                    LogHelper.logMessage("BATTERY", 1, "FrgConfigPowerSaving: setBluetooth: " + isChecked);
                analyticsLabel = ResourceHelper.getStringResource(BatteryResources.Strings.analytics_battery_bt);
                break;
            case 6:
                EncryptedPrefs.putBoolean(activity, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_MOBILE_DATA", isChecked);
                if (LogHelper.enabled)
                    LogHelper.logMessage("BATTERY", 1, "FrgConfigPowerSaving: setMobileData: " + isChecked);
                analyticsLabel = ResourceHelper.getStringResource(BatteryResources.Strings.analytics_battery_mobile_data);
                break;
            default:
                break;
        }
        // When no case matched, the label stays empty and no event is sent.
        if (!StringUtils.isBlank(analyticsLabel)) {
            //send analytics event
            AnalyticsTracker.getInstance().sendEvent("Battery", "Setting Changed", analyticsLabel, null);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Id 7 must match the spinner item created in setupSettings. Recording selectedPosition on
        // the item keeps the choice when the row is rebound.
        SettingsListAdapter.SingleTextSpinnerItem item = (SettingsListAdapter.SingleTextSpinnerItem) settingsAdapter.findItemById(7);
        item.selectedPosition = position;
        // Position 0 and any unlisted position map to 10 s. This also applies when timeoutIndex
        // fell back to 0 for an unknown stored value and that entry is then selected.
        int timeoutMs = 10 * 1000;
        switch (position) {
            case 1:
                timeoutMs = 15 * 1000;
                break;
            case 2:
                timeoutMs = 30 * 1000;
                break;
            case 3:
                timeoutMs = 60 * 1000;
                break;
            case 4:
                timeoutMs = 120 * 1000;
                break;
            case 5:
                timeoutMs = 300 * 1000;
                break;
            case 6:
                timeoutMs = 600 * 1000;
                break;
            default:
                break;
        }

        EncryptedPrefs.putInt(getActivity(), "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_SCREEN_TIMEOUT", timeoutMs);
        //send analytics event
        String label = ResourceHelper.getStringResource(BatteryResources.Strings.analytics_battery_timeout);
        AnalyticsTracker.getInstance().sendEvent("Battery", "Setting Changed", label, null);
        if (LogHelper.enabled) {
            LogHelper.logMessage("BATTERY", 1, "FrgConfigPowerSaving: setScreenTimeout: " + timeoutMs);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    public static class BrightnessItem extends SettingsListAdapter.DoubleTextItem {
        public final int progress;

        BrightnessItem(int id, String title, String subtitle, int progress) {
            super(id, title, subtitle);
            this.progress = progress;
        }

        @Override
        public int getViewType() {
            // This view type must match case 99 in BatterySettingsAdapter.createHolder. Otherwise
            // the row gets a holder without a SeekBar.
            return 99;
        }
    }

    private static class SeekBarHolder extends SettingsListAdapter.DoubleTextHolder {
        final SeekBar seekBar;

        SeekBarHolder(View view) {
            super(view);
            seekBar = (SeekBar) view.findViewById(BatteryResources.Ids.sbSeekBar);
        }

        @Override
        public void setEnabledState(boolean enable) {
            super.setEnabledState(enable);
            seekBar.setEnabled(enable);
        }

        @Override
        public void bind(SettingsListAdapter.SettingsItem item, View.OnClickListener onClickListener) {
            super.bind(item, onClickListener);
            // Progress is set before the listener is replaced, so the old listener may still see
            // this change. Its onProgressChanged does nothing, though.
            seekBar.setProgress(((BrightnessItem) item).progress);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    sliderIdle = false;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Adds back the 10 that setupSettings subtracts, so the stored limit is always
                    // at least 10 when the progress is not negative. For example, progress 35
                    // stores 45.
                    EncryptedPrefs.putInt(ApplicationManager.getAppContext(), "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_BRIGHTNESS_LIMIT", seekBar.getProgress() + 10);
                    if(LogHelper.enabled){
                        LogHelper.logMessage("BATTERY", 1, "FrgConfigPowerSaving: stopTracking: setBrightness: " + (seekBar.getProgress() + 10));
                    }
                    sliderIdle = true;
                }
            });
        }
    }

    private static class BatterySettingsAdapter extends SettingsListAdapter implements View.OnClickListener {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public SettingsViewHolder createHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            SettingsViewHolder holder;

            switch (viewType) {
                case 99:
                    holder = new SeekBarHolder(inflater.inflate(BatteryResources.Layouts.list_item_single_text_single_seekbar, parent, false));
                    break;
                default:
                    holder = super.createHolder(parent, viewType);
                    break;
            }
            return holder;
        }
    }
}
