/*
 * Reads the account from the intent, shows it in the title template, and on submit validates the
 * name and ID number. It then posts func realVerify with the app id, account, real name and ID
 * number to the login URL. A code 0 answer finishes the screen. finish is overridden to start
 * ActivityLogin before closing, so the close button and a successful verify both lead back there.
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

/**
 * Real-name form opened from ActivityLogin with the extra "account": sends the real name and the
 * 18-character ID number for that account. Every way out goes back to the login screen, which
 * closed itself when it opened this one.
 */
public class ActivityRealVerify extends Activity {

	private String mAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesManager.getLayoutId(this, "jd_activity_real_verify"));

		// A missing extra becomes an empty string; the title then shows it blank, and doVerify
		// rejects it with the account toast.
		mAccount = getIntent().getStringExtra("account");
		if (mAccount == null) mAccount = "";
		TextView textView = (TextView) ResourcesManager.getViewTypeId(this, "jd_textview_account");
		textView.setText(Html.fromHtml(String.format(textView.getText().toString(), mAccount)));

		Button button = (Button) ResourcesManager.getViewTypeId(this, "jd_btnClose");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		button = (Button) ResourcesManager.getViewTypeId(this, "jd_btnSubmit");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doVerify();
			}
		});
	}

	private void doVerify() {
		// Both inputs are trimmed, so surrounding spaces count toward neither the length nor the
		// pattern.
		String name = PlatformHelper.getEditText(this, "jd_editRealName").trim();
		String idNumber = PlatformHelper.getEditText(this, "jd_editIdNumber").trim();
		if (mAccount.length() == 0) {
			PlatformHelper.showToast(this, "请输入游戏账号!");
			return;
		}
		// The name needs at least 2 characters after trimming; a single character is refused.
		if (name.length() < 2) {
			PlatformHelper.showToast(this, "请输入真实姓名");
			return;
		}
		// The pattern needs exactly 17 digits and a final digit, X or x: "12345678901234567X"
		// passes, while a 15-digit number or one with a letter inside fails.
		if (!idNumber.matches("\\d{17}[0-9Xx]")) {
			PlatformHelper.showToast(this, "请输入正确的身份证号");
			return;
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_FUNC, "realVerify"));
		// The app id comes from the platform singleton, so JediPlatform must already be
		// initialised.
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_APP_ID, JediPlatform.getInstance().getAppId()));
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_ACCOUNT, mAccount));
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_REAL_NAME, name));
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_ID_NUMBER, idNumber));

		HttpRequest.doPost(this, PlatformConst.URL_LOGIN, params, new IRequestCallback() {
			@Override
			public void onSuccess(String response) throws JSONException {
				PlatformLogger.doLogger(response);
				JSONObject json = new JSONObject(response);
				PlatformHelper.showToast(ActivityRealVerify.this, json.getString("msg"));
				// Any other code leaves the form open after the toast, so the input can be
				// corrected.
				if (json.getInt("code") == 0) {
					finish();
				}
			}

			@Override
			public void onError(String error) {
				PlatformLogger.doLogger(error);
			}
		});
	}

	@Override
	public void finish() {
		// The login screen is started before super.finish, so it is already launching as this one
		// closes; every finish of this screen passes through here.
		startActivity(new Intent(this, ActivityLogin.class));
		super.finish();
	}
}
