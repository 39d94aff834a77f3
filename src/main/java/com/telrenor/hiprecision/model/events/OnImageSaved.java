/*
 * Result subclass holding a file path string, set once in the constructor and readable only
 * through its getter because the field is private.
 */
package com.telrenor.hiprecision.model.events;

import com.telrenor.hiprecision.utils.Result;

public class OnImageSaved extends Result {
    private String _imageAbsoluteFilePath;

    public OnImageSaved(String imageAbsoluteFilePath) {
        this._imageAbsoluteFilePath = imageAbsoluteFilePath;
    }

    public String getImageAbsoluteFilePath() {
        return _imageAbsoluteFilePath;
    }
}
