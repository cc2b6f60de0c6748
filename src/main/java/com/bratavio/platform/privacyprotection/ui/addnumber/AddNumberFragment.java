/*
 * A dialog with one text field for a phone number. A text watcher enables the positive button only
 * while the trimmed input is 3 to 20 characters long. getNumber returns that trimmed text, or null
 * when the text is blank or the view has been destroyed.
 */
package com.bratavio.platform.privacyprotection.ui.addnumber;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.privacyprotection.R;

public class AddNumberFragment extends BaseDialogFragment {
	private EditText numberInput;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.dlg_frg_pp_add_number, container, false);
		numberInput = rootView.findViewById(R.id.edData);
		numberInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		numberInput.addTextChangedListener(this.textWatcher);

		UiUtils.disableContextMenu(numberInput);
		// The add button starts disabled and stays so until the first valid keystroke.
		setPositiveEnabled(false);

		return rootView;
	}

	private final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			validateInput(s);
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		}

		@Override
		public void afterTextChanged(final Editable s) {
		}
	};

	private void validateInput (final CharSequence s) {
		if (null != s) {
			final String input = s.toString().trim();

			// Length is measured after trimming. For example, " 12 " becomes "12" and disables the
			// button, while "12345" enables it.
			if ((null == input) || (input.length() < 3) || (input.length() > 20)) {
				setPositiveEnabled(false);
			} else {
				setPositiveEnabled(true);
			}
		}
	}

	public String getNumber() {
		if (numberInput != null) {
			final String input = numberInput.getText().toString().trim();
			if (!StringUtils.isBlank(input)) {
				return(input);
			}
		}

		return(null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the reference makes getNumber return null once the view is gone.
		numberInput = null;
	}
}
