/*
 * Offers a user whose guest time is used up the choice to verify again or cancel. Each button
 * first reports ensure or cancel to the game through JediPlatformVerify, then finishes the screen.
 * Back is not overridden, so leaving with back reports neither choice.
 */
package com.belvino.realNameVerify.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belvino.realNameVerify.JediPlatformVerify;
import com.belvino.realNameVerify.common.ResourcesManager;

/**
 * 游客时间已用完：再次实名验证或取消
 */
public class VerifyAgainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesManager.getLayoutId(this, "jd_verify_again"));
        findViewById(ResourcesManager.getViewId(this, "jd_again_ensure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JediPlatformVerify.getInstance().doVerifyAgainEnsureCallback();
                finish();
            }
        });
        findViewById(ResourcesManager.getViewId(this, "jd_again_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JediPlatformVerify.getInstance().doVerifyAgainCancelCallback();
                finish();
            }
        });
    }
}
