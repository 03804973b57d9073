/*
 * Reads the current order from JediThirdPay to show its name and fee, then routes taps. Alipay
 * starts the order directly, Weixin and Epay open their web screens on top, and close or back
 * reports the order unpaid and finishes. instance points at the open screen.
 */
package com.almevia.platform.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.almevia.platform.ResourcesManager;

/**
 * 支付首页: 显示商品和金额，选择支付宝、微信或易宝支付；不付款关闭即回调未支付
 */
public class JediActivityPayHome extends Activity implements View.OnClickListener {
    /**
     * Static so the pay flow can reach the home screen; onDestroy clears it only while it still
     * points here, so an older screen's destroy does not wipe a newer instance.
     */
    static JediActivityPayHome instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(ResourcesManager.getLayoutId(this, "jd_activity_pay_home"));
        JediOrder order = JediThirdPay.getInstance().getOrder();
        ((TextView) ResourcesManager.getViewTypeId(this, "jd_pay_product_name")).setText(order.cpProductName);
        ((TextView) ResourcesManager.getViewTypeId(this, "jd_pay_fee")).setText(String.format("%.2f元", order.cpPayFee / 100.0));
        // The close view shares the one listener; any id not matched in onClick falls through to
        // close.
        for (String name : new String[]{"jd_pay_alipay", "jd_pay_weixin", "jd_pay_epay", "jd_pay_close"}) {
            ResourcesManager.getViewTypeId(this, name).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourcesManager.getViewId(this, "jd_pay_alipay")) {
            PayRequestLauncher.startOrder(this);
        } else if (id == ResourcesManager.getViewId(this, "jd_pay_weixin")) {
            startActivity(new Intent(this, JediActivityPayWeixin.class));
        } else if (id == ResourcesManager.getViewId(this, "jd_pay_epay")) {
            startActivity(new Intent(this, JediActivityEpay.class));
        } else {
            close();
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        // onPayResult clears its callback first, so a second cancel, or any later result for the
        // same order, is ignored.
        JediThirdPay.getInstance().onPayResult(JediThirdPay.CODE_UNPAID, "支付已取消");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
