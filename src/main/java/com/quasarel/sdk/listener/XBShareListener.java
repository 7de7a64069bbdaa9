/*
 * A callback for a finished game share, with the platform, result code and info text.
 */
package com.quasarel.sdk.listener;

public interface XBShareListener {
    void onGameShareFinished(int loginPlatform, int resultCode, String info);
}
