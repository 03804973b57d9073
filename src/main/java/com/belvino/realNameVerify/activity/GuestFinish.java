/*
 * Shows the guest-time-over screen. Its button first fires the game's back-to-login callback
 * through JediPlatformVerify, then finishes this activity.
 */
package com.belvino.realNameVerify.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belvino.realNameVerify.JediPlatformVerify;
import com.belvino.realNameVerify.common.ResourcesManager;

/**
 * 游客时间结束：返回登录
 */
public class GuestFinish extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and button are resolved by name, so jd_guest_finish and jd_back_login must
        // exist in the host package.
        setContentView(ResourcesManager.getLayoutId(this, "jd_guest_finish"));
        findViewById(ResourcesManager.getViewId(this, "jd_back_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JediPlatformVerify.getInstance().doCpBackLoginCallback();
                finish();
            }
        });
    }
}
