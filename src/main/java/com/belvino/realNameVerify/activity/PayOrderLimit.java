/*
 * Tells a minor that one top-up exceeds the per-order limit, using the jd_pay_order_limit layout.
 * The jd_pay_close button only finishes the activity, with no callback to the game.
 */
package com.belvino.realNameVerify.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belvino.realNameVerify.common.ResourcesManager;

/**
 * 未成年用户单笔充值超过上限：说明原因并关闭
 */
public class PayOrderLimit extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesManager.getLayoutId(this, "jd_pay_order_limit"));
        findViewById(ResourcesManager.getViewId(this, "jd_pay_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
