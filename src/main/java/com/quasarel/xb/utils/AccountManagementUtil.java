package com.quasarel.xb.utils;

import com.quasarel.proxy.framework.WWTProxyConfig;
import com.quasarel.proxy.framework.util.UserDateCacheUtil;
import com.quasarel.proxy.framework.util.WWTHttpUtil;
import com.quasarel.proxy.openapi.WDSdk;

import org.json.JSONObject;

public class AccountManagementUtil {

    /**
     * Asks the SDK server to cancel the account; on success the user is cleared. The outcome is shown as a tip.
     */
    public void accountCancel(String uid) {
        DcLogUtil.d("AccountManagementUtil:accountCancel uid: " + uid);
        WWTHttpUtil.accountCancel(uid, new WWTHttpUtil.Listener() {
            @Override
            public void onFinished(int code, JSONObject answer) {
                DcLogUtil.d("AccountManagementUtil:accountCancel code: " + code + ", answer: " + answer);
                if (code == 1) {
                    WWTProxyConfig.getInstance().setUserData(null);
                    UserDateCacheUtil.setLoginType(WDSdk.getInstance().getActivity(), "");
                    WWTProxyConfig.setLoginState(false);
                }
                WWTHttpUtil.showTips(code);
            }
        });
    }
}
