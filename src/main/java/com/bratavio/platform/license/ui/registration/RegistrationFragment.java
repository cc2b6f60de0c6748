/*
 * Presents a device registration form, restores earlier answers into it, checks each field and
 * writes the accepted values into the shared UserRegistrationInfo instance before saving it.
 * onCreate fetches that instance; onCreateView inflates the form into the base class's ScrollView
 * and calls findWritableExternalPath, which fills the fields and then calls openRegistrationHome
 * to attach listeners. Item and focus listeners call setNextEnabled(isInputValid()) for a quick
 * non-empty check, while isFormComplete runs the full ordered validation and stores the data. The
 * invoice date is saved in onDateSet when a date is picked in a DatePickerDialog, not in
 * isFormComplete.
 */
package com.bratavio.platform.license.ui.registration;

import android.Manifest;
import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.license.LicenseResources.DrawableResources;
import com.bratavio.platform.license.LicenseResources.IdResources;
import com.bratavio.platform.license.LicenseResources.Integers;
import com.bratavio.platform.license.LicenseResources.Layouts;
import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.license.LicenseResources.ColorResources;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.utils.CodedException;
import com.bratavio.platform.utils.RegistrationValidator;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Acts as its own DatePickerDialog listener and is passed as text watcher, editor action listener
 * and click listener to several form fields, so afterTextChanged and onClick here receive events
 * from more than one field.
 */
public class RegistrationFragment extends BaseRegistrationFragment implements DatePickerDialog.OnDateSetListener {
	// UI components
	private AutoCompleteTextView stateInput;
	private AutoCompleteTextView cityInput;
	private EditText storeIdInput;
	private EditText invoiceDateInput;
	private EditText invoiceNoInput;
	private EditText priceInput;
	private EditText nameInput;
	private EditText imeiInput;
	private EditText promoterIdInput;
	private EditText mobileInput;
	private EditText emailInput;

	/**
	 * Clicking this layout, like clicking the invoice date field, opens the date picker in
	 * onClick.
	 */
	private LinearLayout calendarLayout;

	private TextView nameErrorView;
	private TextView storeIdErrorView;
	private TextView stateErrorView;
	private TextView cityErrorView;
	private TextView invoiceErrorView;
	private TextView priceErrorView;
	private TextView imeiErrorView;
	/**
	 * Never hidden here; onDateSet only switches its text color between the normal label color and
	 * the warning color.
	 */
	private TextView invoiceDateWarningView;
	private TextView promoterIdErrorView;
	private TextView emailErrorView;
	private TextView mobileErrorView;

	/**
	 * Hidden together with imeiInput when a valid IMEI is read from the device.
	 */
	private TextView imeiLabel;

	// Registration Store
	private UserRegistrationInfo registrationStore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shared instance holding the answers; findWritableExternalPath reads it to fill the form,
		// and isFormComplete and onDateSet write to it and call save.
		registrationStore = UserRegistrationInfo.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base view supplies the ScrollView with id container that receives the form; if the
		// base returns null nothing here is set up and every field stays null, which isInputValid
		// checks for.
		View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
		if (fragmentView == null) {
			return null;
		}
		ScrollView scrollContainer = (ScrollView) fragmentView.findViewById(IdResources.container);
		setTitleText(StringResources.phone_title_reg_frg_ins_invoice);
		// Inflated with attachToRoot false and added to the ScrollView only after
		// findWritableExternalPath has filled it.
		View layout = inflater.inflate(Layouts.frg_reg_ins_device, container, false);
		nameInput = (EditText) layout.findViewById(IdResources.edt_ins_name);
		storeIdInput = (EditText) layout.findViewById(IdResources.edt_store_id);
		invoiceDateInput = (EditText) layout.findViewById(IdResources.edt_invoice_date);
		invoiceNoInput = (EditText) layout.findViewById(IdResources.edt_invoice_no);
		priceInput = (EditText) layout.findViewById(IdResources.edt_device_price);
		imeiInput = (EditText) layout.findViewById(IdResources.edt_ins_imei);
		promoterIdInput = (EditText) layout.findViewById(IdResources.edt_promoter_id);
		imeiLabel = (TextView) layout.findViewById(IdResources.tv_ins_imei);
		emailInput = (EditText) layout.findViewById(IdResources.edt_ins_email);
		mobileInput = (EditText) layout.findViewById(IdResources.edt_ins_mobile);

