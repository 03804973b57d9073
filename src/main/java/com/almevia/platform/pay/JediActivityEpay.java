package com.almevia.platform.pay;

/**
 * 易宝支付网页
 */
public class JediActivityEpay extends PayWebActivity {

    @Override
    void postOrder() {
        PayHttpUtil.postWithDialog(this, ApiConfig.epayUrl, PayUtils.orderParams(this), new EpayResponseHandler(this));
    }
}
