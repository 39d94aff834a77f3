/*
 * Gson envelope for user replies: error list plus User entries.
 */
package com.telrenor.hiprecision.api.model;

import java.util.ArrayList;

public class UserData {
    public ArrayList<Error> errors = new ArrayList<>();
    public ArrayList<User> data = new ArrayList<>();
}
