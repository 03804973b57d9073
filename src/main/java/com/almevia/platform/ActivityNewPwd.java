/*
 * Shows the account under recovery by formatting it into the text view's own template and
 * rendering the result as HTML. On submit it checks the input locally and posts func findPwdNewPwd
 * with the account, code and new password to the login URL. The server's msg is toasted, and only
 * code 0 closes the find-password screen, reached through its static instance, and this one.
 */
package com.almevia.platform;

import android.app.Activity;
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
 * Second step of password recovery, for ActivityFindPwd.sAccount: the SMS code and a new password.
 * On success both recovery screens close.
 */
public class ActivityNewPwd extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesManager.getLayoutId(this, "jd_activity_new_pwd"));

		TextView textView = (TextView) ResourcesManager.getViewTypeId(this, "jd_textview_account");
		// The layout's text serves as the format string, so its placeholder receives the account;
		// any markup in that template is rendered.
		textView.setText(Html.fromHtml(String.format(textView.getText().toString(), ActivityFindPwd.sAccount)));

		Button button = (Button) ResourcesManager.getViewTypeId(this, "jd_btnClose");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		button = (Button) ResourcesManager.getViewTypeId(this, "jd_btnNewPwd");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doNewPwd();
			}
		});
	}

	private void doNewPwd() {
		String code = PlatformHelper.getEditText(this, "jd_editVerifyCode");
		String newPwd1 = PlatformHelper.getEditText(this, "jd_editNewPwd1");
		String newPwd2 = PlatformHelper.getEditText(this, "jd_editNewPwd2");
		// Checks run in order and stop at the first failure: a code under 6 characters, then a
		// password under 6, then a mismatch. For example, code "12345" is refused before the
		// passwords are compared.
		if (code.length() < 6) {
			PlatformHelper.showToast(this, "请输入正确的验证码");
			return;
		}
		if (newPwd1.length() < 6) {
			PlatformHelper.showToast(this, "密码至少6位");
			return;
		}
		if (!newPwd1.equals(newPwd2)) {
			PlatformHelper.showToast(this, "两次密码不一致,请重新输入");
			return;
		}

		// Only these four fields are posted; no base parameters are added.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_FUNC, "findPwdNewPwd"));
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_ACCOUNT, ActivityFindPwd.sAccount));
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_CODE, code));
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_PWD_NEW, newPwd1));

		HttpRequest.doPost(this, PlatformConst.URL_LOGIN, params, new IRequestCallback() {
			@Override
			public void onSuccess(String response) throws JSONException {
				PlatformLogger.doLogger(response);
				// getString and getInt throw JSONException when msg or code is missing; onSuccess
				// declares that exception to HttpRequest.
				JSONObject json = new JSONObject(response);
				PlatformHelper.showToast(ActivityNewPwd.this, json.getString("msg"));
				if (json.getInt("code") == 0) {
					// The first recovery step may already be closed, hence the null check on its
					// static instance.
					if (ActivityFindPwd.sInstance != null) ActivityFindPwd.sInstance.finish();
					finish();
				}
			}

			@Override
			public void onError(String error) {
				// Errors are only logged, and only when debug logging is on; the user sees no
				// message.
				PlatformLogger.doLogger(error);
			}
		});
	}
}
