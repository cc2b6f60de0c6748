/*
 * A dialog fragment that shows a date picker preset to a stored year, month and day, and passes
 * the picked date to a listener. The constructor presets today and setDate overrides it.
 * onCreateDialog hands the listener and date to DatePickerDialog, so both should be set before the
 * dialog is shown.
 */
package com.bratavio.platform.networkmonitor.ui.datepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
{

    public DatePickerFragment()
    {
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH is zero-based,
        // matching what DatePickerDialog takes.
        year = Calendar.getInstance().get(1);
        month = Calendar.getInstance().get(2);
        day = Calendar.getInstance().get(5);
    }

    public void setListener(android.app.DatePickerDialog.OnDateSetListener ondatesetlistener)
    {
        listener = ondatesetlistener;
    }

    public void setDate(Calendar calendar)
    {
        // A null calendar falls back to the current date.
        if(calendar == null)
            calendar = Calendar.getInstance();
        year = calendar.get(1);
        month = calendar.get(2);
        day = calendar.get(5);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle)
    {
        return new DatePickerDialog(getActivity(), listener, year, month, day);
    }

    private android.app.DatePickerDialog.OnDateSetListener listener;
    private int year;
    private int month;
    private int day;
}
