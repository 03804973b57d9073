/*
 * Validates the register form locally, then posts the base parameters for "regist" plus the
 * account and password to the login URL. On code 0 it saves the pair through LocalUser and gives
 * the answer to JediPlatform's loginCallback and then doCpLoginCallback. It then finishes
 * ActivityLogin, ActivityPreLogin and itself. The agreement text opens the agreement screen on top
 * of this one.
 */
package com.almevia.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Quick register: an account of 6-20 letters or digits and a password of at least 6 characters,
 * with the agreement accepted. A registered account is logged in as ActivityLogin does, and the
 * login screens are closed.
 */
public class ActivityRegist extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesManager.getLayoutId(this, "jd_activity_regist"));

		Button button = (Button) ResourcesManager.getViewTypeId(this, "jd_btnClose");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		button = (Button) ResourcesManager.getViewTypeId(this, "jd_btnRegist");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRegist();
			}
		});

		TextView textView = (TextView) ResourcesManager.getViewTypeId(this, "jd_textAgreement");
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityRegist.this, ActivityAgreement.class));
			}
		});
	}

	private void doRegist() {
		final String strAccount = PlatformHelper.getEditText(this, "jd_editTextAccount");
		final String strPwd = PlatformHelper.getEditText(this, "jd_editTextPwd");

		// matches needs the whole string to fit: "abc123" passes, while "abc12" (5 characters),
		// "abc_123" and anything over 20 characters fail.
		if (!strAccount.matches("[A-Za-z0-9]{6,20}")) {
			PlatformHelper.showToast(this, "账号需为6-20位字母或数字");
			return;
		}
		if (strPwd.length() < 6) {
			PlatformHelper.showToast(this, "密码至少6位");
			return;
		}
		// The agreement box is checked last, only after both fields pass.
		CheckBox checkBox = (CheckBox) ResourcesManager.getViewTypeId(this, "jd_checkbox_agreement");
		if (!checkBox.isChecked()) {
			PlatformHelper.showToast(this, "请先阅读并同意用户协议");
			return;
		}

		// The request starts from PlatformAnalyse's base parameters for "regist", and the account
		// and password are added to them.
		List<NameValuePair> params = PlatformAnalyse.getBaseParams("regist");
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_ACCOUNT, strAccount));
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_PWD, strPwd));

		HttpRequest.doPost(this, PlatformConst.URL_LOGIN, params, new IRequestCallback() {
			@Override
			public void onSuccess(String response) throws JSONException {
				PlatformLogger.doLogger(response);
				JSONObject data = new JSONObject(response);
				PlatformHelper.showToast(ActivityRegist.this, data.getString("msg"));
				if (data.getInt("code") == 0) {
					// The pair is saved with JediPlatform.sActivity as context rather than this
					// screen, before either login callback runs.
					LocalUser.writeLocalUser(JediPlatform.sActivity, strAccount, strPwd);
					// The whole answer goes to loginCallback before doCpLoginCallback is called.
					JediPlatform.getInstance().loginCallback(data);
					JediPlatform.getInstance().doCpLoginCallback();
					// Either static instance may be null, e.g. when only ActivityPreLogin opened
					// this screen, hence the checks.
					if (ActivityLogin.sInstance != null) ActivityLogin.sInstance.finish();
					if (ActivityPreLogin.sInstance != null) ActivityPreLogin.sInstance.finish();
					finish();
				}
			}

			@Override
			public void onError(String error) {
				PlatformLogger.doLogger(error);
			}
		});
	}
}