		// error messages
		nameErrorView = (TextView) layout.findViewById(IdResources.tv_name_error_message);
		storeIdErrorView = (TextView) layout.findViewById(IdResources.tv_storeid_error_message);
		stateErrorView = (TextView) layout.findViewById(IdResources.tv_state_error_message);
		cityErrorView = (TextView) layout.findViewById(IdResources.tv_city_error_message);
		invoiceErrorView = (TextView) layout.findViewById(IdResources.tv_invoice_error_message);
		priceErrorView = (TextView) layout.findViewById(IdResources.tv_price_error_message);
		imeiErrorView = (TextView) layout.findViewById(IdResources.tv_imei_error_message);
		invoiceDateWarningView = (TextView) layout.findViewById(IdResources.tv_invoice_date_warning);
		promoterIdErrorView = (TextView) layout.findViewById(IdResources.tv_promoterid_error_message);
		mobileErrorView = (TextView) layout.findViewById(IdResources.tv_mobile_error_message);
		emailErrorView = (TextView) layout.findViewById(IdResources.tv_email_error_message);
		calendarLayout = (LinearLayout) layout.findViewById(IdResources.llCalendar);
		stateInput = (AutoCompleteTextView) layout.findViewById(IdResources.edt_state);
		cityInput = (AutoCompleteTextView) layout.findViewById(IdResources.edt_city);

		// Must run after every findViewById above, since it writes to the fields and attaches
		// their listeners.
		findWritableExternalPath();
		scrollContainer.addView(layout);
		// Bars stay visible unless the device settings report the protected state; with no
		// settings the bar visibility is left as the base class set it.
		DeviceSettings mDeviceSettings = ApplicationManager.getInstance().getDeviceSettings();
		if (mDeviceSettings != null) {
			boolean shouldKeepBarsVisible = !mDeviceSettings.isProtected();
			setBarsVisible(shouldKeepBarsVisible);
		}

