/*
 * Gson envelope for upload replies: error list plus Media entries.
 */
package com.telrenor.hiprecision.api.model;

import java.util.ArrayList;

public class MediaData {
    public ArrayList<Error> errors = new ArrayList<>();
    public ArrayList<Media> data = new ArrayList<>();
}
