/*
 * Collects a feedback message and an optional contact phone, then posts them with the logged-in
 * user's request fields. A success code shows the server message and closes the screen. Any other
 * code shows the message and keeps the typed text so the user can try again.
 */
package com.almevia.platform;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGmFeedback extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int id = ResourcesManager.getLayoutId(this, "jd_activity_gm_feedback");
		setContentView(id);
		
		// 设置返回功能
		Button btn = (Button) ResourcesManager.getViewTypeId(this, "jd_btnClose");
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		getIntent();
		
		Button button = (Button) ResourcesManager.getViewTypeId(this,"jd_btn_submit");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSubmitInfo();
			}
		});
	}
	
	private void doSubmitInfo(){
		// The phone is sent as entered, with no check, so it may be empty.
		String phone = PlatformHelper.getEditText(this, "jd_text_phoneNumber");
		
		String content = PlatformHelper.getEditText(this, "jd_text_content");
		// Content must be at least 10 characters; for example, 9 characters are rejected before
		// any request is made.
		if (content.length() < 10){
			PlatformHelper.showToast(this, "请输入至少10个字符。");
			return;
		}
		
		// The list starts from the logged-in parameters for the "addFeedback" function, and the
		// phone and content are appended to it.
		List<NameValuePair> listParams = PlatformHelper.getLoginedListParams("addFeedback");
		listParams.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_PHONE, phone));
		listParams.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_CONTENT, content));

		// The loading dialog blocks a second submit while the request runs.
		HttpRequest.doPost(this, PlatformConst.URL_LOGIN, listParams, new IRequestCallback() {
			@Override
			public void onSuccess(String response) throws JSONException {
				// 写个log
				PlatformLogger.doLogger(response);
				
				JSONObject json= new JSONObject(response);
				
				if (json.getInt("code") == 0){
					String msg = json.getString("msg");
					PlatformHelper.showToast(ActivityGmFeedback.this, msg);
					finish();
				} else {
					String msg = json.getString("msg");
					PlatformHelper.showToast(ActivityGmFeedback.this, msg);
				}
			}
			
			@Override
			public void onError(String response) {
				// On error the response is only logged; no toast appears and the screen stays
				// open.
				PlatformLogger.doLogger(response);
			}
		});
	}
}
