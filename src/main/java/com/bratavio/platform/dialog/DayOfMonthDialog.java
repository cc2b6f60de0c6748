/*
 * Shows a single number picker for choosing a day of the month inside the base dialog frame, using
 * the wide layout. The arguments give the number of days and the starting index. onCreateView
 * inflates the picker, and onStart sets the title and fills the picker. Each change is stored, so
 * getSelectedDay returns the zero-based index of the last choice, which is the day number minus
 * one.
 */
package com.bratavio.platform.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.platform.ui.R;
import android.widget.NumberPicker;

public class DayOfMonthDialog extends BaseDialogFragment implements DialogInterface.OnCancelListener,
		NumberPicker.OnValueChangeListener
{
	private static final int	titleRes	= R.string.phone_select_date;

	private NumberPicker		dayPicker	= null;
	private int					selectedDay	= 0;
	private int					maxDay		= 31;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before the dialog is built, because ContentDialog reads the wide flag when it sizes
		// its window.
		setWideLayout();

		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();

		if (null != arguments)
		{
			// The picker's size follows this value, so an argument of 30 gives 30 entries; without
			// arguments 31 is kept.
			maxDay = arguments.getInt("maxday", 31);
			selectedDay = arguments.getInt("EXTRA_SELECTED_DATE", 0);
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

		setTitle(titleRes);

		setupPicker();
	}

	private void setupPicker()
	{
		final String[] dates = buildDayNames();

		dayPicker.setDisplayedValues(dates);
		dayPicker.setMinValue(0);
		// Indices run from 0 to maxDay - 1 to match the labels array, so with maxDay 30 the index
		// 29 shows "30".
		dayPicker.setMaxValue(maxDay - 1);
		dayPicker.setSaveEnabled(true);
		dayPicker.setValue(selectedDay);
		dayPicker.setOnValueChangedListener(this);
	}

	private String[] buildDayNames()
	{
		String[] dates = new String[maxDay];
		int day = 1;

		// Index and label are one apart: x = 0 holds "1" and x = 30 holds "31".
		for (int x = 0; x < maxDay; ++x, ++day)
		{
			dates[x] = String.valueOf(day);
		}

		return dates;
	}

	public int getSelectedDay()
	{
		return selectedDay;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal)
	{
		// newVal is the picker index, not the day number.
		selectedDay = newVal;
	}
}
