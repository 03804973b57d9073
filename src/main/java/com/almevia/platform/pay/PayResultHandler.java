/*
 * Parses the Alipay result string that arrives as a message on the main looper. It reports paid or
 * unpaid to JediThirdPay, then closes the payment home screen if one is open. PayTaskRunnable
 * sends the string from a background thread, and only messages tagged with its SDK_PAY_FLAG are
 * handled.
 */
package com.almevia.platform.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 支付宝结果 "resultStatus={9000};memo={...};result={...}": 9000 为支付成功，其余为未支付。
 * 回调结果后关闭支付首页
 */
class PayResultHandler extends Handler {

    PayResultHandler() {
        // Binding to the main looper makes handleMessage, the callback and finish run on the UI
        // thread, whatever thread sent the message.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != PayTaskRunnable.SDK_PAY_FLAG) {
            return;
        }
        // String.valueOf turns a null obj into "null", which has no fields, so status and memo are
        // both empty and the unpaid branch reports "支付失败".
        String result = String.valueOf(msg.obj);
        SdkLog.logDebug(result);
        String status = field(result, "resultStatus");
        String memo = field(result, "memo");
        if ("9000".equals(status)) {
            JediThirdPay.getInstance().onPayResult(JediThirdPay.CODE_PAID, "支付成功");
        } else {
            // memo is never null because field returns "" when the key is absent, and an empty
            // memo falls back to the default failure text.
            JediThirdPay.getInstance().onPayResult(JediThirdPay.CODE_UNPAID, memo.length() > 0 ? memo : "支付失败");
        }
        if (JediActivityPayHome.instance != null) {
            JediActivityPayHome.instance.finish();
        }
    }

    /** 取 key={value} 中的 value，没有时为空串 */
    private static String field(String result, String key) {
        // Example: for "resultStatus={6001};memo={cancel};result={}", splitting on ";" gives three
        // parts, "memo={cancel}" matches key "memo", and substring(6, 12) yields "cancel". A value
        // containing ";" is cut there, fails the endsWith check and gives "".
        for (String part : result.split(";")) {
            if (part.startsWith(key + "={") && part.endsWith("}")) {
                return part.substring(key.length() + 2, part.length() - 1);
            }
        }
        return "";
    }
}
