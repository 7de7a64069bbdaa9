/*
 * A one-method callback; WWTPlatform delivers login and logout results through it.
 */
package com.quasarel.sdk.listener;

public interface WwtCallBack<T> {
    void onCallback(T result);
}
