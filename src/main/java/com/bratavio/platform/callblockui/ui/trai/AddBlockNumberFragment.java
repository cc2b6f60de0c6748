/*
 * Screen for blocking a number typed in by hand, with an optional name. Typing in the number field
 * and tapping the call or SMS rows both run updateAddButton. That method enables the add button
 * only when at least one block option is ticked and the trimmed number is 3 to 20 characters long.
 * Pressing add clears the field and runs validateNumber, which checks length, an existing block,
 * private contacts and phone format. On success the entry is stored through CallBlockerSdk, an
 * analytics event is sent and the national call list screen opens. When
 * DeviceInfo.isKitKatOrLater() is true, both option rows are hidden and only call blocking
 * applies.
 */
package com.bratavio.platform.callblockui.ui.trai;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.NumberUtils;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.PrivacyProtectionUtil;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.callblockui.CallBlockR;
import com.bratavio.platform.callblockui.ui.CallBlockController;
import com.bratavio.platform.contacts.SettingsListFragment;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.SettingsListAdapter.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter.SettingsViewHolder;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.blocker.CallBlockerSdk;
import com.bratavio.sdk.blocker.BlockEntries.BlacklistEntry;

public class AddBlockNumberFragment extends SettingsListFragment implements View.OnClickListener {
    /**
     * Checks the add button again on every change to the number field; the before and after
     * callbacks are left empty.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateAddButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Set once in onCreateView; when true, smsCheckBox is never assigned and stays null, so every
     * read of it is guarded by this flag.
     */
    private boolean smsUnsupported;
    private EditText  numberEdit;
    private EditText  nameEdit;
    private Button    addButton;
    private CheckBox  callCheckBox;
    private CheckBox  smsCheckBox;
    private View      callLayout;
    private View      smsLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
        activity.setTitle(getString(CallBlockR.StringRes.lbl_block_number_add_from_input));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(CallBlockR.LayoutRes.dlg_frg_add_number, container, false);

        nameEdit = (EditText) rootView.findViewById(CallBlockR.IdRes.edName);
        numberEdit = (EditText) rootView.findViewById(CallBlockR.IdRes.edNumber);
        // Asks for a phone-style keyboard; it does not limit what can be pasted, so validateNumber
        // still checks the format.
        numberEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        numberEdit.addTextChangedListener(textWatcher);
        numberEdit.requestFocus();
        // Together with requestFocus above, this shows the soft keyboard as soon as the screen
        // opens.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        callLayout = rootView.findViewById(CallBlockR.IdRes.layoutSelectCall);
        callLayout.setOnClickListener(this);
        callCheckBox = (CheckBox) rootView.findViewById(CallBlockR.IdRes.cbSelectCall);
        // Call blocking starts ticked, so at first only the number length decides whether the
        // button is enabled.
        callCheckBox.setChecked(true);

        smsUnsupported = DeviceInfo.isKitKatOrLater();
        smsLayout = rootView.findViewById(CallBlockR.IdRes.layoutSelectSMS);
        if (!smsUnsupported) {
            smsCheckBox = (CheckBox) rootView.findViewById(CallBlockR.IdRes.cbSelectSMS);
            smsCheckBox.setChecked(true);
            smsLayout.setOnClickListener(this);
        } else {
            // Both rows are hidden, but callCheckBox stays ticked from above, so manual entries
            // still block calls even though the user cannot untick it.
            smsLayout.setVisibility(View.GONE);
            callLayout.setVisibility(View.GONE);
        }

        addButton = (Button) rootView.findViewById(CallBlockR.IdRes.btnAdd);
        addButton.setOnClickListener(this);
        // Starts disabled because the field is empty, and an empty number fails isLengthValid.
        addButton.setEnabled(false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are released with the view hierarchy; onClick and updateAddButton read them
        // without null checks, so they rely on being called only while the view exists.
        numberEdit = null;
        nameEdit = null;
        callCheckBox = null;
        smsCheckBox = null;
        addButton = null;
        callLayout = null;
        smsLayout = null;
    }

