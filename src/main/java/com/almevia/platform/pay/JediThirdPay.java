/*
 * Keeps one shared instance. init stores the activity, app id, key and channel and sets the pay
 * URLs. doPay stores the order and callback and opens the pay home screen from that stored
 * activity. The pay screens read the order and app data back through the getters and report the
 * outcome through onPayResult.
 */
package com.almevia.platform.pay;

import android.app.Activity;
import android.content.Intent;

import com.almevia.platform.PlatformAnalyse;

/**
 * 第三方支付入口: init 保存应用信息，doPay 打开支付首页，结果经 onPayResult 回调一次
 */
public class JediThirdPay {
    /**
     * These codes pass through onPayResult to the callback; only CODE_PAID records the payment
     * with PlatformAnalyse.
     */
    static final int CODE_PAID = 1;
    static final int CODE_UNPAID = 0;

    private static JediThirdPay instance;

    private Activity activity;
    private String appId;
    private String appKey;
    private String channel;
    private JediOrder order;
    private IJediThirdPayCallback callback;

    public static synchronized JediThirdPay getInstance() {
        if (instance == null) {
            instance = new JediThirdPay();
        }
        return instance;
    }

    /**
     * Must run before doPay, which launches from the activity stored here.
     */
    public void init(Activity activity, String appId, String appKey, String channel, String urlPrefix) {
        this.activity = activity;
        this.appId = appId;
        this.appKey = appKey;
        this.channel = channel;
        ApiConfig.setUrlPrefix(urlPrefix);
    }

    public void doPay(JediOrder order, IJediThirdPayCallback callback) {
        // A new doPay replaces the previous order and callback, so an earlier callback still
        // pending is never called.
        this.order = order;
        this.callback = callback;
        activity.startActivity(new Intent(activity, JediActivityPayHome.class));
    }

    /** 把支付结果交给本次 doPay 的回调，每笔订单只回调一次，并提示结果 */
    void onPayResult(int code, String message) {
        // The callback is taken and cleared before use, so any result after the first returns
        // here; e.g. a cancel arriving after a successful payment is dropped.
        IJediThirdPayCallback cb = callback;
        callback = null;
        if (cb == null) {
            return;
        }
        SdkLog.logDebug("pay result " + code + " " + message);
        if (code == CODE_PAID) {
            PlatformAnalyse.paySuccess(order.cpOrderId, order.cpProductId);
        }
        // The toast shows the message for either code before the game's callback runs.
        PayUtils.showToast(activity, message);
        cb.callback(code, message);
    }

    public JediOrder getOrder() {
        return order;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }
}
