/*
 * Shows the real-name entry dialog with three choices, or the full verification form. Static entry
 * points post to the activity's UI thread before creating a dialog, so they can be called from any
 * thread. The entry dialog ignores back and cannot be cancelled. Each button dismisses it, then
 * opens VerifyDialogNoGuest or reports later or abandon through JediPlatformVerify.
 */
package com.belvino.realNameVerify.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.belvino.realNameVerify.JediPlatformVerify;
import com.belvino.realNameVerify.common.BekkoResourcesManager;
import com.belvino.realNameVerify.common.ResourcesManager;

/**
 * 实名验证入口对话框：立即验证、稍后验证、放弃验证
 */
public class JediDialog extends Dialog {

    private final Activity mActivity;

    private JediDialog(Activity activity) {
        // The theme is looked up by name, so the style bekko_ui_dialog must exist in the host
        // package.
        super(activity, BekkoResourcesManager.getStyleId(activity, "bekko_ui_dialog"));
        mActivity = activity;
    }

    /** 入口对话框（允许游客） */
    public static void showEntryDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new JediDialog(activity).show();
            }
        });
    }

    /** 不允许游客：直接打开实名表单 */
    public static void showEntryDialogNoGuest(Activity activity) {
        // No-guest mode skips the entry dialog and its later option and goes straight to the form.
        showVerifyDialog(activity);
    }

    /** 实名表单 */
    public static void showVerifyDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new VerifyDialogNoGuest(activity).show();
            }
        });
    }

    @Override
    public void onBackPressed() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesManager.getLayoutId(mActivity, "jd_entry"));
        setCancelable(false);
        // Lookups run on this dialog after setContentView; the views do not exist before the
        // content is set.
        View now = BekkoResourcesManager.getDialogViewTypeId(mActivity, this, "jd_verify_now");
        View later = BekkoResourcesManager.getDialogViewTypeId(mActivity, this, "jd_verify_later");
        View abandon = BekkoResourcesManager.getDialogViewTypeId(mActivity, this, "jd_verify_abandon");
        // With later gone, only verify now or abandon remain.
        if (JediPlatformVerify.getInstance().IsVerifyLater_timeOut()) {//游客时间已用完，不能再稍后验证
            later.setVisibility(View.GONE);
        }
        now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler dismisses first so the entry dialog does not stay behind the form
                // or linger after the callback.
                dismiss();
                new VerifyDialogNoGuest(mActivity).show();
            }
        });
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                JediPlatformVerify.getInstance().doVerifyLaterCallback();
            }
        });
        abandon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                JediPlatformVerify.getInstance().doVerifyAbandonCallback();
            }
        });
    }
}
