/*
 * Game callbacks for the verify-again choice: ensure or cancel.
 */
package com.belvino.realNameVerify.callback;

public interface IJediVerifyAgain {
    void OnVerifyAgainEnsure();

    void OnVerifyAgainCancel();
}
