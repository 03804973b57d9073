/*
 * Posts a form on its own thread. run URL-encodes each value as UTF-8, joins name=value pairs with
 * &, writes them as the request body and reads the answer. HTTP 200 hands the UTF-8 body to
 * onSuccess, and any other code or exception goes to onFailure; both callbacks run on this
 * background thread.
 */
package com.almevia.platform.pay;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 后台提交表单，不显示对话框，结果交给回调
 */
class AsyncPostThread extends Thread {
    private final String url;
    private final List<NameValuePair> params;
    private final ResponseCallback callback;

    AsyncPostThread(String url, List<NameValuePair> params, ResponseCallback callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    public void run() {
        HttpURLConnection httpConn = null;
        try {
            StringBuilder sb = new StringBuilder();
            for (NameValuePair nvp : params) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                // Only values are encoded and names are sent as they are; a null value makes
                // URLEncoder throw, which ends in onFailure.
                sb.append(nvp.getName()).append("=").append(URLEncoder.encode(nvp.getValue(), "UTF-8"));
            }
            httpConn = (HttpURLConnection) new URL(url).openConnection();
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            DataOutputStream os = new DataOutputStream(httpConn.getOutputStream());
            os.write(sb.toString().getBytes("UTF-8"));
            int code = httpConn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                callback.onSuccess(PayHttpUtil.readStream(httpConn.getInputStream(), "UTF-8"));
            } else {
                callback.onFailure(String.format("Error http code:%d", code));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // getMessage() may be null, which %s turns into the text "null".
            callback.onFailure(String.format("%s", e.getMessage()));
        } finally {
            // The connection is released on every path, success or failure.
            if (httpConn != null) httpConn.disconnect();
        }
    }
}
