/*
 * Callbacks for ONE store purchases: the consumed order on success, or a response code and message
 * on failure.
 */
package com.quasarel.xb.listener;

import com.quasarel.proxy.framework.bean.WDPayParam;

public interface OneStoreInterface {
    interface OneStorePayListener {
        void success(WDPayParam param);

        void failed(int resultCode, String message);
    }
}
