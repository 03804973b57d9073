/*
 * Small helpers for the payment screens: a toast that can be shown from any thread, a
 * non-cancelable loading dialog built from a layout looked up by name, and the host app's package
 * name and label.
 */
package com.almevia.platform.pay;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.almevia.platform.ResourcesManager;

class PayUtils {

    /** 在主线程显示提示，可从任意线程调用 */
    static void showToast(final Context context, final String msg) {
        // Toast needs a looper thread, so posting to a main-looper Handler lets background
        // callbacks such as network replies show messages.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** 不可取消的加载对话框，msg 为空时显示默认文字 */
    static Dialog createLoadingDialog(Context context, String msg) {
        // The layout and text view IDs are resolved by name at run time through ResourcesManager,
        // so jd_pay_loading and jd_pay_loading_text must exist in the host package.
        View v = View.inflate(context, ResourcesManager.getLayoutId(context, "jd_pay_loading"), null);
        if (msg != null && msg.length() > 0) {
            ((TextView) v.findViewById(ResourcesManager.getViewId(context, "jd_pay_loading_text"))).setText(msg);
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses do not dismiss it, so the caller owns dismissing it once work ends.
        dialog.setCancelable(false);
        dialog.setContentView(v);
        return dialog;
    }

    static String getPackageName(Context context) {
        return context.getPackageName();
    }

    static String getAppName(Context context) {
        // loadLabel resolves the label the launcher shows for the app.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