		return fragmentView;

	}

	@Override
	public String getScreenName() {
		return null;
	}

	@Override
	protected boolean isInputValid() {
		// Fields are null until onCreateView has run, so an early call reports the form as invalid
		// instead of throwing.
		if (null == storeIdInput || null == stateInput || null == cityInput || null == invoiceDateInput || null == invoiceNoInput || null == priceInput || null == nameInput || null == imeiInput) {
			return false;
		}

		String state = stateInput.getText().toString();
		String city = cityInput.getText().toString();
		String strtstoreId = storeIdInput.getText().toString();
		String invoiceName = invoiceDateInput.getText().toString();
		String invoiceNo = invoiceNoInput.getText().toString();
		String price = priceInput.getText().toString();
		String name = nameInput.getText().toString();
		String imei = imeiInput.getText().toString();
		String mobileNo = mobileInput.getText().toString();
		String emailId = emailInput.getText().toString();

		emailInput.getText().toString();

		// Emptying a field hides its earlier error so a cleared field shows no stale message;
		// errors on non-empty fields are left for isFormComplete to manage.
		if (strtstoreId.length() == 0) {
			storeIdErrorView.setVisibility(View.GONE);
		}
		if (state.length() == 0) {
			stateErrorView.setVisibility(View.GONE);
		}
		if (city.length() == 0) {
			cityErrorView.setVisibility(View.GONE);
		}
		if (invoiceNo.length() == 0) {
			invoiceErrorView.setVisibility(View.GONE);
		}
		if (price.length() == 0) {
			priceErrorView.setVisibility(View.GONE);
		}
		if (name.length() == 0) {
			nameErrorView.setVisibility(View.GONE);
		}
		if (imei.length() == 0) {
			imeiErrorView.setVisibility(View.GONE);
		}

		if (mobileNo.length() == 0) {
			mobileErrorView.setVisibility(View.GONE);
		}
		if (emailId.length() == 0) {
			emailErrorView.setVisibility(View.GONE);
		}

		// Only checks that each field has text; format and range checks are in isFormComplete.
		// Promoter ID is optional and not required here, while the invoice date must be non-empty
		// though it has no error view.
		if (strtstoreId.length() > 0 && state.length() > 0 && city.length() > 0 && invoiceName.length() > 0 && invoiceNo.length() > 0 && price.length() > 0 && name.length() > 0 && imei.length() > 0 && mobileNo.length() > 0 && emailId.length() > 0) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean isFormComplete() {
		// Checks run in a fixed order (name, mobile, email, state, store ID, promoter ID, invoice
		// number, then IMEI and price) and the first failure shows its own error view and returns
		// false, so errors of later fields keep their previous state until the earlier field is
		// fixed.
		String strtstoreId = storeIdInput.getText().toString();
		String state = stateInput.getText().toString();
		String city = cityInput.getText().toString();
		String invoiceNo = invoiceNoInput.getText().toString();
		String priceStr = priceInput.getText().toString();
		String name = nameInput.getText().toString();
		String imei = imeiInput.getText().toString();
		String promoterId = promoterIdInput.getText().toString();
		String emailId = emailInput.getText().toString();
		String mobileNo = mobileInput.getText().toString();

		try {
			// A CodedException from any call in this block jumps to the catch below, where its
			// code picks the error view; for example code 3 marks the mobile field and code 4 the
			// email field, both showing the exception's message.
			RegistrationValidator.validateName(name);
			nameErrorView.setVisibility(View.GONE);

			RegistrationValidator.validateMobileNumber(mobileNo);
			mobileErrorView.setVisibility(View.GONE);

			RegistrationValidator.isValidEmail(emailId);
			emailErrorView.setVisibility(View.GONE);

			// Given code 12, the same code the catch maps to the state error; a state that the
			// helper cannot find in its list is then rejected by the index check.
			RegistrationValidator.validateEmail(state, 12);
			if (RegistrationHelper.getStateIndex(state) < 0) {
				stateErrorView.setText(StringResources.phone_err_reg_ins_state_incorrect);
				stateErrorView.setVisibility(View.VISIBLE);
				return false;
			} else {
				stateErrorView.setVisibility(View.GONE);
			}

			// City has no check of its own here; its error is only shown for code 15 in the catch.
			cityErrorView.setVisibility(View.GONE);

			// Store ID must be digits only and exactly as long as the ins_length_store integer
			// resource; with a length of 6, both "12345" and "12a456" fail.
			if (!TextUtils.isDigitsOnly(strtstoreId) || strtstoreId.length() != ResourceHelper.getIntResource(Integers.ins_length_store)) {
				storeIdErrorView.setVisibility(View.VISIBLE);
				storeIdErrorView.setText(getString(StringResources.phone_err_msg_ins_store));
				return false;
			} else {
				storeIdErrorView.setVisibility(View.GONE);
			}

			// Promoter Id validation
			int proIdLen = promoterId.length();
			// An empty promoter ID skips the check, while any non-empty value must be all digits
			// with the ins_length_promoter_id length.
			if (proIdLen > 0) {
				if (!TextUtils.isDigitsOnly(promoterId) || promoterId.length() != ResourceHelper.getIntResource(Integers.ins_length_promoter_id)) {
					promoterIdErrorView.setVisibility(View.VISIBLE);
					promoterIdErrorView.setText(getString(StringResources.phone_err_msg_ins_promoter_id));
					return false;
				}
			}
			promoterIdErrorView.setVisibility(View.GONE);

			// Given code 10, which the catch maps to the invoice number error.
			RegistrationValidator.validateEmail(invoiceNo, 10);

			invoiceErrorView.setVisibility(View.GONE);

		} catch (CodedException e) {
			// A code not listed below leaves the catch without returning, so validation carries on
			// with the IMEI and price checks.
			if (12 == e.getCode()) {
				stateErrorView.setVisibility(View.VISIBLE);
				stateErrorView.setText(getString(StringResources.phone_err_reg_ins_state_incorrect));
				return false;
			}

			else if (15 == e.getCode()) {
				cityErrorView.setVisibility(View.VISIBLE);
				cityErrorView.setText(getString(StringResources.phone_err_reg_ins_city));
				return false;
			}

			else if (11 == e.getCode()) {
				storeIdErrorView.setVisibility(View.VISIBLE);
				storeIdErrorView.setText(getString(StringResources.phone_err_msg_ins_store));
				return false;
			}

			else if (10 == e.getCode()) {
				invoiceErrorView.setVisibility(View.VISIBLE);
				invoiceErrorView.setText(getString(StringResources.phone_err_msg_ins_invno));
				return false;
			} else if (e.getCode() == 0) {
				nameErrorView.setVisibility(View.VISIBLE);
				nameErrorView.setText(e.getMessage());
				return false;
			} else if (4 == e.getCode()) {
				emailErrorView.setVisibility(View.VISIBLE);
				emailErrorView.setText(e.getMessage());
				return false;
			} else if (3 == e.getCode()) {
				mobileErrorView.setVisibility(View.VISIBLE);
				mobileErrorView.setText(e.getMessage());
				return false;
			}
		}

		// The IMEI is checked even when its field is hidden, in which case it holds the value read
		// from the device.
		if (!RegistrationHelper.isValidImei(imei)) {
			imeiErrorView.setVisibility(View.VISIBLE);
			imeiErrorView.setText(getString(StringResources.phone_err_msg_ins_imei));
			return false;
		}

		try {
			// An empty or unparsable price such as "12,5" lands in the NumberFormatException
			// branch and shows the same message as an out-of-range price.
			double price = Double.parseDouble(priceStr);
			if (!isPriceInRange(price)) {
				priceErrorView.setVisibility(View.VISIBLE);
				priceErrorView.setText(getString(StringResources.phone_err_msg_ins_price));
				return false;
			}

		} catch (NumberFormatException e) {
			priceErrorView.setVisibility(View.VISIBLE);
			priceErrorView.setText(getString(StringResources.phone_err_msg_ins_price));
			return false;
		}

		// Reached only when every check passed, so all these error views are cleared before the
		// values are stored.
		priceErrorView.setVisibility(View.GONE);
		nameErrorView.setVisibility(View.GONE);
		imeiErrorView.setVisibility(View.GONE);
		storeIdErrorView.setVisibility(View.GONE);
		invoiceErrorView.setVisibility(View.GONE);
		mobileErrorView.setVisibility(View.GONE);
		emailErrorView.setVisibility(View.GONE);

		// Invoice date is not written here; onDateSet stores it when a date is picked.
		registrationStore.setUserName(name);
		registrationStore.storeId = strtstoreId;
		registrationStore.invoiceNo = invoiceNo;
		registrationStore.netSale = priceStr;
		registrationStore.insState = state;
		registrationStore.insCity = city;
		registrationStore.insIMEI = imei;

		registrationStore.promoterId = promoterId;
		registrationStore.setPhoneNumber(mobileNo);
		registrationStore.setEmailId(emailId);

		if (LogHelper.enabled) {
			LogHelper.logMessage("REGISTRATION", 1, "State spinner : " + registrationStore.insState);
		}
		// Saved only after every field above is set, and only for a form that passed all checks.
		registrationStore.save();
		hideKeyboard(storeIdInput);
		// The event is sent only after a successful save, once per accepted form.
		AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality", getString(StringResources.phone_ga_reg_ins_inv_1), null);
		return true;
	}

	/**
	 * Besides the restore described below, loads the state list, restores state and city, decides
	 * IMEI visibility and finally attaches listeners and sets the next button; all values are set
	 * before openRegistrationHome so restoring them does not trigger the watchers.
	 */
	private void findWritableExternalPath() {

		// Restore previously entered values, falling back to the device
		// settings where none were stored.
		if (!StringUtils.isBlank(registrationStore.getUserName())) {
			nameInput.setText(registrationStore.getUserName());
		} else {
			DeviceSettings mDeviceSettings = ApplicationManager.getInstance().getDeviceSettings();
			if (mDeviceSettings != null) {

				// The fallback value is also written back into registrationStore, so later reads
				// find it there.
				registrationStore.setUserName(mDeviceSettings.getCountryCode());
				nameInput.setText(registrationStore.getUserName());
			}
		}

		if (!StringUtils.isBlank(registrationStore.getPhoneNumber())) {
			mobileInput.setText(registrationStore.getPhoneNumber());
		} else {
			DeviceSettings mDeviceSettings = ApplicationManager.getInstance().getDeviceSettings();
			if (mDeviceSettings != null) {

				registrationStore.setPhoneNumber(mDeviceSettings.getLicenseKey());
				mobileInput.setText(registrationStore.getPhoneNumber());
			}
		}
		if (!StringUtils.isBlank(registrationStore.getEmailId())) {
			emailInput.setText(registrationStore.getEmailId());
		} else {
			DeviceSettings mDeviceSettings = ApplicationManager.getInstance().getDeviceSettings();
			if (mDeviceSettings != null) {

				registrationStore.setEmailId(mDeviceSettings.getProductId());
				emailInput.setText(registrationStore.getEmailId());
			}
		}

		// State suggestions come from a string array resource; city suggestions depend on the
		// state and are built by updateCities.
		String[] states = getResources().getStringArray(DrawableResources.ins_state_list);
		ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, states);
		adp.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		stateInput.setAdapter(adp);
		String state = registrationStore.insState;
		String city = registrationStore.insCity;

		// Set before openRegistrationHome attaches the state watcher, so the restored city is not
		// cleared by that watcher's city reset.
		stateInput.setText(state);
		cityInput.setText(city);
		updateCities(state);

		if (LogHelper.enabled) {
			LogHelper.logMessage("REGISTRATION", 1, "Selected state : " + state);
		}

		if (LogHelper.enabled) {

			LogHelper.logMessage("REGISTRATION", 1, "Selected city : " + city);
		}
		if (!StringUtils.isBlank(registrationStore.storeId)) {
			storeIdInput.setText(registrationStore.storeId);
		}

		// A stored millisecond time is shown in the yyyy-MM-dd form that onDateSet also uses; zero
		// or less means no date was picked and the field stays as it is.
		if (registrationStore.invoiceDate > 0L) {
			GregorianCalendar c = new GregorianCalendar();
			c.setTimeInMillis(registrationStore.invoiceDate);
			String currRegDate = DateUtils.formatDate(c.getTime(), "yyyy-MM-dd");
			invoiceDateInput.setText(currRegDate);
		}
		if (!StringUtils.isBlank(registrationStore.netSale)) {
			priceInput.setText(registrationStore.netSale);
		}
		if (!StringUtils.isBlank(registrationStore.invoiceNo)) {
			invoiceNoInput.setText(registrationStore.invoiceNo);
		}

		String imei1 = "";

		// Without READ_PHONE_STATE the device IMEI stays empty and the else branch below decides
		// what the field shows.
		if (PermissionUtil.hasPermissions(new String[]{Manifest.permission.READ_PHONE_STATE})) {
			TelephonyInfo teleInfo = TelephonyInfo.getInstance(getContext());
			imei1 = teleInfo.getImei1();
		}

		/*
		 * A valid IMEI read from the device hides the IMEI field. Otherwise the
		 * field is shown, filled with the stored IMEI if there is one, else
		 * with the value read from the device.
		 */
		if (RegistrationHelper.isValidImei(imei1)) {
			imeiInput.setText(imei1);
			imeiInput.setVisibility(View.GONE);
			imeiLabel.setVisibility(View.GONE);
		} else {
			// imei may be empty
			if (!StringUtils.isBlank(registrationStore.insIMEI)) {
				imeiInput.setText(registrationStore.insIMEI);
			} else {
				imeiInput.setText(imei1);
			}
			imeiInput.setVisibility(View.VISIBLE);
			imeiLabel.setVisibility(View.VISIBLE);

		}

		if (LogHelper.enabled) {
			LogHelper.logMessage("REGISTRATION", 1, "promoter Id : " + registrationStore.promoterId);
		}
		// An explicit empty text when nothing is stored, so the field never keeps an earlier
		// value.
		if (!StringUtils.isBlank(registrationStore.promoterId)) {
			promoterIdInput.setText(registrationStore.promoterId);
		} else {
			promoterIdInput.setText("");
		}

		// Listeners are attached only after every field is filled, and the next button state then
		// reflects the restored values.
		openRegistrationHome();
		setNextEnabled(isInputValid());
		// setNextFocusForwardId exists only from API 11, so older versions use the down-focus
		// link; both move focus from the store ID to the calendar layout.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			storeIdInput.setNextFocusForwardId(IdResources.llCalendar);
		} else {
			storeIdInput.setNextFocusDownId(IdResources.llCalendar);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

		// Runs for every field this fragment watches but only looks at the price, warning with a
		// short toast above 99999, so 100000 warns and 99999 does not. A price that cannot be
		// parsed is only logged here.
		boolean isNotEmpty = priceInput.getText().toString().trim().length() > 0;

		if (isNotEmpty) {
			try {
				double price = Double.parseDouble(priceInput.getText().toString());
				if (price > 99999) {
					ToastUtils.makeToast(getString(StringResources.phone_warning_large_amt), Toast.LENGTH_SHORT);
				}
			} catch (NumberFormatException e) {
				if (LogHelper.enabled) {
					LogHelper.logWithThrowable("REGISTRATION", 1, "Invalid price", e);
				}
			}
		}
		// The base class's handling runs after the price check for every change.
		super.afterTextChanged(s);
	}

	/*
	 * Attaches the text, editor action, click, item and focus listeners to the
	 * form fields.
	 */
	private void openRegistrationHome() {
		storeIdInput.addTextChangedListener(this);
		invoiceDateInput.addTextChangedListener(this);
		invoiceNoInput.addTextChangedListener(this);
		priceInput.addTextChangedListener(this);
		cityInput.addTextChangedListener(this);

		// Changing the state rebuilds the city suggestions for it and empties the city, since a
		// city chosen for the old state may not belong to the new one.
		stateInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (s != null && !s.equals("")) {
					updateCities(s.toString());
					cityInput.setText("");
				}
			}
		});
		storeIdInput.setOnEditorActionListener(this);
		invoiceDateInput.setOnEditorActionListener(this);
		invoiceNoInput.setOnEditorActionListener(this);
		priceInput.setOnEditorActionListener(this);

		calendarLayout.setOnClickListener(this);
		invoiceDateInput.setOnClickListener(this);
		// Picking a state from the dropdown also re-checks the form, which the text watcher above
		// does not do.
		stateInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("REGISTRATION", 1, "setOnItemClickListener : Selected state at position : " + position);
				}
				String selectedState = (String) parent.getItemAtPosition(position);
				cityInput.setText("");
				if (LogHelper.enabled) {
					LogHelper.logMessage("REGISTRATION", 1, "setOnItemClickListener : Selected state  : " + selectedState);
				}
				updateCities(selectedState);
				setNextEnabled(isInputValid());
			}
		});
		cityInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				setNextEnabled(isInputValid());
			}
		});
		// Showing the dropdown on focus lets the user pick without typing; leaving the field
		// re-checks the form.
		cityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					cityInput.showDropDown();
				} else {
					cityInput.dismissDropDown();
					setNextEnabled(isInputValid());
				}
			}
		});
		stateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					stateInput.showDropDown();
				} else {
					stateInput.dismissDropDown();
					setNextEnabled(isInputValid());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick runs first for every view; only the calendar layout and the date field
		// open the picker, which starts at today's date.
		if (v.getId() == IdResources.llCalendar || v.getId() == IdResources.edt_invoice_date) {
			GregorianCalendar currDate = new GregorianCalendar();
			DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, currDate.get(Calendar.YEAR), currDate.get(Calendar.MONTH), currDate.get(Calendar.DATE));
			// add min and max date
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				// 1209600000 ms is 14 days (14 × 86,400,000), so the picker allows today back to
				// 14 days ago; setMinDate and setMaxDate need API 11, so older versions get no
				// limits and rely on the check in onDateSet.
				final long MAX_DAYS = 1209600000L;
				final long curTime = new GregorianCalendar().getTimeInMillis();
				final long max_date = curTime - MAX_DAYS;
				datePickerDialog.getDatePicker().setMaxDate(curTime);
				datePickerDialog.getDatePicker().setMinDate(max_date);
			}

			datePickerDialog.show();
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// show the date on the label and store it

		if (invoiceDateInput != null) {
			// The chosen day at local midnight; isWithinLastFifteenDays accepts it if it is not
			// after now and lies after now minus 15 days, so today's midnight passes and any
			// future day fails.
			GregorianCalendar selDateCal = new GregorianCalendar(year, month, day);
			Date selDate = selDateCal.getTime();

			if (isWithinLastFifteenDays(selDate)) {
				// Only a date inside the window is stored and saved; a date outside it clears the
				// field and colors the warning, leaving any previously stored date in
				// registrationStore.
				registrationStore.invoiceDate = selDate.getTime();
				registrationStore.save();
				String currRegDate = DateUtils.formatDate(selDate, "yyyy-MM-dd");
				invoiceDateInput.setText(currRegDate);
				invoiceDateWarningView.setTextColor(ContextCompat.getColor(getContext(), ColorResources.black_input_label));
			} else {
				invoiceDateInput.setText("");
				invoiceDateWarningView.setTextColor(ContextCompat.getColor(getContext(), ColorResources.text_color_warning));
			}
		}
	}

	/**
	 * @param day
	 *            date to be checked
	 * @return true if the date is not in the future and lies within the last
	 *         15 days
	 */
	private boolean isWithinLastFifteenDays(Date day) {
		// 1296000000 ms is 15 days (15 × 86,400,000). The lower bound is exclusive and the upper
		// inclusive, so a time exactly 15 days before now is rejected and one 14 days and 23 hours
		// before now is accepted; a null date returns false.
		final long MAX_DAYS = 1296000000L;
		boolean withinLastFifteen = false;
		if (day != null) {
			final long selectedTime = day.getTime();
			final long currentTime = System.currentTimeMillis();
			withinLastFifteen = (selectedTime <= currentTime) && (selectedTime > currentTime - MAX_DAYS);
		}
		return withinLastFifteen;
	}

	// The allowed range is stored as "min-max".
	private boolean isPriceInRange(double price) {
		boolean isInValidRange = false;
		// A range of "1000-50000" accepts prices from 1000 to 50000 inclusive.
		String priceRange = UserRegistrationInfo.getInstance().extraInfo;

		// A blank range or a price below 1 returns false without parsing anything.
		if (!StringUtils.isBlank(priceRange) && !(price < 1)) {
			// fails if price is less than 1
			String[] parts = priceRange.split("-");

			// A string that does not split into exactly two parts, such as "1000" or "1-2-3", is
			// logged and rejects every price.
			if (parts.length != 2) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("REGISTRATION", 1, "Invalid price range" + priceRange);
				}
			} else {
				// Bounds that do not parse, such as "a-500", are logged and also reject the price.
				try {
					double min = Double.parseDouble(parts[0]);
					double max = Double.parseDouble(parts[1]);
					if (price >= min && price <= max) {
						isInValidRange = true;
					}
				} catch (NumberFormatException e) {
					if (LogHelper.enabled) {
						LogHelper.logWithThrowable("REGISTRATION", 1, "Invalid price range", e);
					}
				}
			}
		}
		return isInValidRange;
	}

	private void updateCities(String state) {

		if (LogHelper.enabled) {
			LogHelper.logMessage("REGISTRATION", 1, "updating cities for state : " + state);
		}
		// A null city list gets an empty adapter, so cities from an earlier state do not stay in
		// the dropdown.
		String[] cities = RegistrationHelper.getCitiesForState(state);
		ArrayAdapter<String> adp = null;
		if (cities != null) {
			adp = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, cities);
		} else {
			adp = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line);
		}
		adp.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		cityInput.setAdapter(adp);

	}

}
