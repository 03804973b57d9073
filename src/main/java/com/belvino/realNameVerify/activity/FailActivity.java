/*
 * Shows the verification-failed screen from the jd_verify_fail layout. Its back button only
 * finishes this activity, returning to the screen beneath so the real-name form can be filled in
 * again.
 */
package com.belvino.realNameVerify.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belvino.realNameVerify.common.ResourcesManager;

/**
 * 实名提交失败：返回实名表单重新填写
 */
public class FailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesManager.getLayoutId(this, "jd_verify_fail"));
        findViewById(ResourcesManager.getViewId(this, "jd_fail_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
