/*
 * Enumerates floating window states; ORIGINAL_STATE is the only constant defined.
 */
package com.quasarel.xb.dialog;

public enum XBFloatingWindowState {
    ORIGINAL_STATE
}
