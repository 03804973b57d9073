/*
 * Debug logging under one fixed tag; a null message logs as "null".
 */
package com.almevia.platform.pay;

import android.util.Log;

class SdkLog {
    private static final String TAG = "JediThirdPay";

    static void logDebug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
