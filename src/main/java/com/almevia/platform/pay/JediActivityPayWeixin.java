package com.almevia.platform.pay;

/**
 * 微信支付网页
 */
public class JediActivityPayWeixin extends PayWebActivity {

    @Override
    void postOrder() {
        PayHttpUtil.postWithDialog(this, ApiConfig.weixinUrl, PayUtils.orderParams(this), new WeixinPayResponseHandler(this));
    }
}
