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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class PayUtils {

    /** 在主线程显示提示，可从任意线程调用 */
    static void showToast(final Context context, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** 不可取消的加载对话框，msg 为空时显示默认文字 */
    static Dialog createLoadingDialog(Context context, String msg) {
        View v = View.inflate(context, ResourcesManager.getLayoutId(context, "jd_pay_loading"), null);
        if (msg != null && msg.length() > 0) {
            ((TextView) v.findViewById(ResourcesManager.getViewId(context, "jd_pay_loading_text"))).setText(msg);
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(v);
        return dialog;
    }

    static String getPackageName(Context context) {
        return context.getPackageName();
    }

    static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** 网页支付(微信、易宝)下单参数，与支付宝下单的字段相同 */
    static List<NameValuePair> orderParams(Context context) {
        JediThirdPay pay = JediThirdPay.getInstance();
        JediOrder order = pay.getOrder();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(ApiConfig.paramAppId, pay.getAppId()));
        params.add(new BasicNameValuePair(ApiConfig.paramAppKey, pay.getAppKey()));
        params.add(new BasicNameValuePair(ApiConfig.paramChannel, pay.getChannel()));
        params.add(new BasicNameValuePair(ApiConfig.paramPackageName, getPackageName(context)));
        params.add(new BasicNameValuePair(ApiConfig.paramOs, "android"));
        params.add(new BasicNameValuePair(ApiConfig.paramCpProductId, order.cpProductId));
        params.add(new BasicNameValuePair(ApiConfig.paramCpUid, order.cpUid));
        params.add(new BasicNameValuePair(ApiConfig.paramToken, "0"));
        params.add(new BasicNameValuePair(ApiConfig.paramCpOrderId, order.cpOrderId));
        params.add(new BasicNameValuePair(ApiConfig.paramCpProductName, getAppName(context) + "-" + order.cpProductName));
        params.add(new BasicNameValuePair(ApiConfig.paramCpProductDesc, order.cpProductDesc));
        params.add(new BasicNameValuePair(ApiConfig.paramCpPayFee, String.valueOf(order.cpPayFee)));
        params.add(new BasicNameValuePair(ApiConfig.paramCpServerId, order.cpServerId));
        params.add(new BasicNameValuePair(ApiConfig.paramCpServerName, order.cpServerName));
        return params;
    }
}
