/*
 * Game callback when the user abandons verification, with a state flag.
 */
package com.belvino.realNameVerify.callback;

public interface IJediVerifyAbandon {
    void OnVerifyAbandon(boolean state);
}
