/*
 * Collects a block keyword: a text watcher re-checks the field on every edit and enables the
 * positive button only while the trimmed text is 3 to 50 characters long, and getKeyword hands
 * back the trimmed text and empties the field.
 */
package com.bratavio.platform.callblockui.ui.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.share.UiUtils;

public class AddKeywordDialog extends com.bratavio.platform.dialog.BaseDialogFragment {

	private EditText keywordInput;
	private final TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			validateKeyword(s);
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
		View view = layoutinflater.inflate(com.bratavio.platform.callblockui.CallBlockR.LayoutRes.dlg_frg_layout_add_keyword, viewgroup, false);
		keywordInput = (EditText) view.findViewById(com.bratavio.platform.callblockui.CallBlockR.IdRes.edNewBlockkeyword);
		UiUtils.disableContextMenu(keywordInput);
		keywordInput.addTextChangedListener(textWatcher);
		// The watcher fires only on edits, so OK starts disabled until the user types a valid
		// keyword.
		setPositiveEnabled(false);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the view reference is what lets getKeyword detect a destroyed view and return
		// null.
		keywordInput = null;
	}

	/**
	 * Returns null once onDestroyView has run. Clearing the field fires the watcher, which disables
	 * OK again.
	 */
	public String getKeyword() {
		String keyword = null;
		if (keywordInput != null) {
			keyword = keywordInput.getText().toString().trim();
			keywordInput.setText("");
		}
		return keyword;
	}

	private void validateKeyword(CharSequence text) {
		if (text != null) {
			String s = text.toString();
			try {
				s = s.trim();
				// For example "  ab " trims to "ab", length 2, so OK stays disabled, while "spam"
				// enables it.
				if (s.length() >= 3 && s.length() <= 50) {
					setPositiveEnabled(true);
				} else {
					setPositiveEnabled(false);
				}
			} catch (Exception e) {
				// A failure here is only logged, and the button keeps whatever state it had.
				if (LogHelper.enabled) {
					LogHelper.logWithThrowable("CALL_BLOCKER", 5, "Keyword error: ", e);
				}
			}
		}
	}
}
