/*
 * Shared base for web payment screens. onCreate sets the layout and calls the subclass's
 * postOrder, which must later call loadPayUrl with the page address. The page runs with JavaScript
 * enabled and this activity exposed as "js". When it calls js.onPayResult, the result goes to
 * JediThirdPay and both this screen and the payment home screen close.
 */
package com.almevia.platform.pay;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.almevia.platform.ResourcesManager;

/**
 * 网页支付(微信、易宝)的共同部分: 下单后在 WebView 中打开服务器返回的支付页，
 * 支付页通过 JS 接口 "js" 的 onPayResult(code) 报告结果，回调后关闭本页与支付首页
 */
abstract class PayWebActivity extends Activity {

    /** 提交订单，服务器返回支付页地址后调用 loadPayUrl */
    abstract void postOrder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesManager.getLayoutId(this, "jd_activity_epay"));
        // postOrder comes after setContentView because loadPayUrl looks the WebView up in this
        // layout.
        postOrder();
    }

    void loadPayUrl(String url) {
        WebView webView = (WebView) ResourcesManager.getViewTypeId(this, "jd_epay_webview");
        webView.getSettings().setJavaScriptEnabled(true);
        // Only methods marked @JavascriptInterface, here onPayResult, can be called from the page
        // through the "js" object.
        webView.addJavascriptInterface(this, "js");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading every link in the same WebView keeps the payment flow's redirects inside
                // this screen instead of handing them to a browser.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);
    }

    @JavascriptInterface
    public void onPayResult(final int code) {
        // JavaScript interface calls arrive on a WebView background thread, so the callback and
        // both finish calls move to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only CODE_PAID counts as success; any other code from the page is reported as
                // unpaid.
                if (code == JediThirdPay.CODE_PAID) {
                    JediThirdPay.getInstance().onPayResult(JediThirdPay.CODE_PAID, "支付成功");
                } else {
                    JediThirdPay.getInstance().onPayResult(JediThirdPay.CODE_UNPAID, "支付未完成");
                }
                if (JediActivityPayHome.instance != null) {
                    JediActivityPayHome.instance.finish();
                }
                finish();
            }
        });
    }
}
