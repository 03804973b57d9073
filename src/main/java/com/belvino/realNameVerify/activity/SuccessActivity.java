/*
 * Shows the verification-success screen and, on creation, dismisses the real-name form held in
 * VerifyDialogNoGuest.sDialog if it is set. The OK button then only finishes this activity.
 */
package com.belvino.realNameVerify.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belvino.realNameVerify.common.ResourcesManager;

/**
 * 实名提交成功：关闭实名表单
 */
public class SuccessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesManager.getLayoutId(this, "jd_verify_success"));
        // The form closes as soon as this screen appears, not on OK, so it is gone even if the
        // user leaves with back.
        if (VerifyDialogNoGuest.sDialog != null) {//实名完成，关闭表单
            VerifyDialogNoGuest.sDialog.dismiss();
        }
        findViewById(ResourcesManager.getViewId(this, "jd_success_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
