/*
 * No constructor sets pagePosition, so it starts at 0 until assigned directly.
 */
package com.telrenor.hiprecision.model.events;

public class PageChangeEvent {
    public int pagePosition;
}
