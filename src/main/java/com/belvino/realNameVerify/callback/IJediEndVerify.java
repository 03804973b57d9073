/*
 * Game callback for the end of the verify-later period.
 */
package com.belvino.realNameVerify.callback;

public interface IJediEndVerify {
    void onEndVerifyLater();
}
