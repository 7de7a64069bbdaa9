package com.quasarel.sdk.activity;

import android.app.Activity;

/**
 * Account login screen; only its name is used (WWTSDK's login events), nothing opens it.
 */
public class WwtLoginActivity extends WWTBaseDialog {
    public WwtLoginActivity(Activity activity) {
        super(activity);
    }
}
