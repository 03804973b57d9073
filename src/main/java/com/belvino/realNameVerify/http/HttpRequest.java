/*
 * Sends a POST from a new background thread and hands the outcome to the callback on that same
 * thread, so callbacks that touch views must switch to the UI thread. A non-200 status reports its
 * code. Any exception reports a generic network failure, including one thrown by the callback's
 * own onSuccess.
 */
package com.belvino.realNameVerify.http;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 实名验证请求：在后台线程POST（内容按原样发送），应答在该线程交给回调
 */
public class HttpRequest {

    public static void doPost(final Activity activity, final String url, final String content,
                              final IRequestCallback callback) {
        new Thread() {
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.getOutputStream().write(content.getBytes("UTF-8"));
                    int responseCode = conn.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        // Example: a 404 reply gives "Error http code:404" and the body is never
                        // read.
                        callback.onError(String.format("Error http code:%d", responseCode));
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    // Reads the whole body into memory in 1 KB chunks until read returns -1.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    in.close();
                    callback.onSuccess(new String(out.toByteArray(), "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Also reached when onSuccess throws, so a callback can get onSuccess and then
                    // onError for the same request.
                    callback.onError("网络连接失败，请检查你的网络!");
                } finally {
                    // Disconnect runs on every path, including the early return after a non-200
                    // code.
                    if (conn != null) conn.disconnect();
                }
            }
        }.start();
    }
}
