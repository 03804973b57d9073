/*
 * Reuses PayWebActivity and supplies only postOrder, which posts the current order's product id to
 * the epay URL with a dialog, answered by EpayResponseHandler.
 */
package com.almevia.platform.pay;

/**
 * 易宝支付网页
 */
public class JediActivityEpay extends PayWebActivity {

    @Override
    void postOrder() {
        String cpProductId = JediThirdPay.getInstance().getOrder().cpProductId;
        PayHttpUtil.postWithDialog(this, ApiConfig.epayUrl, PayRequestLauncher.orderParams(this, cpProductId), new EpayResponseHandler(this));
    }
}
