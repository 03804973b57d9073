/*
 * Supplies only postOrder, which posts the current order's product id to the Weixin pay URL with a
 * dialog, answered by WeixinPayResponseHandler.
 */
package com.almevia.platform.pay;

/**
 * 微信支付网页
 */
public class JediActivityPayWeixin extends PayWebActivity {

    @Override
    void postOrder() {
        String cpProductId = JediThirdPay.getInstance().getOrder().cpProductId;
        PayHttpUtil.postWithDialog(this, ApiConfig.weixinUrl, PayRequestLauncher.orderParams(this, cpProductId), new WeixinPayResponseHandler(this));
    }
}
