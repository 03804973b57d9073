/*
 * Links a phone number to the logged-in account in two server round trips. onCreate fills the
 * account into the title template and wires the buttons: get-code posts the phone to request a
 * verification code, and the bind button posts the code together with the phone. Both requests go
 * through HttpRequest.doPost to the login URL with the logged-in parameter list, and every
 * response's msg field is shown as a toast. Only a bind response with code 0 stores the phone in
 * the shared user info and closes the screen.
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

public class ActivityUserbindPhone extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ResourcesManager.getLayoutId(this, "jd_activity_user_bind_phone"));
		setTitleText("jd_textview_account", JediPlatform.getInstance().mUserInfo.getUserAccount());

		Button closeButton = (Button) ResourcesManager.getViewTypeId(this, "jd_btnClose");
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		Button getCode = (Button) ResourcesManager.getViewTypeId(this, "jd_btnGetCode");
		getCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				doGetCode();
			}
		});

		Button bindPhone = (Button) ResourcesManager.getViewTypeId(this, "jd_bindPhone");
		bindPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				doBind();
			}
		});
	}

	private void doGetCode()
	{
		String phone = PlatformHelper.getEditText(this, "jd_editPhone");
		// Only the length is checked, so any input of 11 or more characters passes; a null read is
		// rejected before any request is built.
		if (phone == null || phone.length() < 11)
		{
			PlatformHelper.showToast(this, "请输入正确的手机号码");
			return;
		}

		List<NameValuePair> params = PlatformHelper.getLoginedListParams("getVerifyCode");
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_PHONE, phone));
		HttpRequest.doPost(this, PlatformConst.URL_LOGIN, params, new IRequestCallback()
		{
			@Override
			public void onSuccess(String result) throws JSONException
			{
				PlatformLogger.doLogger(result);
				JSONObject json = new JSONObject(result);
				String msg = json.getString("msg");
				PlatformHelper.showToast(ActivityUserbindPhone.this, msg);
			}

			@Override
			public void onError(String reason)
			{
				PlatformLogger.doLogger(reason);
			}
		});
	}
	private void doBind()
	{
		String code = PlatformHelper.getEditText(this, "jd_editVerifyCode");
		if (code == null || code.length() < 6)
		{
			PlatformHelper.showToast(this, "请输入正确的验证码");
			return;
		}
		List<NameValuePair> params = PlatformHelper.getLoginedListParams("bindPhone");
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_CODE, code));
		// The phone is read from the field again at bind time rather than remembered from the
		// get-code step, so whatever the field holds when bind is clicked is what gets sent and
		// stored.
		final String phone = PlatformHelper.getEditText(this, "jd_editPhone");
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_PHONE, phone));
		HttpRequest.doPost(this, PlatformConst.URL_LOGIN, params, new IRequestCallback()
		{
			@Override
			public void onSuccess(String result) throws JSONException
			{
				PlatformLogger.doLogger(result);
				JSONObject json = new JSONObject(result);
				String msg = json.getString("msg");
				PlatformHelper.showToast(ActivityUserbindPhone.this, msg);

				// msg is shown for every outcome, but only code 0 counts as success and updates
				// the cached phone before finishing.
				int code = json.getInt("code");
				if (code == 0)
				{
					JediPlatform.getInstance().mUserInfo.setUserPhone(phone);
					ActivityUserbindPhone.this.finish();
				}
			}

			@Override
			public void onError(String reason)
			{
				PlatformLogger.doLogger(reason);
			}
		});
	}

	private void setTitleText(String id, String account)
	{
		TextView textView = (TextView) ResourcesManager.getViewTypeId(this, id);
		// The view's layout text serves as the format template, for example a %s placeholder
		// becomes the account, and the result is parsed as HTML so markup in the template renders.
		textView.setText(Html.fromHtml(String.format(textView.getText().toString(), account)));
	}
}
