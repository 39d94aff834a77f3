/*
 * Base screen that, on creation, asks SessionStore to restore the saved session and, only when
 * that succeeds, has Shared restore the stored user.
 */
package com.telrenor.hiprecision.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.telrenor.hiprecision.SessionStore;
import com.telrenor.hiprecision.Shared;

public class SecuredMainActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(SessionStore.restore(this))
            Shared.restoreUser(this);
    }
}
