/*
 * Has no fields or methods, so its class type is its only content.
 */
package com.telrenor.hiprecision.model.events;

public class FinishSettings {
}
