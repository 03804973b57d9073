/*
 * Game callback when the user postpones verification, with a state flag.
 */
package com.belvino.realNameVerify.callback;

public interface IJediVerifyLater {
    void OnVerifyLater(boolean state);
}
