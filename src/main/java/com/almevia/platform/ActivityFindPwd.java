/*
 * Starts password recovery. The user enters an account, a request asks the server to send a
 * verification SMS, and on code 0 the account is stored in a static field and ActivityNewPwd is
 * opened. sInstance refers to the running screen from onCreate until finish, and sAccount carries
 * the accepted account on to the next screen.
 */
package com.almevia.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFindPwd extends Activity{

	/**
	 * Refers to the running screen between onCreate and finish, and is null before onCreate and
	 * after finish.
	 */
	static Activity sInstance = null;
	/**
	 * Account for which the server accepted the SMS request; it is set only when the reply code is
	 * 0.
	 */
	static String sAccount;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(ResourcesManager.getLayoutId(this, "jd_activity_find_pwd"));
    	
    	sInstance = this;
	    
		Button button = (Button)ResourcesManager.getViewTypeId(this,"jd_btnGetVerifyCode");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doGetVerifyCode();
			}
		});
		
		button = (Button)ResourcesManager.getViewTypeId(this,"btnClose");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 设置文本
		TextView textView = (TextView)ResourcesManager.getViewTypeId(this, "textViewForgetPwd");
		String s = "提示：点击<font color='#3399ff'>“获取验证码”</font>，系统将发送验证码至您所绑定的手机，用于找回您的密码。未绑定手机号的用户请与客服取得联系。";
		// Html.fromHtml turns the font tag into colored text in the hint.
		textView.setText(Html.fromHtml(s));
    }
    
    private void doGetVerifyCode(){
    	// 1.检查是否输入了游戏账号
		String strAccount = PlatformHelper.getEditText(this, "jd_editTextAccount");
		
		// Only an empty account is rejected here; any non-empty text is sent.
		if (strAccount.length() == 0){
			PlatformHelper.showToast(this, "请输入游戏账号!");
			return;
		}
		
		// 2.构造请求
		List<NameValuePair> listParams = new ArrayList<NameValuePair>();
		listParams.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_FUNC, "findPwdSendSms"));
		listParams.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_ACCOUNT, strAccount));
		
		// 开始请求
		HttpRequest.doPost(this, PlatformConst.URL_LOGIN, listParams, new IRequestCallback() {
			@Override
			public void onSuccess(String response) throws JSONException {
				// 写个log
				PlatformLogger.doLogger(response);
				
				JSONObject json = new JSONObject(response);
				
				if (json.getInt("code") == 0){
					sAccount = strAccount;
					// 打开设置新密码页面
					Intent intent = new Intent(ActivityFindPwd.this, ActivityNewPwd.class);
					startActivity(intent);
				}
				
				// The message is shown for every code, so on success it appears while
				// ActivityNewPwd opens.
				String msg = json.getString("msg");
				PlatformHelper.showToast(ActivityFindPwd.this, msg);
			}
			
			@Override
			public void onError(String response) {
				PlatformLogger.doLogger(response);
			}
		});
    }

	@Override
	public void finish() {
		sInstance = null;
		super.finish();
	}
}
