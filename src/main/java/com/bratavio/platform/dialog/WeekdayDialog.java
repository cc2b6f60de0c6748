/*
 * Lets the user pick one of seven weekdays in a number picker inside the base dialog frame, using
 * the wide layout. The starting index comes from the "EXTRA_SELECTED_DAY" argument, and the labels
 * come from a string array resource read in onStart. Each picker change is kept in selectedDay,
 * which getSelectedDay returns. Unlike the day-of-month dialog, this one sets no title.
 */
package com.bratavio.platform.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.platform.ui.R;
import android.widget.NumberPicker;

public class WeekdayDialog extends BaseDialogFragment implements DialogInterface.OnCancelListener,
		NumberPicker.OnValueChangeListener
{
	private NumberPicker	dayPicker		= null;
	private int				selectedDay	= 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setWideLayout();

		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();

		if (null != arguments)
		{
			// This is a zero-based index into the weekday labels; it defaults to 0, the array's
			// first entry.
			selectedDay = arguments.getInt("EXTRA_SELECTED_DAY", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View contentView = inflater.inflate(R.layout.phone_dlg_single_picker, container,
				false);

		dayPicker = (NumberPicker) contentView.findViewById(R.id.dayPicker);

		return contentView;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		setupPicker();
	}

	private void setupPicker()
	{
		final String[] weekdays = getResources().getStringArray(R.array.phone_array_scan_schedule_days_of_week);

		dayPicker.setDisplayedValues(weekdays);
		dayPicker.setMinValue(0);
		// The range is fixed at indices 0 to 6, so the labels are shown by position in the
		// resource array.
		dayPicker.setMaxValue(6);
		dayPicker.setSaveEnabled(true);
		dayPicker.setValue(selectedDay);
		dayPicker.setOnValueChangedListener(this);
	}

	public int getSelectedDay()
	{
		return selectedDay;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal)
	{
		// Stores the index, so the caller maps it back through the same array order.
		selectedDay = newVal;
	}
}
