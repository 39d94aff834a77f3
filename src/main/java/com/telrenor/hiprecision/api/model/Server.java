package com.telrenor.hiprecision.api.model;

/**
 * Login gateway response: the backend base url to use, or an error message.
 */

public class Server {
    /**
     * Saved to SessionStore by User.login before the second login step.
     */
    public String baseUrl;
    public String loginURL;
    /**
     * A non-empty value means login failed. User.login turns it into a UserData error.
     */
    public String error;
}
