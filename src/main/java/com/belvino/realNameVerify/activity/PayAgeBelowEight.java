/*
 * Tells a user under eight that top-ups are blocked, using the jd_pay_age_below_eight layout. The
 * jd_pay_close button only finishes the activity and reports nothing to the game.
 */
package com.belvino.realNameVerify.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belvino.realNameVerify.common.ResourcesManager;

/**
 * 未满8周岁的用户不能充值：说明原因并关闭
 */
public class PayAgeBelowEight extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesManager.getLayoutId(this, "jd_pay_age_below_eight"));
        findViewById(ResourcesManager.getViewId(this, "jd_pay_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
