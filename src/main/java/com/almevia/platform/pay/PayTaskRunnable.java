/*
 * Runs the blocking Alipay PayTask.pay call off the UI thread and forwards its raw result string
 * to PayRequestLauncher.handler, tagged with SDK_PAY_FLAG so PayResultHandler accepts it.
 */
package com.almevia.platform.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

/**
 * 在后台线程调起支付宝支付，结果交给 PayRequestLauncher.handler
 */
class PayTaskRunnable implements Runnable {
    static final int SDK_PAY_FLAG = 1;

    private final Activity activity;
    private final String orderInfo;

    PayTaskRunnable(Activity activity, String orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
    }

    @Override
    public void run() {
        // pay blocks until the user leaves the Alipay flow.
        String result = new PayTask(activity).pay(orderInfo, true);
        PayRequestLauncher.handler.obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
    }
}
