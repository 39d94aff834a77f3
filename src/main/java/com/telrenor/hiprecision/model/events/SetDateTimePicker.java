package com.telrenor.hiprecision.model.events;

import java.util.Calendar;

/**
 * Pairs a Calendar with the isAscending flag; the Calendar is shared.
 */
public class SetDateTimePicker {
    public Calendar calendar;
    public boolean isAscending;

    public SetDateTimePicker(Calendar calendar, boolean isAscending) {
        this.calendar = calendar;
        this.isAscending = isAscending;
    }
}
