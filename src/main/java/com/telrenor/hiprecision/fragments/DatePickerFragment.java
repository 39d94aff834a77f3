package com.telrenor.hiprecision.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.telrenor.hiprecision.model.events.SetDateTimePicker;
import com.telrenor.hiprecision.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

/**
 * Date picker whose selectable range depends on _isStartDate. The chosen date is written into the
 * caller's calendar and posted as SetDateTimePicker.
 */
@SuppressLint("NewApi")
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener 
{
	//////////////////////////////////////////
	//Variables
	private Calendar _calendar, _tempCalendar, _endCalendar;
	
	private boolean _isStartDate;
	
	//////////////////////////////////////////
	//Public methods
	public void setCalendar(Calendar calendar, Calendar tempCalendar, boolean isStartDate)
	{
		_calendar = calendar;
		_tempCalendar = tempCalendar;
		_endCalendar = Calendar.getInstance();
		_isStartDate = isStartDate;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Made again by the system, after a rotation for example, it has its dates back.
		if (savedInstanceState != null)
		{
			_calendar = (Calendar) savedInstanceState.getSerializable("calendar");
			_tempCalendar = (Calendar) savedInstanceState.getSerializable("tempCalendar");
			_endCalendar = (Calendar) savedInstanceState.getSerializable("endCalendar");
			_isStartDate = savedInstanceState.getBoolean("isAscending");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable("calendar", _calendar);
		outState.putSerializable("tempCalendar", _tempCalendar);
		outState.putSerializable("endCalendar", _endCalendar);
		outState.putBoolean("isAscending", _isStartDate);
	}

	@Override
	public DatePickerDialog onCreateDialog(Bundle savedInstanceState) 
	{
		// Use the given calendar's date as the default date in the picker
	    final DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, _calendar.get(Calendar.YEAR), _calendar.get(Calendar.MONTH), _calendar.get(Calendar.DAY_OF_MONTH));
	    try
	    {
	    	// setMinDate and setMaxDate only exist from Honeycomb on. Below that, the picker has
	    	// no limits.
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
	    	{
	    		// The start date allows dates up to _tempCalendar. Otherwise the range runs from
	    		// _tempCalendar up to the time setCalendar was called.
	    		if(_isStartDate)
	    		{
	    			 dialog.getDatePicker().setMaxDate(_tempCalendar.getTimeInMillis());
	    		}
	    		else
	    		{
	    			dialog.getDatePicker().setMinDate(_tempCalendar.getTimeInMillis());
	    			dialog.getDatePicker().setMaxDate(_endCalendar.getTimeInMillis());
	    		}
	    	}
	    }
	    catch(Exception ex)
	    {
	    	LogUtil.e("Error raised. ", ex);
	    }
	    return dialog;
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) 
	{
		// The caller's calendar is changed in place. The month is zero-based, as both DatePicker
		// and Calendar use it.
		_calendar.set(Calendar.YEAR, year);
		_calendar.set(Calendar.MONTH, month);
		_calendar.set(Calendar.DAY_OF_MONTH, day);
		
		EventBus.getDefault().post(new SetDateTimePicker(_calendar, _isStartDate));
	}
}
