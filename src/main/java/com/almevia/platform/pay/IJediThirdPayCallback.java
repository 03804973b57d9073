package com.almevia.platform.pay;

/**
 * 支付结果回调: code 为 JediThirdPay.CODE_PAID(1) 表示支付成功，其他表示未支付
 */
public interface IJediThirdPayCallback {
    void callLocalPay();

    void callback(int code, String message);
}
