/*
 * Sends form-encoded POST requests on a background thread while a loading dialog is shown. doPost
 * builds the body from the parameter pairs, reads the whole response as UTF-8 text when the status
 * is 200 and hands it to onSuccess. Any other status, or an exception, shows a toast and calls
 * onError. The connection is closed and the static dialog is dismissed and cleared in finally, so
 * every outcome closes them. doPostWithoutLoading posts the same way with no dialog.
 */
package com.almevia.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpRequest {

	private static String sUserAgent;

	private static Dialog sDialog;

	public static void doPost(final Activity context,
			final String url, final List<NameValuePair> params,
			final IRequestCallback callback) {
		getUserAgent(context);
		sDialog = PlatformHelper.createLoadingDialog(context, "");
		sDialog.show();
		post(context, url, params, callback, true);
	}

	private static void post(final Activity context, final String url,
			final List<NameValuePair> params, final IRequestCallback callback,
			final boolean loading) {
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					StringBuilder sb = new StringBuilder();
					Iterator<NameValuePair> iter = params.iterator();
					while (iter.hasNext()) {
						NameValuePair item = iter.next();
						sb.append(item.getName()).append("=")
								.append(URLEncoder.encode(item.getValue(), "UTF-8")).append("&");
					}
					// Drops the trailing '&'; an empty parameter list sends an empty body.
					if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.getOutputStream().write(
							sb.toString().getBytes("UTF-8"));
					int responseCode = conn.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {

						String response = readStream(conn.getInputStream(), "UTF-8");
						// onSuccess runs on this worker thread, not the UI thread, and a
						// JSONException it throws is caught below and also reported through
						// onError.
						callback.onSuccess(response);
					} else {
						PlatformHelper.showToast(context, String.format(
										"Error http code:%d", responseCode));
						callback.onError(String.format("Error http code:%d", responseCode));
					}
				} catch (Exception e) {
					e.printStackTrace();
					PlatformHelper.showToast(context, "网络连接失败，请检查你的网络!");
					callback.onError(String.format("%s", e.getMessage()));
				}
				finally {
					if (conn != null) conn.disconnect();
					if (loading && sDialog != null) sDialog.dismiss();
					if (loading) sDialog = null;
				}
			}

		}.start();
	}

	private static String readStream(InputStream inputStream,
			String charset) throws IOException {  
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// read returns -1 at end of stream; all bytes are collected before decoding, so a
		// multi-byte character split across two 1024-byte reads still decodes correctly.
		while ((len = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, len);
		}
		String result = new String(outputStream.toByteArray(), charset);
		inputStream.close();
		return result;
	}

	public static void doPostWithoutLoading(final String url,
			final List<NameValuePair> params, final IRequestCallback callback) {
		post(JediPlatform.sActivity, url, params, callback, false);
	}

	private static String getUserAgent(Context context) {
		if (sUserAgent == null) {
			WebView view = new WebView(context);
			view.layout(0, 0, 0, 0);
			sUserAgent = view.getSettings().getUserAgentString();
		}
		return sUserAgent;
	}

}
