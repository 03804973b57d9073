/*
 * Delivers the verification result with play, pay, age and time values together.
 */
package com.belvino.realNameVerify.callback;

public interface IJediCallback {
    void callback(boolean isverify, int isPlay, int isPay, int age, int totalPay, int ts, int playTs, int canOlTime);
}