    @Override
    public void onClick(View view) {
        // If CallBlockController.canShowDialog() returns false, the click is ignored and
        // PermissionUtil state is cleared instead.
        if (!CallBlockController.canShowDialog()) {
            PermissionUtil.clearState();
            return;
        }
        int id = view.getId();
        if (id == CallBlockR.IdRes.layoutSelectCall) {
            callCheckBox.setChecked(!callCheckBox.isChecked());
            updateAddButton();
        } else if (id == CallBlockR.IdRes.layoutSelectSMS) {
            smsCheckBox.setChecked(!smsCheckBox.isChecked());
            updateAddButton();
        } else if (id == CallBlockR.IdRes.btnAdd) {

            String name = nameEdit.getText().toString().trim();
            String number = numberEdit.getText().toString().trim();
            // The field is cleared before validation, so a rejected number has to be typed again;
            // clearing also fires textWatcher, which disables the button.
            numberEdit.setText("");

            // A nonzero code means validateNumber has already shown a toast, so nothing else is
            // reported here.
            int valid = validateNumber(number);
            if (valid != 0) {
                return;
            }
            boolean blockCall = callCheckBox.isChecked();
            // The flag check keeps the null smsCheckBox from being read when SMS is unsupported.
            boolean blockSms = smsUnsupported ? false : smsCheckBox.isChecked();

            // Sends flags as 1 or 0, e.g. call ticked and SMS unticked gives addCallRecord(name,
            // number, 1, 0); with neither ticked the SDK is skipped and -1 counts as failure, as
            // does any result not above zero.
            long id2 = (blockCall || blockSms) ? CallBlockerSdk.addCallRecord(name, number, blockCall ? 1 : 0, blockSms ? 1 : 0) : -1;
            if (id2 > 0) {
                String state = getString(CallBlockR.StringRes.analytics_cb_block_number_manual);
                AnalyticsTracker.getInstance().sendEvent("Block Numbers", "Functionality", state, null);
                // Opens the list inside a new BaseActionBarActivity, which is told which fragment
                // to host by its class name in the extra.
                Intent myIntent = new Intent(getActivity(), BaseActionBarActivity.class);
                myIntent.putExtra("EXTRA_FRAGMENT_NAME", NationalCallListFragment.class.getName());
                startActivity(myIntent);
            }
        }
    }

    @Override
    public void onItemClick(SettingsListAdapter adapter, int position, View view, SettingsItem newItem, SettingsViewHolder holder) {
    }

    @Override
    public String getScreenName() {
        return "Block Numbers" + getString(CallBlockR.StringRes.analytics_cb_add_from_manually);
    }

    // Returns 0 when the number can be added, otherwise the code of the first failed check.
    private int validateNumber(String number) {
        int length = number.length();
        int result = 0;
        // The checks run in order and the first failure sets the code: 1 too short, 2 too long, 3
        // already blocked, 4 private contact, 5 bad format; e.g. "12" gives 1.
        if (length < 3) {
            showMessage(CallBlockR.StringRes.lbl_cb_short_number);
            result = 1;
        } else if (length > 20) {
            showMessage(CallBlockR.StringRes.lbl_cb_long_number);
            result = 2;
        }
        // The lookup runs even after a length failure, but its result only counts while result is
        // still 0. An entry counts as already added if it blocks calls or SMS.
        BlacklistEntry blackListEntry = CallBlockerSdk.getNumberInfo(number);
        if ((result == 0) && blackListEntry != null && (blackListEntry.isCallBlocked() || blackListEntry.isSmsBlocked())) {
            showMessage(CallBlockR.StringRes.lbl_cb_dlg_number_already_added);
            result = 3;
        }
        // A number that is a private contact is rejected, so it cannot also go on the block list.
        if ((result == 0) && (PrivacyProtectionUtil.isPrivateContact(number))) {
            showMessage(CallBlockR.StringRes.lbl_cb_dlg_number_present_in_private_contacts);
            result = 4;
        }
        if ((result == 0) && (!isValidPhoneNumber(number))) {
            showMessage(CallBlockR.StringRes.msg_invalid_number_error_toast);
            result = 5;
        }
        return result;
    }

    private boolean isValidPhoneNumber(String number) {
        // Blank input fails before normalization; the final decision rests on Android's
        // isGlobalPhoneNumber applied to the normalized string.
        if (StringUtils.isBlank(number)) {
            return false;
        }
        number = NumberUtils.normalize(number);
        return PhoneNumberUtils.isGlobalPhoneNumber(number);
    }

    private void showMessage(int stringId) {
        ToastUtils.makeToastById(stringId, 20);
    }

    /**
     * Applies the same 3 to 20 bound after trimming as validateNumber, for enabling the button
     * live; e.g. "  12 " trims to length 2 and gives false, and null gives false.
     */
    private boolean isLengthValid(CharSequence cs) {
        if (cs == null) {
            return false;
        }
        String me = cs.toString();
        boolean status = false;
        try {
            me = me.trim();
            if (me.length() < 3 || me.length() > 20) {
                status = false;
            } else {
                status = true;
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("CALL_BLOCKER", Log.WARN, "validateUrl() : Exception: ", e);
            }
        }
        return status;
    }

    private void updateAddButton() {
        if (!smsUnsupported) {
            // With SMS available, either box ticked plus a valid length enables the button, e.g.
            // call unticked, SMS ticked, "12345" enables it.
            if ((callCheckBox.isChecked() || smsCheckBox.isChecked()) && isLengthValid(numberEdit.getText().toString())) {
                addButton.setEnabled(true);
            } else {
                addButton.setEnabled(false);
            }
        } else {
            // Without SMS, only the call box counts; it cannot be toggled here, so the length
            // alone decides.
            if (callCheckBox.isChecked() && isLengthValid(numberEdit.getText().toString())) {
                addButton.setEnabled(true);
            } else {
                addButton.setEnabled(false);
            }
        }
    }
}
