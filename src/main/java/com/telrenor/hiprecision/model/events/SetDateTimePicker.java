package com.telrenor.hiprecision.model.events;

import java.util.Calendar;

/**
 * Pairs a Calendar with the isStartDate flag; the Calendar is shared.
 */
public class SetDateTimePicker {
    public Calendar calendar;
    public boolean isStartDate;

    public SetDateTimePicker(Calendar calendar, boolean isStartDate) {
        this.calendar = calendar;
        this.isStartDate = isStartDate;
    }
}
