/*
 * Sends a URL-encoded form POST on its own thread and routes the outcome to a ResponseCallback.
 * HTTP 200 bodies go to onSuccess; other status codes show a toast and go to onFailure, and so
 * does any exception. It ends by disconnecting, then dismissing and clearing
 * PayHttpUtil.loadingDialog, the dialog that postWithDialog shows before it starts this thread.
 */
package com.almevia.platform.pay;

import android.app.Activity;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;

class PostFormThread extends Thread {
    private final List params;
    private final String url;
    private final ResponseCallback callback;
    private final Activity activity;

    PostFormThread(List params, String url, ResponseCallback callback, Activity activity) {
        this.params = params;
        this.url = url;
        this.callback = callback;
        this.activity = activity;
    }

    public void run() {
        String result;
        HttpURLConnection httpConn = null;
        try {
            StringBuilder sb = new StringBuilder();
            for (Iterator iter = params.iterator(); iter.hasNext(); ) {
                NameValuePair nvp = (NameValuePair) iter.next();
                // Builds name=value& pairs in list order; only values are UTF-8 URL-encoded, and
                // names are sent as given.
                sb.append(nvp.getName()).append("=").append(URLEncoder.encode(nvp.getValue(), "UTF-8")).append("&");
            }
            // Drops the trailing &. With an empty list the builder is empty, so this call throws,
            // and the catch below reports a connection failure.
            sb.deleteCharAt(-1 + sb.length());
            httpConn = (HttpURLConnection) new URL(url).openConnection();
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            DataOutputStream os = new DataOutputStream(httpConn.getOutputStream());
            os.write(sb.toString().getBytes("UTF-8"));
            // Reading the status code sends the written body and waits for the reply.
            int code = httpConn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = httpConn.getInputStream();
                result = PayHttpUtil.readStream(is, "UTF-8");
                // A JSONException thrown by the callback is caught below, so a malformed reply
                // also shows the connection-failure toast and reaches onFailure.
                callback.onSuccess(result);
            } else {
                PayUtils.showToast(activity, String.format("Error http code:%d", code));
                callback.onFailure(String.format("Error http code:%d", code));
            }
        } catch (Exception e) {
            e.printStackTrace();
            PayUtils.showToast(activity, "网络连接失败，请检查你的网络!");
            result = String.format("%s", e.getMessage());
            callback.onFailure(result);
        } finally {
            if (httpConn != null) httpConn.disconnect();
            if (PayHttpUtil.loadingDialog != null) {
                PayHttpUtil.loadingDialog.dismiss();
            }
            PayHttpUtil.loadingDialog = null;
        }
    }
}
