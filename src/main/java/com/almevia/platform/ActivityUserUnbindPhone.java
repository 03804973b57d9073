/*
 * Unbinds the user's phone in two steps. A phone number entered by the user is posted with
 * unbindSendSms to have a code sent, and then the code is posted with doUnbindPhone. Both requests
 * show the server's msg as a toast. When the unbind reply has code 0, the screen closes and the
 * stored phone becomes "0".
 */
package com.almevia.platform;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUserUnbindPhone extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int id = ResourcesManager.getLayoutId(this, "jd_activity_user_unbind_phone");
		setContentView(id);

		// 设置账号信息
		JediPlatform platform = JediPlatform.getInstance();
		setTitleText("jd_textview_account", platform.mUserInfo.getUserAccount());

		Button buttonClose = (Button) ResourcesManager.getViewTypeId(this,"jd_btnClose");
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 获取验证码
		Button buttonGetCode = (Button) ResourcesManager.getViewTypeId(this,"jd_btnGetCode");
		buttonGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doGetCode();
			}
		});

		// 解绑
		Button buttonUnbind = (Button) ResourcesManager.getViewTypeId(this,"jd_btnUnbind");
		buttonUnbind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doUnbind();
			}
		});
	}

	/**
	 * 获取验证码
	 */
	private void doGetCode() {
		String phone = PlatformHelper.getEditText(this, "jd_editPhone");
		// Only the length is checked, so any entry of 11 or more characters is sent as typed.
		if (phone == null || phone.length() < 11) {
			PlatformHelper.showToast(this, "请输入正确的手机号码");
			return;
		}

		// 请求服务器获取验证码
		List<NameValuePair> params = PlatformHelper.getLoginedListParams("unbindSendSms");
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_PHONE,phone));

		HttpRequest.doPost(this, PlatformConst.URL_LOGIN, params,new IRequestCallback() {
			@Override
			public void onSuccess(String data) throws JSONException {
				PlatformLogger.doLogger(data);
				JSONObject json = new JSONObject(data);
				String msg = json.getString("msg");
				PlatformHelper.showToast(ActivityUserUnbindPhone.this, msg);
			}

			@Override
			public void onError(String error) {
				PlatformLogger.doLogger(error);
			}
		});
	}

	private void doUnbind() {
		String verifyCode = PlatformHelper.getEditText(this,"jd_editVerifyCode");
		// Codes shorter than 6 characters are rejected here; longer ones are sent as typed.
		if (verifyCode == null || verifyCode.length() < 6) {
			PlatformHelper.showToast(this, "请输入正确的验证码");
			return;
		}

		// This request carries the code but not the phone number typed for the first step.
		List<NameValuePair> params = PlatformHelper.getLoginedListParams("doUnbindPhone");
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_CODE,verifyCode));

		HttpRequest.doPost(this, PlatformConst.URL_LOGIN, params,new IRequestCallback() {
			@Override
			public void onSuccess(String data) throws JSONException {
				PlatformLogger.doLogger(data);
				JSONObject json = new JSONObject(data);
				String msg = json.getString("msg");
				PlatformHelper.showToast(ActivityUserUnbindPhone.this, msg);
				// The toast comes before the code check, so failures also show the server's
				// message.
				int code = json.getInt("code");
				if (code == 0) {
					ActivityUserUnbindPhone.this.finish();
					JediPlatform.getInstance();
					// With "0" stored, ActivityUserCenter.onResume sees a phone of length 1 and
					// shows the low safety level, and its gotoTarget refuses another unbind.
					JediPlatform.mUserInfo.setUserPhone("0");
				}
			}

			@Override
			public void onError(String error) {
				PlatformLogger.doLogger(error);
			}
		});
	}

	/**
	 * 设置标题文本
	 */
	private void setTitleText(String viewid, String text) {
		TextView textView = (TextView) ResourcesManager.getViewTypeId(this,viewid);
		String format = textView.getText().toString();
		textView.setText(Html.fromHtml(String.format(format, text)));
	}
}
