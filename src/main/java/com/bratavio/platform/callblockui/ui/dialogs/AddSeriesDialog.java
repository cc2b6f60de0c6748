/*
 * Builds a number-series block rule from a dialog with a number field, a starts-with radio option,
 * and call and SMS check rows. Edits and row clicks both run updateOkButton, which enables OK only
 * when the trimmed number is 3 to 20 characters and at least one offered channel is checked. On
 * KitKat or later, as reported by DeviceInfo, both rows are hidden and only call blocking applies,
 * so the SMS views stay null and each SMS access is guarded by hideSmsOption. getSeries turns the
 * current input into a BlockRule and clears the field.
 */
package com.bratavio.platform.callblockui.ui.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.sdk.blocker.BlockEntries.BlockRule;

public class AddSeriesDialog extends com.bratavio.platform.dialog.BaseDialogFragment implements View.OnClickListener {

	private EditText numberInput;
	private RadioGroup matchGroup;
	private CheckBox callCheck;
	private CheckBox smsCheck;
	private View callOptionView;
	private View smsOptionView;
	private TextView callTitle;
	private TextView smsTitle;
	private ImageView callIcon;
	private ImageView smsIcon;
	private boolean hideSmsOption;
	private final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			updateOkButton();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
		View view = layoutinflater.inflate(com.bratavio.platform.callblockui.CallBlockR.LayoutRes.dlg_frg_cb_add_series, viewgroup, false);
		numberInput = (EditText) view.findViewById(com.bratavio.platform.callblockui.CallBlockR.IdRes.edNumber);
		numberInput.addTextChangedListener(textWatcher);
		UiUtils.disableContextMenu(numberInput);
		callOptionView = view.findViewById(com.bratavio.platform.callblockui.CallBlockR.IdRes.layoutSelectCall);
		callTitle = (TextView) callOptionView.findViewById(com.bratavio.platform.callblockui.CallBlockR.IdRes.tvTitle);
		callTitle.setText(com.bratavio.platform.callblockui.CallBlockR.StringRes.lbl_block_number_select_call_block);
		callIcon = (ImageView) callOptionView.findViewById(com.bratavio.platform.callblockui.CallBlockR.IdRes.ivIcon);
		callIcon.setImageResource(com.bratavio.platform.callblockui.CallBlockR.DrawableRes.ic_call_black_18dp);
		callCheck = (CheckBox) callOptionView.findViewById(com.bratavio.platform.callblockui.CallBlockR.IdRes.cbSelected);
		// Call blocking is preselected, so a valid number alone is enough to enable OK.
		callCheck.setChecked(true);
		callOptionView.setOnClickListener(this);
		smsOptionView = view.findViewById(com.bratavio.platform.callblockui.CallBlockR.IdRes.layoutSelectSmsBlock);
		// Set once per view creation; later methods rely on it to know whether smsCheck was ever
		// bound.
		hideSmsOption = DeviceInfo.isKitKatOrLater();
		if (!hideSmsOption) {
			smsTitle = (TextView) smsOptionView.findViewById(com.bratavio.platform.callblockui.CallBlockR.IdRes.tvTitle);
			smsTitle.setText(com.bratavio.platform.callblockui.CallBlockR.StringRes.lbl_block_number_select_sms_block);
			smsCheck = (CheckBox) smsOptionView.findViewById(com.bratavio.platform.callblockui.CallBlockR.IdRes.cbSelected);
			smsCheck.setChecked(true);
			smsIcon = (ImageView) smsOptionView.findViewById(com.bratavio.platform.callblockui.CallBlockR.IdRes.ivIcon);
			smsIcon.setImageResource(com.bratavio.platform.callblockui.CallBlockR.DrawableRes.ic_chat_black_18dp);
			smsOptionView.setOnClickListener(this);
		} else {
			smsOptionView.setVisibility(View.GONE);
			// Both rows are hidden, which leaves the preselected call check as the only channel;
			// getSeries still reads it.
			callOptionView.setVisibility(View.GONE);
		}
		matchGroup = (RadioGroup) view.findViewById(com.bratavio.platform.callblockui.CallBlockR.IdRes.rgMatchOption);
		// Starts disabled because the empty field fails the length check and the watcher fires
		// only on edits.
		setPositiveEnabled(false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (hideSmsOption) // Only call blocking is offered, so keep it selected
		{
			callCheck.setChecked(true);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.numberInput = null;
		this.matchGroup = null;
		this.callCheck = null;
		this.smsCheck = null;
		callOptionView = null;
		smsOptionView = null;
		callIcon = null;
		smsIcon = null;
		callTitle = null;
		smsTitle = null;
	}

	/**
	 * Must be called while the view exists, since the views are used without null checks. Clearing
	 * the field fires the watcher and disables OK again. Returns null when neither channel is
	 * checked; otherwise the channel flags are passed as 1 or 0, so call only gives (series, 1, 0,
	 * startsWith).
	 */
	public BlockRule getSeries() {
		String series = numberInput.getText().toString().trim();
		numberInput.setText("");
		BlockRule block = null;
		if (series != null) {
			boolean isCallChecked = callCheck.isChecked();
			boolean isSmsChecked = false;
			if (!hideSmsOption) {
				isSmsChecked = smsCheck.isChecked();
			}
			final int checkedId = matchGroup.getCheckedRadioButtonId();
			// Any checked button other than radioStartWith, or no checked button at all, yields
			// false.
			boolean series_starts_with = checkedId == com.bratavio.platform.callblockui.CallBlockR.IdRes.radioStartWith;
			if (isCallChecked || isSmsChecked) {
				block = new BlockRule(series, (isCallChecked ? 1 : 0), (isSmsChecked ? 1 : 0), series_starts_with);
			}
		}
		return block;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.bratavio.platform.callblockui.CallBlockR.IdRes.layoutSelectCall) {
			// Clicks land on the whole row, and the toggle is followed by updateOkButton, so
			// unchecking the last channel disables OK.
			callCheck.setChecked(callCheck.isChecked() ? false : true);
			updateOkButton();
		} else if (v.getId() == com.bratavio.platform.callblockui.CallBlockR.IdRes.layoutSelectSmsBlock) {
			smsCheck.setChecked(smsCheck.isChecked() ? false : true);
			updateOkButton();
		}
	}

	/**
	 * The SMS check is read only when its row is shown, because smsCheck is null otherwise.
	 */
	private void updateOkButton() {
		if (!hideSmsOption) {
			if ((callCheck.isChecked() || smsCheck.isChecked()) && isValidLength(numberInput.getText().toString())) {
				setPositiveEnabled(true);
			} else {
				setPositiveEnabled(false);
			}
		} else {
			if (callCheck.isChecked() && isValidLength(numberInput.getText().toString())) {
				setPositiveEnabled(true);
			} else {
				setPositiveEnabled(false);
			}
		}
	}

	private boolean isValidLength(CharSequence text) {
		boolean valid = false;
		if (text != null) {
			String s = text.toString();
			try {
				s = s.trim();
				s = s.trim();
				// Example: " 98765 " trims to 5 characters and passes; "91" or a 21-digit number
				// fails.
				if (s.length() >= 3 && s.length() <= 20) {
					valid = true;
				} else {
					valid = false;
				}
			} catch (Exception e) {
				if (LogHelper.enabled) {
					LogHelper.logWithThrowable("CALL_BLOCKER", 5, "Series error: ", e);
				}
			}
		}
		return valid;
	}
}
