/*
 * Collects a premium product key and an optional promoter id, checks them, stores them in the
 * shared UserRegistrationInfo instance and moves on to the next screen. onCreateView wires the
 * inputs, and onViewCreated refills a stored renewal key. The text watcher keeps the go button
 * enabled only while the key field has text, and the editor action sends Done or Enter on to the
 * button's click handler. onClick checks the key and then the promoter id, saves both, and asks
 * ScreenFlow for the next fragment, finishing the activity when there is none.
 */
package com.bratavio.platform.license.ui.registration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.LicenseResources.IdResources;
import com.bratavio.platform.license.LicenseResources.Integers;
import com.bratavio.platform.license.LicenseResources.Layouts;
import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.license.ui.dialogs.ScreenFlow;
import com.bratavio.platform.utils.ProductKeyWatcher;
import com.bratavio.platform.utils.ResourceHelper;

/**
 * Serves as its own click, editor-action and text listener, so every input event comes back to the
 * view fields held here.
 */
public class PremiumKeyFragment extends BaseFragment implements TextWatcher,
		View.OnClickListener, TextView.OnEditorActionListener {
	/**
	 * These views are assigned in onCreateView, and every other callback reads them after that.
	 */
	private Button goButton;
	private EditText keyInput;
	private EditText promoterIdInput;
	private TextView keyError;
	private TextView promoterIdError;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View parentView = inflater.inflate(Layouts.frg_premium_pk, container,
				false);
		this.keyInput = (EditText) parentView
				.findViewById(IdResources.edt_premium_key);
		this.promoterIdInput = (EditText) parentView
				.findViewById(IdResources.edt_promoter_id);
		this.keyError = (TextView) parentView.findViewById(IdResources.tv_pk_error);
		this.promoterIdError = (TextView) parentView
				.findViewById(IdResources.tvErrPromoterId); 
		this.goButton = (Button) parentView.findViewById(IdResources.btn_go_premium);
		this.goButton.setOnClickListener(this);
		this.keyInput.setOnEditorActionListener(this);
		// 6 is the IME "done" action, the same value onEditorAction checks for.
		this.keyInput.setImeOptions(6);
		// ProductKeyWatcher is registered before this fragment, so on each change it runs first
		// and afterTextChanged below runs second.
		this.keyInput
				.addTextChangedListener(new ProductKeyWatcher(this.keyInput));
		this.keyInput.addTextChangedListener(this);
		return parentView;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((BaseActionBarActivity) getActivity())
				.setTitle(getString(LicenseResources.StringResources.lbl_purchase_premium));
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Focus goes to the key field so the user can start typing at once.
		if (this.keyInput != null) {
			this.keyInput.requestFocus();
		}
		// A renewal key that is already stored, such as one saved by an earlier submit in onClick,
		// is shown again and enables the button; otherwise the button starts disabled until text
		// is typed.
		if (!StringUtils.isBlank(UserRegistrationInfo.getInstance()
				.getRenewalKey())) {
			this.keyInput.setText(UserRegistrationInfo.getInstance()
					.getRenewalKey());
			this.goButton.setEnabled(true);
		} else {
			this.goButton.setEnabled(false);
		}
	}

	@Override
	public String getScreenName() {
		return "Registration:"
				+ getString(LicenseResources.StringResources.ga_premium_purchase_pk);
	}

	@Override
	public boolean onEditorAction(final TextView v, final int actionId,
			final KeyEvent event) {
		// IME "done" action, or an Enter key press
		if (actionId == 6
				|| (event != null && event.getKeyCode() == 66 && event != null && event
						.getAction() == 0)) {
			// Clicks only when the button is visible (0) and enabled, hiding the keyboard first;
			// Done or Enter is consumed by returning true even when the button is disabled.
			if (this.goButton != null && this.goButton.getVisibility() == 0
					&& this.goButton.isEnabled()) {
				((InputMethodManager) getActivity()
						.getSystemService("input_method"))
						.hideSoftInputFromWindow(this.goButton.getWindowToken(),
								0);
				this.goButton.performClick();
			}
			return true;
		}
		return false;
	}
 
	@Override
	public void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start,
			final int before, final int count) {
	}

	@Override
	public void afterTextChanged(final Editable s) {
		// Reads the field itself rather than s; an empty field also hides (8) any earlier key
		// error.
		if (this.keyInput.getText().toString().length() > 0) {
			this.goButton.setEnabled(true);
		} else {
			this.keyError.setVisibility(8);
			this.goButton.setEnabled(false);
		}
	}

	@Override
	public boolean onBackPressed() {
		// Back finishes the whole activity instead of popping this fragment, and returning true
		// marks the press as handled.
		getActivity().finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == IdResources.btn_go_premium) {
			String productKey = this.keyInput.getText().toString();
			String promoterId = this.promoterIdInput.getText().toString();
			// Checks run in order and stop at the first failure: a blank key, then a key that
			// passes neither isValidCode variant, then the promoter id.
			if (StringUtils.isBlank(productKey)) {
				this.keyError.setVisibility(0);
				this.keyError.setText(getString(StringResources.phone_msg_lic_product_key_empty));
				return;
			} else if (!RegistrationHelper.isValidCode(productKey, 2)
					&& !RegistrationHelper.isValidCode(productKey, 1)) {
				this.keyError.setVisibility(0);
				this.keyError.setText(getString(StringResources.phone_msg_lic_invalid_product_key));
				return;
			} else {
				this.keyError.setVisibility(8);
				// An empty promoter id is accepted; a non-empty one must be digits only and
				// exactly the configured length, so with a length of 8 both "1234567" and
				// "1234567a" fail.
				if (promoterId.length() > 0
						&& (!TextUtils.isDigitsOnly(promoterId) || promoterId
								.length() != ResourceHelper
								.getIntResource(Integers.ins_length_promoter_id))) {
					this.promoterIdError.setVisibility(0);
					this.promoterIdError.setText(getString(StringResources.phone_err_msg_ins_promoter_id));
					return;
				} else {
					this.promoterIdError.setVisibility(8);
					UserRegistrationInfo userRegInfo = UserRegistrationInfo
							.getInstance();
					// Written only after every check passes, so an invalid entry never replaces
					// the stored renewal key.
					userRegInfo.setRenewalKey(productKey);
					userRegInfo.setRegType(128);
					userRegInfo.setRegistrationState(2);
					userRegInfo.promoterId = promoterId;
					userRegInfo.save();
					((InputMethodManager) getActivity()
							.getSystemService("input_method"))
							.hideSoftInputFromWindow(
									this.keyInput.getWindowToken(), 0);
					String nextScreenName = ScreenFlow.getInstance()
							.nextScreen();
					// A null next screen ends the flow by finishing the activity; the activity
					// check covers a fragment that is already detached.
					if (nextScreenName == null) {
						if (getActivity() != null) {
							getActivity().finish();
							return;
						}
						return;
					}
					// The next fragment is created from its class name and replaces the content
					// container; it goes on the back stack so that popping it returns here.
					Fragment nextFragment = Fragment
							.instantiate(getActivity(),
									nextScreenName);
					FragmentTransaction transaction = getActivity()
							.getSupportFragmentManager().beginTransaction();
					transaction.replace(IdResources.content,
							nextFragment);
					transaction.addToBackStack(null);
					transaction.commit();
					return;
				}
			}
		}
		return;
	}
}
