/*
 * Carries one Cumulative in a public field, set by the single constructor.
 */
package com.telrenor.hiprecision.model.events;

import com.telrenor.hiprecision.api.model.Cumulative;

// EventBus Events
public class OpenPdf {
    public Cumulative cumulative;

    public OpenPdf(Cumulative cumulative) {
        this.cumulative = cumulative;
    }
}
