/*
 * Builds a dialog with two number wheels, month then year, preset to the current month and year.
 * On OK it hands the picked values to the listener. The month wheel shows short month names but
 * holds the values 1-12. The year wheel runs from 2000 to next year. Cancel only closes the
 * dialog.
 */
package com.bravirio.library;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Lets the user pick a month and a year. The listener receives the year and the month 1-12, with
 * no view and day 0.
 */
public class MonthYearPickerDialog extends DialogFragment {

    /**
     * The OK button calls this listener, so it must be set before the dialog is shown.
     */
    private DatePickerDialog.OnDateSetListener listener;

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal = Calendar.getInstance();
        final NumberPicker monthPicker = new NumberPicker(getActivity());
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // getShortMonths returns 13 entries, one more than the wheel's 12 values, so the copy
        // keeps January to December.
        monthPicker.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
        // Calendar months are 0-based, so March (2) becomes wheel value 3.
        monthPicker.setValue(cal.get(Calendar.MONTH) + 1);
        final NumberPicker yearPicker = new NumberPicker(getActivity());
        yearPicker.setMinValue(2000);
        yearPicker.setMaxValue(cal.get(Calendar.YEAR) + 1);
        yearPicker.setValue(cal.get(Calendar.YEAR));

        LinearLayout layout = new LinearLayout(getActivity());
        layout.addView(monthPicker);
        layout.addView(yearPicker);

        return new AlertDialog.Builder(getActivity())
                .setTitle("Select Month")
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The month argument is 1-12, unlike a DatePickerDialog's 0-based month,
                        // so a listener must not add 1 to it.
                        listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 0);
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
