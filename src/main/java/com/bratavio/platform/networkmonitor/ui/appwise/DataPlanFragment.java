/*
 * Lets the user view, edit and save a mobile data plan: its type (monthly or custom), a byte
 * limit, an amount already used, two notification switches, the billing cycle and, on API 23 and
 * up, the SIM it applies to. onCreate reads the stored plan from DataPlanSettingsManager and
 * DataPlanHelper into fields. applyPlanState in onCreateView writes those fields into the widgets,
 * and listeners then keep the fields current and call updateSaveButton. A stored plan opens
 * read-only until Edit is pressed, and editMode decides whether the plan-type, bill-date and SIM
 * listeners react. Saving validates the form, converts amounts to bytes and hands the fields to
 * SaveDataPlanTask, which writes them off the UI thread and finishes the activity on success.
 */
package com.bratavio.platform.networkmonitor.ui.appwise;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.format.size.ByteSizes;
import com.bratavio.lib.format.size.SizeValue;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.networkmonitor.R;
import com.bratavio.platform.networkmonitor.handler.NetworkMonitorHelper;
import com.bratavio.platform.networkmonitor.dataplan.DataPlanHelper;
import com.bratavio.platform.networkmonitor.dataplan.TrackerHelper;
import com.bratavio.platform.networkmonitor.dataplan.model.DataPlanSettingsManager;
import com.bratavio.platform.networkmonitor.dataplan.model.NotificationSettings;
import com.bratavio.platform.networkmonitor.ui.datepicker.DatePickerFragment;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.networkmonitor.BillCycleInfo;
import com.bratavio.sdk.networkmonitor.NetworkMonitor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

/**
 * Acts as its own click and editor-action listener. The widget fields are bound in onCreateView
 * and released in onDestroyView, while the plan fields below outlive the view.
 */
public class DataPlanFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {

	private Spinner dataPlanSpinner;
	private Spinner dataUnitSpinner;
	private Spinner billDateSpinner;
	private EditText dataUsageInput;
	private EditText alreadyUsedInput;
	private CheckBox dataPlanOverCheckBox;
	private CheckBox dailyLimitCheckBox;
	private Button billStartButton;
	private Button billEndButton;
	private Button saveButton;
	private Button editButton;
	private Spinner alreadyUsedUnitSpinner;
	private Spinner simCardSpinner;
	private TextView everyMonthText;
	private RelativeLayout alreadyUsedLayout;
	private RelativeLayout billEndLayout;
	private RelativeLayout imsiLayout;
	private LinearLayout settingsGroup;

	/**
	 * One shared instance, attached by attachSpinnerTouch to every Spinner in the view.
	 */
	private HideKeyboardTouchListener spinnerTouchListener;

	/**
	 * Set to "NETWORK_MOBILE" by loadSettings and used as the key for every settings and helper
	 * lookup here.
	 */
	private String networkType;
	private boolean planOver;
	private boolean dailyLimitReached;
	/**
	 * Day of month for a monthly plan; setBillDay caps it at 28, and spinner position billDay - 1
	 * shows it.
	 */
	private int billDay;
	/**
	 * Unit codes: 0 is bytes, 2 is MB and 3 is GB, as produced by unitCode and consumed by
	 * unitIndex.
	 */
	private int alreadyUsedUnit;
	/**
	 * Held in bytes once saved; a negative value means no amount is recorded, and saveDataPlan
	 * writes -1 for that case.
	 */
	private double alreadyUsedData;
	/**
	 * Plan limit in bytes, both when loaded from settings and when computed by saveDataPlan.
	 */
	private double dataLimit;
	/**
	 * The start is built with createCalendar and the end with createUtcCalendar, both in
	 * setBillDay and in the date pickers.
	 */
	private Calendar billStartDate;
	private Calendar billEndDate;
	/**
	 * 1 for monthly and 2 for custom, as mapped by planTypeCode and planIndex.
	 */
	private int planType;
	private int dataUnit;
	/**
	 * Guard for dataUsageWatcher: true means the next text change comes from the user and should
	 * be reformatted.
	 */
	private boolean formatDataUsage = true;
	/**
	 * SIM id to display name. The SIM spinner lists its values, and SimSelectedListener maps a
	 * chosen name back to its key.
	 */
	private HashMap<String, String> simIdToName;
	/**
	 * Subscriber id of the chosen SIM; it is only assigned on API 23 and up.
	 */
	private String simId;
	/**
	 * Snapshot of simIdToName values, rebuilt by setupSimSpinner and selectSim; setGroupEnabled
	 * reads its size.
	 */
	private ArrayList<String> simNames;
	/**
	 * When true, setGroupEnabled keeps the already-used field and its unit spinner disabled even
	 * while the rest of the form is enabled.
	 */
	boolean alreadyUsedDisabled;
	/**
	 * True while the form accepts changes. The plan-type and bill-date listeners ignore selections
	 * while it is false, and the SIM listener skips its refresh.
	 */
	private boolean editMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spinnerTouchListener = new HideKeyboardTouchListener();
		// Runs before any view exists, so onCreateView can fill the widgets from the loaded
		// fields.
		loadSettings();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		((BaseActionBarActivity)getActivity()).setTitle(R.string.du_settings_title_data_plan);
		
		View view=inflater.inflate(R.layout.frg_du_set_data_plan, container,false);
		
		//find all views from the layout
		settingsGroup = (LinearLayout) view.findViewById(R.id.vgSetDataPlanSettings);
		dataUsageInput = (EditText) view.findViewById(R.id.etDataUsage);
		dataPlanSpinner = (Spinner) view.findViewById(R.id.spinnerDataPlan);
		// Each spinner gets its adapter and a default selection here; applyPlanState later
		// overrides these with the loaded values.
		setupDataPlanSpinner();

		dataUnitSpinner = (Spinner) view.findViewById(R.id.spinnerDataUnit);
		setupDataUnitSpinner();

		billDateSpinner = (Spinner) view.findViewById(R.id.spinnerBillStartDate);
		setupBillDateSpinner();

		billStartButton = (Button) view.findViewById(R.id.btnBillStartDate);
		billEndButton = (Button) view.findViewById(R.id.btnBillEndDate);
		billEndLayout = (RelativeLayout) view.findViewById(R.id.vgBillEndDate);
		editButton = (Button) view.findViewById(R.id.btnEditDataPlan);
		alreadyUsedUnitSpinner = (Spinner) view.findViewById(R.id.spinnerAlreadyUsedDataUnit);
		setupAlreadyUsedUnitSpinner();

