/*
 * Stand-in for Alipay's client SDK class com.alipay.sdk.app.PayTask (billing stand-in): no real
 * payment can happen here, so pay() answers in Alipay's result form that the user cancelled
 * (resultStatus 6001, unpaid). Only test code may set answerPaid to make it answer paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Test hook only: when true, pay() answers paid. */
    public static volatile boolean answerPaid = false;

    public PayTask(Activity activity) {
    }

    /** Runs off the UI thread, like Alipay's; returns "resultStatus={..};memo={..};result={..}". */
    public String pay(String orderInfo, boolean showLoading) {
        if (answerPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
