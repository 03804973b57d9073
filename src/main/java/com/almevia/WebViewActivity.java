/*
 * Shows a web page from the "url" intent extra, keeps all navigation inside the WebView, and lets
 * page scripts close the activity through js.onClose(). File uploads from the page open the system
 * content picker. The pending WebView callback stays in a field until onActivityResult delivers
 * the picked file and clears it.
 */
package com.almevia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends Activity  {

	private ValueCallback<Uri> mUploadMessage = null;
	private ValueCallback<Uri[]> mUploadMessages = null;
	private int FILECHOOSER_RESULTCODE = 12432452;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Requires a "url" string extra; getExtras() returns null when the intent has no extras at
		// all.
		String url = getIntent().getExtras().getString("url");

		//Set the Content View
		setContentView(ResourcesManager.getLayoutId(this, "webview_activity"));

		WebView webView = (WebView) ResourcesManager.getViewTypeId(this, "my_webview");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		// Exposes this activity to page scripts as the global "js"; only methods marked
		// @JavascriptInterface, here onClose, can be called.
		webView.addJavascriptInterface(this, "js");

		webView.getSettings().setDomStorageEnabled(true);

		webView.setWebViewClient(new WebViewClient() {//表示在当前的webview中跳转，不新开浏览器
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every link inside this WebView.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			// These overloads carry no @Override because older WebView versions find them by
			// signature; all of them funnel into the two-argument form.
			public void openFileChooser(ValueCallback<Uri> valueCallback) {
				openFileChooser(valueCallback, "");
			}

			public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
				openFileChooser(valueCallback, acceptType);
			}

			public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
				// While a request is pending, new requests are ignored.
				if (mUploadMessage != null) {
					return;
				}
				mUploadMessage = valueCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
			}

			// For Android >= 5.0
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				// Each call replaces the stored callback; this path accepts any file type, while
				// the legacy path above offers only images.
				mUploadMessages = filePathCallback;
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");
				startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
				return true;
			}
		});
		webView.loadUrl(url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				if (null == mUploadMessage) return;
				// A cancelled pick or a missing intent delivers null, so the page sees no file.
				Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			} else {
				if (null == mUploadMessages) return;
				// Clearing the field after delivery lets the next chooser request proceed.
				mUploadMessages.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
				mUploadMessages = null;
			}
		}
	}

	@JavascriptInterface
	public void onClose() {
		this.finish();
	}
}
