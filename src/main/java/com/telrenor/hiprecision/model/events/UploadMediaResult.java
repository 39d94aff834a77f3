/*
 * Result subclass with a public MediaData field and no constructor, so data stays null until
 * assigned.
 */
package com.telrenor.hiprecision.model.events;

import com.telrenor.hiprecision.api.model.MediaData;
import com.telrenor.hiprecision.utils.Result;

public class UploadMediaResult extends Result {

    public MediaData data;

}
