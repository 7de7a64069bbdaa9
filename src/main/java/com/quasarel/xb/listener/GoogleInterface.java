package com.quasarel.xb.listener;

import com.quasarel.proxy.framework.bean.WDPayParam;

public interface GoogleInterface {
    /** loginResult code 0: msg is the login JSON; logoutResult code 0: signed out. */
    interface GoogleLoginListener {
        void loginResult(int code, String msg);

        void logoutResult(int code, String msg);
    }

    interface GooglePayListener {
        void success(int code, WDPayParam param);

        void failed(int resultCode, String message);
    }
}
