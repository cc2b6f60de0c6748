/*
 * Collects a renewal key to go with a product key that is filled in from device settings and
 * locked. Typing enables next, and next validates the key through LicenseTasks. A valid key is
 * stored in the UserRegistrationInfo singleton with reg type 2, and the screen that ScreenFlow
 * names is opened. Buy and find open web pages when the network is up, and show a no-network
 * dialog when it is not. Call and operator buy first check their permissions and, if any are
 * missing, launch a permission wizard for a result. onActivityResult rechecks the permissions
 * before calling or starting the purchase.
 */
package com.bratavio.platform.license.ui.registration;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.call.CallManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.license.R;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.backend.LicenseTasks;
import com.bratavio.platform.license.ui.dialogs.ScreenFlow;
import com.bratavio.platform.utils.CodedException;
import com.bratavio.platform.utils.DialogFactory;
import com.bratavio.platform.utils.LicenseUrls;
import com.bratavio.platform.utils.ProductKeyWatcher;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.IntruderHelper;
import com.bratavio.sdk.premium.VendorType;

public class RenewalDetailsScreen extends BaseFragment implements
		TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Tells onActivityResult which wizard returned, so that only the matching action runs when its
	 * permissions are present.
	 */
	private static final int REQUEST_CODE_FOR_CALL_PERMISSION = 101;
	private static final int REQUEST_CODE_FOR_PURCHASE_PERMISSION = 102;
	private EditText productKeyField;
	private EditText renewalKeyField;
	private Button nextButton;

	private TextView infoText;
	private TextView callButton;

	private RelativeLayout callLayout;

	private TextView phoneNumberText;
	private TextView errorText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.frg_renewal_key, container, false);

		productKeyField = (EditText) fragment.findViewById(R.id.edt_product_key);
		// Edition-dependent: FP editions show the device settings' server URL, other editions the
		// carrier name. The field is disabled, so the user cannot edit what onClick stores as the
		// product key.
		productKeyField.setText(getProductKeyText());
		productKeyField.setEnabled(false);

		renewalKeyField = (EditText) fragment.findViewById(R.id.edt_renewal_key);

		errorText = (TextView) fragment.findViewById(R.id.tv_rk_error);

		nextButton = (Button) fragment.findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);

		renewalKeyField.setOnEditorActionListener(this);
		renewalKeyField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Two watchers are attached, ProductKeyWatcher and this fragment, whose afterTextChanged
		// switches the next button.
		renewalKeyField.addTextChangedListener(new ProductKeyWatcher(
				renewalKeyField));
		renewalKeyField.addTextChangedListener(this);

		callLayout = (RelativeLayout) fragment.findViewById(R.id.rl_call);

        TextView buyButton = (TextView) fragment.findViewById(R.id.btn_buy);
		TextView operatorBuyButton = (TextView) fragment
                .findViewById(R.id.btn_operator_buy);
        TextView findButton = (TextView) fragment.findViewById(R.id.btn_find);
		buyButton.setOnClickListener(this);
		operatorBuyButton.setOnClickListener(this);
		findButton.setOnClickListener(this);

		infoText = (TextView) fragment.findViewById(R.id.txt_call_us_desc2);
		callButton = (TextView) fragment.findViewById(R.id.btn_call);
		phoneNumberText = (TextView) fragment.findViewById(R.id.tv_number);

		// The whole operator-buy row is hidden, although its button still gets this fragment as
		// its click listener.
		fragment.findViewById(R.id.rl_operator_buy).setVisibility(View.GONE);

		return fragment;
	}

	private String getProductKeyText() {
		DeviceSettings deviceSettings = ApplicationManager.getInstance()
				.getDeviceSettings();
		return EditionFlags.isFpEdition() ? deviceSettings
				.getServerUrl() : deviceSettings.getCarrierName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((BaseActionBarActivity) getActivity())
				.setTitle(getString(R.string.text_renew_header));

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (renewalKeyField != null)
			renewalKeyField.requestFocus();

		// A renewal key already held by the singleton, for example after returning to this screen,
		// is restored and next is enabled. Otherwise next starts disabled until afterTextChanged
		// sees text.
		if (!StringUtils.isBlank(UserRegistrationInfo.getInstance()
				.getRenewalKey())) {
			renewalKeyField.setText(UserRegistrationInfo.getInstance()
					.getRenewalKey());
			nextButton.setEnabled(true);
		} else {
			nextButton.setEnabled(false);
		}

		infoText.setText(SettingsUtil.getLastSettingName());

		// The first setting name is shown as the number to dial. A null or empty list hides the
		// whole call row and leaves the call button without a listener.
		String[] list = SettingsUtil.getSettingNames();
		if (list != null && list.length > 0) {
			phoneNumberText.setText(list[0]);
			callButton.setOnClickListener(this);
		} else {
			callLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public String getScreenName() {
		return "Registration:SetRenewalKey";
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Fires on the keyboard's Done action or on a hardware Enter key-down, and clicks next
		// only while it is visible and enabled. The event is consumed in both cases, even when
		// next is disabled, so the editor takes no default action.
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event != null && event
						.getAction() == KeyEvent.ACTION_DOWN)) {
			if (nextButton != null && nextButton.getVisibility() == View.VISIBLE
					&& nextButton.isEnabled()) {
				InputMethodManager keyboardManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboardManager.hideSoftInputFromWindow(nextButton.getWindowToken(), 0);
				nextButton.performClick();
			}
			return true;
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any non-empty text enables next but leaves a shown error in place. Only clearing the
		// field hides the error, so a stale message stays until the next validation.
		if (renewalKeyField.getText().toString().length() > 0) {
			nextButton.setEnabled(true);

		} else {
			errorText.setVisibility(View.GONE);
			nextButton.setEnabled(false);
		}

	}

	@Override
	public boolean onBackPressed() {
		// Back closes the whole hosting activity instead of popping to an earlier registration
		// fragment.
		getActivity().finish();
		return true;
	}

	@Override
    public void onClick(View view2) {
		if (view2.getId() == R.id.btn_next) {
			String productKey = productKeyField.getText().toString();
			String renewalKey = renewalKeyField.getText().toString();

			// validate the entered renewal key
			new LicenseTasks();
			try {
				// The entered key is validated with mode 1. A CodedException's message becomes the
				// inline error, and the method returns before anything is stored.
				LicenseTasks.validateProductKey(renewalKey,
						1);
			} catch (CodedException e) {
				errorText.setVisibility(View.VISIBLE);
				errorText.setText(e.getMessage());
				return;
			}

			errorText.setVisibility(View.GONE);
			UserRegistrationInfo regInfo = UserRegistrationInfo.getInstance();
			regInfo.setProductKey(productKey);
			regInfo.setRenewalKey(renewalKey);
			// Reg type 2 marks this as a renewal. ScreenFlow is consulted after the values are
			// stored, so the next screen can read them from the singleton.
			regInfo.setRegType(2);

			InputMethodManager keyboardManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			keyboardManager.hideSoftInputFromWindow(
					renewalKeyField.getWindowToken(), 0);

			AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality",
					getString(R.string.phone_ga_reg_renew_retrieve), null);

			String nextScreen = ScreenFlow.getInstance().nextScreen();

			// A null next screen ends the flow by finishing the activity. Otherwise the named
			// fragment class replaces R.id.content and is added to the back stack, so back returns
			// here.
			if (nextScreen == null) {
				if (getActivity() != null) {
					getActivity().finish();
				}

			} else {
				Fragment fragment = Fragment.instantiate(getActivity(),
						nextScreen);
				FragmentTransaction fragmentTransaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.content, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();

			}
		} else if (view2.getId() == R.id.btn_buy) {
			// A null URL from LicenseUrls gets a short toast instead of opening a page; without a
			// connection the no-network dialog is shown.
			if (NetworkUtil.isConnected(getContext())) {
				String url = LicenseUrls.getDisplayType();
				if (url == null) {
					ToastUtils.makeToast(
							getString(R.string.msg_error_unable_to_open_link),
							Toast.LENGTH_SHORT);
				} else {
					IntruderHelper.openUrl(getActivity(), url,
							R.string.text_buy_now_header,
							R.string.ga_but_now,
							"Registration", true);
				}
			} else {
				replaceFragment(DialogFactory.createNoNetworkDialog(), "");
			}
        } else if (view2.getId() == R.id.btn_find) {
			if (NetworkUtil.isConnected(ApplicationManager.getAppContext())) {

				String url = getString(R.string.phone_url_locate_dealer);
				if (url == null) {
					ToastUtils.makeToast(
							getString(R.string.msg_error_unable_to_open_link),
							Toast.LENGTH_SHORT);
				} else {

					IntruderHelper.openUrl(getActivity(), url,
							R.string.text_locate_dealer_header,
							R.string.ga_find_store,
							"Registration", true);

				}
			} else {
				replaceFragment(DialogFactory.createNoNetworkDialog(), "");
			}
		} else if (view2.getId() == R.id.btn_call) {
			// Without CALL_PHONE, the wizard receives only the denied permissions under
			// REQUESTED_PERMISSIONS_KEY. If createWizardIntent returns null, the tap does nothing.
			if (!PermissionUtil.hasPermissions(new String[] { Manifest.permission.CALL_PHONE })) {
				Intent pIntent = PermissionUtil
						.createWizardIntent(getActivity());
				if (pIntent != null) {
					Bundle extra = new Bundle();
					extra.putStringArrayList(
							PermissionUtil.REQUESTED_PERMISSIONS_KEY,
							PermissionUtil.getDeniedPermissions(getContext(),
									Manifest.permission.CALL_PHONE));
					pIntent.putExtra("EXTRA_FRAGMENT_ARGS", extra);
					startActivityForResult(pIntent,
							REQUEST_CODE_FOR_CALL_PERMISSION);
				}
			} else {
				callSupportNumber();
			}
		} else if (view2.getId() == R.id.btn_operator_buy) {
			// Sending and receiving SMS and reading phone state must all be granted before the
			// purchase starts; any denied one goes to the wizard.
			String[] premiumPermissions = {
					Manifest.permission.SEND_SMS,
					Manifest.permission.RECEIVE_SMS,
					Manifest.permission.READ_PHONE_STATE };

			if (!PermissionUtil.hasPermissions(premiumPermissions)) {
				Intent permissionIntent = PermissionUtil
						.createWizardIntent(getActivity());
				if (permissionIntent != null) {
					Bundle extra = new Bundle();
					extra.putStringArrayList(
							PermissionUtil.REQUESTED_PERMISSIONS_KEY,
							PermissionUtil.getDeniedPermissions(getContext(),
									premiumPermissions));
					permissionIntent
							.putExtra("EXTRA_FRAGMENT_ARGS", extra);
					startActivityForResult(permissionIntent,
							REQUEST_CODE_FOR_PURCHASE_PERMISSION);
				}
			} else {
				startPremiumPurchase();
			}
		}
	}

	private void callSupportNumber() {
		try {
			// Dials the text shown in phoneNumberText, which onViewCreated filled from the first
			// setting name. Any exception is caught and dropped, so a failed call shows nothing to
			// the user.
			CallManager.callNumber(getContext(), phoneNumberText.getText()
					.toString());
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The resultCode is not checked; the permissions are queried again, so the action runs
        // only if the wizard actually granted them.
        switch (requestCode) {
            case REQUEST_CODE_FOR_CALL_PERMISSION:
                if (PermissionUtil.hasPermissions(new String[] { Manifest.permission.CALL_PHONE })) {
                    callSupportNumber();
                }
                break;

            case REQUEST_CODE_FOR_PURCHASE_PERMISSION:
                String[] premiumPermissions = {
                        Manifest.permission.SEND_SMS,
                        Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.READ_PHONE_STATE };
                if (PermissionUtil.hasPermissions(premiumPermissions)) {
                    startPremiumPurchase();
                }
                break;
        }
	}

	private void startPremiumPurchase() {
		// A device without an IMSI, for example one with no SIM, gets a toast and no purchase
		// screen.
		if (!TelephonyInfo.getInstance(getContext()).hasImsi()) {
			ToastUtils.makeToast(
					getString(R.string.phone_msg_reg_error_no_sim_rex),
					Toast.LENGTH_SHORT);
		} else {
			// Hosts PremiumPurchaseCheckFragment in a new BaseActionBarActivity, passing the
			// fragment class name and a VENDOR_ID argument through the same EXTRA_FRAGMENT_*
			// extras used for the wizard.
			Intent intent = new Intent(getActivity(),
					BaseActionBarActivity.class);
			intent.putExtra("EXTRA_FRAGMENT_NAME",
					PremiumPurchaseCheckFragment.class.getName());

			Bundle ardguments = new Bundle();
			ardguments.putInt("VENDOR_ID",
					VendorType.FORTUMO.getValue());
			intent.putExtra("EXTRA_FRAGMENT_ARGS", ardguments);

			startActivity(intent);
		}
	}

}
