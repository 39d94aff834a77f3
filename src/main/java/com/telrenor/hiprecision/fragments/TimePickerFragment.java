/*
 * Shows a time picker that starts at the time of a given Calendar and, when the user sets a time,
 * writes hour and minute into that same Calendar and posts it in a SetDateTimePicker event.
 * setCalendar must be called before the dialog is shown; the Calendar is also saved and restored
 * with the instance state.
 */
package com.telrenor.hiprecision.fragments;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.telrenor.hiprecision.model.events.SetDateTimePicker;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private Calendar _calendar;

    public void setCalendar(Calendar calendar) {
        this._calendar = calendar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again by the system, after a rotation for example, it has its time back.
        if (savedInstanceState != null) {
            _calendar = (Calendar) savedInstanceState.getSerializable("calendar");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("calendar", _calendar);
    }

    @Override
    public TimePickerDialog onCreateDialog(Bundle savedInstanceState) {
        // Use the given calendar's time as the default values for the picker
        int hour = _calendar.get(Calendar.HOUR_OF_DAY);
        // HOUR_OF_DAY gives 0 to 23; whether the picker shows 24-hour or AM/PM follows the device
        // setting.
        int minute = _calendar.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // The Calendar is changed in place, and the posted event carries that same object.
        _calendar.set(Calendar.HOUR_OF_DAY, hour);
        _calendar.set(Calendar.MINUTE, minute);
        EventBus.getDefault().post(new SetDateTimePicker(_calendar, false));
    }
}
