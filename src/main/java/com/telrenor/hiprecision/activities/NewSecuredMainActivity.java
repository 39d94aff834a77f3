/*
 * Base screen that, on creation, reloads the stored user into Shared when SessionStore.restore
 * reports a session.
 */
package com.telrenor.hiprecision.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.telrenor.hiprecision.SessionStore;
import com.telrenor.hiprecision.Shared;

public class NewSecuredMainActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SessionStore.restore(this)) {
            Shared.restoreUser(this);
        }
    }
}
