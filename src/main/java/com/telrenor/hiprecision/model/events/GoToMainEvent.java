/*
 * Declares no members, so an instance conveys nothing beyond its class.
 */
package com.telrenor.hiprecision.model.events;

public class GoToMainEvent {
}
