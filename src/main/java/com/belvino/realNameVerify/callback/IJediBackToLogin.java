/*
 * Game callback fired when the user chooses to return to login.
 */
package com.belvino.realNameVerify.callback;

public interface IJediBackToLogin {
    void OnBackLogin();
}
