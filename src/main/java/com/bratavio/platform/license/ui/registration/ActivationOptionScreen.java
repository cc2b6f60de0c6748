/*
 * Collects the device make, model and type, the father's name, the birth date and additional
 * details for the shared UserRegistrationInfo record. onCreate fetches that record, and
 * onCreateView binds the form views and hands off to populateFields. populateFields fills the
 * fields from saved values or from the Build values, then registers this fragment as the listener.
 * isInputValid decides whether the Next button is enabled, while isFormComplete runs the full
 * validation, shows inline errors or toasts, writes the values back and saves. The birth date is
 * entered only through the date picker, and onDateSet stores it at once.
 */
package com.bratavio.platform.license.ui.registration;

import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.utils.CodedException;
import com.bratavio.platform.utils.RegistrationValidator;
import com.bratavio.platform.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class ActivationOptionScreen extends BaseRegistrationFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Shared singleton that persists across registration screens; fields are assigned in
     * isFormComplete and onDateSet and persisted with save().
     */
    private UserRegistrationInfo userInfo;

    private EditText makeInput;
    private Spinner deviceTypeSpinner;
    private EditText modelInput;
    private EditText birthDateInput;
    private EditText fatherInput;
    private EditText additionalInput;
    private LinearLayout calendarLayout;

    private TextView brandErrorView;
    private TextView modelErrorView;
    private TextView fatherErrorView;
    private TextView locationErrorView;
    private TextView birthDateErrorView;

    /**
     * Captured from Build in populateFields, which must run before isFormComplete; a field still
     * equal to these is exempt from validation there.
     */
    private String deviceManufacturer;
    private String deviceModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here, before onCreateView, because populateFields reads it while the view is
        // being built.
        userInfo = UserRegistrationInfo.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The base class's scroll container; the inflated form is added to it only after its
        // fields are filled.
        ScrollView layout = (ScrollView) view.findViewById(LicenseResources.IdResources.container);

        setTitleText(LicenseResources.StringResources.phone_title_reg_frg_ins_additional_detail);

        // Inflated with attachToRoot false so it can be attached explicitly to the scroll
        // container rather than to container.
        View formView = inflater.inflate(LicenseResources.Layouts.frg_reg_ins_other, container, false);
        deviceTypeSpinner = (Spinner) formView.findViewById(LicenseResources.IdResources.edt_type);

        makeInput = (EditText) formView.findViewById(LicenseResources.IdResources.edt_make);
        modelInput = (EditText) formView.findViewById(LicenseResources.IdResources.edt_model);
        fatherInput = (EditText) formView.findViewById(LicenseResources.IdResources.edt_father);
        birthDateInput = (EditText) formView.findViewById(LicenseResources.IdResources.edt_bd);
        additionalInput = (EditText) formView.findViewById(LicenseResources.IdResources.edt_additional);

        calendarLayout = (LinearLayout) formView.findViewById(LicenseResources.IdResources.llCalendar);

        brandErrorView = (TextView) formView.findViewById(LicenseResources.IdResources.tv_brand_error_message);
        modelErrorView = (TextView) formView.findViewById(LicenseResources.IdResources.tv_model_error_message);
        fatherErrorView = (TextView) formView.findViewById(LicenseResources.IdResources.tv_fname_error_message);
        locationErrorView = (TextView) formView.findViewById(LicenseResources.IdResources.tv_location_error_message);
        birthDateErrorView = (TextView) formView.findViewById(LicenseResources.IdResources.tv_birth_date_error_message);

        populateFields();
        layout.addView(formView);
        return view;
    }

    private void populateFields() {

        DeviceSettings mSettings = ApplicationManager.getInstance().getDeviceSettings();

        if (mSettings != null) {
            // Bars are hidden when the settings report protected mode; with no settings object
            // their visibility is left as is.
            setBarsVisible(!(mSettings.isProtected()));
        }

        // devType is 1-based (isFormComplete stores 1 for Mobile, 2 for Tablet) while spinner
        // positions are 0-based, so devType 2 selects position 1; 0 means never set and keeps the
        // spinner default.
        if (userInfo.devType > 0) {
            deviceTypeSpinner.setSelection(userInfo.devType - 1);
        }

        deviceManufacturer = Build.MANUFACTURER;
        // A saved make wins over Build.MANUFACTURER; a build value of "unknown" in any case leaves
        // the field empty for the user to fill.
        if (!StringUtils.isBlank(userInfo.make)) {
            makeInput.setText(userInfo.make);
        } else if (!("unknown").equalsIgnoreCase(deviceManufacturer)) {
            makeInput.setText(deviceManufacturer);
        }

        deviceModel = Build.MODEL;

        if (!StringUtils.isBlank(userInfo.model)) {
            modelInput.setText(userInfo.model);
        } else if (!("unknown").equalsIgnoreCase(deviceModel)) {
            modelInput.setText(deviceModel);
        }

        if (!StringUtils.isBlank(userInfo.father)) {
            fatherInput.setText(userInfo.father);
        }

        // birthDate holds epoch milliseconds with 0 meaning unset; it is formatted with the same
        // resource pattern that onDateSet uses.
        if (userInfo.birthDate > 0) {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTimeInMillis(userInfo.birthDate);
            SimpleDateFormat dateFormat = new SimpleDateFormat(getString(LicenseResources.StringResources.phone_hint_ins_inv_date_2));
            String dateStr = dateFormat.format(cal.getTime());
            birthDateInput.setText(dateStr);
        }

        if (!StringUtils.isBlank(userInfo.otherDetails)) {
            additionalInput.setText(userInfo.otherDetails);
        }

        // Listeners are attached only after the setText calls above, so prefilling fires no change
        // callbacks; Next is then enabled once from the prefilled state.
        addListeners();
        setNextEnabled(this.isInputValid());
    }

    private void addListeners() {
        makeInput.addTextChangedListener(this);
        modelInput.addTextChangedListener(this);
        birthDateInput.addTextChangedListener(this);
        fatherInput.addTextChangedListener(this);
        additionalInput.addTextChangedListener(this);

        // Both the calendar row and the date field itself route clicks to onClick, which opens the
        // date picker.
        makeInput.setOnEditorActionListener(this);
        modelInput.setOnEditorActionListener(this);
        birthDateInput.setOnEditorActionListener(this);
        fatherInput.setOnEditorActionListener(this);
        additionalInput.setOnEditorActionListener(this);
        calendarLayout.setOnClickListener(this);
        birthDateInput.setOnClickListener(this);
    }

    @Override
    protected boolean isInputValid() {
        // Returns false while the views are not yet bound, since this can be asked before
        // onCreateView completes.
        if (makeInput == null || modelInput == null || birthDateInput == null || fatherInput == null || additionalInput == null) {
            return false;
        }

        String brand = makeInput.getText().toString();
        String model = modelInput.getText().toString();
        String bDate = birthDateInput.getText().toString();
        String father = fatherInput.getText().toString();
        String add = additionalInput.getText().toString();

        // This only hides errors once a field has text; showing them is left to isFormComplete,
        // and the birth date error is not touched here.
        if (brand.length() > 0) {
            brandErrorView.setVisibility(View.GONE);
        }
        if (model.length() > 0) {
            modelErrorView.setVisibility(View.GONE);
        }
        if (father.length() > 0) {
            fatherErrorView.setVisibility(View.GONE);
        }
        if (add.length() > 0) {
            locationErrorView.setVisibility(View.GONE);
        }

        // All five fields, birth date included, must be non-blank by StringUtils.isBlank for Next
        // to be enabled.
        if (StringUtils.isBlank(brand) || StringUtils.isBlank(model) || StringUtils.isBlank(bDate)
                || StringUtils.isBlank(father) || StringUtils.isBlank(add)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected boolean isFormComplete() {
        // Unlike isInputValid, this also needs the spinner, and it checks fields in a fixed order,
        // stopping at the first failure.
        if (makeInput == null || modelInput == null || birthDateInput == null || fatherInput == null || additionalInput == null || deviceTypeSpinner == null) {
            return false;
        }

        String brand = makeInput.getText().toString();
        String model = modelInput.getText().toString();
        String father = fatherInput.getText().toString();
        String add = additionalInput.getText().toString();
        // The selected item's text is what later maps to devType through the "Mobile" and "Tablet"
        // comparisons.
        String type = deviceTypeSpinner.getSelectedItem().toString();

        // Blank make or model is reported with a toast, not with the inline error views.
        if (StringUtils.isBlank(brand)) {
            ToastUtils.makeToast(getString(LicenseResources.StringResources.phone_err_msg_ins_make),
                    Toast.LENGTH_SHORT);
            return false;
        } else if (StringUtils.isBlank(model)) {
            ToastUtils.makeToast(getString(LicenseResources.StringResources.phone_err_msg_ins_model),
                    Toast.LENGTH_SHORT);
            return false;
        } else {
            // Values taken unchanged from the device itself are not validated
            if ((deviceManufacturer.equals(brand))) {
            } else {

                // Only an exception carrying code 11 blocks the form; a CodedException with any
                // other code is swallowed, and the form continues with the brand error view
                // unchanged.
                try {
                    RegistrationValidator.validateEmail(brand, 11);
                    brandErrorView.setVisibility(View.GONE);
                } catch (CodedException e) {
                    if (11 == e.getCode()) {
                        brandErrorView.setVisibility(View.VISIBLE);
                        brandErrorView.setText(getString(LicenseResources.StringResources.phone_err_msg_ins_make));
                        return false;
                    }
                }
            }

            if ((deviceModel.equals(model))) {
            } else {

                // Same pattern as the brand, using code 10: a different code lets the model
                // through without changing its error view.
                try {
                    RegistrationValidator.validateEmail(model, 10);
                    modelErrorView.setVisibility(View.GONE);
                } catch (CodedException e) {
                    if (10 == e.getCode()) {
                        modelErrorView.setVisibility(View.VISIBLE);
                        modelErrorView.setText(getString(LicenseResources.StringResources.phone_err_msg_ins_model));
                        return false;
                    }
                }
            }

            try {
                // Any CodedException from the name check blocks, whatever its code.
                RegistrationValidator.validateName(father);
            } catch (CodedException e) {
                fatherErrorView.setVisibility(View.VISIBLE);
                fatherErrorView.setText(getString(LicenseResources.StringResources.phone_err_msg_ins_father));

                return false;
            }

            try {
                // Additional details go through validateEmail with code 11, but here any
                // CodedException blocks, and the message appears on the location error view.
                RegistrationValidator.validateEmail(add, 11);
            } catch (CodedException e) {
                locationErrorView.setVisibility(View.VISIBLE);
                locationErrorView.setText(getString(LicenseResources.StringResources.phone_err_msg_ins_add));
                return false;
            }
            // Reaching this point means every check passed, so all four inline errors are cleared
            // together.
            brandErrorView.setVisibility(View.GONE);
            modelErrorView.setVisibility(View.GONE);
            fatherErrorView.setVisibility(View.GONE);
            locationErrorView.setVisibility(View.GONE);

            // Birth date is not written here, because onDateSet already stored and saved it when
            // the date was picked.
            userInfo.make = brand;
            userInfo.model = model;
            // Any other spinner text leaves devType at its previous value.
            if ("Mobile".equalsIgnoreCase(type)) {
                userInfo.devType = 1;
            } else if ("Tablet".equalsIgnoreCase(type)) {
                userInfo.devType = 2;
            }
            userInfo.father = father;
            userInfo.otherDetails = add;
            userInfo.save();

            // The keyboard is hidden using fatherInput as the anchor view.
            hideKeyboard(fatherInput);
            return true;
        }
    }

    @Override
    public String getScreenName() {
        // Returns null for this screen.
        return null;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (birthDateInput != null) {
            // DatePicker months are 0-based like GregorianCalendar's, so monthOfYear passes
            // through unchanged; the time of day is local midnight.
            GregorianCalendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
            Date bDate = cal.getTime();

            // An adult date is saved to userInfo right away; an underage date clears the field and
            // shows an error but leaves any earlier stored birthDate in place.
            if (isAdult(bDate)) {
                userInfo.birthDate = bDate.getTime();
                userInfo.save();
                String dateStr = DateUtils.formatDate(bDate,
                        getString(LicenseResources.StringResources.phone_hint_ins_inv_date_2));
                birthDateInput.setText(dateStr);
                birthDateErrorView.setVisibility(View.GONE);

            } else {
                // With the field emptied, isInputValid sees a blank birth date and returns false.
                birthDateInput.setText("");
                birthDateErrorView.setText(LicenseResources.StringResources.phone_err_reg_ins_birth_date);
                birthDateErrorView.setVisibility(View.VISIBLE);
            }
        }
    }

    // True when the date lies at least 18 years in the past
    private boolean isAdult(Date dob) {
        // A null date yields false.
        boolean result = false;
        if (dob != null) {
            long time = dob.getTime();
            GregorianCalendar cal = new GregorianCalendar();
            cal.add(GregorianCalendar.YEAR, -18);
            // Compares against now minus 18 years, including the current time of day. A date
            // picked exactly 18 years ago falls at midnight, which is before that instant, so it
            // passes; one day later fails.
            result = time > cal.getTimeInMillis() ? false : true;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; only the two date views open the picker
        // here.
        super.onClick(v);
        if (v.getId() == LicenseResources.IdResources.llCalendar ||
                v.getId() == LicenseResources.IdResources.edt_bd) {
            GregorianCalendar cal = new GregorianCalendar();
            final DatePickerDialog dialog;

            // The picker is seeded with today, which lies past the maximum set below.
            dialog = new DatePickerDialog(this.getActivity(), this, cal.get(GregorianCalendar.YEAR), cal
                    .get(GregorianCalendar.MONTH), cal.get(GregorianCalendar.DAY_OF_MONTH));

            // Date bounds need API 11; on older devices the picker is unbounded, and isAdult in
            // onDateSet still rejects underage dates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                GregorianCalendar cal18 = new GregorianCalendar();
                cal18.add(GregorianCalendar.YEAR, -18);
                dialog.getDatePicker().setMaxDate(cal18.getTimeInMillis());

                // Lower bound is the start of year 1900, with month 0 being the first month.
                GregorianCalendar minCal = new GregorianCalendar(1900, 0, 1);
                dialog.getDatePicker().setMinDate(minCal.getTimeInMillis());
            }
            dialog.show();
        }
    }
}
