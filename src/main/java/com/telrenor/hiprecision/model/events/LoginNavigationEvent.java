/*
 * Stateless class whose only member is an empty public constructor.
 */
package com.telrenor.hiprecision.model.events;

public class LoginNavigationEvent {

    public LoginNavigationEvent() {
    }
}
