/*
 * Builds and runs a settings list for call blocking, where one master switch turns blocking on or
 * off and every other row depends on it. buildPreferenceItems fills the list once in onCreate from
 * stored preferences and a country-code check, and onItemClick turns taps into preference writes,
 * analytics events or screen launches. The master switch may first send the user through a
 * permission wizard, whose result comes back in onActivityResult before blocking is turned on.
 * setNationalCallBlock is the shared path for both, persisting the flag and then enabling or
 * disabling the dependent rows through setItemsChecked.
 */
package com.bratavio.platform.callblockui.ui.trai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.CallBlockCard;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.callblockui.CallBlockR;
import com.bratavio.platform.callblockui.ui.CallBlockController;
import com.bratavio.platform.contacts.SettingsListFragment;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.blocker.BlockEntries;
import com.bratavio.sdk.blocker.CallBlockerSdk;

import java.util.ArrayList;

public class CallBlockSettingsFragment extends SettingsListFragment {

    /**
     * Request code that ties the permission wizard launched from the master switch to its result
     * in onActivityResult.
     */
    private static final int REQ_CODE_CB_PERMISSIONS = 1000;

    /**
     * Starts from isEnabledAt(5) in onCreate, but buildPreferenceItems replaces it with
     * canApply(5) combined with the stored call-block flag. That combined value is the master
     * switch state and the enabled state of every dependent row.
     */
    private boolean internationalBlockEnabled = false;
    /**
     * When true, the keyword row (id 4) and the WAP/push row (id 7) are left out of the list, so
     * later lookups for those ids return null.
     */
    private boolean isRestrictedUser;

