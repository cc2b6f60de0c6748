/*
 * Shows a list of storage settings rows, each with a numeric item id that onItemClick switches on.
 * onCreateView adds the rows according to the Android version. onStart fills the action bar titles
 * and replaces the move-data subtitles with live free-space percentages, and event 32 from
 * ApplicationManager refreshes the titles again. Clicks check for conflicting work (a pending
 * CleanCacheStub, data moves, secure delete) before starting an action. Toggling row 2 can go
 * through a permission wizard: the clicked row is held in pendingHolder and pendingItem until
 * onActivityResult with request code 102 flips it. The ApplicationManager listener lives from
 * onCreate to onDestroy.
 */
package com.bratavio.platform.storage.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.antitheft.util.CleanCacheStub;
import com.bratavio.platform.antitheft.util.CleanCacheUtil;
import com.bratavio.platform.antitheft.util.MoveDataCards;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.SecureDeleteUtil;
import com.bratavio.platform.antitheft.util.StorageCards;
import com.bratavio.platform.contacts.SettingsListFragment;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.storage.AppResources.StrResources;
import com.bratavio.platform.utils.PremiumDialogFactory;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;

import java.util.ArrayList;

public class StorageSettingsFragment extends SettingsListFragment implements EventListener {

    /**
     * Row view clicked for item 2 while the permission wizard is open. It is set in onItemClick,
     * consumed and cleared in onActivityResult, and cleared in onDestroy. It is null after the
     * fragment is recreated, and onActivityResult then works through the adapter instead.
     */
    SettingsListAdapter.DoubleTextSwitchHolder pendingHolder;
    /**
     * Model item matching pendingHolder; the two are set and cleared together.
     */
    SettingsListAdapter.DoubleTextSwitchItem pendingItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same three arguments are passed to removeListener in onDestroy, so both calls must
        // change together or the listener stays registered.
        ApplicationManager.getInstance().addListener(40, this, 650);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ids given to rows here are the ids onItemClick switches on and onStart looks up with
        // indexOfId.
        SettingsListAdapter.SingleTextItem summary = new SettingsListAdapter.SingleTextItem(0, ResourceHelper.getStringResource(StrResources.storage_summary));
        summary.setHighlighted(true);
        addSettingItem(summary);
        // The auto-clean (2) and clear-history (11) switch rows exist only before Marshmallow.
        // Their initial checked states are read from StorageCards.isStorageReady and
        // CleanCacheUtil.isAutoCleanOn.
        if (!DeviceInfo.isMarshmallowOrLater()) {
            SettingsListAdapter.DoubleTextSwitchItem autoClean = new SettingsListAdapter.DoubleTextSwitchItem(2, ResourceHelper.getStringResource(StrResources.storage_auto_clean), ResourceHelper.getStringResource(StrResources.storage_auto_clean_description), StorageCards.isStorageReady());
            addSettingItem(autoClean);
            SettingsListAdapter.DoubleTextSwitchItem clearHistory = new SettingsListAdapter.DoubleTextSwitchItem(11, ResourceHelper.getStringResource(StrResources.storage_clear_history), ResourceHelper.getStringResource(StrResources.storage_clear_history_descr), CleanCacheUtil.isAutoCleanOn());
            addSettingItem(clearHistory);
        }
        // Move-data rows 8 and 9 are added only when not KitKat, the same condition onStart checks
        // before updating them.
        if (!DeviceInfo.isKitKat()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("GENERAL", 1, "FrgStorageSettings :including move data");
            }
            // The "0" argument is a placeholder percentage; onStart replaces this subtitle with
            // the real internal free percentage.
            SettingsListAdapter.DoubleTextItem moveDataToExternal = new SettingsListAdapter.DoubleTextItem(8, ResourceHelper.getStringResource(StrResources.storage_move_internal_to_external), getString(StrResources.storage_move_internal_to_external_descr, new Object[]{"0"}));
            addSettingItem(moveDataToExternal);
            // Row 9 starts with the no-SD-card text and keeps it unless onStart finds removable
            // storage.
            SettingsListAdapter.DoubleTextItem moveDataToInternal = new SettingsListAdapter.DoubleTextItem(9, ResourceHelper.getStringResource(StrResources.storage_move_external_to_internal), getString(StrResources.msg_sdcard_not_present));
            addSettingItem(moveDataToInternal);
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("GENERAL", 1, "FrgStorageSettings :including secure delete");
        }
        SettingsListAdapter.SingleTextItem secureDelete = new SettingsListAdapter.SingleTextItem(10, ResourceHelper.getStringResource(StrResources.storage_delete_from_phone));
        addSettingItem(secureDelete);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs before the adapter check, so the action bar titles are refreshed even when the
        // adapter is null.
        updateStorageInfo();
        if (this.adapter == null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("BACKUP", 1, "Adapter null");
            }
        } else if (!DeviceInfo.isKitKat()) {
            // indexOfId returns -1 for an absent row, which guards both updates below.
            int moveInt2Ext = this.adapter.indexOfId(8);
            int moveExt2Int = this.adapter.indexOfId(9);
            if (-1 != moveInt2Ext) {
                int percentageFree = 0;
                long internalMemSize = StorageUtils.getInternalTotalSpace(ApplicationManager.getAppContext());
                // Guards against dividing by zero; with a zero total the subtitle shows 0. The
                // free size is multiplied by 100 in long arithmetic before the division. For
                // example, 16 free of 64 total gives 1600 / 64 = 25, whereas dividing first would
                // truncate to 0.
                if (internalMemSize > 0) {
                    percentageFree = (int) ((StorageUtils.getInternalFreeSpace(ApplicationManager.getAppContext()) * 100) / internalMemSize);
                }
                SettingsListAdapter.DoubleTextItem moveInt2ExtDataItem = (SettingsListAdapter.DoubleTextItem) this.adapter.findItemById(8);
                moveInt2ExtDataItem.subtitle = ResourceHelper.getFormattedString(StrResources.storage_move_internal_to_external_descr, new Object[]{Integer.valueOf(percentageFree)});
                // Redraws only the row at the position found above.
                this.adapter.notifyItemChanged(moveInt2Ext);
            }
            if (-1 != moveExt2Int && DeviceInfo.hasRemovableStorage(getContext())) {
                SettingsListAdapter.DoubleTextItem moveExt2IntDataItem = (SettingsListAdapter.DoubleTextItem) this.adapter.findItemById(9);
                long exmemFreeSize = StorageUtils.getExternalFreeSpace(ApplicationManager.getAppContext());
                long exmemTotalSize = StorageUtils.getExternalTotalSpace(ApplicationManager.getAppContext());
                // Float division, then truncation to int. For example, 3 free of 8 total gives
                // 0.375 * 100 = 37.5, shown as 37.
                int percentageFree2 = (int) ((((float) exmemFreeSize) / exmemTotalSize) * 100.0f);
                moveExt2IntDataItem.subtitle = ResourceHelper.getFormattedString(StrResources.storage_move_external_to_internal_descr, new Object[]{Integer.valueOf(percentageFree2)});
                this.adapter.notifyItemChanged(moveExt2Int);
            }
        }
    }

    @Override
    public void onItemClick(SettingsListAdapter parent, int position, View view, SettingsListAdapter.SettingsItem settingItem, SettingsListAdapter.SettingsViewHolder holder) {
        // Every case ends in a return; case 3 reaches default after a reset, which also just
        // returns.
        switch (settingItem.getId()) {
            case 0:
                // Opens the generic host activity and names StorageSummaryFragment in
                // EXTRA_FRAGMENT_NAME for it to show.
                Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_NAME", StorageSummaryFragment.class.getName());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                return;
            case 8:
                // The checks run in a fixed order: removable storage, then a pending
                // CleanCacheStub (the click is silently ignored), then a running move to the SD
                // card, then the secure delete status. MoveDataCards.showSettings(0) opens only
                // when all of them pass.
                if (!DeviceInfo.hasRemovableStorage(ApplicationManager.getAppContext())) {
                    ToastUtils.makeToastById(StrResources.msg_sdcard_not_present, Toast.LENGTH_SHORT);
                    return;
                } else if (!CleanCacheStub.isPending()) {
                    if (MoveDataCards.isMovingToSdCard()) {
                        ToastUtils.makeToastById(StrResources.msg_move_data_internal_in_progress, Toast.LENGTH_SHORT);
                        return;
                    }
                    // Status 0 lets the move proceed, 2 shows the personal-data delete message,
                    // and any other nonzero value shows the wipe message.
                    int tpp_in_progress = SecureDeleteUtil.getSecureDeleteStatus();
                    if (tpp_in_progress != 0) {
                        if (2 == tpp_in_progress) {
                            ToastUtils.makeToastById(StrResources.msg_delete_personal_in_progress, Toast.LENGTH_SHORT);
                            return;
                        } else {
                            ToastUtils.makeToastById(StrResources.msg_warn_wipe_in_progress, Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                    MoveDataCards.showSettings(0);
                    return;
                } else {
                    return;
                }
            case 9:
                // Same sequence as item 8, but it checks for a move to internal storage and opens
                // showSettings(1).
                if (!DeviceInfo.hasRemovableStorage(ApplicationManager.getAppContext())) {
                    ToastUtils.makeToastById(StrResources.msg_sdcard_not_present, Toast.LENGTH_SHORT);
                    return;
                } else if (!CleanCacheStub.isPending()) {
                    if (MoveDataCards.isMovingToInternal()) {
                        ToastUtils.makeToastById(StrResources.msg_move_data_external_in_progress, Toast.LENGTH_SHORT);
                        return;
                    }
                    int tpp_in_progress = SecureDeleteUtil.getSecureDeleteStatus();
                    if (tpp_in_progress != 0) {
                        if (2 == tpp_in_progress) {
                            ToastUtils.makeToastById(StrResources.msg_delete_personal_in_progress, Toast.LENGTH_SHORT);
                            return;
                        } else {
                            ToastUtils.makeToastById(StrResources.msg_warn_wipe_in_progress, Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                    MoveDataCards.showSettings(1);
                    return;
                } else {
                    return;
                }
            case 10:
                // An expired trial blocks secure delete before any other check. The toast here is
                // built from the resolved string rather than from the id.
                if (ApplicationManager.getInstance().getDeviceSettings().isTrialExpired()) {
                    ToastUtils.makeToast(ResourceHelper.getStringResource(StrResources.phone_msg_svc_license_expired), Toast.LENGTH_SHORT);
                    return;
                } else if (!CleanCacheStub.isPending()) {
                    // The message is chosen by move direction: a move to internal storage shows
                    // the external-in-progress text, and any other running move shows the
                    // internal-in-progress text.
                    if (MoveDataCards.isMoveDataInProgress()) {
                        if (MoveDataCards.isMovingToInternal()) {
                            ToastUtils.makeToast(ResourceHelper.getStringResource(StrResources.msg_move_data_external_in_progress), Toast.LENGTH_SHORT);
                            return;
                        } else {
                            ToastUtils.makeToast(ResourceHelper.getStringResource(StrResources.msg_move_data_internal_in_progress), Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                    SecureDeleteUtil.openSecureDelete();
                    return;
                } else {
                    return;
                }
            case 2:
                // When isStoragePermissionMissing returns true, the switch and its item are
                // flipped at once and storage is refreshed. Otherwise the row is kept for the
                // permission flow below.
                if (CleanCacheUtil.isStoragePermissionMissing()) {
                    // Both the checkbox view and the model's checked flag are set, so a rebound
                    // row keeps the new state.
                    boolean wasChecked = ((SettingsListAdapter.DoubleTextSwitchHolder) holder).checkBox.isChecked();
                    ((SettingsListAdapter.DoubleTextSwitchItem) settingItem).checked = !wasChecked;
                    ((SettingsListAdapter.DoubleTextSwitchHolder) holder).checkBox.setChecked(!wasChecked);
                    StorageCards.refreshStorage();
                    return;
                }
                // Toggle is applied once the permission result arrives
                this.pendingHolder = (SettingsListAdapter.DoubleTextSwitchHolder) holder;
                this.pendingItem = (SettingsListAdapter.DoubleTextSwitchItem) settingItem;
                requestStoragePermissions();
                return;
            case 11:
                // Flips the switch view and its item, then stores the new value with setAutoClean.
                // For example, a checked switch becomes unchecked and setAutoClean(false) is
                // called.
                boolean isChecked = ((SettingsListAdapter.DoubleTextSwitchHolder) holder).checkBox.isChecked();
                ((SettingsListAdapter.DoubleTextSwitchItem) settingItem).checked = !isChecked;
                ((SettingsListAdapter.DoubleTextSwitchHolder) holder).checkBox.setChecked(!isChecked);
                CleanCacheUtil.setAutoClean(!isChecked);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("SCAN_CACHE", 1, new StringBuilder().append("clear history :").append(!isChecked).toString());
                    return;
                }
                return;
            case 3:
                // In the advanced edition, the reset runs when feature code 12 is not supported,
                // or when device settings exist and are licensed, premium and protected; otherwise
                // a premium dialog is shown. Other editions reset only when ApplicationManager
                // reports 12 as enabled, and otherwise toast CleanCacheStub's label.
                if (EditionFlags.isAdvanceFdn()) {
                    DeviceSettings deviceSettings = ApplicationManager.getInstance().getDeviceSettings();
                    if (!EditionFlags.isFdnSupportedCode(12) || (deviceSettings != null && deviceSettings.isLicensed() && deviceSettings.isPremium() && deviceSettings.isProtected())) {
                        CleanCacheStub.reset();
                    } else {
                        ((BaseActionBarActivity) getActivity()).showFragment(PremiumDialogFactory.createPremiumDialog(), "");
                        return;
                    }
                } else if (ApplicationManager.getInstance().isEnabledAt(12)) {
                    CleanCacheStub.reset();
                } else {
                    ToastUtils.makeToast(CleanCacheStub.getLabel(), Toast.LENGTH_SHORT);
                    return;
                }
            default:
                return;
        }
    }

    public void requestStoragePermissions() {
        // Only the permissions that getDeniedPermissions reports as denied are passed on to the
        // wizard.
        String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "L_WRITE_SD_CARD"};
        ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(getContext(), permissions);
        // When getDeniedPermissions returns null or an empty list, nothing is started, so
        // onActivityResult is not called for this request.
        if (deniedPermissions != null && !deniedPermissions.isEmpty()) {
            Intent intent = PermissionUtil.createWizardIntent(getContext());
            Bundle args = new Bundle();
            args.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY, deniedPermissions);
            intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
            // Request code 102 is the one onActivityResult matches to apply the pending toggle.
            startActivityForResult(intent, 102);
        }
    }

    @Override
    public String getScreenName() {
        return "Storage : " + getString(StrResources.ga_storage_settings);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102:
                // A null result intent leaves the switch unchanged and shows nothing.
                if (data != null) {
                    boolean[] permissionsStatus = data.getBooleanArrayExtra(PermissionUtil.PERMISSION_STATUS_KEY);
                    if (permissionsStatus != null) {
                        // A single denied permission is enough to abort with a toast, and the
                        // pending row stays set. An empty status array counts as all granted.
                        for (boolean granted : permissionsStatus) {
                            if (!granted) {
                                ToastUtils.makeToastById(StrResources.clean_cache_permission_not_granted, Toast.LENGTH_LONG);
                                return;
                            }
                        }
                        // A recreated fragment has no pending references, so the row is flipped
                        // through the adapter instead.
                        if (this.pendingHolder == null || this.pendingItem == null) {
                            // Row 2 is absent on Marshmallow and later, so indexOfId can return
                            // -1, and then only the storage refresh runs.
                            int autoCleanIndex = this.adapter == null ? -1 : this.adapter.indexOfId(2);
                            if (-1 != autoCleanIndex) {
                                SettingsListAdapter.DoubleTextSwitchItem autoCleanItem = (SettingsListAdapter.DoubleTextSwitchItem) this.adapter.findItemById(2);
                                autoCleanItem.checked = !autoCleanItem.checked;
                                this.adapter.notifyItemChanged(autoCleanIndex);
                            }
                            StorageCards.refreshStorage();
                            return;
                        }
                        // Flips the row the user clicked, then clears both references so a later
                        // result cannot flip it a second time.
                        boolean isChecked = this.pendingHolder.checkBox.isChecked();
                        this.pendingItem.checked = !isChecked;
                        this.pendingHolder.checkBox.setChecked(!isChecked);
                        this.pendingHolder = null;
                        this.pendingItem = null;
                        StorageCards.refreshStorage();
                        return;
                    }
                    // A missing status array is treated the same as a denial.
                    ToastUtils.makeToastById(StrResources.clean_cache_permission_not_granted, Toast.LENGTH_LONG);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Casts the host to BaseActionBarActivity for setTitles, so the fragment must be attached to
     * such an activity whenever this runs.
     */
    private void updateStorageInfo() {
        // The used percentage picks the state label through getStorageState. It is also formatted
        // with a percent sign for the progress text, so 42 becomes "42%". All three strings go to
        // the action bar.
        String title = getString(StorageCards.getStorageTitle());
        int storage_progress = StorageCards.getUsedPercent();
        String summary = getString(StorageCards.getStateLabel(StorageCards.getStorageState(storage_progress)));
        String progressText = String.format(getString(StrResources.storage_msg_percent_free), new Object[]{storage_progress + "%"});
        ((BaseActionBarActivity) getActivity()).setTitles(title, summary, progressText);
    }

    @Override
    public int onEvent(int eventId, Object obj) {
        int result;
        switch (eventId) {
            // With no attached activity, the update is skipped and 3 is returned. Otherwise the
            // update is posted and execution falls through to return 2, the value returned for
            // every other event.
            case 32:
                if (getActivity() == null) {
                    result = 3;
                    break;
                }
                // runOnUiThread runs the title update on the UI thread, whatever thread delivered
                // the event, because setTitles changes views.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StorageSettingsFragment.this.updateStorageInfo();
                    }
                });
                // falls through
            default:
                result = 2;
                break;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate. The pending references are dropped so the
        // destroyed row views are not held.
        ApplicationManager.getInstance().removeListener(40, this, 650);
        this.pendingHolder = null;
        this.pendingItem = null;
    }
}
