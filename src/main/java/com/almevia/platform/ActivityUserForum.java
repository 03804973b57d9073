/*
 * Shows the forum page from PlatformConst.URL_FORUM in a WebView with JavaScript enabled, with a
 * loading dialog on top. Each page start arms a timer. If the page has not reached 100% progress
 * when the timer fires, the dialog is dismissed, a timeout toast is shown and the screen closes.
 * Reaching 100% dismisses the dialog and cancels the timer.
 */
package com.almevia.platform;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityUserForum extends Activity {
	
	/**
	 * Milliseconds from a page start to the first progress check: 20000 is 20 seconds.
	 */
	private  long 	mTimeout 	= 20000; 
	private 	Timer 	mTimer 		= null;
	private     WebView mWebView	;
	private     Dialog   mDialog ;
	private     String  cp_order_id ;
	private     String  cp_product_name ;
	private     String  cp_product_desc ;
	private     int     cp_pay_fee ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int id = ResourcesManager.getLayoutId(this, "jd_activity_epay");
		setContentView(id);
		doLoadUrl(PlatformConst.URL_FORUM);
	}
	
	private void doLoadUrl(String url) {
		mWebView = (WebView) ResourcesManager.getViewTypeId(this,"jd_epay_webview");
		mWebView.addJavascriptInterface(this,"js");
        WebSettings webSettings = mWebView.getSettings(); 
        webSettings.setJavaScriptEnabled(true);   
        //设置不能缩放  
        webSettings.setSupportZoom(false); 
        mWebView.setWebViewClient(new WebViewClient() {		 
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView, so each navigation passes through
				// onPageStarted and restarts the timeout.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// A timer left from an earlier page is stopped first, so only one timeout runs at
				// a time.
				if (mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
				}
				mTimer = new Timer();
				TimerTask timetask = new TimerTask() {
					@Override
					public void run() {
						// TimerTask runs on the timer's own thread; the check is posted to the UI
						// thread because the WebView and the dialog must be used there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mWebView.getProgress() < 100) {
									mTimer.cancel();
									mTimer.purge();
									mDialog.dismiss();
									PlatformHelper.showToast(ActivityUserForum.this,"请求超时,请重新尝试");
									ActivityUserForum.this.finish();
								}
							}
						});
					}
				};
				// The first check comes after mTimeout ms, and checks then repeat every 100 ms
				// until the timer is cancelled.
				mTimer.schedule(timetask, mTimeout, 100);
			}
		});
        mWebView.setWebChromeClient(new WebChromeClient() {  
			 @Override
			public void onProgressChanged(WebView view,int newProgress) {
				 if(newProgress == 100){
					 mDialog.dismiss();
					 mTimer.cancel();
					 mTimer.purge();
				 }
			}
        }	); 
        mWebView.loadUrl(url);  
		// The dialog is created before onCreate returns, so the client callbacks, which arrive
		// later on the UI thread, find mDialog set.
		mDialog = PlatformHelper.createLoadingDialog(this, "");
		mDialog.show();
	}
	
	public void onSuccess() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// The timeout checks end with the screen.
		if (mTimer != null) mTimer.cancel();
		super.onDestroy();
	}

}
