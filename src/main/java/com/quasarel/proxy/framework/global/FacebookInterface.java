/*
 * Declares the callback that a Facebook game share reports its result code and info to.
 */
package com.quasarel.proxy.framework.global;

public interface FacebookInterface {

    interface OnFacebookGameShareListener {
        void onFacebookGameShareFinished(int resultCode, String info);
    }
}