    private boolean isInitialized = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set from DeviceInfo.isKitKatOrLater(), and it must be set before buildPreferenceItems
        // runs because that method reads it to decide which rows to add.
        isRestrictedUser = DeviceInfo.isKitKatOrLater();
        internationalBlockEnabled = ApplicationManager.getInstance().isEnabledAt(5);
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 1, "FrgCBSettings : onCreate enters  :" + internationalBlockEnabled + " : " + isRestrictedUser);
        }
        // The rows are added here rather than in onViewCreated, so the adapter is filled once for
        // each fragment instance before onStart reads row 3.
        buildPreferenceItems();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActionBarActivity) getActivity()).setTitle(getString(CallBlockR.StringRes.lbl_block_number_heading));
    }

    @Override
    public String getScreenName() {
        return "Block Numbers" + getString(CallBlockR.StringRes.analytics_cb_config);
    }

    @Override
    public void onItemClick(SettingsListAdapter listAdapter, int position,
            View item, SettingsListAdapter.SettingsItem settingsItem, SettingsListAdapter.SettingsViewHolder viewHolder) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 1, "FrgCBSettings : onListItemClicked enters  :" + settingsItem.getId());
        }

        // Row ids: 1 is the master switch, 2, 4, 5 and 8 open sub-screens, and 3, 6 and 7 are
        // switches. Every case but 1 does nothing while its row is disabled, which is how an off
        // master switch makes the other rows inert.
        switch (settingsItem.getId()) {
        case 1:
            // This is the switch state before the tap, so the new state is its negation.
            boolean isEnabled = ((SettingsListAdapter.SwitchHolder) viewHolder).checkBox.isChecked();
            if (DeviceInfo.isMarshmallowOrLater()) {
                ArrayList<String> permissionList = PermissionUtil.getDeniedPermissions(getContext(),
                                                                                       CallBlockCard.getCallBlockPermissions());

                // If any permission is still denied, the switch is not flipped here, and the break
                // skips the toggle below. The row only turns on later, in onActivityResult, once
                // every permission has been granted.
                if (permissionList != null && !permissionList.isEmpty()) {
                    Intent intent = PermissionUtil.createWizardIntent(getContext());
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY, permissionList);
                    intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
                    startActivityForResult(intent, REQ_CODE_CB_PERMISSIONS);
                    break;
                }
            }

            ((SettingsListAdapter.SwitchItem) settingsItem).checked = !isEnabled;
            ((SettingsListAdapter.SwitchHolder) viewHolder).checkBox.setChecked(!isEnabled);
            // Flipping the item model and the visible checkbox together keeps the row correct
            // after the list rebinds. setNationalCallBlock then persists the change and updates
            // the dependent rows.
            setNationalCallBlock(!isEnabled);
            break;

        case 2:
            if (settingsItem.enabled) {
                // Each navigation row opens BaseActionBarActivity and names the fragment it should
                // show through the EXTRA_FRAGMENT_NAME extra.
                Intent intentNum = new Intent(getActivity(), BaseActionBarActivity.class);
                intentNum.putExtra("EXTRA_FRAGMENT_NAME",
                                   NationalCallListFragment.class.getName());
                startActivity(intentNum);
            }
            break;

        case 3:
            if (settingsItem.enabled) {
                boolean isChecked = ((SettingsListAdapter.DoubleTextSwitchHolder) viewHolder).checkBox.isChecked();
                ((SettingsListAdapter.DoubleTextSwitchItem) settingsItem).checked = !isChecked;
                ((SettingsListAdapter.DoubleTextSwitchHolder) viewHolder).checkBox.setChecked(!isChecked);
                // The setting is persisted before the subtitle is rebuilt because
                // getInternationalSubtext reads the stored flag. In the other order it would still
                // show the old state.
                setInternationalCallBlock(!isChecked);
                String internationalCallBlokSubText = getInternationalSubtext();
                ((SettingsListAdapter.DoubleTextSwitchItem) settingsItem).subtitle = internationalCallBlokSubText;
                ((SettingsListAdapter.DoubleTextSwitchHolder) viewHolder).descriptionView.setText(internationalCallBlokSubText);
            }
            break;

        case 4:
            if (settingsItem.enabled) {
                Intent keywards = new Intent(getActivity(), BaseActionBarActivity.class);
                keywards.putExtra("EXTRA_FRAGMENT_NAME",
                                  BlockedNumbersFragment.class.getName());
                startActivity(keywards);
            }
            break;

        case 5:
            if (settingsItem.enabled) {
                Intent traiconfig = new Intent(getActivity(), BaseActionBarActivity.class);
                traiconfig.putExtra("EXTRA_FRAGMENT_NAME", TraiFragment.class.getName());
                // With FLAG_ACTIVITY_SINGLE_TOP, the existing instance is reused if one is already
                // at the top of the task instead of stacking another copy.
                traiconfig.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(traiconfig);
            }
            break;

        case 6:
            if (settingsItem.enabled) {
                // Unlike the other switch cases, the negation is applied at read time, so
                // isChecked already holds the new state.
                boolean isChecked = ! ((SettingsListAdapter.DoubleTextSwitchHolder) viewHolder).checkBox.isChecked();
                ((SettingsListAdapter.DoubleTextSwitchItem) settingsItem).checked = isChecked;
                ((SettingsListAdapter.DoubleTextSwitchHolder) viewHolder).checkBox.setChecked(isChecked);
                CallBlockController.setCallRejectionEnabled(ApplicationManager.getAppContext(), isChecked);
                // The event label is the alert resource text followed by the new state, for
                // example "<text> :true".
                String alert = "" + ResourceHelper.getStringResource(CallBlockR.StringRes.ga_cb_alert_on_call_reject) + " :" + isChecked;
                AnalyticsTracker.getInstance().sendEvent("Block Numbers",
                                                         "Setting Changed", alert, null);
            }
            break;

        case 7:
            if (settingsItem.enabled) {
                boolean isChecked = ((SettingsListAdapter.SwitchHolder) viewHolder).checkBox.isChecked();
                ((SettingsListAdapter.SwitchItem) settingsItem).checked = !isChecked;
                ((SettingsListAdapter.SwitchHolder) viewHolder).checkBox.setChecked(!isChecked);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER", 1, "Block wap/push :" + !isChecked);
                }
                // The new state, not the pre-tap value, is what gets persisted, just as the log
                // above records.
                CallBlockController.setBlockSmsFromWapAndPush(ApplicationManager.getAppContext(), !isChecked);
            }
            break;

        case 8:
            if (settingsItem.enabled) {
                Intent customNumber = new Intent(getActivity(), BaseActionBarActivity.class);
                customNumber.putExtra("EXTRA_FRAGMENT_NAME",
                                      CustomNumberBlockFragment.class.getName());
                startActivity(customNumber);
            }
            break;

        default:
            break;

        }
    }


    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 android.content.Intent data) {
        super.onActivityResult(requestCode,
                               resultCode,
                               data);

        // Returns early if the fragment is no longer attached, since everything below updates the
        // list and uses its context.
        if (getActivity() == null) {
            return;
        }

        // Handles only the permission wizard started from the master switch.
        if (requestCode == REQ_CODE_CB_PERMISSIONS) {
            if (null != data) {
                boolean[] permissionStatusArray = data.getBooleanArrayExtra(PermissionUtil.PERMISSION_STATUS_KEY);
                if (permissionStatusArray != null) {
                    for (int i = 0; i < permissionStatusArray.length; i++) {
                        // A single false status is enough to abandon enabling. Wizard state is
                        // cleared and the master switch stays off. An empty status array passes
                        // this loop and counts as fully granted.
                        if (!permissionStatusArray[i]) {
                            PermissionUtil.clearState();
                            return;
                        }
                    }
                } else {
                    return;
                }
            } else {
                return;
            }

            // Only the item model is set here. The visible refresh comes from notifyDataSetChanged
            // inside setItemsChecked, which setNationalCallBlock calls next.
            if (adapter != null) {
                ((SettingsListAdapter.SwitchItem) adapter.findItemById(1)).checked = true;
            }

            setNationalCallBlock(true);

            // Telephony details are loaded on a background thread once permissions are granted,
            // and any failure is swallowed, so the settings screen never waits on it or fails
            // because of it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        TelephonyInfo.loadVitalInfo(ApplicationManager.getAppContext());
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    /**
     * Sends an enabled or disabled analytics event, persists the international rejection flag and
     * posts the dashboard-card event (39 with value 98) so other screens can refresh the card.
     */
    private void setInternationalCallBlock(boolean isChecked) {
        String analytics;
        if (isChecked) {
            analytics = ResourceHelper.getStringResource(CallBlockR.StringRes.analytics_int_cb_enabled);
        } else {
            analytics = ResourceHelper.getStringResource(CallBlockR.StringRes.analytics_int_cb_disabled);
        }
        AnalyticsTracker.getInstance().sendEvent("Block Numbers",
                                                 "Setting Changed", analytics, null);
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 3, "onclick......... international call list" + isChecked);
        }
        CallBlockController.setInternationalCallRejectionEnabled(ApplicationManager.getAppContext(), isChecked);
        ApplicationManager
            .getInstance()
            .postEvent(39,
                                CallBlockController.buildBlockNumberDashboardCard(),
                                98);
    }

    private void setNationalCallBlock(boolean isChecked) {
        // The master flag is written first, so everything that follows reads the new state,
        // including the dashboard card built from CallBlockController.
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "CallBlockSettings",
                                  "enableCallBlock", isChecked);
        if (isChecked) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 3, "onclick......... national call list : enable service");
            }
            // Analytic
            String analytics = ResourceHelper.getStringResource(CallBlockR.StringRes.analytics_cb_enabled);
            AnalyticsTracker.getInstance().sendEvent("Block Numbers",
                                                     "Setting Changed", analytics, null);
            ApplicationManager.getInstance().setVolume(5);
            ApplicationManager.getInstance().setVolume(4);

            // On enable, international blocking is switched back on only if its own stored
            // preference is set, so a user's earlier choice for row 3 survives turning the master
            // switch off and on.
            boolean premiumServiceFound = CallBlockController.isInternationalCallRejectionEnabled(ApplicationManager.getAppContext());
            if (premiumServiceFound) {
                CallBlockController.setInternationalCallBlocking(true);
            }
            // Records that the block-numbers dashboard card has been added. It is written only on
            // the enable path.
            EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(),
                                      "Mobsec",
                                      "PREF_BN_CARD_ADDED",
                                      true);
        } else {

            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 3, "onclick......... national call list : disable service");
            }
            String analytics = ResourceHelper.getStringResource(CallBlockR.StringRes.analytics_cb_disabled);
            AnalyticsTracker.getInstance().sendEvent("Block Numbers",
                                                     "Setting Changed", analytics, null);
            ApplicationManager.getInstance().setLevel(5);
            ApplicationManager.getInstance().setLevel(4);
            ApplicationManager
                .getInstance()
                .postEvent(39,
                                    CallBlockController.buildBlockNumberDashboardCard(),
                                    98);
            // On disable, international blocking is switched off whatever row 3 says, while that
            // row's own stored preference is left as it was.
            CallBlockController.setInternationalCallBlocking(false);
        }
        // Runs on both paths, so the dependent rows are greyed out or re-enabled before the final
        // dashboard event is posted.
        setItemsChecked(isChecked);
        ApplicationManager
            .getInstance()
            .postEvent(39,
                                CallBlockController.buildBlockNumberDashboardCard(),
                                98);
    }

    /**
     * Sets the enabled flag of every dependent row (ids 2 to 8) to match the master switch and
     * skips any row that was never added, such as 4 and 7 for restricted users or 5 outside the
     * TRAI check. Without the adapter it does nothing.
     */
    private void setItemsChecked(boolean isChecked) {
        if (adapter != null) {
            SettingsListAdapter.SettingsItem item = adapter.findItemById(2);
            if (item != null) {
                item.enabled = isChecked;
            }

            item = adapter.findItemById(4);
            if (item != null) {
                item.enabled = isChecked;
            }

            item = adapter.findItemById(6);
            if (item != null) {
                item.enabled = isChecked;
            }

            item = adapter.findItemById(3);
            if (item != null) {
                item.enabled = isChecked;
            }

            item = adapter.findItemById(7);
            if (item != null) {
                item.enabled = isChecked;
            }

            item = adapter.findItemById(8);
            if (item != null) {
                item.enabled = isChecked;
            }

            item = adapter.findItemById(5);
            if (item != null) {
                item.enabled = isChecked;
            }

            // A single refresh after all rows are updated redraws their enabled state, along with
            // any change made to the model just before this call.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds the call block setting items to the list.
     */
    private void buildPreferenceItems() {
        // The master state is true only if canApply(5) is true and call blocking is stored as
        // enabled. For example, canApply true with the stored flag false gives false, so the
        // switch shows off and all dependent rows are disabled.
        internationalBlockEnabled = ApplicationManager.getInstance().canApply(5);
        boolean installedCallBlock = CallBlockController.isCallBlockEnabled(ApplicationManager.getAppContext());
        internationalBlockEnabled = internationalBlockEnabled && installedCallBlock;
        boolean callRejection = CallBlockController.isCallRejectionEnabled(ApplicationManager.getAppContext());

        // Rows are added in the order 1, 2, 8, 4, 3, 6, 7, 5, and that order is the order they
        // appear on screen. Rows 4 and 7 are added only when isRestrictedUser is false, and row 5
        // only after the country check.
        addSettingItem(new SettingsListAdapter.SwitchItem(1,
                                                          getString(CallBlockR.StringRes.lbl_block_number_title),
                                                          internationalBlockEnabled));

        SettingsListAdapter.SettingsItem configureItem = new SettingsListAdapter.DoubleTextItem(2,
                                                                            getString(CallBlockR.StringRes.lbl_block_numbers),
                                                                            getString(CallBlockR.StringRes.lbl_block_numbers_sub_text),
                                                                            internationalBlockEnabled);
        if (configureItem != null) {
            configureItem.setHighlighted(true);
            addSettingItem(configureItem);
        }

        SettingsListAdapter.SettingsItem addCustomTEL = new SettingsListAdapter.DoubleTextItem(8,
                                                                           getString(CallBlockR.StringRes.lbl_block_number_add_from_custom),
                                                                           "Ex.123*",
                                                                           internationalBlockEnabled);
        addSettingItem(addCustomTEL);

        if (!isRestrictedUser) {
            addSettingItem(new SettingsListAdapter.SingleTextItem(4,
                                                                  getString(CallBlockR.StringRes.lbl_block_number_keywards),
                                                                  internationalBlockEnabled));
        }

        // This row's checked state comes from its own stored preference, but it is still enabled
        // only while the master state is true.
        SettingsListAdapter.SettingsItem blockInternationalCountryCodesItem =
            new SettingsListAdapter.DoubleTextSwitchItem(3,
                                                         getString(CallBlockR.StringRes.lbl_block_international_numbers),
                                                         getInternationalSubtext(),
                                                         CallBlockController.isInternationalCallRejectionEnabled(ApplicationManager.getAppContext()),
                                                         internationalBlockEnabled);
        addSettingItem(blockInternationalCountryCodesItem);

        SettingsListAdapter.SettingsItem alertItem = new SettingsListAdapter.DoubleTextSwitchItem(6,
                                                                              getString(CallBlockR.StringRes.cb_lbl_alert_on_rejection),
                                                                              getString(CallBlockR.StringRes.cb_lbl_alert_on_rejection_subheading),
                                                                              callRejection,
                                                                              internationalBlockEnabled);
        addSettingItem(alertItem);


        if (!isRestrictedUser) {
            SettingsListAdapter.SettingsItem blockWAPAndPushItem = new SettingsListAdapter.SwitchItem(7,
                                                                                  getString(CallBlockR.StringRes.lbl_block_wap_push_sms),
                                                                                  CallBlockController.isBlockSmsFromWapAndPush(ApplicationManager.getAppContext()),
                                                                                  internationalBlockEnabled);

            addSettingItem(blockWAPAndPushItem);
        }

        /* CHECKING FOR TRAI-CONFIGURATION IN INDIA */
        int countryCode = -1;
        // A stored code, if not blank, is parsed directly as an integer. Otherwise the dialing
        // code comes from the SDK's lookup of the telephony country ISO. Any exception, including
        // a parse failure, leaves the value at -1.
        String regIsoCode = ApplicationManager.getInstance().getCountryCode();
        BlockEntries.CountryInfo countryInfo = null;
        try {
            if (!StringUtils.isBlank(regIsoCode)) {
                countryCode = Integer.parseInt(regIsoCode);
            } else {
                countryInfo = CallBlockerSdk.getCallerInfo(TelephonyInfo.getInstance(ApplicationManager.getAppContext())
                .getCountryIso());
                if (null != countryInfo) {
                    countryCode = Integer.parseInt(countryInfo.dialingCode);
                } else {
                    countryCode = -1;//SDK is not getting country code
                }
            }
        } catch (SecurityException ex) {
        } catch (Exception e) {
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 1, "FrgCBSettings: TRAI: got registered country code: " + regIsoCode + " & countrycode:" + countryCode);
        }
        // The TRAI row is shown for the three listed codes and also when no code could be worked
        // out. For example, a blank stored code with no SDK match, or a non-numeric stored code,
        // both end at -1 and show the row.
        if (countryCode == 91 || countryCode == 404 || countryCode == 405 ||
            countryCode == -1) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 1, "Adding TRAI option as registered country is INDIA OR code NOT FOUND");
            }

            // TRAI
            SettingsListAdapter.SettingsItem traiItem = new SettingsListAdapter.DoubleTextItem(5,
                                                                           getString(CallBlockR.StringRes.lbl_block_number_trai),
                                                                           getString(CallBlockR.StringRes.lbl_trai_settings_subtext),
                                                                           internationalBlockEnabled);

            addSettingItem(traiItem);
        }

        /* TRAI-CONFIGURATION IN INDIA ENDS */
    }

    @Override
    public void onStart() {
        super.onStart();

        // The row 3 subtitle is rebuilt every time the fragment starts, so it reflects the current
        // preference and SDK state after returning from any screen launched from this list. Row 3
        // is always added, so the lookup finds it.
        SettingsListAdapter.SettingsItem item = adapter.findItemById(3);
        ((SettingsListAdapter.DoubleTextItem) item).subtitle = getInternationalSubtext();

        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the off text unless the international preference is set, the SDK is initialized and
     * both the SDK version and build are non-blank. Only then does it build the on text from them.
     */
    private String getInternationalSubtext() {
        String summary = getString(CallBlockR.StringRes.lbl_block_number_international_subheading_off);

        boolean ucbRecordFound = CallBlockController.isInternationalCallRejectionEnabled(ApplicationManager.getAppContext());
        if (LogHelper.enabled) {
            LogHelper.logMessage("INTERNATIONAL_CALL_BLOCK", 1, "FrgCBSettings : getInternationalCallBlockSubtext enters :" + ucbRecordFound);
        }


        if (ucbRecordFound) {
            if (CallBlockerSdk.isInitialized()) {
                try {
                    final String version = CallBlockerSdk.getSdkVersion();
                    final String build = CallBlockerSdk.getSdkBuild();
                    if (!StringUtils.isBlank(version) && !StringUtils.isBlank(build)) {
                        // Equal strings, compared ignoring case, are shown once. For example,
                        // version "2.1" with build "2.1" fills the placeholder with "2.1", while
                        // "2.1" with "2.2" fills it with "2.1 & 2.2".
                        if (version.equalsIgnoreCase(build)) {
                            summary = getString(CallBlockR.StringRes.lbl_block_number_international_subheading_on,
                                                         new Object[]{version});
                        } else {
                            summary = getString(CallBlockR.StringRes.lbl_block_number_international_subheading_on,
                                                         new Object[]{version + " & " + build});
                        }
                    }
                } catch (NullPointerException e) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("INTERNATIONAL_CALL_BLOCK", 5, e.toString());
                    }
                }
            }
        }
        return summary;
    }
}
