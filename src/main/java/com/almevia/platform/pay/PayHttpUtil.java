/*
 * Starts form POST requests on background threads and reads response bodies. postWithDialog fills
 * the cached WebView user agent, shows a loading dialog kept in the shared static loadingDialog
 * and starts a PostFormThread, which dismisses and clears that dialog when it ends. postAsync
 * starts an AsyncPostThread with no dialog. readStream is the helper that turns a response stream
 * into one string.
 */
package com.almevia.platform.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 网络工具
 */
public class PayHttpUtil {

    /** 请求期间显示的加载对话框 */
    static Dialog loadingDialog;

    /**
     * Filled on the first getUserAgent call and reused after that.
     */
    static String userAgent;

    private static String getUserAgent(Context ctx) {
        if (userAgent == null) {
            WebView webView = new WebView(ctx);
            webView.layout(0, 0, 0, 0);
            userAgent = webView.getSettings().getUserAgentString();
        }
        return userAgent;
    }

    /**
     * 显示加载对话框，并在后台线程提交表单
     */
    public static void postWithDialog(final Activity activity, String urlString, List<NameValuePair> params, final ResponseCallback handler) {
        // The return value is not used here; the call only fills the userAgent cache.
        getUserAgent(activity);
        // Kept in a static field so PostFormThread can dismiss it from its finally block.
        loadingDialog = PayUtils.createLoadingDialog(activity, "");
        loadingDialog.show();

        PostFormThread thread = new PostFormThread(params, urlString, handler, activity);
        thread.start();
    }

    /**
     * 异步提交
     */
    public static void postAsync(String urlString, List<NameValuePair> params, final ResponseCallback handler) {
        new AsyncPostThread(urlString, params, handler).start();
    }


    /**
     * 读取服务器响应流
     * @param inputStream http响应流
     * @param encoding 字符串编码
     */
    static String readStream(InputStream inputStream, String encoding) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        // Decoding all collected bytes at once keeps a multibyte character that is split across
        // two 1024-byte reads intact.
        String result = new String(outputStream.toByteArray(), encoding);
        inputStream.close();
        return result;
    }
}
