/*
 * Shows the agreement page in a WebView with a loading dialog until the page finishes, and closes
 * the screen with a toast if the page is still under 100 percent progress when the timeout check
 * fires. onCreate builds the view, installs a client that keeps links inside the WebView, then
 * loads the URL and shows the dialog. Each page start replaces the one shared Timer, and
 * onPageFinished dismisses the dialog.
 */
package com.almevia.platform;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityAgreement extends Activity{
	
	private Dialog mDialog = null;
	private WebView mWebView = null;
	/**
	 * Delay in milliseconds before the first progress check; after it, the check repeats every
	 * 1000 ms.
	 */
	private long mTimeout = 20000;
	private Timer mTimer = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(ResourcesManager.getLayoutId(this, "jd_activity_agreement"));
    	
    	// 设置关闭按钮点击事件
    	Button button = (Button)ResourcesManager.getViewTypeId(this, "jd_btnClose");
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    			
		mWebView = (WebView) ResourcesManager.getViewTypeId(this, "jd_webView1");
		mWebView.getSettings().setSupportZoom(false);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 加载新网页
				view.loadUrl(url);
				// Returning true means the WebView does not handle the link itself, since loadUrl
				// was already called on the same view.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// 关闭加载框
				mDialog.dismiss();
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				
				// Cancel the previous page's timer, so only one timeout check runs at a time.
				if (mTimer != null){
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
				}
				mTimer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						// 通知UI线程
						runOnUiThread(new Runnable() {
		                    public void run() {
		                    	// Once progress reaches 100 this check does nothing, but the timer
		                    	// keeps firing every second until the next page start or
		                    	// onDestroy.
		                    	if (mWebView.getProgress() < 100){
		                    		mTimer.cancel();
		                    		mTimer.purge();
		                    		mDialog.dismiss();
		                    		PlatformHelper.showToast(ActivityAgreement.this, "请求超时,请重新尝试");
		                    		
		                    		finish();
		                    	}
		                    }
		                });
					}
				};
				mTimer.schedule(task, mTimeout, 1000);
			}
		});
		mWebView.loadUrl(PlatformConst.URL_AGREEMENT);
		
		// WebView callbacks run later on the UI thread, after onCreate returns, so mDialog is set
		// before onPageFinished can use it.
		mDialog = PlatformHelper.createLoadingDialog(this, "");
		mDialog.show();
    }

	@Override
	protected void onDestroy() {
		// The timeout checks end with the screen.
		if (mTimer != null) mTimer.cancel();
		super.onDestroy();
	}
}
