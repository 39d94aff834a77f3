/*
 * Holds the Calendar reference passed to the constructor, not a copy of it.
 */
package com.telrenor.hiprecision.model.events;

import java.util.Calendar;

public class SetTimePicker {
    public Calendar calendar;

    public SetTimePicker(Calendar calendar) {
        this.calendar = calendar;
    }
}