		saveButton = (Button) view.findViewById(R.id.btnSaveDataPlan);
		dailyLimitCheckBox = (CheckBox) view.findViewById(R.id.cbDailyLimitReached);
		dataPlanOverCheckBox = (CheckBox) view.findViewById(R.id.cbDataPlanOver);
		alreadyUsedInput = (EditText) view.findViewById(R.id.etAlreadyUsedData);
		everyMonthText = (TextView) view.findViewById(R.id.tvOfEveryMonth);
		alreadyUsedLayout = (RelativeLayout) view.findViewById(R.id.vgAlreadyUsedData);
		imsiLayout = (RelativeLayout) view.findViewById(R.id.vgImsi);
		// SIM choice is offered only on API 23 and up. Below that simCardSpinner stays null, and
		// every SIM call in this class sits behind the same version check.
		if (Build.VERSION.SDK_INT >= 23) {
			imsiLayout.setVisibility(View.VISIBLE);
			simCardSpinner=(Spinner) view.findViewById(R.id.spinnerSimCards);
			setupSimSpinner();
		} else {
			imsiLayout.setVisibility(View.GONE);
		}
		// The initial state is written before bindListeners attaches the text watchers, so the
		// setText calls inside applyPlanState are not reformatted. attachSpinnerTouch runs once
		// the whole tree exists.
		applyPlanState();
		attachSpinnerTouch(view);
		bindListeners();
		return view;
	}

	/**
	 * Recursively enables or disables the leaf views under group. When enabling, the already-used
	 * field and its unit spinner stay off if alreadyUsedDisabled is set, and the SIM spinner stays
	 * off if only one SIM name exists.
	 */
	private void setGroupEnabled(boolean enabled, ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof EditText) {
				v.setEnabled(enabled);
				// The child is enabled first and then switched back off, so the exceptions only
				// apply in the enabling direction.
				if (v.getId() == R.id.etAlreadyUsedData)
					if (enabled && alreadyUsedInput != null && alreadyUsedDisabled)
						alreadyUsedInput.setEnabled(false);
			} else if (v instanceof Spinner) {
				v.setEnabled(enabled);
				if (v.getId() == R.id.spinnerSimCards)
					if (enabled && simNames != null && simNames.size() == 1) {
						if (simCardSpinner != null) {
							simCardSpinner.setEnabled(false);
						}
					}
				if (v.getId() == R.id.spinnerAlreadyUsedDataUnit) {
					if (enabled && alreadyUsedUnitSpinner != null && alreadyUsedDisabled) {
						alreadyUsedUnitSpinner.setEnabled(false);
					}
				}
			} else if (v instanceof ViewGroup) {
				// A Spinner is also a ViewGroup, so the Spinner test above must come first;
				// otherwise its item views would be walked instead of the spinner being toggled.
				// The group view itself is never toggled.
				setGroupEnabled(enabled, (ViewGroup) v);
			} else {
				v.setEnabled(enabled);
			}
		}
	}

	/**
	 * Switches a stored plan into edit mode. It rebuilds the SIM list, selects the SIM in use now,
	 * shows the already-used row and Save, hides Edit, re-enables the form and recomputes Save.
	 */
	private void onEditClicked() {
		editMode = true;
		if (Build.VERSION.SDK_INT >= 23) {
			// Removing this key before setupSimSpinner leaves its entry out of the rebuilt spinner
			// list.
			if (simIdToName.containsKey("SIM_NOT_PRESENT")) {
				simIdToName.remove("SIM_NOT_PRESENT");
			}
			setupSimSpinner();
			// simId is replaced by the current IMSI, so a later save uses this SIM.
			// updateSaveButton compares it with the stored subscriber id.
			simId = NetworkMonitorHelper.getImsi();
			selectSim(simId);
		}
		alreadyUsedLayout.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);
		editButton.setEnabled(false);
		editButton.setVisibility(View.GONE);
		setGroupEnabled(true, settingsGroup);
		// Enabling the form changes no field, but Save must now reflect the current selections.
		updateSaveButton();
	}

	/**
	 * Fills the fields from the stored plan if one is set for networkType, otherwise from
	 * setDefaults.
	 */
	private void loadSettings() {
		networkType = "NETWORK_MOBILE";
		simIdToName = NetworkMonitorHelper.getDisplayableImsiMap(getActivity());
		DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager
				.getInstance();
		if (dataPlanSettingsManager.isPlanSet(networkType)) {
			planType = dataPlanSettingsManager.getPlanType(networkType);
			dataUnit = dataPlanSettingsManager
					.getDataUsageMaxAlertValueUnit(networkType);
			dataLimit = dataPlanSettingsManager
					.getDataUsageMaxAlertValue(networkType);
			billDay = dataPlanSettingsManager
					.getMonthlyPlanStartDay(networkType);
			DataPlanHelper dataPlanHelper = DataPlanHelper.getInstance();
			billStartDate = dataPlanHelper.getCycleStartDate(networkType);
			billEndDate = dataPlanHelper.getCycleEndDate(networkType);
			alreadyUsedUnit = dataPlanSettingsManager
					.getStartOffsetDataValueUnit(networkType);
			alreadyUsedData = dataPlanSettingsManager
					.getStartOffsetDataValue(networkType);
			// The already-used field of a stored plan stays editable, so a recorded amount is kept
			// when the plan is saved again.
			alreadyUsedDisabled = false;
			NotificationSettings dailyNotificationSettings = dataPlanSettingsManager
					.getDailyNotificationSettings(networkType);
			// Missing notification settings leave dailyLimitReached and planOver at their field
			// default of false.
			if (dailyNotificationSettings != null)
				dailyLimitReached = dailyNotificationSettings
						.getNotifyOnUsageOver();
			NotificationSettings planNotificationSettings = dataPlanSettingsManager
					.getPlanNotificationSettings(networkType);
			if (planNotificationSettings != null) {
				planOver = planNotificationSettings.getNotifyOnUsageOver();
			}
			if (Build.VERSION.SDK_INT >= 23) {
				simId = dataPlanSettingsManager.findSubscriberId(networkType);
			}
		} else {
			// billStartDate must already be set when this runs, and setDefaults does that through
			// setBillDay. alreadyUsedDisabled takes the tracker's answer for that start and the
			// default SIM.
			setDefaults();
			alreadyUsedDisabled = TrackerHelper.getInstance()
					.isStartOffsetAvailable(billStartDate, simId);
		}
	}

	private void setDefaults() {
		// A new plan opens editable, so the plan-type and bill-date listeners react from the
		// start.
		editMode = true;
		// monthly plan, MB units
		planType = 1;
		dataUnit = 2;
		alreadyUsedUnit = 2;
		planOver = true;
		dailyLimitReached = true;
		if (Build.VERSION.SDK_INT >= 23) {
			simId = NetworkMonitorHelper.getImsi();
		}
		// Today's day of month becomes the bill day; setBillDay caps 29, 30 and 31 at 28.
		int defaultBillDay = Calendar.getInstance().get(
				Calendar.DAY_OF_MONTH);
		setBillDay(defaultBillDay);
	}

	/**
	 * Stores the bill day, capped at 28, and derives the current cycle from BillCycleInfo. A
	 * monthly plan passes the capped day, so on the 31st its cycle uses day 28; a custom plan
	 * passes the raw day.
	 */
	private void setBillDay(int day) {
		if (day > 28) {
			billDay = 28;
		} else {
			billDay = day;
		}
		BillCycleInfo cycle = BillCycleInfo.getBillCycle((planType == 1) ? billDay
				: day);
		billStartDate = NetworkMonitor.createCalendar(cycle.startYear, cycle.startMonth, cycle.startDay);
		billEndDate = NetworkMonitor.createUtcCalendar(cycle.endYear, cycle.endMonth, cycle.endDay);
	}

	/**
	 * Both edit fields share this class's onEditorAction, so Done or Enter in either one triggers
	 * a save.
	 */
	private void bindListeners() {
		dataUsageInput.addTextChangedListener(dataUsageWatcher);
		dataUsageInput.setOnEditorActionListener(this);
		alreadyUsedInput.addTextChangedListener(alreadyUsedWatcher);
		alreadyUsedInput.setOnEditorActionListener(this);
		dailyLimitCheckBox.setOnClickListener(this);
		dataPlanOverCheckBox.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		billEndButton.setOnClickListener(this);
		billStartButton.setOnClickListener(this);
		if (Build.VERSION.SDK_INT >= 23) {
			simCardSpinner.setOnItemSelectedListener(new SimSelectedListener());
		}
		dataPlanSpinner.setOnItemSelectedListener(new PlanTypeSelectedListener());
		dataUnitSpinner.setOnItemSelectedListener(new DataUnitSelectedListener());
		alreadyUsedUnitSpinner.setOnItemSelectedListener(new AlreadyUsedUnitSelectedListener());
		billDateSpinner.setOnItemSelectedListener(new BillDateSelectedListener());
	}

	/**
	 * Writes the loaded fields into the widgets. A stored plan is shown read-only with Edit
	 * visible; otherwise setupNewPlan builds an editable form.
	 */
	private void applyPlanState() {
		if (DataPlanSettingsManager.getInstance().isPlanSet(networkType)) {
	
			selectPlanType(planType);
			// Called directly because editMode is still false for a stored plan, so
			// PlanTypeSelectedListener would not switch the cycle widgets.
			onPlanTypeChanged(planType);
			if (Build.VERSION.SDK_INT >= 23) {
				selectSim(simId);
			}
			selectDataUnit(dataUnit);
			setDataLimit(dataLimit);
			setDataPlanOver(planOver);
			setDailyLimitReached(dailyLimitReached);
			// A hidden row makes saveDataPlan store -1 again, because it checks this visibility
			// before reading the field.
			if (alreadyUsedData < 0.0) {
				alreadyUsedLayout.setVisibility(View.GONE);
			} else {
				alreadyUsedLayout.setVisibility(View.VISIBLE);
				setAlreadyUsed(alreadyUsedData);
			}
			saveButton.setVisibility(View.GONE);
			saveButton.setEnabled(false);
			editButton.setVisibility(View.VISIBLE);
			editButton.setEnabled(true);
			setGroupEnabled(false, settingsGroup);
		} else {
			setupNewPlan();
		}
		// Runs for both branches; for a stored plan, setAlreadyUsed may already have changed
		// alreadyUsedUnit.
		selectAlreadyUsedUnit(alreadyUsedUnit);
		updateSaveButton();
	}

	/**
	 * Prepares an editable form for a new plan: a hint for the limit, a tracker-based already-used
	 * amount, the default switches and the default cycle dates on the custom-plan buttons.
	 */
	private void setupNewPlan() {
		setGroupEnabled(true, settingsGroup);

		selectPlanType(planType);
		selectDataUnit(dataUnit);
		if (Build.VERSION.SDK_INT >= 23) {
			selectSim(simId);
		}
		dataUsageInput.setHint("0.0");
		alreadyUsedLayout.setVisibility(View.VISIBLE);
		updateAlreadyUsed();
		setDataPlanOver(planOver);
		setDailyLimitReached(dailyLimitReached);
		billStartButton.setText(NetworkMonitorHelper.formatDate(billStartDate));
		billEndButton.setText(NetworkMonitorHelper.formatDate(billEndDate));
		// Save starts disabled; the limit watcher and updateSaveButton enable it later.
		saveButton.setEnabled(false);
		saveButton.setVisibility(View.VISIBLE);
		editButton.setEnabled(false);
		editButton.setVisibility(View.GONE);
	}

	/**
	 * Asks TrackerHelper for usage between the cycle start and now for the selected SIM and shows
	 * it. If the result is zero or less, or there is no start date, the field is cleared with a
	 * "0" hint. The unit is reset to MB first and may be raised by setAlreadyUsed.
	 */
	private void updateAlreadyUsed() {
		long alreadyUsed = 0;
		if (billStartDate != null) {
			alreadyUsed = TrackerHelper.getInstance().getStartOffset(networkType, billStartDate, Calendar.getInstance(), simId);
		}
		alreadyUsedUnit = 2;
		if (alreadyUsed <= 0) {
			alreadyUsedInput.setHint("0");
			alreadyUsedInput.setText("");
		} else {
			setAlreadyUsed(alreadyUsed);
		}
		selectAlreadyUsedUnit(alreadyUsedUnit);
		// Re-enables the whole form for a new plan or while editing; setGroupEnabled still keeps
		// the already-used widgets off when alreadyUsedDisabled is set.
		if (!DataPlanSettingsManager.getInstance().isPlanSet(networkType) || (editMode == true)) {
			setGroupEnabled(true, settingsGroup);
		}
	}

	/**
	 * Shows the stored limit in the current dataUnit and puts the cursor at the end. It is only
	 * called from applyPlanState, before the watcher is attached.
	 */
	private void setDataLimit(double limit) {
		// stored limit is in bytes (unit 0)
		double dataUsage = ByteSizes.convert(limit,
				0, dataUnit);
		dataUsageInput.setText(String.valueOf(dataUsage));
		dataUsageInput.setSelection(dataUsageInput.getText().toString()
				.length());
	}

	private void setBillStartText(Calendar billStart) {
		billStartButton.setText(NetworkMonitorHelper.formatDate(billStart));
	}

	private void setBillEndText(Calendar billEndDate) {
		billEndButton.setText(NetworkMonitorHelper.formatDate(billEndDate));
	}

	private void setDataPlanOver(boolean over) {
		dataPlanOverCheckBox.setChecked(over);
	}

	private void setDailyLimitReached(boolean reached) {
		dailyLimitCheckBox.setChecked(reached);
	}

	/**
	 * Rounds a byte amount to a readable unit with ByteSizes.roundSize, displays it and sets
	 * alreadyUsedUnit to match. Anything below MB is converted to MB instead, because the unit
	 * spinner lists only MB and GB.
	 */
	private void setAlreadyUsed(double alreadyUsed) {
		SizeValue alreadyUsedValue = ByteSizes.roundSize(new SizeValue(
				alreadyUsed, 0));
		// show at least MB
		if (alreadyUsedValue.getUnit() < 2) {
			alreadyUsedUnit = 2;
			alreadyUsed = ByteSizes.convert(alreadyUsedValue.getValue(),
					alreadyUsedValue.getUnit(), alreadyUsedUnit);
		} else {
			alreadyUsed = alreadyUsedValue.getValue();
			alreadyUsedUnit = alreadyUsedValue.getUnit();
		}
		alreadyUsedInput.setText(String.valueOf(alreadyUsed));
		alreadyUsedInput.setSelection(alreadyUsedInput.getText().toString()
				.length());
	}

	private void selectPlanType(int type) {
		dataPlanSpinner.setSelection(planIndex(type));
	}

	/**
	 * Selects simId's display name in the SIM spinner; an id not in the map selects the localized
	 * SIM-not-present entry instead.
	 */
	private void selectSim(String simId) {
		// Rebuilt from the same map as the adapter, so the index found here refers to the same
		// entry while the map is unchanged.
		simNames = new ArrayList<String>(simIdToName.values());
		String simName = simIdToName.get(simId);
		int index = -1;
		if (simName == null) {
			index = simNames.indexOf(ResourceHelper.getStringResource(R.string.du_msg_sim_not_present));
		} else {
			index = simNames.indexOf(simName);
		}
		simCardSpinner.setSelection(index);
	}

	/**
	 * planIndex maps type 1 to position 0 and type 2 to position 1, so du_array_data_plan must
	 * list monthly first and custom second.
	 */
	private void setupDataPlanSpinner() {
		String[] planTypes = ResourceHelper.getStringArray(R.array.du_array_data_plan);
		ArrayAdapter<String> planTypeAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_item, R.id.tvTitle, planTypes);
		planTypeAdapter.setDropDownViewResource(R.layout.dropdown_item_single_text);
		dataPlanSpinner.setAdapter(planTypeAdapter);
		dataPlanSpinner.setSelection(planIndex(1));
	}

	/**
	 * The adapter receives this list object, so later reassigning simNames in selectSim builds a
	 * new list and leaves the adapter's items alone.
	 */
	private void setupSimSpinner() {
		simNames = new ArrayList<String>(simIdToName.values());
		ArrayAdapter<String> simCardAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_item, R.id.tvTitle, simNames);
		simCardAdapter.setDropDownViewResource(R.layout.dropdown_item_single_text);
		simCardSpinner.setAdapter(simCardAdapter);
	}

	/**
	 * Position i stands for bill day i + 1, matching BillDateSelectedListener and
	 * onPlanTypeChanged. Today's day selects its position, capped at the last entry; for example,
	 * on the 30th the index is 29, and with 28 entries it becomes 27.
	 */
	private void setupBillDateSpinner() {
		String[] billDates = ResourceHelper.getStringArray(R.array.du_array_bill_dates);
		ArrayAdapter<String> billDateAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_item, R.id.tvTitle, billDates);
		billDateAdapter.setDropDownViewResource(R.layout.dropdown_item_single_text);
		billDateSpinner.setAdapter(billDateAdapter);
		int defaultBillDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
		if (defaultBillDay >= billDates.length) {
			defaultBillDay = billDates.length - 1;
		}
		billDateSpinner.setSelection(defaultBillDay);
	}

	private void selectDataUnit(int unit) {
		dataUnitSpinner.setSelection(unitIndex(unit));
	}

	private void setupDataUnitSpinner() {
		String[] dataUnits = ResourceHelper.getStringArray(R.array.du_array_data_units);
		ArrayAdapter<String> dataUnitAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_item, R.id.tvTitle, dataUnits);
		dataUnitAdapter.setDropDownViewResource(R.layout.dropdown_item_single_text);
		dataUnitSpinner.setAdapter(dataUnitAdapter);
		dataUnitSpinner.setSelection(unitIndex(2));
	}

	// unit 3 (GB) is the second spinner entry, everything else the first (MB)
	private int unitIndex(int unit) {
		int index;
		switch (unit) {
		case 3:
			index = 1;
			break;
		default:
			index = 0;
			break;
		}
		return index;
	}

	// maps the spinner text to a unit code: 2 for MB, 3 for GB
	private int unitCode(Object item) {
		int code;
		// Null, non-string or unrecognised text falls back to 2, so the result is always 2 or 3.
		if (item == null || !(item instanceof String)) {
			code = 2;
		} else {
			String value = (String) item;
			if (ResourceHelper.getStringResource(R.string.unit_mb).equals(value)) {
				code = 2;
			} else if (ResourceHelper.getStringResource(R.string.unit_gb).equals(value)) {
				code = 3;
			} else {
				code = 2;
			}
		}
		return code;
	}

	private void selectAlreadyUsedUnit(int unit) {
		alreadyUsedUnitSpinner.setSelection(unitIndex(unit));
	}

	/**
	 * Uses the same unit array as the limit spinner, so unitIndex and unitCode serve both
	 * spinners.
	 */
	private void setupAlreadyUsedUnitSpinner() {
		String[] dataUnits = ResourceHelper.getStringArray(R.array.du_array_data_units);
		ArrayAdapter<String> dataUnitAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_item, R.id.tvTitle, dataUnits);
		dataUnitAdapter.setDropDownViewResource(R.layout.dropdown_item_single_text);
		alreadyUsedUnitSpinner.setAdapter(dataUnitAdapter);
		alreadyUsedUnitSpinner.setSelection(unitIndex(2));
	}

	@Override
	public String getScreenName() {
		// Screen name for tracking: a fixed prefix joined directly to the localized fragment name,
		// with no separator.
		return "Network Monitor" + getString(R.string.du_ga_frg_set_data_plan);
	}

	/**
	 * Checkbox clicks copy their new state into the fields and recompute Save; the buttons save,
	 * open a date picker or enter edit mode.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cbDataPlanOver) {
			planOver = dataPlanOverCheckBox.isChecked();
			updateSaveButton();
		} else if (id == R.id.cbDailyLimitReached) {
			dailyLimitReached = dailyLimitCheckBox.isChecked();
			updateSaveButton();
		} else if (id == R.id.btnSaveDataPlan) {
			saveDataPlan();
		} else if (R.id.btnBillStartDate == id) {
			showStartDatePicker();
		} else if (R.id.btnBillEndDate == id) {
			showEndDatePicker();
		} else if (R.id.btnEditDataPlan == id) {
			onEditClicked();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Either editor action code 6 or an Enter key event triggers a save, but only while Save
		// is enabled. Returning false lets the editor also handle the action itself.
		if (6 == actionId || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (saveButton.isEnabled())
				saveDataPlan();
		}
		return false;
	}

	/**
	 * Reads every widget back into the fields, converts the limit and the already-used amount to
	 * bytes and validates them. The checks run in order: end before start, a custom plan already
	 * ended, a limit not above zero, then an already-used amount larger than the limit. Each
	 * failure shows a toast; if all pass, tracking events are sent and SaveDataPlanTask starts.
	 */
	private void saveDataPlan() {
		UiUtils.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());

		// cache the inputs from the user.
		planType = planTypeCode(dataPlanSpinner.getSelectedItem());
		String limitInput=dataUsageInput.getText().toString().trim();
		limitInput=NetworkMonitorHelper.normalizeNumber(limitInput);
		dataUnit = unitCode(dataUnitSpinner.getSelectedItem());
		dataLimit = ByteSizes.convert(Double.parseDouble(limitInput),
				dataUnit, 0);
		// A hidden row or a blank field stores -1 with MB as its unit, the marker applyPlanState
		// later reads as no amount.
		if (View.GONE == alreadyUsedLayout.getVisibility()) {
			alreadyUsedData = -1;
			alreadyUsedUnit = 2;
		} else {
			String alreadyUsedInputString=alreadyUsedInput.getText().toString().trim();
			if (StringUtils.isBlank(alreadyUsedInputString)) {
				alreadyUsedData = -1;
				alreadyUsedUnit = 2;
			} else {
				alreadyUsedInputString=NetworkMonitorHelper.normalizeNumber(alreadyUsedInputString);
				alreadyUsedUnit = unitCode(alreadyUsedUnitSpinner.getSelectedItem());
				alreadyUsedData = ByteSizes.convert(Double.parseDouble(alreadyUsedInputString),
						alreadyUsedUnit, 0);
			}
		}
		dailyLimitReached = dailyLimitCheckBox.isChecked();
		planOver = dataPlanOverCheckBox.isChecked();
		// Calendar.compareTo compares instants, so the local start and UTC end are compared as
		// points in time.
		if (billEndDate.compareTo(billStartDate) < 0) {
			ToastUtils.makeToastById(R.string.du_msg_invalid_end_date, Toast.LENGTH_SHORT);
		} else if (2 == planType && (billEndDate.compareTo(Calendar.getInstance()) < 0)) {
			ToastUtils.makeToastById(R.string.du_msg_invalid_end_date, Toast.LENGTH_SHORT);
		} else if (isNonZeroValue(String.valueOf(dataLimit))) {
			if (alreadyUsedData > 0) {
				// both values are held in bytes
				double dataLimitCopy = ByteSizes.convert(dataLimit, 0, 1);
				double alreadyUsedCopy = ByteSizes.convert(alreadyUsedData,
						0, 1);
				if (alreadyUsedCopy > dataLimitCopy) {
					ToastUtils.makeToastById(R.string.du_msg_already_used_greater_than_data_plan_value,
							Toast.LENGTH_SHORT);
					return;
				}
			}
			// A disabled already-used field means its value is not saved, even if it holds text;
			// -1 is stored instead.
			if (!alreadyUsedInput.isEnabled()) {
				alreadyUsedData = -1;
				alreadyUsedUnit = 2;
			}
			if (1 == planType)
				AnalyticsTracker.getInstance().sendEvent(
						"Network Monitor",
						"Setting Changed",
						getString(R.string.du_ga_action_data_plan_monthly)
								+ getString(R.string.du_ga_action_data_plan_set),
						null);
			else
				AnalyticsTracker.getInstance().sendEvent(
						"Network Monitor",
						"Setting Changed",
						getString(R.string.du_ga_action_data_plan_custom)
								+ getString(R.string.du_ga_action_data_plan_set),
						null);

			String notifyDailyWhenReached = dailyLimitReached ? ResourceHelper
					.getStringResource(R.string.du_ga_action_notify_daily_limit_reached)
					: ResourceHelper.getStringResource(R.string.du_ga_action_donot_notify_daily_limit_reached);
			AnalyticsTracker.getInstance().sendEvent("Network Monitor",
					"Setting Changed", notifyDailyWhenReached, null);

			String limitOverNotify = planOver ? ResourceHelper
					.getStringResource(R.string.du_ga_action_notify_plan_over)
					: ResourceHelper.getStringResource(R.string.du_ga_action_donot_notify_plan_over);
			AnalyticsTracker.getInstance().sendEvent("Network Monitor",
					"Setting Changed", limitOverNotify, null);

			// Save is disabled and editMode cleared before the task starts, so Enter in a field
			// does not start a second save. The task restores both on failure.
			saveButton.setEnabled(false);
			editMode = false;
			// save the plan.
			new SaveDataPlanTask(DataPlanFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

	/**
	 * Returns true only for text that parses as a float greater than zero; anything else shows a
	 * long toast and returns false. The caller passes String.valueOf of a double, so large byte
	 * counts arrive in forms such as 1.5E9, which Float.parseFloat accepts.
	 */
	private boolean isNonZeroValue(String value) {
		boolean isNum;
		try {
			if (Float.parseFloat(value) <= 0) {
				isNum = false;
			} else {
				isNum = true;
			}
		} catch (NumberFormatException e) {
			isNum = false;
		}
		if (!isNum) {
			ToastUtils.makeToastById(R.string.du_error_msg_zero_value_error, Toast.LENGTH_LONG);
		}
		return isNum;
	}

	// maps the spinner text to a plan type: 1 for monthly, 2 for custom
	private int planTypeCode(Object typeName) {
		int code;
		// Null, non-string or unrecognised text counts as monthly, so the result is always 1 or 2.
		if (typeName == null || !(typeName instanceof String)) {
			code = 1;
		} else {
			String value = (String) typeName;
			if (ResourceHelper.getStringResource(R.string.monthly_plan).equals(value)) {
				code = 1;
			} else if (ResourceHelper.getStringResource(R.string.custom_plan).equals(value)) {
				code = 2;
			} else {
				code = 1;
			}
		}
		return code;
	}

	/**
	 * Mirrors the spinner order used by planTypeCode: type 2 is position 1, and every other type
	 * is position 0.
	 */
	private int planIndex(int type) {
		int index;
		switch (type) {
		case 2:
			index = 1;
			break;
		default:
			index = 0;
			break;
		}
		return index;
	}

	/**
	 * Switches the cycle widgets. Monthly shows the bill-day spinner set to billDay, and custom
	 * shows the start and end buttons with the current dates; any other type changes nothing.
	 */
	private void onPlanTypeChanged(int type) {
		if (1 == type) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("NETWORK_MONITOR", 1, "selected  MONTHLY_DATA_PLAN");
			}
			everyMonthText.setVisibility(View.VISIBLE);
			billDateSpinner.setVisibility(View.VISIBLE);
			// Subtracting 1 is needed because spinner position 0 stands for day 1.
			billDateSpinner.setSelection(billDay - 1);
			billStartButton.setVisibility(View.GONE);
			billEndLayout.setVisibility(View.GONE);
		} else if (2 == type) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("NETWORK_MONITOR", 1, "selected  CUSTOM_DATA_PLAN");
			}
			everyMonthText.setVisibility(View.GONE);
			billDateSpinner.setVisibility(View.GONE);
			billStartButton.setVisibility(View.VISIBLE);
			billEndLayout.setVisibility(View.VISIBLE);
			setBillStartText(billStartDate);
			setBillEndText(billEndDate);
		}
	}

	/**
	 * Re-evaluates the already-used row after the cycle start or SIM changes. If the tracker
	 * reports an offset available, the amount is still filled in, but the row is disabled so
	 * updateSaveButton skips comparing it, and the fields are reset to -1 and MB. That reset must
	 * follow updateAlreadyUsed, which sets the unit itself. Otherwise the row is shown, enabled
	 * and refilled.
	 */
	private void refreshAlreadyUsed() {
		alreadyUsedDisabled = TrackerHelper.getInstance().isStartOffsetAvailable(billStartDate, simId);
		if (alreadyUsedDisabled) {
			updateAlreadyUsed();
			alreadyUsedLayout.setEnabled(false);
			alreadyUsedData = -1;
			alreadyUsedUnit = 2;
		} else {
			alreadyUsedLayout.setVisibility(View.VISIBLE);
			alreadyUsedLayout.setEnabled(true);
			updateAlreadyUsed();
		}
	}

	/**
	 * Opens a picker on the current start. A picked date becomes a local calendar, updates its
	 * button and reruns refreshAlreadyUsed, since updateAlreadyUsed queries usage from
	 * billStartDate.
	 */
	private void showStartDatePicker() {
		DatePickerFragment startDatePicker = new DatePickerFragment();
		startDatePicker.setDate(billStartDate);
		startDatePicker.setListener(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month,
					int day) {
				billStartDate = NetworkMonitor.createCalendar(year, month, day);
				billStartButton.setText(NetworkMonitorHelper.formatDate(billStartDate));
				refreshAlreadyUsed();
				if (LogHelper.enabled) {
					LogHelper.logMessage("NETWORK_MONITOR", 1, "alreadyUsedData: " + alreadyUsedData
							+ ", alreadyUsedDataUnit: " + alreadyUsedUnit);
				}
				updateSaveButton();
			}
		});
		startDatePicker.show(getActivity().getSupportFragmentManager(), "Start Date Picker");
	}

	/**
	 * Unlike the start, the picked end date is built with createUtcCalendar, as in setBillDay, and
	 * leaves the already-used amount alone.
	 */
	private void showEndDatePicker() {
		DatePickerFragment endDatePicker = new DatePickerFragment();
		endDatePicker.setDate(billEndDate);
		endDatePicker.setListener(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month,
					int day) {
				billEndDate = NetworkMonitor.createUtcCalendar(year, month, day);
				billEndButton.setText(NetworkMonitorHelper.formatDate(billEndDate));
				updateSaveButton();
			}
		});
		endDatePicker.show(getActivity().getSupportFragmentManager(), "End Date Picker");
	}

	/**
	 * Keeps the limit field formatted and Save up to date. After each user edit, formatDataAmount
	 * rewrites the text and the cursor goes back to its old offset, capped at the new length; for
	 * example, a cursor at 7 in text that shrinks to 5 characters ends at 5.
	 */
	private TextWatcher dataUsageWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			String dataLimitInput=NetworkMonitorHelper.normalizeNumber(editable.toString().trim());
			// A blank entry disables Save here without calling updateSaveButton.
			if(StringUtils.isBlank(dataLimitInput))
				saveButton.setEnabled(false);
			else
				updateSaveButton();
			// On the self-triggered call the flag is only switched back on, so the next user edit
			// is formatted again.
			if (!formatDataUsage) {
				formatDataUsage = true;
			} else {
				int start = dataUsageInput.getSelectionStart();
				StringBuilder numberString = NetworkMonitorHelper.formatDataAmount(editable.toString());		
				// setText re-enters this watcher; skip formatting for that call
				formatDataUsage = false;
				dataUsageInput.setText(numberString);
				int textLength = dataUsageInput.getText().toString().length();
				if (start > textLength) {
					start = textLength;
				}
				dataUsageInput.setSelection(start);
				updateSaveButton();
			}
		}
	};

	/**
	 * A change to the already-used text only recomputes Save; no formatting is applied here.
	 */
	private TextWatcher alreadyUsedWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			updateSaveButton();
		}
	};

	/**
	 * While editing, a new plan type resets the cycle from today's date, switches the cycle
	 * widgets, refreshes the already-used amount and recomputes Save. Outside edit mode selections
	 * are ignored, including the one applyPlanState makes for a stored plan.
	 */
	private class PlanTypeSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			if (editMode) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("NETWORK_MONITOR", 1, "position = " + position);
				}
				planType = planTypeCode(dataPlanSpinner.getSelectedItem());
				int	planBillDay=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				// setBillDay reads planType, so planType must be updated first; for a custom plan,
				// today's uncapped day goes to BillCycleInfo.
				setBillDay(planBillDay);
				onPlanTypeChanged(planType);
				refreshAlreadyUsed();
				updateSaveButton();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) { }
	}

	/**
	 * Drops the view references so the fragment stops holding the old hierarchy; the plan fields
	 * and simIdToName stay for the next onCreateView.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		settingsGroup=null;
		alreadyUsedLayout=null;
		billEndLayout=null;
		alreadyUsedUnitSpinner=null;
		dataUnitSpinner=null;
		dataPlanSpinner=null;
		billDateSpinner=null;
		billStartButton=null;
		billEndButton=null;
		saveButton=null;
		editButton=null;
		everyMonthText=null;
		dataUsageInput=null;
		alreadyUsedInput=null;
		dataPlanOverCheckBox=null;
		dailyLimitCheckBox=null;
		simCardSpinner=null;
	}

	/**
	 * Enables Save only when the limit is positive, both dates exist and something differs from
	 * the stored plan; with no stored plan, those first conditions are enough. Otherwise it
	 * compares, in order, plan type, limit unit, cycle start and end, the two switches, the limit
	 * in bytes, the SIM when shown, and the already-used amount when that row is visible and
	 * enabled. The first difference enables Save, and no difference disables it.
	 */
	private void updateSaveButton() {
		DataPlanHelper dataPlanHelper = DataPlanHelper.getInstance();
		// The text is normalized the same way saveDataPlan does before parsing.
		double dataUsage = Double.parseDouble(NetworkMonitorHelper.normalizeNumber(dataUsageInput.getText().toString()));
		if (dataUsage <= 0.0f) {
			saveButton.setEnabled(false);
		} else if (billStartDate == null || billEndDate == null) {
			saveButton.setEnabled(false);
		} else {

			DataPlanSettingsManager dataPlanSettingsManager = DataPlanSettingsManager.getInstance();
			if (!dataPlanSettingsManager.isPlanSet(networkType)) {
				saveButton.setEnabled(true);
			} else if (dataPlanSettingsManager.getPlanType(networkType) != planTypeCode(dataPlanSpinner.getSelectedItem())) {
				saveButton.setEnabled(true);
			} else if (dataPlanSettingsManager
					.getDataUsageMaxAlertValueUnit(networkType) != unitCode(dataUnitSpinner.getSelectedItem())) {
				saveButton.setEnabled(true);
			} else if (dataPlanHelper.getCycleStartDate(networkType)
					.compareTo(billStartDate) != 0) {
				saveButton.setEnabled(true);
			} else if (dataPlanHelper.getCycleEndDate(networkType).compareTo(
					billEndDate) != 0) {
				saveButton.setEnabled(true);
			} else if (dataPlanHelper.isDailyLimitAlerted(networkType) != dailyLimitCheckBox
					.isChecked()) {
				saveButton.setEnabled(true);
			} else if (dataPlanHelper.isDailyLimitNotified(networkType) != dataPlanOverCheckBox
					.isChecked()) {
				saveButton.setEnabled(true);
			} else {
				// For example, 2 with GB selected is converted to bytes and compared exactly with
				// the stored byte value, so any conversion difference counts as a change.
				double dataLimit4Compare = ByteSizes.convert(dataUsage,
						unitCode(dataUnitSpinner.getSelectedItem()),
						0);			
				if (dataLimit4Compare != dataPlanSettingsManager
						.getDataUsageMaxAlertValue(networkType)) {
					saveButton.setEnabled(true);
				} else if (imsiLayout.getVisibility() == View.VISIBLE
						&& dataPlanHelper.hasDataPlan()) {
					if (!DataPlanSettingsManager.getInstance()
							.findSubscriberId(networkType).equals(simId)) {
						saveButton.setEnabled(true);
					} else if (alreadyUsedLayout.getVisibility() == View.VISIBLE && alreadyUsedLayout.isEnabled()) {
						String startOffset = alreadyUsedInput.getText()
								.toString();
						// A blank already-used field disables Save and returns early, even though
						// every earlier comparison matched.
						if (StringUtils.isBlank(startOffset)) {
							saveButton.setEnabled(false);
							return;
						}
						double startOffset4Compare = ByteSizes.convert(
								Double.parseDouble(startOffset),
								unitCode(alreadyUsedUnitSpinner.getSelectedItem()),
								0);
						if (startOffset4Compare != dataPlanSettingsManager
								.getStartOffsetDataValue(networkType)) {
							saveButton.setEnabled(true);
						} else {
							saveButton.setEnabled(false);
						}
					} else {
						saveButton.setEnabled(false);
					}
				} else {
					if (alreadyUsedLayout.getVisibility() == View.VISIBLE && alreadyUsedLayout.isEnabled()) {
						String startOffset = alreadyUsedInput.getText()
								.toString();
						if (StringUtils.isBlank(startOffset)) {
							saveButton.setEnabled(false);
							return;
						}
						double startOffset4Compare = ByteSizes.convert(
								Double.parseDouble(startOffset),
								unitCode(alreadyUsedUnitSpinner.getSelectedItem()),
								0);
						if (startOffset4Compare != dataPlanSettingsManager
								.getStartOffsetDataValue(networkType)) {
							saveButton.setEnabled(true);
						} else {
							saveButton.setEnabled(false);
						}
					} else {
						saveButton.setEnabled(false);
					}
				}
			}
		}
	}

	/**
	 * Unlike the plan-type and bill-date listeners, this runs regardless of editMode; it only
	 * records the unit and recomputes Save.
	 */
	private class DataUnitSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v,
				int position, long id) {
			dataUnit = unitCode(dataUnitSpinner.getSelectedItem());
			updateSaveButton();
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}

	/**
	 * Also ignores editMode. It records the chosen unit, although saveDataPlan reads the spinner
	 * again when saving.
	 */
	private class AlreadyUsedUnitSelectedListener implements
	AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v,
				int position, long id) {
			alreadyUsedUnit = unitCode(alreadyUsedUnitSpinner.getSelectedItem());
			updateSaveButton();
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}

	/**
	 * While editing, position p selects bill day p + 1 and rebuilds the cycle from it; for
	 * example, position 14 gives day 15. The already-used amount is then refreshed and Save
	 * recomputed.
	 */
	private class BillDateSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v,
				int position, long id) {
			if (editMode) {
				setBillDay(position + 1);
				refreshAlreadyUsed();
				if (LogHelper.enabled) {
					LogHelper.logMessage("NETWORK_MONITOR", 1, "alreadyUsedData: " + alreadyUsedData
							+ ", alreadyUsedDataUnit: " + alreadyUsedUnit);
				}
				updateSaveButton();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}

	/**
	 * Maps the chosen display name back to its SIM id by scanning simIdToName; if two ids share a
	 * name, the first one the map yields is taken. simId updates even outside edit mode, but the
	 * refresh and the Save check run only while editing.
	 */
	private class SimSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			final String selectedSimCard = (String) simCardSpinner.getSelectedItem();
			Set<String> networks = simIdToName.keySet();
			for (String s : networks) {
				if (simIdToName.get(s).equals(selectedSimCard)) {
					simId = s;
					break;
				}
			}
			if (editMode) {
				refreshAlreadyUsed();
				updateSaveButton();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}

	/**
	 * Hides the keyboard when a touch on a spinner ends. It returns false so the spinner still
	 * handles the touch and opens its list.
	 */
	private class HideKeyboardTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				UiUtils.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
			}
			return false;
		}
	}

	/**
	 * Walks the view tree depth first and gives every Spinner the shared touch listener. A Spinner
	 * is also a ViewGroup, so its current children are walked too.
	 */
	public void attachSpinnerTouch(View v) {
		if (v instanceof Spinner) {
			v.setOnTouchListener(spinnerTouchListener);
		}

		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i) {

				View nextChild = ((ViewGroup) v).getChildAt(i);
				attachSpinnerTouch(nextChild);
			}
		}
	}

	/**
	 * Writes the plan in the background from the fragment's fields, showing a non-cancellable wait
	 * dialog meanwhile. It reaches the fragment through a WeakReference, so the pending task does
	 * not keep the fragment reachable.
	 */
	private static class SaveDataPlanTask extends AsyncTask<Void, Void, Void> {
		private WaitDialog progressDialog;
		private WeakReference<DataPlanFragment> fragmentRef;
		/**
		 * Set on the worker thread in doInBackground and read in onPostExecute, which AsyncTask
		 * runs afterwards on the UI thread.
		 */
		private boolean saveFailed;
		
		@Override
		protected void onPreExecute() {
			// No dialog is created when the fragment is gone, leaving progressDialog null;
			// onPostExecute wraps dismiss in a try for that case.
			if (fragmentRef.get() != null) {
				try {
					progressDialog = new WaitDialog(fragmentRef.get().getActivity());
					progressDialog.setCancelable(false);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.showMessage(R.string.msg_please_wait);
					progressDialog.show();
				} catch (Exception e) {
					if (LogHelper.enabled) {
						LogHelper.logWithThrowable("NETWORK_MONITOR", 5,
								"FrgDUSetDataPlan: error showing progress dialog after click on data plan set", e);
					}
				}
			}
		}

		public SaveDataPlanTask(DataPlanFragment fragment) {
			fragmentRef = new WeakReference<DataPlanFragment>(fragment);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// A failed save is logged and flagged; onPostExecute then keeps the activity open.
			try {
				// Every field is read here on the worker thread, after saveDataPlan in the
				// fragment has filled them from the form.
				DataPlanHelper.getInstance().saveDataPlan(
						fragmentRef.get().networkType, fragmentRef.get().planType,
						fragmentRef.get().dataLimit, fragmentRef.get().dataUnit,
						fragmentRef.get().alreadyUsedData, fragmentRef.get().alreadyUsedUnit,
						fragmentRef.get().planOver, fragmentRef.get().dailyLimitReached,
						fragmentRef.get().billStartDate, fragmentRef.get().billEndDate,
						fragmentRef.get().billDay, fragmentRef.get().simId, true);
			} catch (Exception e) {
				saveFailed = true;
				if (LogHelper.enabled) {
					LogHelper.logWithStackTrace("NETWORK_MONITOR", 5,
							"FrgDUSetDataPlan: error in doInBackground after click on data plan set", e, true);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				if (LogHelper.enabled) {
					LogHelper.logWithThrowable("NETWORK_MONITOR", 5,
							"FrgDUSetDataPlan: error dismissing progress dialog after click on data plan set", e);
				}
			}
			try {
				if (fragmentRef.get() != null && saveFailed) {
					// Leaves the form open so the save can be tried again.
					fragmentRef.get().editMode = true;
					if (fragmentRef.get().saveButton != null) {
						fragmentRef.get().saveButton.setEnabled(true);
					}
				} else if (fragmentRef.get() != null) {
					// Closes the hosting activity once the save succeeds.
					fragmentRef.get().getActivity().finish();
				}
			} catch (Exception e) {
				if (LogHelper.enabled) {
					LogHelper.logWithThrowable("NETWORK_MONITOR", 5,
							"FrgDUSetDataPlan: error finishing activity after click on data plan set", e);
				}
			}
		}
	}
}
