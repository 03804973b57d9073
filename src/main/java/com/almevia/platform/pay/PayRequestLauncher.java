/*
 * Builds the order form from the current JediThirdPay order and app settings, then posts it to
 * ApiConfig.alipayUrl behind a loading dialog. OrderResponseHandler passes the URL from the reply
 * back to openPayUrl, which runs PayTaskRunnable on its own thread. orderParams takes the product
 * id as an argument, and startOrder passes an empty one.
 */
package com.almevia.platform.pay;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayRequestLauncher {

    private static final int STATUS_OK = 1;

    static Handler handler = new PayResultHandler();

    /**
     * 提交当前订单，成功后用返回的数据发起支付
     */
    public static void startOrder(Activity activity) {
        // The product id parameter is still sent, with an empty value.
        List<NameValuePair> params = orderParams(activity, "");
        PayHttpUtil.postWithDialog(activity, ApiConfig.alipayUrl, params, new OrderResponseHandler(activity));
    }

    /**
     * 当前订单的下单参数，网页支付(微信、易宝)带上商品id
     */
    static List<NameValuePair> orderParams(Activity activity, String cpProductId) {
        JediOrder order = JediThirdPay.getInstance().getOrder();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // PostFormThread joins the pairs in list order, so the order of these adds is the order of
        // fields in the posted body.
        params.add(new BasicNameValuePair(ApiConfig.paramAppId, JediThirdPay.getInstance().getAppId()));
        params.add(new BasicNameValuePair(ApiConfig.paramAppKey, JediThirdPay.getInstance().getAppKey()));
        params.add(new BasicNameValuePair(ApiConfig.paramChannel, JediThirdPay.getInstance().getChannel()));
        params.add(new BasicNameValuePair(ApiConfig.paramPackageName, PayUtils.getPackageName(activity)));
        params.add(new BasicNameValuePair(ApiConfig.paramOs, "android"));
        params.add(new BasicNameValuePair(ApiConfig.paramCpProductId, cpProductId));
        params.add(new BasicNameValuePair(ApiConfig.paramCpUid, order.cpUid));
        // The token field is always the literal "0".
        params.add(new BasicNameValuePair(ApiConfig.paramToken, "0"));

        // The name sent carries the app name as a prefix: app name Game and product Gold give
        // Game-Gold.
        String cpProductName = PayUtils.getAppName(activity) + "-" + order.cpProductName;

        params.add(new BasicNameValuePair(ApiConfig.paramCpOrderId, order.cpOrderId));
        params.add(new BasicNameValuePair(ApiConfig.paramCpProductName, cpProductName));
        params.add(new BasicNameValuePair(ApiConfig.paramCpProductDesc, order.cpProductDesc));
        // The fee goes out as the decimal text of order.cpPayFee.
        params.add(new BasicNameValuePair(ApiConfig.paramCpPayFee, String.valueOf(order.cpPayFee)));
        params.add(new BasicNameValuePair(ApiConfig.paramCpServerId, order.cpServerId));
        params.add(new BasicNameValuePair(ApiConfig.paramCpServerName, order.cpServerName));
        return params;
    }

    /**
     * Runs PayTaskRunnable on a new thread instead of the caller's; when called from
     * OrderResponseHandler, the caller is the PostFormThread.
     */
    static void openPayUrl(Activity activity, String strUrl) {
        PayTaskRunnable runnable = new PayTaskRunnable(activity, strUrl);
        Thread thread = new Thread(runnable);
        thread.start();
    }
}
