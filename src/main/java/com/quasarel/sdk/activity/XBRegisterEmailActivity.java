package com.quasarel.sdk.activity;

import android.app.Activity;

/**
 * E-mail register screen; only its name is used (WWTSDK's login events), nothing opens it.
 */
public class XBRegisterEmailActivity extends WWTBaseDialog {
    public XBRegisterEmailActivity(Activity activity) {
        super(activity);
    }
}
